/*
 * Creates the first-page Graph requests that the synchronizers execute; later pages come from the
 * responses themselves, not from this provider.
 */
package com.telvano.sync;

import com.facebook.AccessToken;

final class DefaultFacebookRequestProvider implements FacebookRequestProvider {

    @Override
    public AlbumsRequest getAlbumsRequest(AccessToken accessToken, String pageId) {
        return new AlbumsRequest(accessToken, pageId);
    }

    @Override
    public AlbumPhotosRequest getAlbumPhotosRequest(AccessToken accessToken, String albumId) {
        return new AlbumPhotosRequest(accessToken, albumId);
    }
}
