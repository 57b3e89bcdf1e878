/*
 * Tells DiffUtil how to match two photo lists by database id.
 */
package com.telvano.diff;

import android.support.v7.util.DiffUtil;

import com.telvano.model.Photo;

import java.util.List;

class PhotoDiffCallback extends DiffUtil.Callback {
    private final List<Photo> oldPhotos;
    private final List<Photo> newPhotos;

    PhotoDiffCallback(List<Photo> oldPhotos, List<Photo> newPhotos) {
        this.oldPhotos = oldPhotos;
        this.newPhotos = newPhotos;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil never asks for items from it.
        return oldPhotos != null ? oldPhotos.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newPhotos != null ? newPhotos.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPhotos.get(oldItemPosition).id == newPhotos.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Compares only ids, like areItemsTheSame, so any pair matched by id is reported unchanged
        // and gets no change update.
        return oldPhotos.get(oldItemPosition).id == newPhotos.get(newItemPosition).id;
    }
}
