/*
 * Checks that both ad-aware adapters, the RecyclerView one and the view pager one, drop their ad
 * positions once the ad source reports that it has no ads. Each test builds an adapter over 10
 * items and makes the source answer its first request with no fill. It then checks the
 * notifications sent, and that every remaining position maps to the same original position.
 */
package com.telvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.telvano.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 10 items, first ad at 3, then every 6: 12 positions with ads at 3 and 9, until there are no ads. */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersNoAdsTest {

    /**
     * First ad at adjusted position 3, then one every 6 positions.
     */
    private final AdPlacementStrategy strategy = new AdPlacementStrategy(3, 6);
    private final AudienceNetworkAdSource source =
            new AudienceNetworkAdSource(RuntimeEnvironment.getApplication(), "placement");

    @After
    public void tearDown() throws Exception {
        // Clears static state, including the no-fill flag that noFill sets, so later tests start
        // with ads available.
        TestHost.reset();
    }

    /** NO_FILL before any ad loaded: the source tells its listener, the adapter, that there are no ads. */
    private void noFill() {
        // Set before any ad has loaded, so the source has no loaded ad to fall back on and reports
        // that there are no ads.
        NativeAdsManager.setNoFill(true);
        source.getAd(0).test();
        // The load is answered on the main looper, so nothing is reported until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recyclerAdapterRemovesAdPositionsDecreasing() {
        RecyclerAdAdapter adapter = new RecyclerAdAdapter(RecyclerAdAdapterTest.items(new int[] {10}), source, strategy, null);
        final List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                assertEquals(1, itemCount);
                removed.add(positionStart);
            }
        });
        assertEquals(12, adapter.getItemCount());
        noFill();
        // Removing 9 before 3 keeps each removed position valid: removing 3 first would move the
        // ad at 9 to 8.
        assertEquals(Arrays.asList(9, 3), removed);
        assertEquals(10, adapter.getItemCount());
        for (int position = 0; position < 10; position++) {
            assertEquals(position, adapter.getOriginalPosition(position));
            // View type 0 here is the wrapped adapter's type; no ad type remains.
            assertEquals(0, adapter.getItemViewType(position));
        }
    }

    @Test
    public void viewPagerAdapterMapsPositionsOneToOne() {
        FragmentManager fragmentManager = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();
        ViewPagerAdAdapter adapter = new ViewPagerAdAdapter(fragmentManager, new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }

            @Override
            public int getCount() {
                return 10;
            }
        }, source, strategy, null);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        assertEquals(12, adapter.getCount());
        assertTrue(adapter.isAdPosition(9));
        noFill();
        // The view pager adapter sends one change for the whole update rather than one per removed
        // ad.
        assertEquals(1, changes[0]);
        assertEquals(10, adapter.getCount());
        for (int position = 0; position < 10; position++) {
            assertFalse(adapter.isAdPosition(position));
            assertEquals(position, adapter.getOriginalPosition(position));
            // With no ads, adjusted and original positions are the same in both directions.
            assertEquals(position, adapter.getAdjustedPosition(position));
        }
    }
}
