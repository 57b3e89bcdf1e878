/*
 * Ad source that never has ads: getAd completes empty, nothing is cached and the listener is
 * ignored, so a wrapping adapter shows only the original items.
 */
package com.telvano.ads;

import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;

import io.reactivex.Maybe;

public final class EmptyAdSource implements AdSource {
    @Override public boolean hasAds() {
        return false;
    }

    @Override public Maybe<NativeAd> getAd(int adIndex) {
        return Maybe.empty();
    }

    @Override public NativeAd getCachedAd(int adIndex) {
        return null;
    }

    @Override public void setNoAdsListener(@Nullable NoAdsListener listener) {}
}
