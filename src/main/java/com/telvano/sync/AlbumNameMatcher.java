/*
 * Matches an album when its name equals the stored name exactly, case included; an album with a
 * null name never matches.
 */
package com.telvano.sync;

final class AlbumNameMatcher extends AlbumMatcher {

    private final String name;

    AlbumNameMatcher(String name) {
        this.name = name;
    }

    @Override
    public boolean matches(AlbumJson album) {
        return name.equals(album.name);
    }
}
