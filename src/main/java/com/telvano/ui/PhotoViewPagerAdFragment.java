/*
 * Shows one native ad as a page of the photo view pager, using the grid's ad view holder. The ad
 * is requested by index from the activity's AdSource when the view is created, and bound when it
 * arrives. When the view is destroyed, the request is dropped, the cached ad's view registration
 * is removed and the texts are cleared.
 */
package com.telvano.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.telvano.R;
import com.telvano.ads.AdSource;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * An ad page of the view pager. Gets its {@link AdSource} through its activity's
 * {@link HasAdSource}.
 */
public class PhotoViewPagerAdFragment extends Fragment {

  private static final String KEY_AD_INDEX = "adIndex";

  private GridAdRenderer.AdViewHolder adViewHolder;
  private Disposable adDisposable;

  /**
   * The index is kept in the arguments, so a fragment that the framework recreates asks for the
   * same ad.
   */
  static PhotoViewPagerAdFragment newInstance(int adIndex) {
    Bundle args = new Bundle(1);
    args.putInt(KEY_AD_INDEX, adIndex);
    PhotoViewPagerAdFragment fragment = new PhotoViewPagerAdFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ad_item, container, false);
    adViewHolder = new GridAdRenderer.AdViewHolder(view);
    adDisposable = getAdSource().getAd(getAdIndex()).subscribe(new Consumer<NativeAd>() {
      @Override public void accept(NativeAd nativeAd) throws Exception {
        adViewHolder.bind(nativeAd);
      }
    });
    return view;
  }

  @Override public void onDestroyView() {
    // Disposing first keeps an ad that arrives late from being bound to a view that is going away.
    adDisposable.dispose();
    NativeAd nativeAd = getAdSource().getCachedAd(getAdIndex());
    if (nativeAd != null) {
      nativeAd.unregisterView();
    }
    adViewHolder.clear();
    super.onDestroyView();
  }

  private AdSource getAdSource() {
    // The hosting activity must implement HasAdSource, or this cast throws.
    return ((HasAdSource) getActivity()).getAdSource();
  }

  private int getAdIndex() {
    return getArguments().getInt(KEY_AD_INDEX);
  }
}
