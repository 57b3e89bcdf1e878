/*
 * Creates the pager fragment that shows the ad at an ad index.
 */
package com.telvano.ads;

import android.support.v4.app.Fragment;

public interface ViewPagerAdRenderer {
    Fragment createAdFragment(int adIndex);
}
