package com.telvano.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.telvano.TestHost;
import com.telvano.db.PhotoContentProvider;
import com.telvano.graph.GraphApiServer;
import com.telvano.host.SyncManagerHost;
import com.telvano.model.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("Facebook Gallery", "com.telvano.account");
    private GraphApiServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestHost.reset();
    }

    @Test
    public void syncStoresNamedAlbumsPhotosOnceAndKeepsLastSyncDateOnErrors() throws Exception {
        server = TestHost.startGraphApi("/graph/page.json");
        server.setDefaultLimit(2);

        SyncManagerHost.sync(account);
        List<String> fbIds = storedFbIds();
        assertEquals(37, fbIds.size());
        assertTrue(fbIds.contains("10001") && fbIds.contains("10030") && fbIds.contains("10039"));
        assertTrue(!fbIds.contains("10036") && !fbIds.contains("10037"));
        assertEquals(1, newPhotosBroadcasts());
        assertEquals(37, lastNewPhotosBroadcast().getIntExtra(SyncAdapter.KEY_NEW_PHOTOS_COUNT, 0));

        SyncManagerHost.sync(account);
        assertEquals(37, storedFbIds().size());
        assertEquals(1, newPhotosBroadcasts());

        server.stop();
        server = TestHost.startGraphApi("/graph/wrong-token.json");
        Date lastSyncDate = new SynchronizationSharedPreferences(app).getLastSyncDate();
        app.getContentResolver().insert(PhotoContentProvider.contentUri,
                new Photo("99999", new Date(), "https://graph.facebook.com/photos/99999.jpg").toContentValues());
        SyncManagerHost.sync(account);
        assertEquals(lastSyncDate, new SynchronizationSharedPreferences(app).getLastSyncDate());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SyncAdapter");
        assertTrue(logs.get(logs.size() - 1).msg.contains("completed with the following errors"));
    }

    private List<String> storedFbIds() {
        List<String> fbIds = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(PhotoContentProvider.contentUri, null, null, null, null);
        while (cursor.moveToNext()) {
            fbIds.add(Photo.fromCursor(cursor).fbId);
        }
        cursor.close();
        return fbIds;
    }

    private int newPhotosBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.telvano.action.NEW_PHOTOS".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Intent lastNewPhotosBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; ; i--) {
            if ("com.telvano.action.NEW_PHOTOS".equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
    }
}
