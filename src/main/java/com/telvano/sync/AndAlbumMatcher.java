/*
 * Accepts an album only if every wrapped matcher accepts it, stopping at the first rejection;
 * given no matchers, it accepts every album.
 */
package com.telvano.sync;

class AndAlbumMatcher extends AlbumMatcher {

    private final AlbumMatcher[] albumMatchers;

    AndAlbumMatcher(AlbumMatcher... albumMatchers) {
        this.albumMatchers = albumMatchers;
    }

    @Override
    public boolean matches(AlbumJson album) {
        for (AlbumMatcher albumMatcher : albumMatchers) {
            if (!albumMatcher.matches(album)) {
                return false;
            }
        }
        return true;
    }
}
