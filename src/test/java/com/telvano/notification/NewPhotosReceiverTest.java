package com.telvano.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.telvano.R;
import com.telvano.TestHost;
import com.telvano.graph.GraphApiServer;
import com.telvano.ui.GridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotosReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private GraphApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startGraphApi("/graph/page.json");
        // 10001 is red, 10002 green
        TestHost.insertPhotos("10001", "10002");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestHost.reset();
    }

    @Test
    public void notifiesNewestPhotoWithPluralOrSingularTitle() throws Exception {
        String appName = app.getString(R.string.app_name);
        assertEquals(app.getString(R.string.new_photos_title, appName), notify(3).extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = notifications.getNotification(1).extras.getParcelable(Notification.EXTRA_PICTURE);
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));

        assertEquals(app.getString(R.string.new_photo_title, appName), notify(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void openScreenAbortsTheBroadcast() throws Exception {
        Robolectric.buildActivity(GridActivity.class).setup();
        sendNewPhotos(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, notifications.size());
    }

    private Notification notify(int newPhotosCount) throws Exception {
        notificationManager.cancelAll();
        sendNewPhotos(newPhotosCount);
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1;
            }
        });
        return notifications.getNotification(1);
    }

    private void sendNewPhotos(int newPhotosCount) {
        app.sendOrderedBroadcast(new Intent(NewPhotosReceiver.ACTION_NEW_PHOTOS)
                                         .putExtra("newPhotosCount", newPhotosCount), null);
    }
}
