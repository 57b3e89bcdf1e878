// Host stand-in: Robolectric's ContentResolver knows no sync manager's pending queue, and
// Android's isSyncPending reaches a system service that Robolectric lacks. SyncManagerHost runs a
// requested sync at once, so no sync is left pending.
package com.telvano.host;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }
}
