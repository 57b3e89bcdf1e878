/*
 * Keeps the last synchronization time in private shared preferences as epoch milliseconds.
 */
package com.telvano.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

final class SynchronizationSharedPreferences implements SynchronizationPreferences {
    private static final String SHARED_PREFS_NAME = "synchronization";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private final SharedPreferences preferences;

    SynchronizationSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Date getLastSyncDate() {
        // With no stored value the default 0 yields the epoch, not null, so callers always get a
        // Date.
        return new Date(preferences.getLong(KEY_LAST_SYNC_TIME, 0));
    }

    @Override
    public void setLastSyncDate(Date lastSyncDate) {
        // apply writes in the background. A null date throws here on getTime.
        preferences.edit().putLong(KEY_LAST_SYNC_TIME, lastSyncDate.getTime()).apply();
    }
}
