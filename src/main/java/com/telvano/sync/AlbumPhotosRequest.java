/*
 * Builds the Graph request for one album's photos and turns each response page into an
 * AlbumPhotosResponse. parse reads the raw JSON with Moshi into AlbumPhotosResponseJson and maps
 * every entry to a Photo. When the Graph response reports a further page, parse attaches a request
 * for it, so callers walk the pages by executing each returned request in turn.
 */
package com.telvano.sync;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.telvano.model.Photo;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AlbumPhotosRequest extends FacebookRequest<AlbumPhotosResponse> {

    /**
     * Limits the returned fields to those parse reads: the photo id, its creation time and its
     * image list.
     */
    private static final String FIELDS = "id,created_time,images";

    private final JsonAdapter<AlbumPhotosResponseJson> adapter =
            new Moshi.Builder()
                    .add(Date.class, new Rfc3339DateJsonAdapter())
                    .build()
                    .adapter(AlbumPhotosResponseJson.class);

    AlbumPhotosRequest(AccessToken accessToken, String albumId) {
        super(new GraphRequestBuilder(accessToken, albumId + "/photos")
                .fields(FIELDS)
                .build());
    }

    /**
     * Wraps a next-page request the SDK already built, so no path or fields are added here.
     */
    private AlbumPhotosRequest(GraphRequest graphRequest) {
        super(graphRequest);
    }

    @Override
    AlbumPhotosResponse parse(GraphResponse graphResponse) throws Exception {
        AlbumPhotosResponseJson albumPhotosResponseJson = adapter.fromJson(graphResponse.getRawResponse());
        List<Photo> photos = new ArrayList<>(albumPhotosResponseJson.data.size());
        for (AlbumPhotosResponseJson.PhotoJson photoJson : albumPhotosResponseJson.data) {
            // Only the first image of each photo is kept; a photo with an empty images list makes
            // get(0) throw, which fails the whole page.
            photos.add(new Photo(photoJson.id, photoJson.created_time, photoJson.images.get(0).source));
        }
        GraphRequest nextPageGraphRequest = graphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        // Stays null on the last page, which is how the photo synchronizer knows to stop paging.
        AlbumPhotosRequest nextPageRequest = null;
        if (nextPageGraphRequest != null) {
            nextPageRequest = new AlbumPhotosRequest(nextPageGraphRequest);
        }
        return new AlbumPhotosResponse(photos, nextPageRequest);
    }
}
