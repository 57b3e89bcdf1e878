package com.telvano.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvano.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter used to serve photo fragments. This adapter does not handle any ad-related
 * functionality. See {@link com.telvano.ads.ViewPagerAdAdapter}.
 */
final class ViewPagerPhotoAdapter extends FragmentStatePagerAdapter {

  private List<Photo> photos;

  ViewPagerPhotoAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override public Fragment getItem(int position) {
    return PhotoViewPagerPhotoFragment.newInstance(getPhoto(position));
  }

  @Override public int getCount() {
    return photos != null ? photos.size() : 0;
  }

  Photo getPhoto(int position) {
    return photos.get(position);
  }

  void setPhotos(List<Photo> photos) {
    if (photos != null) {
      // Create a copy to inhibit photo loader adding/overwriting photos from under us
      this.photos = new ArrayList<>(photos);
    } else {
      this.photos = null;
    }

  }


}
