/*
 * Builds and posts the new-photos notification. doInBackground queries the provider for the newest
 * photo's URL and loads it with Glide, blocking on get(), which is why it runs off the main
 * thread. onPostExecute then builds the notification on the main thread and adds the image as a
 * big picture only if it loaded. Tapping the notification opens the pager activity with the grid
 * activity behind it.
 */
package com.telvano.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.telvano.R;
import com.telvano.db.PhotoContentProvider;
import com.telvano.ui.GridActivity;
import com.telvano.ui.ViewPagerActivity;

import java.util.concurrent.ExecutionException;

class NotificationAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String[] PROJECTION = { PhotoContentProvider.Columns.PHOTO_URL };
    /**
     * SQLiteDatabase.query appends this after ORDER BY, so the query returns at most one row: the
     * photo with the largest timeCreated.
     */
    private static final String SORT_ORDER =
            PhotoContentProvider.Columns.CREATED_TIME + " DESC LIMIT 1";

    private final Context context;
    private final boolean multiplePhotosAdded;

    NotificationAsyncTask(Context context, boolean multiplePhotosAdded) {
        this.context = context;
        this.multiplePhotosAdded = multiplePhotosAdded;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String photoUrl = getLatestPhotoUrl(context);
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context)
                    .load(photoUrl)
                    .asBitmap()
                    .into(-1, -1)
                    .get();
        } catch (InterruptedException | ExecutionException ignored) {}
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Intent gridIntent = new Intent(context, GridActivity.class);
        Intent pagerIntent = new Intent(context, ViewPagerActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Back stack order matters: the pager is on top, and Back from it returns to the grid.
        stackBuilder.addNextIntent(gridIntent)
                .addNextIntent(pagerIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_image_white_24dp)
                .setContentText(context.getString(R.string.new_photos_text))
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        String appName = context.getString(R.string.app_name);
        if (multiplePhotosAdded) {
            builder.setContentTitle(context.getString(R.string.new_photos_title, appName));
        } else {
            builder.setContentTitle(context.getString(R.string.new_photo_title, appName));
        }

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle =
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setSummaryText(context.getString(R.string.new_photos_text));
            builder.setStyle(bigPictureStyle);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private String getLatestPhotoUrl(Context context) {
        String photoUrl = null;
        Cursor cursor = context.getContentResolver().query(
                PhotoContentProvider.contentUri,
                PROJECTION,
                null,
                null,
                SORT_ORDER);

        // A null cursor or an empty table yields a null URL.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int photoUrlColumnIndex =
                        cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.PHOTO_URL);
                photoUrl = cursor.getString(photoUrlColumnIndex);
            }
            cursor.close();
        }

        return photoUrl;
    }
}
