/*
 * Immutable photo record that moves between the SQLite provider, Parcels and the UI. fromCursor
 * and toContentValues map it to the provider's columns, with createdTime stored as epoch
 * milliseconds. The Parcel constructor and writeToParcel must keep the same field order. Equality
 * and hash cover all four fields.
 */
package com.telvano.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvano.db.PhotoContentProvider;

import java.util.Date;

/**
 * Photo model. Unique by both id and fbId.
 */
public class Photo implements Parcelable {

    public final int id;
    public final String fbId;
    public final Date createdTime;
    public final String photoUrl;

    /**
     * Photos made here carry id -1, since toContentValues leaves _id out and SQLite assigns it;
     * fromCursor gives the stored id.
     */
    public Photo(String fbId, Date createdTime, String photoUrl) {
        this(-1, fbId, createdTime, photoUrl);
    }

    private Photo(int id, String fbId, Date createdTime, String photoUrl) {
        this.id = id;
        this.fbId = fbId;
        this.createdTime = createdTime;
        this.photoUrl = photoUrl;
    }

    private Photo(Parcel parcel) {
        id = parcel.readInt();
        fbId = parcel.readString();
        // Reads fields in exactly the order writeToParcel writes them: int, String, long, String.
        createdTime = new Date(parcel.readLong());
        photoUrl = parcel.readString();
    }

    /**
     * Reads only _id, for callers that need the key without building a Photo; it throws if the
     * cursor lacks that column.
     */
    public static int idFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.ID));
    }

    public static Photo fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.ID));
        String fbId =
                cursor.getString(cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.FB_ID));
        Date createdTime = new Date(cursor.getLong(cursor.getColumnIndexOrThrow(
                PhotoContentProvider.Columns.CREATED_TIME)));
        String photoUrl =
                cursor.getString(cursor.getColumnIndexOrThrow(PhotoContentProvider.Columns.PHOTO_URL));

        return new Photo(id, fbId, createdTime, photoUrl);
    }

    public ContentValues toContentValues() {
        // Three entries and no _id: on insert SQLite picks the id, and an update with these values
        // leaves the id untouched.
        ContentValues values = new ContentValues(3);
        values.put(PhotoContentProvider.Columns.FB_ID, fbId);
        values.put(PhotoContentProvider.Columns.CREATED_TIME, createdTime.getTime());
        values.put(PhotoContentProvider.Columns.PHOTO_URL, photoUrl);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Photo photo = (Photo) o;

        // Two photos with the same fbId but different ids, for example -1 before insert and 5
        // after, are not equal.
        return id == photo.id
                && fbId.equals(photo.fbId)
                && createdTime.equals(photo.createdTime)
                && photoUrl.equals(photo.photoUrl);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same fields that equals compares, keeping hash
        // and equality consistent.
        int result = id;
        result = 31 * result + fbId.hashCode();
        result = 31 * result + createdTime.hashCode();
        result = 31 * result + photoUrl.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "id=" + id +
                ", fbId='" + fbId + '\'' +
                ", createdTime=" + createdTime +
                ", photoUrl='" + photoUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(fbId);
        parcel.writeLong(createdTime.getTime());
        parcel.writeString(photoUrl);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Photo createFromParcel(Parcel parcel) {
            return new Photo(parcel);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
