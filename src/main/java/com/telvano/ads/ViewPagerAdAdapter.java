package com.telvano.ads;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Adapts a ViewPager adapter by inserting ads instead of every <code>adRepeatInterval</code>
 * position, starting with the <code>firstAdPosition</code>.
 *
 * <p>
 * Note: this implementation defaults to using FragmentStatePagerAdapter.
 * </p>
 *
 */
public class ViewPagerAdAdapter extends FragmentStatePagerAdapter implements AdSource.NoAdsListener {

    private final FragmentStatePagerAdapter originalAdapter;
    private final AdSource adSource;
    private final AdPlacementStrategy adPlacementStrategy;
    private final ViewPagerAdRenderer adRenderer;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override public void onChanged() {
            notifyDataSetChanged();
        }

        @Override public void onInvalidated() {
            notifyDataSetChanged();
        }
    };
    private boolean hasAds = true;
    private boolean adPagesRemoved;

    public ViewPagerAdAdapter(FragmentManager fragmentManager, FragmentStatePagerAdapter originalAdapter,
                              AdSource adSource, AdPlacementStrategy adPlacementStrategy,
                              ViewPagerAdRenderer adRenderer) {
        super(fragmentManager);

        this.originalAdapter = originalAdapter;
        this.adSource = adSource;
        this.adPlacementStrategy = adPlacementStrategy;
        this.adRenderer = adRenderer;
        this.hasAds = adSource.hasAds();

        adSource.setNoAdsListener(this);
        originalAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        if (hasAds && adPlacementStrategy.isAdPosition(position)) {
            int adIndex = adPlacementStrategy.getAdIndex(position);
            result = adRenderer.createAdFragment(adIndex);
        } else if (hasAds) {
            result = originalAdapter.getItem(adPlacementStrategy.getOriginalPosition(position));
        } else {
            result = originalAdapter.getItem(position);
        }
        return result;
    }

    @Override
    public int getCount() {
        return hasAds ? getCountWithAds() : originalAdapter.getCount();
    }

    private int getCountWithAds() {
        return originalAdapter.getCount() + adPlacementStrategy.getAdCountByOriginalItemCount(originalAdapter.getCount());
    }

    public boolean isAdPosition(int adjustedPosition) {
        return hasAds && adPlacementStrategy.isAdPosition(adjustedPosition);
    }

    public int getOriginalPosition(int adjustedPosition) {
        return hasAds ? adPlacementStrategy.getOriginalPosition(adjustedPosition) : adjustedPosition;
    }

    /**
     * Translates a position in the original adapter into a position in this adapter.
     *
     * @param originalPosition The position in the originalAdapter, i.e., without ad markers
     *
     * @return The adjusted position, calculated based on the number of ads preceding <code>originalPosition</code>.
     */
    public int getAdjustedPosition(int originalPosition) {
        return hasAds ? adPlacementStrategy.getAdjustedPosition(originalPosition) : originalPosition;
    }

    @Override public void onNoAds() {
        if (hasAds) {
            hasAds = false;
            adPagesRemoved = true;
            notifyDataSetChanged();
            adPagesRemoved = false;
        }
    }

    /** When the ad pages go, every page after the first of them moves: the pager makes its pages anew. */
    @Override public int getItemPosition(Object object) {
        return adPagesRemoved ? POSITION_NONE : super.getItemPosition(object);
    }

    /**
     * Call when destroying the parent activity etc. to allow for cleanup,
     * e.g. unregistering listeners.
     */
    public void destroy() {
        adSource.setNoAdsListener(null);
        originalAdapter.unregisterDataSetObserver(dataSetObserver);
    }

}
