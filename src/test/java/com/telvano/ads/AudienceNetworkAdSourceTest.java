/*
 * Checks how AudienceNetworkAdSource hands out ads by index. A request waits until a load is
 * answered, and an ad given to an index is cached for it and not given to another index while
 * loads still succeed. After a no fill, the source reuses an ad already loaded. If no ad was ever
 * loaded, it completes requests empty and tells its listener there are no ads.
 */
package com.telvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.telvano.TestHost;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudienceNetworkAdSourceTest {

    private final AudienceNetworkAdSource source =
            new AudienceNetworkAdSource(RuntimeEnvironment.getApplication(), "placement");

    @After
    public void tearDown() throws Exception {
        // Clears the no-fill flag and the other static state shared with later tests.
        TestHost.reset();
    }

    /** The stand-in answers loadAds() on the main looper. */
    private static void answerLoads() {
        // Loads are answered on the main looper, so a request stays pending until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pendingRequestGetsTheLoadedAdWhichIsThenCachedAndUsed() {
        TestObserver<NativeAd> pending = source.getAd(0).test();
        pending.assertNoValues();
        answerLoads();
        NativeAd ad = pending.assertValueCount(1).values().get(0);
        assertSame(ad, source.getCachedAd(0));
        // The second request for index 0 is answered from the cache without idling the looper.
        assertSame(ad, source.getAd(0).blockingGet());
        // The ad is used: the next index gets an ad of its own
        TestObserver<NativeAd> next = source.getAd(1).test();
        answerLoads();
        assertNotSame(ad, next.assertValueCount(1).values().get(0));
    }

    @Test
    public void afterNoFillNewIndexesReuseLoadedAds() {
        source.getAd(0).test();
        answerLoads();
        NativeAd loaded = source.getCachedAd(0);
        NativeAdsManager.setNoFill(true);
        source.getAd(1).test();
        answerLoads();
        // Index 2 gets the ad already loaded for index 0 at once, with no load answered.
        assertSame(loaded, source.getAd(2).blockingGet());
        assertSame(loaded, source.getCachedAd(2));
        assertTrue(source.hasAds());
    }

    @Test
    public void noFillBeforeAnyAdCompletesRequestsAndReportsNoAds() {
        final int[] noAdsCalls = {0};
        source.setNoAdsListener(new AdSource.NoAdsListener() {
            @Override
            public void onNoAds() {
                noAdsCalls[0]++;
            }
        });
        NativeAdsManager.setNoFill(true);
        TestObserver<NativeAd> request = source.getAd(0).test();
        answerLoads();
        // The request completes with no value instead of staying pending.
        request.assertComplete().assertNoValues();
        assertEquals(1, noAdsCalls[0]);
        assertFalse(source.hasAds());
    }
}
