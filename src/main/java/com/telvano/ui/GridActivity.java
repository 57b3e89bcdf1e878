/*
 * Shows synced photos in a grid with ads placed between them, and starts synchronization. onCreate
 * binds views and wraps a GridPhotoAdapter in a RecyclerAdAdapter, whose ad source comes from a
 * retained fragment. It then registers receivers, creates the sync account and starts a photo
 * loader with a row limit. Each loader result is diffed against the adapter's current photos on a
 * computation thread and applied on the main thread. Scrolling near the end raises the limit and
 * restarts the loader, while a ViewAnimator switches between grid, progress and empty views.
 */
package com.telvano.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ViewAnimator;

import butterknife.BindBool;
import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvano.R;
import com.telvano.ads.AdPlacementStrategy;
import com.telvano.ads.AdSource;
import com.telvano.ads.AudienceNetworkAdSource;
import com.telvano.ads.EmptyAdSource;
import com.telvano.ads.RecyclerAdAdapter;
import com.telvano.db.PhotosLoader;
import com.telvano.diff.OldAndNewPhotos;
import com.telvano.diff.PhotoDiffUtils;
import com.telvano.diff.PhotosWithDiffResult;
import com.telvano.model.Photo;
import com.telvano.notification.AbortBroadcastReceiver;
import com.telvano.sync.SyncAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GridActivity extends AppCompatActivity implements GridPhotoAdapter.OnPhotoClickListener,
                                                               LoaderManager.LoaderCallbacks<List<Photo>> {
    private static final String TAG = GridActivity.class.getSimpleName();
    /**
     * Preference file named after the class; the shown code stores only KEY_FIRST_SYNC in it.
     */
    private static final String SHARED_PREFS_NAME = GridActivity.class.getSimpleName();
    /**
     * Stays true until the first non-empty photo list is shown. onResume requests a sync while it
     * is true.
     */
    private static final String KEY_FIRST_SYNC = "firstSync";
    /**
     * Child indexes passed to the ViewAnimator; they must match the order of its children in the
     * layout.
     */
    private static final int VA_GRID = 0;
    private static final int VA_PROGRESS_BAR = 1;
    private static final int VA_EMPTY = 2;
    private static final int PHOTO_LOADER = 1;
    /**
     * Key used both for the loader's argument bundle and for saved instance state.
     */
    private static final String KEY_LIMIT = "limit";
    /**
     * Registered and unregistered together with the sync-end receiver.
     */
    private final AbortBroadcastReceiver abortBroadcastReceiver = new AbortBroadcastReceiver();
    /**
     * These fields are set by ButterKnife.bind in onCreate. They are package-visible so the
     * binding class can assign them.
     */
    @BindBool(R.bool.gridAdsEnabled)
    boolean adsEnabled;
    @BindString(R.string.app_name)
    String accountName;
    @BindString(R.string.account_type)
    String accountType;
    @BindString(R.string.content_provider_authority)
    String authority;
    @BindDimen(R.dimen.grid_spacing)
    int spacing;
    @BindInt(R.integer.grid_span_count)
    int spanCount;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private SharedPreferences preferences;
    private GridPhotoAdapter photoAdapter;
    private RecyclerView.OnScrollListener onScrollListener;
    private RecyclerAdAdapter adapter;
    private Account account;
    private Disposable diffDisposable;
    /**
     * Paging values set in initLoader. limit is the row cap passed to the loader, and it grows by
     * limitIncrement when the last visible photo comes within threshold of it.
     */
    private int limitIncrement;
    private int threshold;
    private int limit;
    private AdView mAdView;
    /**
     * When a sync ends, leaves the progress view for the grid or the empty view, depending on
     * whether the adapter holds photos. This also covers syncs that added nothing.
     */
    private final BroadcastReceiver synchronizationEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "synchronization ended");
            if (!photoAdapter.isEmpty()) {
                viewAnimator.setDisplayedChild(VA_GRID);
            } else {
                viewAnimator.setDisplayedChild(VA_EMPTY);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        // Must run before any bound field is read, such as adsEnabled and spanCount below.
        ButterKnife.bind(this);

        // Banner ad
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // A fragment retained from an earlier instance is found by tag and its ad source is
        // reused. A source is built and the fragment added only when no fragment exists yet.
        AdSourceFragment adSourceFragment = (AdSourceFragment) getFragmentManager()
                .findFragmentByTag(AdSourceFragment.TAG);
        if (adSourceFragment == null) {
            adSourceFragment = new AdSourceFragment();
            AdSource adSource;
            // With ads disabled, EmptyAdSource is used so RecyclerAdAdapter still receives a
            // source object.
            if (adsEnabled) {
                adSource = new AudienceNetworkAdSource(this, getString(R.string.grid_placement_id));
            } else {
                adSource = new EmptyAdSource();
            }
            adSourceFragment.setAdSource(adSource);
            getFragmentManager()
                    .beginTransaction()
                    .add(adSourceFragment, AdSourceFragment.TAG)
                    .commit();
        }

        setSupportActionBar(toolbar);
        // Starts on the progress bar until a load result or the sync-end broadcast picks the grid
        // or the empty view.
        viewAnimator.setDisplayedChild(VA_PROGRESS_BAR);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event. After the limit is raised, the item count no longer
                // equals it until the new load arrives, so repeated events do not add more
                // increments.
                if (shouldExtendLimit()) {
                    Log.d(TAG, "Extending query limit from " + limit + " to "
                               + (limit + limitIncrement));
                    limit = limit + limitIncrement;
                    getSupportLoaderManager().restartLoader(PHOTO_LOADER,
                                                            createLimitBundle(limit),
                                                            GridActivity.this);
                }
            }

            private boolean shouldExtendLimit() {
                // The last visible position counts ad rows too, so it is mapped back to a photo
                // index before the comparison.
                int originalPosition =
                        adapter.getOriginalPosition(layoutManager.findLastVisibleItemPosition());
                // Extends only when the last load filled the limit exactly, meaning more rows may
                // exist, and the view is within threshold of the end. With limit 80 and threshold
                // 32, extension starts once photo index 48 is visible.
                return photoAdapter.getItemCount() == limit && originalPosition >= limit - threshold;
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        photoAdapter = new GridPhotoAdapter(this);

        // The first ad position and the repeat interval both come from integer resources.
        int firstAdPosition = getResources().getInteger(R.integer.grid_first_ad_position);
        int adRepeatInterval = getResources().getInteger(R.integer.grid_ad_repeat_interval);
        AdPlacementStrategy adPlacementStrategy =
                new AdPlacementStrategy(firstAdPosition, adRepeatInterval);

        // Because ads are inserted, RecyclerView positions differ from photo positions, which is
        // why getOriginalPosition is used above.
        adapter = new RecyclerAdAdapter(photoAdapter, adSourceFragment.getAdSource(),
                                        adPlacementStrategy, new GridAdRenderer());

        recyclerView.setAdapter(adapter);

        preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        // Registered after the adapters exist, since the sync-end receiver reads photoAdapter.
        registerReceivers();
        initSyncAdapter();
        initLoader(savedInstanceState);
    }

    private void registerReceivers() {
        registerReceiver(synchronizationEndReceiver,
                         new IntentFilter(SyncAdapter.ACTION_SYNCHRONIZATION_END));
        registerReceiver(abortBroadcastReceiver, AbortBroadcastReceiver.getIntentFilter());
    }

    private void initSyncAdapter() {
        account = new Account(accountName, accountType);
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so later launches
        // just log and continue.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            Log.d(TAG, "Account created");
        } else {
            Log.d(TAG, "Account not created");
        }

        // Lets the framework run syncs for this account and authority on its own, in addition to
        // the explicit requests made below.
        ContentResolver.setSyncAutomatically(account, authority, true);
    }

    private void initLoader(Bundle savedInstanceState) {
        // Example with spanCount 3: pageSize is 16, the first limit and the increment are both 80,
        // and the threshold is 32.
        int pageSize = (spanCount + 1) * (spanCount + 1);
        limitIncrement = pageSize * 5;
        threshold = pageSize * 2;

        // A limit saved before recreation is restored, so the list does not shrink back to the
        // first page.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIMIT)) {
            limit = savedInstanceState.getInt(KEY_LIMIT);
        } else {
            limit = pageSize * 5;
        }

        // initLoader reuses an existing loader across recreation; this bundle only matters when a
        // new loader is created.
        getSupportLoaderManager().initLoader(PHOTO_LOADER, createLimitBundle(limit), this);
    }

    private Bundle createLimitBundle(int limit) {
        Bundle args = new Bundle(1);
        args.putInt(KEY_LIMIT, limit);
        return args;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that initLoader can restore the extended limit.
        outState.putInt(KEY_LIMIT, limit);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels a diff still in progress so its callback does not touch the adapter after
        // destruction.
        if (diffDisposable != null && !diffDisposable.isDisposed()) {
            diffDisposable.dispose();
        }
        recyclerView.removeOnScrollListener(onScrollListener);
        unregisterReceivers();
        adapter.destroy();
        super.onDestroy();
    }

    private void unregisterReceivers() {
        unregisterReceiver(synchronizationEndReceiver);
        unregisterReceiver(abortBroadcastReceiver);
    }

    @Override
    public void onPhotoClick(int photoIndex) {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra(ViewPagerActivity.KEY_PHOTO_INDEX, photoIndex);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a sync only while no photos have been shown yet and no sync is running or
        // queued, so returning to the activity does not queue duplicate syncs.
        if (preferences.getBoolean(KEY_FIRST_SYNC, true) &&
            !ContentResolver.isSyncActive(account, authority) &&
            !ContentResolver.isSyncPending(account, authority)) {
            requestSync();
        }
    }

    @OnClick(R.id.empty)
    /* package */ void onEmptyViewClick() {
        viewAnimator.setDisplayedChild(VA_PROGRESS_BAR);
        requestSync();
    }

    private void requestSync() {
        Bundle settingsBundle = new Bundle();
        // The manual and expedited extras ask the framework to run this sync right away, ignoring
        // the auto-sync setting and backoff.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, settingsBundle);
    }

    @Override
    public Loader<List<Photo>> onCreateLoader(int id, Bundle args) {
        // args is always the limit bundle here, since both initLoader and restartLoader pass
        // createLimitBundle.
        return new PhotosLoader(this, args.getInt(KEY_LIMIT));
    }

    @Override
    public void onLoadFinished(Loader<List<Photo>> loader, List<Photo> data) {
        onPhotosChanged(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Photo>> loader) {
        // A reset passes null as the new photo list to the diff.
        onPhotosChanged(null);
    }

    private void onPhotosChanged(List<Photo> newPhotos) {
        // Only the latest load is applied: a diff still running for an older list is disposed
        // first.
        if (diffDisposable != null && !diffDisposable.isDisposed()) {
            diffDisposable.dispose();
        }
        // The diff runs on a computation thread and the result is applied on the main thread. The
        // photos are set before updates are dispatched, so the adapter already holds the new list
        // when it is notified.
        diffDisposable =
                Single.just(new OldAndNewPhotos(photoAdapter.getPhotos(), newPhotos))
                        .map(PhotoDiffUtils.toPhotosWithDiffResult())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<PhotosWithDiffResult>() {
                            @Override
                            public void accept(PhotosWithDiffResult photosWithDiffResult)
                                    throws Exception {
                                photoAdapter.setPhotos(photosWithDiffResult.getPhotos());
                                photosWithDiffResult.getDiffResult().dispatchUpdatesTo(photoAdapter);
                                // The first-sync flag is cleared only once photos are shown. An
                                // empty result leaves the displayed child unchanged until the
                                // sync-end broadcast arrives.
                                if (!photoAdapter.isEmpty()) {
                                    viewAnimator.setDisplayedChild(VA_GRID);
                                    preferences.edit().putBoolean(KEY_FIRST_SYNC, false).apply();
                                }
                            }
                        });
    }
}
