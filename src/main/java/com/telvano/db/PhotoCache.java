/*
 * Process-wide in-memory map from photo id to Photo, held by the single enum constant; put
 * replaces any entry already stored under that id.
 */
package com.telvano.db;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.telvano.model.Photo;

enum PhotoCache {
    INSTANCE;

    private final SparseArray<Photo> photos = new SparseArray<>();

    public boolean contains(int id) {
        return photos.get(id) != null;
    }

    @Nullable
    public Photo get(int id) {
        return photos.get(id);
    }

    public void put(Photo photo) {
        photos.put(photo.id, photo);
    }
}
