/*
 * Holds one page of albums and the request for the next page, or null on the last page; the album
 * list is copied on construction and handed out read-only.
 */
package com.telvano.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AlbumsResponse {

    private final List<AlbumJson> albums;
    private final AlbumsRequest nextPageRequest;

    AlbumsResponse(List<AlbumJson> albums, AlbumsRequest nextPageRequest) {
        this.albums = new ArrayList<>(albums);
        this.nextPageRequest = nextPageRequest;
    }

    List<AlbumJson> getAlbums() {
        return Collections.unmodifiableList(albums);
    }

    AlbumsRequest getNextPageRequest() {
        return nextPageRequest;
    }
}
