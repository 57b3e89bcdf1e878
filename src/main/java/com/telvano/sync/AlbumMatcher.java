/*
 * Base for album filters: test delegates to matches, so any matcher can be passed straight to an
 * RxJava filter, as the albums synchronizer does.
 */
package com.telvano.sync;

import io.reactivex.functions.Predicate;

abstract class AlbumMatcher implements Predicate<AlbumJson> {

    @Override
    public boolean test(AlbumJson albumJson) throws Exception {
        return matches(albumJson);
    }

    abstract boolean matches(AlbumJson albumJson);
}
