/*
 * Mirrors the JSON of an album photos page for Moshi: a data array of photos, each with an id, a
 * creation date and a list of image sources.
 */
package com.telvano.sync;

import java.util.Date;
import java.util.List;

final class AlbumPhotosResponseJson {

    List<PhotoJson> data;

    final static class PhotoJson {

        String id;
        Date created_time;
        List<ImageJson> images;
    }

    final static class ImageJson {
        String source;
    }
}
