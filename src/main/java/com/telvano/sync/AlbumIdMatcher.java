/*
 * Matches an album when its id equals the stored id exactly, so an album with a null id never
 * matches.
 */
package com.telvano.sync;

final class AlbumIdMatcher extends AlbumMatcher {

    private final String id;

    AlbumIdMatcher(String id) {
        this.id = id;
    }

    @Override
    public boolean matches(AlbumJson album) {
        return id.equals(album.id);
    }

}
