/*
 * Runs a query for the newest photos off the main thread and turns each row into a Photo, taking
 * it from PhotoCache by its id when it is there and storing it there otherwise. The last list is
 * kept in a field and handed out again at each start. It is reloaded when the content observer has
 * seen a change to the provider's data.
 */
package com.telvano.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.telvano.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the newest photos, at most <code>limit</code>, and loads them again when the
 * {@link PhotoContentProvider}'s data changes.
 */
public class PhotosLoader extends AsyncTaskLoader<List<Photo>> {

    /**
     * On a change it makes the loader reload at once if it is started, or else marks the content
     * changed for onStartLoading to pick up.
     */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final int limit;
    private List<Photo> photos;

    public PhotosLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
        context.getContentResolver()
                .registerContentObserver(PhotoContentProvider.contentUri, true, observer);
    }

    @Override
    public List<Photo> loadInBackground() {
        // The LIMIT is appended to the sort order, so with limit 20 the query returns at most 20
        // rows, newest CREATED_TIME first.
        Cursor cursor = getContext().getContentResolver().query(PhotoContentProvider.contentUri,
                null, null, null, PhotoContentProvider.Columns.CREATED_TIME + " DESC LIMIT " + limit);
        List<Photo> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Photo photo = PhotoCache.INSTANCE.get(Photo.idFromCursor(cursor));
                if (photo == null) {
                    photo = Photo.fromCursor(cursor);
                    PhotoCache.INSTANCE.put(photo);
                }
                result.add(photo);
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public void deliverResult(List<Photo> data) {
        // The list is kept even while stopped, so the next start can hand it out without a query.
        photos = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (photos != null) {
            deliverResult(photos);
        }
        // Reloads when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || photos == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        photos = null;
        // Pairs with the registration in the constructor; the observer stays registered until the
        // loader is reset.
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
