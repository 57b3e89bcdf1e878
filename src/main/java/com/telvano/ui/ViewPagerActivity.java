/*
 * Shows a swipeable photo viewer whose pager adapter wraps a plain photo adapter and places native
 * ad pages between photos according to a placement strategy. A loader fetches photos up to a
 * running limit, and the limit grows by ten whenever the user nears the end of a full batch,
 * restarting the loader. Page changes also advance a process-wide counter that sometimes shows an
 * interstitial first, deferring the toolbar and limit updates until it closes. Photo taps toggle
 * an immersive full-screen mode. The limit and full-screen flag survive recreation through the
 * saved state, and the ad source through a retained fragment.
 */
package com.telvano.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvano.R;
import com.telvano.ads.AdPlacementStrategy;
import com.telvano.ads.AdSource;
import com.telvano.ads.AudienceNetworkAdSource;
import com.telvano.ads.EmptyAdSource;
import com.telvano.ads.ViewPagerAdAdapter;
import com.telvano.db.PhotosLoader;
import com.telvano.model.Photo;
import com.telvano.notification.AbortBroadcastReceiver;
import com.telvano.util.Constant;
import com.telvano.util.ShareAsyncTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity for displaying photos using a view pager. Uses a
 * {@link ViewPagerAdAdapter} for inserting native ad units in between the
 * photos.
 */
