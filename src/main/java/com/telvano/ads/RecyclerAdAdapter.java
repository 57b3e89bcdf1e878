/*
 * Wraps a RecyclerView adapter and places ad rows at positions chosen by an AdPlacementStrategy.
 * It maps each row back to the original adapter's position for binding, view types and ids. An
 * observer relays the original adapter's change events, either translated to positions that count
 * the ads or turned into a full refresh when ads would shift. Ad rows subscribe to the AdSource
 * per holder, and when the source reports no ads, hasAds turns off and every ad row is removed.
 */
package com.telvano.ads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * This adapter wraps the original adapter and puts an ad every
 * <code>adPlacementStrategy.adRepeatInterval</code> positions on the list if
 * <code>adSource.hasAds()</code> returns true.
 */
public class RecyclerAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdSource.NoAdsListener {

    /**
     * View type for ad rows; it must not equal any type the original adapter returns.
     */
    private static final int AD_ITEM_TYPE = -100;

    private final RecyclerView.Adapter originalAdapter;
    private final AdSource adSource;
    private final AdPlacementStrategy adPlacementStrategy;
    private final RecyclerAdRenderer adRenderer;
    /**
     * Relays the original adapter's change events, mapping original positions to positions that
     * count the ad rows.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() {
            notifyDataSetChanged();
        }

        @Override public void onItemRangeChanged(int positionStart, int itemCount) {
            if (hasAds) {
                // Both ends are mapped so the span covers any ads between them; e.g. with the
                // first ad at 2 and interval 5, original 0 to 2 maps to 0 to 3, four rows
                // including the ad.
                int adjustedEnd = adPlacementStrategy.getAdjustedPosition(positionStart + itemCount - 1);
                int adjustedStart = adPlacementStrategy.getAdjustedPosition(positionStart);
                int adjustedItemCount = adjustedEnd - adjustedStart + 1;

                notifyItemRangeChanged(adjustedStart, adjustedItemCount);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (hasAds) {
                int adjustedEnd = adPlacementStrategy.getAdjustedPosition(positionStart + itemCount - 1);
                int adjustedStart = adPlacementStrategy.getAdjustedPosition(positionStart);
                int adjustedItemCount = adjustedEnd - adjustedStart + 1;

                notifyItemRangeChanged(adjustedStart, adjustedItemCount, payload);
            } else {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override public void onItemRangeInserted(int positionStart, int itemCount) {
            if (hasAds) {
                // Only an append keeps earlier ads in place; an insertion elsewhere shifts ads, so
                // everything is refreshed.
                if (positionStart + itemCount == originalAdapter.getItemCount()) {
                    int adjustedEnd = adPlacementStrategy.getAdjustedPosition(positionStart + itemCount - 1);
                    // the item count with ads before the insertion: an ad may come right before the first new item
                    int adjustedStart = positionStart + adPlacementStrategy.getAdCountByOriginalItemCount(positionStart);
                    int adjustedItemCount = adjustedEnd - adjustedStart + 1;

                    notifyItemRangeInserted(adjustedStart, adjustedItemCount);
                } else {
                    notifyDataSetChanged();
                }
            } else {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (hasAds) {
                // A removal shifts the ads that follow it, so the whole list is refreshed.
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    /**
     * One ad subscription per holder; disposing it on rebind or recycle keeps a late ad from
     * landing in a holder that now shows another row.
     */
    private final Map<RecyclerView.ViewHolder, Disposable> adDisposables = new HashMap<>();
    /**
     * Starts from the source and only changes from true to false, in onNoAds.
     */
    private boolean hasAds;

