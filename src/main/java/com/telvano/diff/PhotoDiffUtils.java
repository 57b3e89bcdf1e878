/*
 * Supplies an RxJava mapping step that diffs the old photo list against the new one.
 */
package com.telvano.diff;

import android.support.v7.util.DiffUtil;

import io.reactivex.functions.Function;

public final class PhotoDiffUtils {
    private PhotoDiffUtils() {
        // Utility class
    }

    public static Function<OldAndNewPhotos, PhotosWithDiffResult> toPhotosWithDiffResult() {
        return new Function<OldAndNewPhotos, PhotosWithDiffResult>() {
            @Override
            public PhotosWithDiffResult apply(OldAndNewPhotos oldAndNewPhotos) throws Exception {
                DiffUtil.DiffResult diffResult =
                        DiffUtil.calculateDiff(new PhotoDiffCallback(oldAndNewPhotos.getOldPhotos(),
                                oldAndNewPhotos.getNewPhotos()));
                return new PhotosWithDiffResult(oldAndNewPhotos.getNewPhotos(), diffResult);
            }
        };
    }
}
