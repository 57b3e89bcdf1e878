/*
 * Loads Audience Network native ads one at a time and hands them out by ad index. A request is
 * served first from the per-index cache, then from loaded ads not yet assigned. Otherwise it is
 * queued as a pending processor while a single load runs, and each loaded ad goes to the oldest
 * queued request that still has a subscriber. After a no-fill error, queued requests complete
 * empty and the ads already loaded are reused in rotation.
 */
package com.telvano.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import io.reactivex.Maybe;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.LinkedList;

public final class AudienceNetworkAdSource implements AdSource {

    private static final String TAG = AudienceNetworkAdSource.class.getSimpleName();

    private final NativeAdsManager nativeAdsManager;
    /**
     * Every ad loaded so far, in load order; uniqueAdsUsed counts those handed to an index for the
     * first time.
     */
    private final ArrayList<NativeAd> uniqueAds = new ArrayList<>();
    /**
     * Ad assigned to each index, so binding the same index again shows the same ad.
     */
    private final SparseArray<NativeAd> adsByIndex = new SparseArray<>();
    /**
     * Requests waiting for the load in progress, oldest first.
     */
    private final LinkedList<PendingAd> pendingAds = new LinkedList<>();
    private int uniqueAdsUsed = 0;
    /**
     * Next slot in uniqueAds to reuse once loading is disabled, cycling through all of them.
     */
    private int nextNonUniqueAdIndex = 0;
    private boolean isLoading = false;
    /**
     * Cleared by a no-fill error and never set back to true.
     */
    private boolean allowLoadMore = true;
    private NoAdsListener noAdsListener;

    public AudienceNetworkAdSource(Context context, String audienceNetworkPlacementId) {
        // The ad count of 1 asks the manager for one ad per loadAds call.
        nativeAdsManager = new NativeAdsManager(context.getApplicationContext(), audienceNetworkPlacementId, 1);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Log.d(TAG, "Ad loaded");
                NativeAd nativeAd = nativeAdsManager.nextNativeAd();
                uniqueAds.add(nativeAd);

                // Hand the loaded ad to the first pending request that still has subscribers.
                PendingAd pendingAd = pollPendingAdWithSubscribers();

                // A null means every queued request was disposed; the ad then stays unassigned in
                // uniqueAds for the next getAd.
                if (pendingAd != null) {
                    ++uniqueAdsUsed;
                    adsByIndex.put(pendingAd.adIndex, nativeAd);
                    pendingAd.adProcessor.onNext(nativeAd);
                }

                // Keeps loading one ad after another while subscribed requests remain; the peek
                // drops disposed entries but leaves the live one queued.
                if (peekPendingAdWithSubscribers() != null) {
                    loadAd();
                } else {
                    isLoading = false;
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Log.w(TAG, "Ad loading error, code: " + adError.getErrorCode() + ", message: " + adError.getErrorMessage());
                // Only a no-fill error disables loading; other errors just end the current load.
                if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    allowLoadMore = false;
                }
                isLoading = false;

                if (!allowLoadMore) {
                    // Each onComplete makes the caller's Maybe finish empty, so nothing is bound
                    // for that request.
                    for (PendingAd pendingAd = pollPendingAdWithSubscribers(); pendingAd != null; pendingAd = pollPendingAdWithSubscribers()) {
                        pendingAd.adProcessor.onComplete();
                    }
                    // The listener fires only when no ad was ever loaded; if some were, getAd
                    // falls back to reusing them.
                    if (uniqueAds.isEmpty() && noAdsListener != null) {
                        noAdsListener.onNoAds();
                    }
                }
            }
        });
    }

    @Override
    public void setNoAdsListener(@Nullable NoAdsListener listener) {
        this.noAdsListener = listener;
    }

    /**
     * Takes entries off the queue head until one has a subscriber and returns it, or returns null
     * once the queue is empty; disposed requests are dropped.
     */
    @Nullable private PendingAd pollPendingAdWithSubscribers() {
        while (!pendingAds.isEmpty()) {
            PendingAd pendingAd = pendingAds.poll();
            if (pendingAd.adProcessor.hasSubscribers()) {
                return pendingAd;
            }
        }
        return null;
    }

    @Nullable private PendingAd peekPendingAdWithSubscribers() {
        while (!pendingAds.isEmpty()) {
            PendingAd pendingAd = pendingAds.peek();
            if (pendingAd.adProcessor.hasSubscribers()) {
                return pendingAd;
            }
            pendingAds.removeFirst();
        }
        return null;
    }

    /**
     * Branches in order: the cached ad for this index, an unassigned loaded ad, joining the
     * running load, starting a load, reusing loaded ads in rotation, else an empty Maybe. Queued
     * requests use a PublishProcessor, which does not replay, so the caller must subscribe at once
     * to count as a waiting subscriber.
     */
    @Override public Maybe<NativeAd> getAd(int adIndex) {
        Log.d(TAG, "Getting an ad for index: " + adIndex);

        Maybe<NativeAd> maybe;
        NativeAd nativeAd = getCachedAd(adIndex);

        if (nativeAd != null) {
            maybe = Maybe.just(nativeAd);
        } else if (uniqueAdsUsed < uniqueAds.size()) {
            nativeAd = uniqueAds.get(uniqueAdsUsed);
            adsByIndex.put(adIndex, nativeAd);
            maybe = Maybe.just(nativeAd);
            ++uniqueAdsUsed;
            // If this took the last unassigned ad and nothing is loading, starts fetching another
            // ahead of the next request.
            loadAdsIfNecessary();
        } else if (isLoading) {
            PendingAd pendingAd = new PendingAd(adIndex);
            pendingAds.add(pendingAd);
            maybe = pendingAd.adProcessor.firstElement();
        } else if (allowLoadMore) {
            loadAd();
            PendingAd pendingAd = new PendingAd(adIndex);
            pendingAds.add(pendingAd);
            maybe = pendingAd.adProcessor.firstElement();
        } else if (!uniqueAds.isEmpty()) {
            // Rotation example with three loaded ads: successive requests get ads 0, 1, 2, 0, and
            // each is cached under its new index.
            nativeAd = uniqueAds.get(nextNonUniqueAdIndex);
            adsByIndex.put(adIndex, nativeAd);
            maybe = Maybe.just(nativeAd);
            nextNonUniqueAdIndex = (nextNonUniqueAdIndex + 1) % uniqueAds.size();
        } else {
            maybe = Maybe.empty();
        }

        return maybe;
    }

    @Override public NativeAd getCachedAd(int adIndex) {
        return adsByIndex.get(adIndex);
    }

    @Override public boolean hasAds() {
        // False only when no load is running, none ever succeeded and a no-fill error has disabled
        // loading.
        return isLoading || !uniqueAds.isEmpty() || allowLoadMore;
    }

    private void loadAdsIfNecessary() {
        if (uniqueAdsUsed >= uniqueAds.size() && !isLoading) {
            loadAd();
        }
    }

    private void loadAd() {
        Log.d(TAG, "Loading ad");
        isLoading = true;
        nativeAdsManager.loadAds();
    }

    /**
     * One queued request: the index the ad will be cached under, and the processor whose first
     * emission completes the caller's Maybe.
     */
    private static final class PendingAd {
        private final PublishProcessor<NativeAd> adProcessor;
        private final int adIndex;
        private PendingAd(int adIndex) {
            this.adIndex = adIndex;
            adProcessor = PublishProcessor.create();
        }
    }

}
