/*
 * Supplies the first-page album and album-photo requests to the synchronizers, which receive it as
 * a constructor argument.
 */
package com.telvano.sync;

import com.facebook.AccessToken;

interface FacebookRequestProvider {

    AlbumsRequest getAlbumsRequest(AccessToken accessToken, String pageId);
    AlbumPhotosRequest getAlbumPhotosRequest(AccessToken accessToken, String albumId);
}
