/*
 * Creates and fills the grid's native ad cells from the ad_item layout for an ad-aware
 * RecyclerView adapter. Its view holder sets an ad's title, body and call-to-action texts and
 * registers the cell with the ad. clear only empties the texts when the cell is unbound.
 */
package com.telvano.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.telvano.R;
import com.telvano.ads.RecyclerAdRenderer;

/**
 * Renders the native ad cells of the grid.
 */
final class GridAdRenderer implements RecyclerAdRenderer {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.ad_item, parent, false));
    }

    /**
     * The cast holds only for holders made by onCreateViewHolder above.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, NativeAd nativeAd) {
        ((AdViewHolder) vh).bind(nativeAd);
    }

    @Override
    public void onUnbindViewHolder(RecyclerView.ViewHolder vh) {
        ((AdViewHolder) vh).clear();
    }

    /** The views of an ad; the view pager's ad pages use it too. */
    static final class AdViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView body;
        private final TextView callToAction;

        /**
         * The inflated view must contain all three ad text ids for bind and clear to find their
         * views.
         */
        AdViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.ad_title);
            body = (TextView) itemView.findViewById(R.id.ad_body);
            callToAction = (TextView) itemView.findViewById(R.id.ad_call_to_action);
        }

        void bind(NativeAd nativeAd) {
            title.setText(nativeAd.getAdTitle());
            body.setText(nativeAd.getAdBody());
            callToAction.setText(nativeAd.getAdCallToAction());
            // Registers the whole cell with the ad, not only the call-to-action view.
            nativeAd.registerViewForInteraction(itemView);
        }

        /**
         * Leaves the ad's registration in place; PhotoViewPagerAdFragment unregisters the ad
         * itself before calling this.
         */
        void clear() {
            title.setText(null);
            body.setText(null);
            callToAction.setText(null);
        }
    }
}
