/*
 * Walks every page of a page's album list, runs an AlbumPhotosSynchronizer for each album the
 * matcher accepts, and combines their new-photo counts and errors into one result. Album requests
 * execute on the io scheduler through RxUtils.toSingle, and each response pushes the request for
 * the next page. The albums of each response pass the filter into a blocking photo sync, whose
 * results split into a count stream and an error stream. synchronize blocks until all of these
 * complete, then advances the stored last sync date only when no error was collected.
 */
package com.telvano.sync;

import android.support.annotation.NonNull;

import com.facebook.AccessToken;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.processors.ReplayProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.reactivestreams.Subscriber;

class AlbumsSynchronizer {

    private static final int RETRY_COUNT = 3;
    private final SynchronizationPreferences preferences;
    private final FacebookRequestProvider requestProvider;
    private final PhotoDatabase photoDatabase;
    private final AccessToken accessToken;
    private final String pageId;
    /**
     * Applied as an RxJava filter to every album from every page.
     */
    private final AlbumMatcher albumMatcher;

    AlbumsSynchronizer(SynchronizationPreferences preferences,
                       FacebookRequestProvider requestProvider,
                       PhotoDatabase photoDatabase,
                       AccessToken accessToken,
                       String pageId,
                       AlbumMatcher albumMatcher) {
        this.preferences = preferences;
        this.requestProvider = requestProvider;
        this.photoDatabase = photoDatabase;
        this.accessToken = accessToken;
        this.pageId = pageId;
        this.albumMatcher = albumMatcher;
    }

    SynchronizationResult synchronize() {
        // All processors are wired before the first request is pushed below; the publishing ones
        // drop items that arrive without a subscriber, and the replaying ones keep items for the
        // blocking reads at the end.
        PublishProcessor<AlbumsRequest> albumsRequests = PublishProcessor.create();
        PublishProcessor<AlbumsResponse> albumsResponses = PublishProcessor.create();
        ReplayProcessor<Throwable> albumsRequestErrors = ReplayProcessor.create();
        PublishProcessor<SynchronizationResult> albumPhotosSynchronizationResults = PublishProcessor.create();
        ReplayProcessor<Throwable> albumPhotosSynchronizationErrors = ReplayProcessor.create();
        ReplayProcessor<Integer> newPhotosCount = ReplayProcessor.create();
        albumsRequests
                .flatMapSingle(RxUtils.toSingle(Schedulers.io(), RETRY_COUNT))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        albumsRequestErrors.onNext(throwable);
                        // The error is recorded and its stream closed at once, and albumsRequests
                        // is completed too; the response stream then ends through
                        // onErrorResumeNext.
                        albumsRequestErrors.onComplete();
                        albumsRequests.onComplete();
                    }
                })
                .onErrorResumeNext(Flowable.<AlbumsResponse>empty())
                .subscribe(albumsResponses);
        albumsResponses.subscribe(notifyAlbumsNextPageOrComplete(albumsRequests));
        // Closes the request-error stream when paging ends without a failure; after a failure that
        // stream is already closed, and a second completion does not change it.
        albumsResponses
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        albumsRequestErrors.onComplete();
                    }
                })
                .subscribe();
        albumsResponses
                .flatMapIterable(toAlbums())
                .filter(albumMatcher)
                .flatMapSingle(new Function<AlbumJson, SingleSource<SynchronizationResult>>() {
                    @Override
                    public SingleSource<SynchronizationResult> apply(AlbumJson albumJson) {
                        // Single.just takes a value that is already computed, so each album's
                        // photo sync runs synchronously inside apply and blocks the thread that
                        // delivered the album page until it finishes.
                        return Single.just(new AlbumPhotosSynchronizer(preferences, requestProvider, photoDatabase, accessToken, albumJson.id)
                                .synchronize());
                    }
                })
                .subscribe(albumPhotosSynchronizationResults);
        // Each album's result is split: its count goes to newPhotosCount here and its errors to
        // albumPhotosSynchronizationErrors below, and both complete when the response stream does.
        albumPhotosSynchronizationResults
                .map(new Function<SynchronizationResult, Integer>() {
                    @Override
                    public Integer apply(SynchronizationResult synchronizationResult) {
                        return synchronizationResult.getNewPhotosCount();
                    }
                })
                .subscribe(newPhotosCount);
        albumPhotosSynchronizationResults
                .flatMapIterable(new Function<SynchronizationResult, Iterable<Throwable>>() {
                    @Override
                    public Iterable<Throwable> apply(SynchronizationResult synchronizationResult) {
                        return synchronizationResult.getErrors();
                    }
                })
                .subscribe(albumPhotosSynchronizationErrors);
        // Pushing the first request starts paging; the lines above only wire the streams.
        albumsRequests.onNext(requestProvider.getAlbumsRequest(accessToken, pageId));
        // Blocks until every album sync has finished; with no matching albums the total is 0.
        int newPhotosTotal = newPhotosCount
                .reduce(0, new Sum())
                .blockingGet();
        // Album-list errors come before album-photo errors in the returned list.
        List<Throwable> errorList = Flowable.concat(albumsRequestErrors, albumPhotosSynchronizationErrors).toList().blockingGet();
        // The last sync date moves only after a run with no errors, so the next run compares
        // photos against the same date.
        if (errorList.isEmpty()) {
            updateLastSyncDate();
        }
        return new SynchronizationResult(errorList, newPhotosTotal);
    }

    @NonNull
    private Consumer<AlbumsResponse> notifyAlbumsNextPageOrComplete(final Subscriber<AlbumsRequest> albumsRequests) {
        return new Consumer<AlbumsResponse>() {
            @Override
            public void accept(AlbumsResponse albumsResponse) {
                // Unlike photo paging, album paging has no date cutoff and stops only at the last
                // page.
                if (albumsResponse.getNextPageRequest() != null) {
                    albumsRequests.onNext(albumsResponse.getNextPageRequest());
                } else {
                    albumsRequests.onComplete();
                }
            }
        };
    }

    @NonNull
    private Function<AlbumsResponse, Iterable<AlbumJson>> toAlbums() {
        return new Function<AlbumsResponse, Iterable<AlbumJson>>() {
            @Override
            public Iterable<AlbumJson> apply(AlbumsResponse albumsResponse) throws Exception {
                return albumsResponse.getAlbums();
            }
        };
    }

    /**
     * Uses the newest photo date stored in the database, not a date from this run, and never moves
     * the sync date backwards; a null date leaves it unchanged. AlbumPhotosSynchronizer reads the
     * date during the run, so every album in one run is compared against the same value.
     */
    private void updateLastSyncDate() {
        Date newestPhotoDate = photoDatabase.getNewestPhotoDate();
        if (newestPhotoDate != null && newestPhotoDate.getTime() > preferences.getLastSyncDate().getTime()) {
            preferences.setLastSyncDate(newestPhotoDate);
        }
    }
}
