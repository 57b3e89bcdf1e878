/*
 * Holds one album from a Graph albums response; Moshi fills the fields by their JSON key names and
 * parses created_time as an RFC 3339 date.
 */
package com.telvano.sync;

import java.util.Date;

final class AlbumJson {

    final String id;
    final String name;
    final Date created_time;

    AlbumJson(String id, String name, Date created_time) {
        this.id = id;
        this.name = name;
        this.created_time = created_time;
    }
}
