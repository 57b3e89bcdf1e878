/*
 * Storage used by the synchronizers: a photo is checked by id before it is saved, a change is
 * signalled once per batch with saves, and the newest stored date advances the sync date.
 */
package com.telvano.sync;

import com.telvano.model.Photo;

import java.util.Date;

interface PhotoDatabase {

    Date getNewestPhotoDate();
    boolean photoExists(String fbId);
    void savePhoto(Photo photo);
    void notifyChange();
}