    public RecyclerAdAdapter(RecyclerView.Adapter originalAdapter, AdSource adSource, AdPlacementStrategy adPlacementStrategy, RecyclerAdRenderer adRenderer) {
        this.originalAdapter = originalAdapter;
        this.adSource = adSource;
        this.adPlacementStrategy = adPlacementStrategy;
        this.adRenderer = adRenderer;
        this.hasAds = adSource.hasAds();

        adSource.setNoAdsListener(this);
        originalAdapter.registerAdapterDataObserver(adapterDataObserver);
        // Stable ids follow the original adapter; getItemId derives ad row ids from the ad index.
        setHasStableIds(originalAdapter.hasStableIds());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AD_ITEM_TYPE == viewType ? adRenderer.onCreateViewHolder(parent) : originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Must come first so the previous binding's request is cancelled before a new one is
        // stored for this holder.
        disposeAd(holder);
        if (hasAds && adPlacementStrategy.isAdPosition(position)) {
            final int adIndex = adPlacementStrategy.getAdIndex(position);

            // The Maybe emits at once when the ad is cached or already loaded, or later when a
            // load finishes; it can also complete empty, leaving the holder unbound.
            adDisposables.put(holder, adSource.getAd(adIndex).subscribe(new Consumer<NativeAd>() {
                @Override public void accept(NativeAd nativeAd) throws Exception {
                    adRenderer.onBindViewHolder(holder, nativeAd);
                }
            }));
        } else if (hasAds) {
            // Maps past the ads above; e.g. with the first ad at 2 and interval 5, row 3 binds
            // original item 2.
            originalAdapter.onBindViewHolder(holder, adPlacementStrategy.getOriginalPosition(position));
        } else {
            originalAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override public void onNoAds() {
        if (hasAds) {
            // Cleared before notifying so getItemCount already reports the count without ads
            // during the removals.
            hasAds = false;
            // Positions go from last to first so each removal leaves the positions still to remove
            // unchanged; e.g. 12 rows with ads at 2 and 7 remove 7, then 2.
            Iterable<Integer> decreasingAdPosition = adPlacementStrategy.getDecreasingAdPositions(getItemCountWithAds());
            for (int adPosition : decreasingAdPosition) {
                notifyItemRemoved(adPosition);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        disposeAd(holder);
        // Unregisters the ad from this view before the holder is reused, but only if that row's ad
        // had already arrived.
        if (hasAds && adPlacementStrategy.isAdPosition(holder.getAdapterPosition())) {
            int adIndex = adPlacementStrategy.getAdIndex(holder.getAdapterPosition());
            NativeAd nativeAd = adSource.getCachedAd(adIndex);
            if (nativeAd != null) {
                nativeAd.unregisterView();
                adRenderer.onUnbindViewHolder(holder);
            }
        }
    }

    /** Stops waiting for an ad that the holder no longer shows. */
    private void disposeAd(RecyclerView.ViewHolder holder) {
        Disposable adDisposable = adDisposables.remove(holder);
        if (adDisposable != null) {
            adDisposable.dispose();
        }
    }

    @Override
    public int getItemCount() {
        return hasAds ? getItemCountWithAds() : originalAdapter.getItemCount();
    }

    private int getItemCountWithAds() {
        // E.g. 10 original items with the first ad at 2 and interval 5: ads fall at 2 and 7,
        // giving 12 rows.
        return originalAdapter.getItemCount() + adPlacementStrategy.getAdCountByOriginalItemCount(originalAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return hasAds
            ? (adPlacementStrategy.isAdPosition(position)
                ? AD_ITEM_TYPE
                : originalAdapter.getItemViewType(adPlacementStrategy.getOriginalPosition(position)))
            : originalAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (!originalAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        } else {
            // Ad rows use the negated ad index; e.g. the third ad, index 2, gets id -2.
            return hasAds ? (adPlacementStrategy.isAdPosition(position)
                    ? -adPlacementStrategy.getAdIndex(position)
                    : originalAdapter.getItemId(adPlacementStrategy.getOriginalPosition(position)))
                : originalAdapter.getItemId(position);
        }
    }

    /**
     * Call when destroying the parent activity etc. to allow for cleanup,
     * e.g. unregistering the adapter data listener.
     */
    public void destroy() {
        // Undoes both links made in the constructor.
        adSource.setNoAdsListener(null);
        originalAdapter.unregisterAdapterDataObserver(adapterDataObserver);
    }

    public int getOriginalPosition(int position) {
        // Lets callers map a row back to its original item; with ads off, the two positions are
        // the same.
        return hasAds ? adPlacementStrategy.getOriginalPosition(position) : position;
    }

}
