/*
 * Downloads the photos of one album page by page, saves those newer than the last sync date, and
 * returns how many were saved together with every error met. Requests flow through a processor
 * into RxUtils.toSingle on the io scheduler. Each response both decides whether to request the
 * next page and is passed to the database step, whose per-page counts are summed. synchronize
 * blocks its calling thread until paging ends and all errors are collected.
 */
package com.telvano.sync;

import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.telvano.model.Photo;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.processors.ReplayProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.reactivestreams.Subscriber;

final class AlbumPhotosSynchronizer {

    /**
     * Used for both the network and the database steps; retry(3) allows up to three
     * resubscriptions, so four attempts in total.
     */
    private static final int RETRY_COUNT = 3;
    private final SynchronizationPreferences preferences;
    private final FacebookRequestProvider requestProvider;
    private final PhotoDatabase photoDatabase;
    private final AccessToken accessToken;
    private final String albumId;

    AlbumPhotosSynchronizer(SynchronizationPreferences preferences,
                            FacebookRequestProvider requestProvider,
                            PhotoDatabase photoDatabase,
                            AccessToken accessToken,
                            String albumId) {
        this.preferences = preferences;
        this.requestProvider = requestProvider;
        this.photoDatabase = photoDatabase;
        this.accessToken = accessToken;
        this.albumId = albumId;
    }

    SynchronizationResult synchronize() {
        // Every subscription below is attached before the first request is pushed at the end,
        // because a PublishProcessor drops items that arrive with no subscriber.
        PublishProcessor<AlbumPhotosRequest> albumPhotosRequests = PublishProcessor.create();
        PublishProcessor<AlbumPhotosResponse> albumPhotosResponses = PublishProcessor.create();
        // The error and count processors replay, so the blocking reads at the end still see items
        // emitted before those reads subscribe.
        ReplayProcessor<Throwable> albumPhotosRequestErrors = ReplayProcessor.create();
        ReplayProcessor<Throwable> databaseErrors = ReplayProcessor.create();
        ReplayProcessor<Integer> newPhotosCount = ReplayProcessor.create();
        albumPhotosRequests
                .flatMapSingle(RxUtils.toSingle(Schedulers.io(), RETRY_COUNT))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error is recorded before onErrorResumeNext below replaces the
                        // failure with completion; that ends paging and lets the counting chain
                        // finish normally.
                        albumPhotosRequestErrors.onNext(throwable);
                    }
                })
                .onErrorResumeNext(Flowable.<AlbumPhotosResponse>empty())
                .subscribe(albumPhotosResponses);
        // Each response drives paging: it either pushes the next page's request or completes the
        // request stream.
        albumPhotosResponses.subscribe(notifyNextPageOrComplete(albumPhotosRequests));
        // The same responses feed the database step, which turns each page's photos into a count
        // of newly saved photos.
        albumPhotosResponses.map(new Function<AlbumPhotosResponse, List<Photo>>() {
            @Override
            public List<Photo> apply(AlbumPhotosResponse albumPhotosResponse) {
                return albumPhotosResponse.getPhotos();
            }
        }).flatMapSingle(toNewPhotosCount(databaseErrors))
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The error processors complete only when the counting chain completes, so
                        // the concat below cannot finish while pages are still being stored.
                        albumPhotosRequestErrors.onComplete();
                        databaseErrors.onComplete();
                    }
                })
                .subscribe(newPhotosCount);
        albumPhotosRequests.onNext(requestProvider.getAlbumPhotosRequest(accessToken, albumId));
        // Blocks until newPhotosCount completes, folding the per-page counts with Sum from 0; if
        // the first request fails, no counts arrive and the total is 0.
        int newPhotosTotal = newPhotosCount.reduce(0, new Sum()).blockingGet();
        // concat reads request errors to completion first and database errors after them, so the
        // list keeps that order.
        List<Throwable> errorList = Flowable.concat(albumPhotosRequestErrors, databaseErrors).toList().blockingGet();
        return new SynchronizationResult(errorList, newPhotosTotal);
    }

    @NonNull
    private Consumer<AlbumPhotosResponse> notifyNextPageOrComplete(final Subscriber<AlbumPhotosRequest> albumPhotosRequests) {
        return new Consumer<AlbumPhotosResponse>() {
            @Override
            public void accept(AlbumPhotosResponse albumPhotosResponse) {
                // Paging stops at the last page, or once a page reaches photos no newer than the
                // last sync date.
                if (albumPhotosResponse.getNextPageRequest() != null && shouldSynchronizeNextPage(albumPhotosResponse)) {
                    albumPhotosRequests.onNext(albumPhotosResponse.getNextPageRequest());
                } else {
                    albumPhotosRequests.onComplete();
                }
            }
        };
    }

    private boolean shouldSynchronizeNextPage(AlbumPhotosResponse albumPhotosResponse) {
        // An empty page has no oldest date and does not stop paging by itself. Example: with the
        // last sync at 1000 ms, a page ending at 1500 ms asks for the next page, while one ending
        // at 900 ms or 1000 ms completes the stream.
        return albumPhotosResponse.getOldestPhotoDate() == null ||
                albumPhotosResponse.getOldestPhotoDate().getTime() > preferences.getLastSyncDate().getTime();
    }

    private Function<List<Photo>, Single<Integer>> toNewPhotosCount(final Subscriber<Throwable> photoRequestBatchErrors) {
        return new Function<List<Photo>, Single<Integer>>() {
            @Override
            public Single<Integer> apply(final List<Photo> photos) {
                // No scheduler is set, so inserts run on the thread that delivered the response.
                return Single.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws IOException {
                        return insertPhotos(photos);
                    }
                }).retry(RETRY_COUNT).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        photoRequestBatchErrors.onNext(throwable);
                    }
                }).onErrorResumeNext(Single.just(0));
            }
        };
    }

    private int insertPhotos(List<Photo> photos) {
        int insertedCount = 0;
        for (Photo photo : photos) {
            boolean inserted = insertPhoto(photo);
            if (inserted) {
                insertedCount++;
            }
        }
        // Listeners are notified once per batch, and only when at least one photo was saved.
        if (insertedCount > 0) {
            photoDatabase.notifyChange();
        }
        return insertedCount;
    }

    private boolean insertPhoto(Photo photo) {
        boolean inserted;
        // A photo is saved only if it is strictly newer than the last sync date and not already
        // stored; a photo at exactly the sync time is skipped.
        if (preferences.getLastSyncDate().getTime() < photo.createdTime.getTime() && !photoDatabase.photoExists(photo.fbId)) {
            photoDatabase.savePhoto(photo);
            inserted = true;
        } else {
            inserted = false;
        }
        return inserted;
    }
}
