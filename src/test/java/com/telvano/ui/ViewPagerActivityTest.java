package com.telvano.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.NativeAdsManager;
import com.telvano.R;
import com.telvano.TestHost;
import com.telvano.ads.ViewPagerAdAdapter;
import com.telvano.graph.GraphApiServer;
import com.telvano.model.Photo;
import com.telvano.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    private GraphApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startGraphApi("/graph/page.json");
        String[] fbIds = new String[30];
        for (int i = 0; i < fbIds.length; i++) {
            fbIds[i] = String.valueOf(10001 + i);
        }
        TestHost.insertPhotos(fbIds);
        Constant.adCount = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestHost.reset();
    }

    @Test
    public void opensAtPhotoWithAdPagesLoadsMoreAtTheEndAndTogglesToolbarOnTap() throws Exception {
        final ViewPagerActivity activity = open(4);
        final ViewPagerAdAdapter adapter = (ViewPagerAdAdapter) activity.viewPager.getAdapter();
        // view_pager_first_ad_position is 3, view_pager_ad_repeat_interval 6: the photo of index 4 is page 5
        assertEquals(5, activity.viewPager.getCurrentItem());
        final Fragment photoPage = currentPage(activity);
        assertEquals("10026", ((Photo) photoPage.getArguments().getParcelable("photo")).fbId);
        assertTrue(adapter.isAdPosition(3) && adapter.getItem(3) instanceof PhotoViewPagerAdFragment);

        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) photoPage.getView()).getDrawable() != null;
            }
        });
        tap(photoPage.getView());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        tap(photoPage.getView());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());

        // 14 photos are loaded; the last of them is page 16
        assertEquals(14 + 3, adapter.getCount());
        activity.viewPager.setCurrentItem(16);
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 17;
            }
        });
        assertEquals(24 + 5, adapter.getCount());
    }

    @Test
    public void rotationKeepsTheExtendedLimitSoThatMoreStillLoadAtTheEnd() throws Exception {
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)).setup();
        scrollToLastPageAndWaitForMore(controller.get());
        scrollToLastPageAndWaitForMore(controller.recreate().get());
        assertEquals(30 + 6, controller.get().viewPager.getAdapter().getCount());
    }

    @Test
    public void adPagesGoWhenTheAdNetworkHasNoFill() throws Exception {
        NativeAdsManager.setNoFill(true);
        ViewPagerActivity activity = open(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 3);
        assertFalse(page instanceof PhotoViewPagerAdFragment);
        assertEquals("10027", ((Photo) page.getArguments().getParcelable("photo")).fbId);
    }

    @Test
    public void shareDownloadsShownPhotoAndOffersItThroughFileProvider() throws Exception {
        final ViewPagerActivity activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.share);
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        InputStream shared = activity.getContentResolver().openInputStream(uri);
        InputStream shown = new URL("https://graph.facebook.com/photos/10030.jpg").openStream();
        assertArrayEquals(shown.readAllBytes(), shared.readAllBytes());
    }

    private static ViewPagerActivity open(int photoIndex) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra(ViewPagerActivity.KEY_PHOTO_INDEX, photoIndex);
        return awaitPager(Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get());
    }

    /** Waits until the first photos are loaded and the pager has its adapter. */
    private static ViewPagerActivity awaitPager(final ViewPagerActivity activity) throws Exception {
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.viewPager.getAdapter() != null;
            }
        });
        return activity;
    }

    private static void scrollToLastPageAndWaitForMore(final ViewPagerActivity activity) throws Exception {
        awaitPager(activity);
        final int count = activity.viewPager.getAdapter().getCount();
        activity.viewPager.setCurrentItem(count - 1);
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.viewPager.getAdapter().getCount() > count;
            }
        });
    }

    private static Fragment currentPage(ViewPagerActivity activity) {
        return (Fragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
