/*
 * Mirrors the data array of a Graph albums response for Moshi.
 */
package com.telvano.sync;

import java.util.List;

class AlbumsResponseJson {

    List<AlbumJson> data;
}
