/*
 * Creates ad-row holders, binds a loaded native ad into one, and clears it when the row is
 * recycled.
 */
package com.telvano.ads;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

public interface RecyclerAdRenderer {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);
    void onBindViewHolder(RecyclerView.ViewHolder vh, NativeAd nativeAd);
    void onUnbindViewHolder(RecyclerView.ViewHolder vh);
}
