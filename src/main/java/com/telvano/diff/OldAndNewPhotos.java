/*
 * Immutable pair of the list shown before and the list to show next; PhotoDiffUtils turns this
 * pair into a diff, and both lists are stored by reference.
 */
package com.telvano.diff;

import com.telvano.model.Photo;

import java.util.List;

public final class OldAndNewPhotos {
    private final List<Photo> oldPhotos;
    private final List<Photo> newPhotos;

    public OldAndNewPhotos(List<Photo> oldPhotos, List<Photo> newPhotos) {
        this.oldPhotos = oldPhotos;
        this.newPhotos = newPhotos;
    }

    public List<Photo> getOldPhotos() {
        return oldPhotos;
    }

    public List<Photo> getNewPhotos() {
        return newPhotos;
    }
}
