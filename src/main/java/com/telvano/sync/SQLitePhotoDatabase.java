/*
 * Stores and queries photos through a ContentResolver on the photo content provider URI,
 * implementing PhotoDatabase. savePhoto inserts one row built from the photo's content values.
 * photoExists and getNewestPhotoDate run queries and close their cursors themselves. notifyChange
 * is a call separate from savePhoto, so inserting a photo does not trigger it here.
 */
package com.telvano.sync;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telvano.db.PhotoContentProvider;
import com.telvano.model.Photo;

import java.util.Date;

final class SQLitePhotoDatabase implements PhotoDatabase {
    private final ContentResolver contentResolver;

    SQLitePhotoDatabase(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void savePhoto(Photo photo) {
        contentResolver.insert(PhotoContentProvider.contentUri, photo.toContentValues());
    }

    @Override
    public void notifyChange() {
        contentResolver.notifyChange(PhotoContentProvider.contentUri, null);
    }
    
    @Override
    public boolean photoExists(String fbId) {
        // fbId is bound as a selection argument rather than joined into the string. Any returned
        // row counts as existing, and a null cursor counts as not found.
        Cursor cursor =
                contentResolver.query(PhotoContentProvider.contentUri, null,
                                      PhotoContentProvider.Columns.FB_ID + "=?", new String[]{fbId}, null);
        boolean result = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public Date getNewestPhotoDate() {
        // The sort order ends in LIMIT 1 after descending creation time, so at most the newest row
        // comes back. The method returns null when the cursor is null or there are no rows. The
        // stored value is read as epoch milliseconds for the Date.
        Cursor cursor =
                contentResolver.query(PhotoContentProvider.contentUri,
                                      new String[]{PhotoContentProvider.Columns.CREATED_TIME},
                                      null,
                                      null,
                                      PhotoContentProvider.Columns.CREATED_TIME + " DESC LIMIT 1");
        Date newestPhotoDate = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long createdTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.CREATED_TIME));
                newestPhotoDate = new Date(createdTime);
            }
            cursor.close();
        }
        return newestPhotoDate;
    }
}
