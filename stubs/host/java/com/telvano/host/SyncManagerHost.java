// Host stand-in for Android's sync manager, which Robolectric lacks (it records
// ContentResolver.requestSync and runs nothing): runs the requested syncs as Android does. It binds
// the app's sync service, starts the sync through the sync adapter binder and waits until the
// adapter reports that it has finished.
package com.telvano.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SyncManagerHost {
    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";
    private static final int SYNC_TIMEOUT_MILLIS = 20000;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private SyncManagerHost() {
    }

    /** Runs a sync for each sync request that the app has made, and returns how many ran. */
    public static int runRequestedSyncs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = getAuthority(getSyncService());
        int count = 0;
        for (Account account : AccountManager.get(context).getAccounts()) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            for (; status.syncRequests > 0; status.syncRequests--, count++) {
                sync(account);
            }
        }
        return count;
    }

    /** Runs one sync of the sync adapter's authority for the account and waits until it ends. */
    public static void sync(Account account) throws Exception {
        ServiceInfo serviceInfo = getSyncService();
        Intent intent = new Intent(SYNC_ADAPTER);
        ServiceController<? extends Service> controller =
                Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class), intent).create();
        ISyncAdapter syncAdapter = ISyncAdapter.Stub.asInterface(controller.get().onBind(intent));
        final CountDownLatch finished = new CountDownLatch(1);
        // The sync adapter takes calls from the system's sync manager only
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        syncAdapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, getAuthority(serviceInfo), account, new Bundle());
        ShadowBinder.setCallingUid(Process.myUid());
        // The sync thread's broadcasts are delivered on the main looper
        for (int wait = 0; !finished.await(10, TimeUnit.MILLISECONDS); wait += 10) {
            if (wait > SYNC_TIMEOUT_MILLIS) {
                throw new IllegalStateException("The sync did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ServiceInfo getSyncService() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager()
                .queryIntentServices(new Intent(SYNC_ADAPTER).setPackage(context.getPackageName()),
                                     PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
    }

    private static String getAuthority(ServiceInfo serviceInfo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlResourceParser parser = serviceInfo.loadXmlMetaData(context.getPackageManager(), SYNC_ADAPTER);
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return context.getString(parser.getAttributeResourceValue(ANDROID_NS, "contentAuthority", 0));
    }
}
