// Stand-in for Audience Network's NativeAd (com.facebook.ads; no ad service here): a blank ad.
package com.facebook.ads;

import android.view.View;

public final class NativeAd {

    public String getAdTitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
