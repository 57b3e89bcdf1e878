/*
 * Accepts an album as soon as any wrapped matcher accepts it; given no matchers, it rejects every
 * album.
 */
package com.telvano.sync;

class OrAlbumMatcher extends AlbumMatcher {

    private final AlbumMatcher[] albumMatchers;

    OrAlbumMatcher(AlbumMatcher... albumMatchers) {
        this.albumMatchers = albumMatchers;
    }

    @Override
    public boolean matches(AlbumJson album) {
        for (AlbumMatcher albumMatcher : albumMatchers) {
            if (albumMatcher.matches(album)) {
                return true;
            }
        }
        return false;
    }
}
