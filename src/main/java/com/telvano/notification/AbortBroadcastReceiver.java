/*
 * Swallows the new-photos broadcast: it is registered with priority 1000 on that action, so it
 * runs before lower-priority receivers of an ordered broadcast and stops delivery to them.
 */
package com.telvano.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AbortBroadcastReceiver extends BroadcastReceiver {
    private static final IntentFilter intentFilter =
            new IntentFilter(NewPhotosReceiver.ACTION_NEW_PHOTOS);
    static {
        intentFilter.setPriority(1000);
    }

    public static IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        abortBroadcast();
    }
}
