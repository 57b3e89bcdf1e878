/*
 * Accepts every album, so every listed album passes the filter and gets its photos synchronized.
 */
package com.telvano.sync;

final class AnyAlbumMatcher extends AlbumMatcher {

    @Override
    public boolean matches(AlbumJson album) {
        return true;
    }
}
