package com.telvano.ui;

import android.support.v4.app.Fragment;

import com.telvano.ads.ViewPagerAdRenderer;

/**
 * Creates the ad pages of the photo view pager.
 */
final class PhotoViewPagerAdRenderer implements ViewPagerAdRenderer {

  @Override public Fragment createAdFragment(int adIndex) {
    return PhotoViewPagerAdFragment.newInstance(adIndex);
  }
}
