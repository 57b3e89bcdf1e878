/*
 * A headless fragment that keeps an AdSource across configuration changes. setRetainInstance keeps
 * this instance when the activity is recreated, so GridActivity finds it by tag and reuses the
 * same ad source.
 */
package com.telvano.ui;

import android.app.Fragment;

import com.telvano.ads.AdSource;

public class AdSourceFragment extends Fragment {
    public static final String TAG = AdSourceFragment.class.getSimpleName();
    private AdSource adSource;

    public AdSourceFragment() {
        setRetainInstance(true);
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }
}
