/*
 * Holds one page of parsed photos plus the request for the following page, or null when there is
 * none; the list is copied on construction and exposed read-only.
 */
package com.telvano.sync;

import android.support.annotation.Nullable;

import com.telvano.model.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class AlbumPhotosResponse {

    private final List<Photo> photos;
    private final AlbumPhotosRequest nextPageRequest;

    AlbumPhotosResponse(List<Photo> photos, AlbumPhotosRequest nextPageRequest) {
        this.photos = new ArrayList<>(photos);
        this.nextPageRequest = nextPageRequest;
    }

    List<Photo> getPhotos() {
        return Collections.unmodifiableList(photos);
    }

    @Nullable
    Date getOldestPhotoDate() {
        // Treats the last photo of the page as the oldest, relying on the order the photos arrived
        // in; an empty page gives null.
        return !photos.isEmpty() ? photos.get(photos.size() - 1).createdTime : null;
    }

    AlbumPhotosRequest getNextPageRequest() {
        return nextPageRequest;
    }
}
