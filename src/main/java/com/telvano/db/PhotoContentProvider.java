/*
 * Stores photos in one SQLite table and exposes it through the ContentProvider interface. The
 * database is opened once in onCreate, and query, insert, update and delete pass their selection,
 * values and sort straight to it, ignoring the request URI. initializeContentUri must run before
 * query or insert, because both build on the static contentUri. Photo and the notification code
 * read rows through the Columns names.
 */
package com.telvano.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.telvano.R;

/**
 * Content Provider for storing {@link com.telvano.model.Photo} objects to a SQLite DB.
 */

public class PhotoContentProvider extends ContentProvider {
    public static Uri contentUri;
    private static final String DATABASE_NAME = "photos.db";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE = "photos";
    private static final String TYPE = "vnd.android.cursor.item/vnd.com.telvano.provider.photos";

    public static void initializeContentUri(Context context) {
        String authority = context.getString(R.string.content_provider_authority);
        contentUri = Uri.parse("content://" + authority + "/photos");
    }

    private static final String TAG = PhotoContentProvider.class.getSimpleName();

    public interface Columns {
        String ID = "_id";
        String FB_ID = "fbId";
        String CREATED_TIME = "timeCreated";
        String PHOTO_URL = "photoUrl";
    }

    private static class PhotoDBOpenHelper extends SQLiteOpenHelper {
        /**
         * Because fbId is unique, a second insert with the same fbId fails the constraint instead
         * of adding a row, and _id is assigned by SQLite.
         */
        private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE +
                " (" + Columns.ID + " integer primary key autoincrement, " +
                Columns.FB_ID + " text unique not null, " +
                Columns.CREATED_TIME + " integer not null, " +
                Columns.PHOTO_URL + " text not null);";

        PhotoDBOpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading from version "
                    + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Any version change discards all stored photos: the table is dropped and then
            // recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        boolean success = true;
        PhotoDBOpenHelper dbHelper = new PhotoDBOpenHelper(getContext(), DATABASE_NAME,
                null, DATABASE_VERSION);
        try {
            // Opening can create or upgrade the file; if it fails, db stays null and onCreate
            // returns false.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex1) {
            Log.w(TAG, "Exception while opening database", ex1);
            success = false;
        }
        return success;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sort) {
        Cursor cursor = db.query(DATABASE_TABLE, projection, selection,
                selectionArgs, null, null, sort);
        // Registers the cursor for notifications on contentUri whatever URI was queried, so
        // observers of this cursor hear about notifyChange calls on contentUri.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String sel, String[] selArgs) {
        return db.update(DATABASE_TABLE, values, sel, selArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return db.delete(DATABASE_TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the same item MIME type for every URI.
        return TYPE;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate fbId, which gives a URI
        // ending in /-1.
        long id = db.insert(DATABASE_TABLE, null, values);
        return ContentUris.withAppendedId(contentUri, id);
    }
}
