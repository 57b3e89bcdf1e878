/*
 * Supplies native ads by zero-based ad index, offers a cached lookup, and reports through a
 * listener when no ads will come.
 */
package com.telvano.ads;

import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;

import io.reactivex.Maybe;

public interface AdSource {

    boolean hasAds();
    Maybe<NativeAd> getAd(int adIndex);
    NativeAd getCachedAd(int adIndex);
    void setNoAdsListener(@Nullable NoAdsListener listener);

    public interface NoAdsListener {
        void onNoAds();
    }

}
