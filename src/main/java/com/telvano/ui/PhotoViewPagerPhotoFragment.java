package com.telvano.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.telvano.model.Photo;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A photo page of the view pager: the photo in a zoomable {@link PhotoView}. A tap on the photo
 * goes to the activity's onPhotoTap, a tap beside it to its onOutsidePhotoTap.
 */
public class PhotoViewPagerPhotoFragment extends Fragment {

  private static final String KEY_PHOTO = "photo";

  static PhotoViewPagerPhotoFragment newInstance(Photo photo) {
    Bundle args = new Bundle(1);
    args.putParcelable(KEY_PHOTO, photo);
    PhotoViewPagerPhotoFragment fragment = new PhotoViewPagerPhotoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
    PhotoView photoView = new PhotoView(activity);
    photoView.setOnPhotoTapListener(activity);
    // PhotoView 1.2.4 sends a tap beside the photo to its view tap listener
    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override public void onViewTap(View view, float x, float y) {
        activity.onOutsidePhotoTap();
      }
    });
    Photo photo = getArguments().getParcelable(KEY_PHOTO);
    Glide.with(this).load(photo.photoUrl).dontAnimate().into(photoView);
    return photoView;
  }
}
