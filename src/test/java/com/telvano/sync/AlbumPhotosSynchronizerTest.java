package com.telvano.sync;

import static org.junit.Assert.assertEquals;

import com.facebook.AccessToken;
import com.telvano.model.Photo;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The test is the synchronizer's preferences, database and request provider. */
public class AlbumPhotosSynchronizerTest implements SynchronizationPreferences, PhotoDatabase, FacebookRequestProvider {

    private static final long LAST_SYNC = 1500000000000L;
    private final List<String> requested = new Vector<>();
    private final List<String> saved = new Vector<>();
    private AlbumPhotosRequest firstPage;

    @Test
    public void pagingStopsAtLastSyncDateAndOlderPhotosAreNotStored() {
        AlbumPhotosRequest page3 = page("page3", null, photo("c", -1));
        AlbumPhotosRequest page2 = page("page2", page3, photo("b1", 1), photo("b2", 0));
        firstPage = page("page1", page2, photo("a1", 3), photo("a2", 2));

        new AlbumPhotosSynchronizer(this, this, this, null, "album").synchronize();

        assertEquals(Arrays.asList("page1", "page2"), requested);
        assertEquals(Arrays.asList("a1", "a2", "b1"), saved);
    }

    private static Photo photo(String fbId, int secondsAfterLastSync) {
        return new Photo(fbId, new Date(LAST_SYNC + secondsAfterLastSync * 1000L), "url");
    }

    private AlbumPhotosRequest page(final String name, AlbumPhotosRequest nextPage, Photo... photos) {
        final AlbumPhotosResponse response = new AlbumPhotosResponse(Arrays.asList(photos), nextPage);
        return new AlbumPhotosRequest(null, "album") {
            @Override
            Single<AlbumPhotosResponse> single() {
                requested.add(name);
                return Single.just(response);
            }
        };
    }

    @Override
    public Date getLastSyncDate() {
        return new Date(LAST_SYNC);
    }

    @Override
    public void setLastSyncDate(Date date) {
    }

    @Override
    public Date getNewestPhotoDate() {
        return null;
    }

    @Override
    public boolean photoExists(String fbId) {
        return false;
    }

    @Override
    public void savePhoto(Photo photo) {
        saved.add(photo.fbId);
    }

    @Override
    public void notifyChange() {
    }

    @Override
    public AlbumsRequest getAlbumsRequest(AccessToken accessToken, String pageId) {
        return null;
    }

    @Override
    public AlbumPhotosRequest getAlbumPhotosRequest(AccessToken accessToken, String albumId) {
        return firstPage;
    }
}
