/*
 * Holds a photo list together with the DiffResult computed against the previous list, so both can
 * be applied at once; the list is kept by reference.
 */
package com.telvano.diff;

import android.support.v7.util.DiffUtil;

import com.telvano.model.Photo;

import java.util.List;

public final class PhotosWithDiffResult {
    private final List<Photo> photos;
    private final DiffUtil.DiffResult diffResult;

    public PhotosWithDiffResult(List<Photo> photos, DiffUtil.DiffResult diffResult) {
        this.photos = photos;
        this.diffResult = diffResult;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public DiffUtil.DiffResult getDiffResult() {
        return diffResult;
    }
}
