/*
 * Starts the new-photos notification when a sync broadcast arrives, unless the
 * notificationsEnabled resource is false.
 */
package com.telvano.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvano.R;
import com.telvano.sync.SyncAdapter;

public class NewPhotosReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_PHOTOS = "com.telvano.action.NEW_PHOTOS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getResources().getBoolean(R.bool.notificationsEnabled)) {
            // A missing count defaults to -1, so only a count of 2 or more selects the plural
            // title; 0, 1 or an absent count give the singular one.
            int newPhotosCount = intent.getIntExtra(SyncAdapter.KEY_NEW_PHOTOS_COUNT, -1);
            boolean multiplePhotosAdded = newPhotosCount > 1;
            new NotificationAsyncTask(context, multiplePhotosAdded).execute();
        }
    }
}
