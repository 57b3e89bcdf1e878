/*
 * Checks how RecyclerAdAdapter wraps a plain adapter with the first ad at 3, then one every 6. It
 * covers how a change in the wrapped adapter is passed on together with the ad positions it
 * brings. It also covers how an ad cell that is rebound or recycled before its ad arrives is kept
 * from getting that ad late. The renderer only records the ads it is asked to bind, and the
 * wrapped item count is read from an array so a test can change it.
 */
package com.telvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.telvano.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First ad at 3, then every 6. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAdAdapterTest {

    private final AudienceNetworkAdSource source =
            new AudienceNetworkAdSource(RuntimeEnvironment.getApplication(), "placement");
    /**
     * The ads, in the order the renderer was asked to bind them.
     */
    private final List<NativeAd> bound = new ArrayList<>();
    private final int[] itemCount = {20};
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> original = items(itemCount);
    /**
     * The renderer creates no holders; the tests bind holders of their own.
     */
    private final RecyclerAdAdapter adapter = new RecyclerAdAdapter(original, source, new AdPlacementStrategy(3, 6), new RecyclerAdRenderer() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, NativeAd nativeAd) {
            bound.add(nativeAd);
        }

        @Override
        public void onUnbindViewHolder(RecyclerView.ViewHolder holder) {
        }
    });

    /** An adapter of plain items, as many as itemCount[0] says. */
    static RecyclerView.Adapter<RecyclerView.ViewHolder> items(final int[] itemCount) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return itemCount[0];
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void itemsAppendedAfterANewAdSlotAreInsertedWithTheAd() {
        itemCount[0] = 3;
        final int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int count) {
                inserted[0] = positionStart;
                inserted[1] = count;
            }
        });
        // Three items get no ad, since an ad at 3 would come after the last item.
        assertEquals(3, adapter.getItemCount());
        itemCount[0] = 5;
        // Two new items make 3 an ad slot between items, so one range of 3 positions is inserted,
        // starting at 3.
        original.notifyItemRangeInserted(3, 2);
        // the ad at 3, then the new items at 4 and 5
        assertEquals(6, adapter.getItemCount());
        assertEquals(3, inserted[0]);
        assertEquals(3, inserted[1]);
    }

    @Test
    public void adCellRecycledOrReboundBeforeItsAdCameGetsNoLateAd() {
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };
        // Ad position 3 asks for ad index 0. The same holder is then rebound to 9, index 1, before
        // the load is answered.
        adapter.onBindViewHolder(holder, 3);
        adapter.onBindViewHolder(holder, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bound.size());
        // The ad that arrived went to index 1, the holder's current cell, and index 0 kept none.
        assertNull(source.getCachedAd(0));
        assertSame(bound.get(0), source.getCachedAd(1));

        adapter.onBindViewHolder(holder, 15);
        // Recycled while its request for index 2 is pending, so the ad that comes is not bound.
        adapter.onViewRecycled(holder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bound.size());
        // the ad that came is still free for the next ad cell
        adapter.onBindViewHolder(holder, 21);
        // Index 3 at position 21 is bound at once, without idling the looper, so its ad was
        // already at hand.
        assertEquals(2, bound.size());
    }
}
