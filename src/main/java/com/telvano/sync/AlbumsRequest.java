/*
 * Builds the Graph request that lists a page's albums and turns each response into an
 * AlbumsResponse. The response carries the albums and, when the Graph response reports more, a
 * request for the next page. No fields parameter is set, so the request carries only its path.
 */
package com.telvano.sync;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;

import java.util.Date;

class AlbumsRequest extends FacebookRequest<AlbumsResponse> {

    private final JsonAdapter<AlbumsResponseJson> adapter =
            new Moshi.Builder()
                    .add(Date.class, new Rfc3339DateJsonAdapter())
                    .build()
                    .adapter(AlbumsResponseJson.class);

    AlbumsRequest(AccessToken accessToken, String pageId) {
        super(new GraphRequest(accessToken, pageId + "/albums"));
    }

    private AlbumsRequest(GraphRequest graphRequest) {
        super(graphRequest);
    }

    @Override
    AlbumsResponse parse(GraphResponse graphResponse) throws Exception {
        // Moshi parses created_time through the RFC 3339 adapter registered above; the other album
        // fields map by name.
        AlbumsResponseJson albumsResponseJson = adapter.fromJson(graphResponse.getRawResponse());
        GraphRequest nextPageGraphRequest = graphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        AlbumsRequest nextPageRequest = null;
        // A null paging request marks the last page, which stops AlbumsSynchronizer's paging.
        if (nextPageGraphRequest != null) {
            nextPageRequest = new AlbumsRequest(nextPageGraphRequest);
        }
        return new AlbumsResponse(albumsResponseJson.data, nextPageRequest);
    }
}