public class ViewPagerActivity extends AppCompatActivity
    implements PhotoViewAttacher.OnPhotoTapListener,
    LoaderManager.LoaderCallbacks<List<Photo>>, HasAdSource {

  private static final String TAG = ViewPagerActivity.class.getSimpleName();

  public static final String KEY_PHOTO_INDEX = "photoIndex";
  private static final String KEY_IS_FULL_SCREEN = "isFullScreen";
  private static final String KEY_LIMIT = "limit";
  private static final int ACTION_BUTTONS_ANIMATION_DURATION = 200;
  /**
   * Loader id shared by initLoader and restartLoader, so a restart replaces the same photo query
   * instead of adding a second one.
   */
  private static final int PHOTO_LOADER = 1;
  /*
   * Number of photos added to the query limit each time it is extended.
   */
  private static final int limitIncrement = 10;

  /*
   * Threshold of remaining pages that triggers extending the query limit, i.e. number of photos to
   * load.
   */
  private static final int threshold = 3;

  @BindBool(R.bool.viewPagerAdsEnabled)
  boolean adsEnabled;

  @BindView(R.id.view_pager) ViewPager viewPager;
  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Each selection increments the shared counter; with adClick at 6, the 6th, 12th, 18th selection
   * goes through showInterAd, and every other selection updates the toolbar and limit right away.
   */
  private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      // Static field, so the count carries over between instances of this activity within the same
      // process.
      Constant.adCount++;
      if (Constant.adCount % Constant.adClick == 0)
        showInterAd(position);
      else {
        adjustToolbarVisibility(position);
        extendLimitIfNecessary(position);
      }
    }



  };

  private final AbortBroadcastReceiver abortBroadcastReceiver = new AbortBroadcastReceiver();

  private boolean isFullScreen;

  private ViewPagerPhotoAdapter photoAdapter;
  private ViewPagerAdAdapter adapter;

  private int limit;
  InterstitialAd mInterstitialAd;
  AdView mAdView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_pager);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // FOR ADS

    loadInterAd();

      // Banner ad loaded once per creation, separate from the pager's native ads and the
      // interstitial.
      mAdView = (AdView) findViewById(R.id.adView1);
      AdRequest adRequest = new AdRequest.Builder().build();
      // Start loading the ad in the background.
      mAdView .loadAd(adRequest);


    // use a retained fragment so that ad placement is preserved across
    // configuration changes
    AdSourceFragment adSourceFragment =
        (AdSourceFragment) getFragmentManager().findFragmentByTag(AdSourceFragment.TAG);
    // Only a first launch builds an ad source; after a configuration change the retained fragment
    // is found by tag and its existing source is reused.
    if (adSourceFragment == null) {
      adSourceFragment = new AdSourceFragment();

      // Fall back to an EmptyAdSource when ads are disabled.
      AdSource adSource;
      if (adsEnabled) {
        adSource = new AudienceNetworkAdSource(this, getString(R.string.view_pager_placement_id));
      } else {
        adSource = new EmptyAdSource();
      }
      adSourceFragment.setAdSource(adSource);
      getFragmentManager().beginTransaction().add(adSourceFragment, AdSourceFragment.TAG).commit();
    }

    // Restoring full screen sets alpha and visibility directly, so no fade runs; the toolbar
    // animations and adjustToolbarVisibility rely on this alpha 0 and GONE pair.
    if (savedInstanceState != null) {
      isFullScreen = savedInstanceState.getBoolean(KEY_IS_FULL_SCREEN);
      if (isFullScreen) {
        toolbar.setVisibility(View.GONE);
        toolbar.setAlpha(0.0f);

        hideSystemUI();
      }

    }

    int firstAdPosition = getResources().getInteger(R.integer.view_pager_first_ad_position);
    int adRepeatInterval = getResources().getInteger(R.integer.view_pager_ad_repeat_interval);
    AdPlacementStrategy adPlacementStrategy =
        new AdPlacementStrategy(firstAdPosition,adRepeatInterval);

    // The adapter starts empty; the loader calls setPhotos(list) as soon as data is available.
    photoAdapter = new ViewPagerPhotoAdapter(getSupportFragmentManager());

    // Pager positions from here on are adjusted positions that count ad pages; getOriginalPosition
    // maps them back to photo indexes and getAdjustedPosition maps the other way.
    adapter = new ViewPagerAdAdapter(getSupportFragmentManager(), photoAdapter,
        adSourceFragment.getAdSource(), adPlacementStrategy, new PhotoViewPagerAdRenderer());

    viewPager.addOnPageChangeListener(onPageChangeListener);

    registerReceiver(abortBroadcastReceiver, AbortBroadcastReceiver.getIntentFilter());

    initLoader(savedInstanceState);
  }

  /**
   * Without a saved limit, the first query loads the requested photo plus ten more, e.g. index 25
   * gives a limit of 35, so the start photo is in the first batch.
   */
  private void initLoader(Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIMIT)) {
      limit = savedInstanceState.getInt(KEY_LIMIT);
    } else {
      limit = getIntent().getIntExtra(KEY_PHOTO_INDEX, 0) + limitIncrement;
    }
    // initLoader reuses a loader that already exists under PHOTO_LOADER, so after recreation the
    // bundle is only used if no loader is running.
    getSupportLoaderManager().initLoader(PHOTO_LOADER, createLimitBundle(limit), this);
  }

  private Bundle createLimitBundle(int limit) {
    Bundle args = new Bundle(1);
    args.putInt(KEY_LIMIT, limit);
    return args;
  }

  @Override
  protected void onDestroy() {
    viewPager.removeOnPageChangeListener(onPageChangeListener);
    this.adapter.destroy();

    unregisterReceiver(abortBroadcastReceiver);
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_IS_FULL_SCREEN, isFullScreen);
    // Saving the grown limit lets a recreated activity query the same number of photos instead of
    // falling back to index plus ten.
    outState.putInt(KEY_LIMIT, limit);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.view_pager_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = true;
    if(item.getItemId() == R.id.share) {
      // Find photo to share
      int currentPosition = viewPager.getCurrentItem();
      // The current item may include ad pages before it, so it is mapped back to an index into the
      // photo list before the lookup.
      int originalPosition = adapter.getOriginalPosition(currentPosition);
      Photo photo = photoAdapter.getPhoto(originalPosition);

      // The download and URI lookup run off the main thread; the chooser opens only when they
      // succeed.
      new ShareAsyncTask(this).execute(photo.photoUrl);
    } else {
      retVal = super.onOptionsItemSelected(item);
    }
    return retVal;
  }

  @Override
  public void onPhotoTap(View view, float x, float y) {
    toggleSystemUI();
  }

  public void onOutsidePhotoTap() {
    toggleSystemUI();
  }

  @Override
  public AdSource getAdSource() {
    AdSourceFragment adSourceFragment =
        (AdSourceFragment) getFragmentManager().findFragmentByTag(AdSourceFragment.TAG);
    return adSourceFragment.getAdSource();
  }

  /**
   * Hides/shows the system ui and action buttons if that is supported.
   */
  void toggleSystemUI() {
    // Below KitKat nothing changes and isFullScreen stays false, so the toolbar is never hidden by
    // taps.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      if (isFullScreen) {
        showToolbar();
        showSystemUI();
      } else {
        hideToolbar();
        hideSystemUI();
      }
      isFullScreen = !isFullScreen;
    }
  }

  private void showToolbar() {
    toolbar.animate().alpha(1f)
        .setDuration(ACTION_BUTTONS_ANIMATION_DURATION)
        .setListener(new AnimatorListenerAdapter() {
          // Visibility is restored when the fade starts, otherwise a GONE toolbar would animate
          // unseen.
          @Override public void onAnimationStart(Animator animation) {
            toolbar.setVisibility(View.VISIBLE);
          }
        });
  }

  private void hideToolbar() {
    toolbar.animate().alpha(0f)
        .setDuration(ACTION_BUTTONS_ANIMATION_DURATION)
        .setListener(new AnimatorListenerAdapter() {
          // GONE is set only after the fade ends, so the fade-out stays visible;
          // adjustToolbarVisibility reads this visibility to decide whether to show or hide.
          @Override public void onAnimationEnd(Animator animation) {
            toolbar.setVisibility(View.GONE);
          }
        });
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void hideSystemUI() {
    // Immersive flags hide the status and navigation bars until the user swipes from an edge.
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void showSystemUI() {
    // The layout flags are kept so content still lays out behind the bars and does not jump when
    // they reappear.
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  @Override
  public Loader<List<Photo>> onCreateLoader(int loaderId, Bundle bundle) {
    // The limit comes from the bundle built by createLimitBundle, so initLoader and restartLoader
    // both pass it this way.
    return new PhotosLoader(this, bundle.getInt(KEY_LIMIT));
  }

  @Override
  public void onLoadFinished(Loader<List<Photo>> loader, List<Photo> photos) {
    // setPhotos keeps its own copy of the list, so the loader's later results cannot change it
    // until the next callback.
    photoAdapter.setPhotos(photos);
    photoAdapter.notifyDataSetChanged();

    // If necessary, trigger initial adapter change
    if (viewPager.getAdapter() == null) {
      // The pager adapter is attached only on the first load, when photos exist to place the start
      // index; later reloads from a grown limit leave the current page where it is.
      int photoIndex = getIntent().getIntExtra(KEY_PHOTO_INDEX, 0);
      viewPager.setAdapter(adapter);
      viewPager.setCurrentItem(adapter.getAdjustedPosition(photoIndex));
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Photo>> loader) {
    // Clearing to null makes the photo adapter report zero pages until a new result arrives.
    photoAdapter.setPhotos(null);
    photoAdapter.notifyDataSetChanged();
  }

  private void extendLimitIfNecessary(int position) {
    // Restarting with the larger limit reruns the query; onLoadFinished then swaps in the longer
    // list without setting the adapter again.
    if (shouldExtendLimit(position)) {
      Log.d(TAG, "Extending query limit from " + limit + " to " + (limit + limitIncrement));
      limit += limitIncrement;

      getSupportLoaderManager().restartLoader(PHOTO_LOADER, createLimitBundle(limit), this);
    }
  }

  /** If we are approaching the end of the current loaded batch of photos, extend limit */
  private boolean shouldExtendLimit(int position) {
    // A batch smaller than the limit means the query ran out of photos, so no further extension
    // happens; e.g. limit 20 with 20 photos extends once the photo index reaches 17, moving the
    // limit to 30.
    return photoAdapter.getCount() == limit &&
        adapter.getOriginalPosition(position) >= limit - threshold;
  }

  private void adjustToolbarVisibility(int position) {
    // Ad pages always hide the toolbar; photo pages bring it back only outside full screen, so the
    // state set by taps is kept.
    if (adapter.isAdPosition(position)) {
      // Hide toolbar while an ad page is shown
      if (toolbar.getVisibility() == View.VISIBLE) {
        hideToolbar();
      }
    } else {
      // Show toolbar again on a photo page unless in full screen
      if (!isFullScreen && toolbar.getVisibility() == View.GONE) {
        showToolbar();
      }
    }
  }
  private void showInterAd(final int position)
  {

    // When the interstitial is shown, the toolbar and limit updates wait in onAdClosed; when it is
    // not loaded yet they run immediately and this turn shows no ad.
    if (mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
      mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
          adjustToolbarVisibility(position);
          extendLimitIfNecessary(position);
        }
      });

    }
    else
    { adjustToolbarVisibility(position);
      extendLimitIfNecessary(position);
    }
    // A new interstitial is requested in both branches; the shown one keeps its listener because
    // setAdListener ran on it before mInterstitialAd is replaced.
    loadInterAd();

  }

  private void loadInterAd() {

    // Each call builds a new InterstitialAd, so any earlier instance is no longer referenced by
    // this field.
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
    AdRequest adRequest = new AdRequest.Builder().build();
    // Start loading the ad in the background.
    mInterstitialAd.loadAd(adRequest);
  }
  }
