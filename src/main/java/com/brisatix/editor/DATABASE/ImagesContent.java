/*
 * Exposes the image table through a content provider, where a URI ending in "picture" addresses
 * the whole table and one ending in "picture/<number>" addresses a single row by _ID. Each data
 * method matches the URI against the static matcher, then forwards to the database opened through
 * the helper that onCreate builds, so onCreate must run before any other call. Unmatched URIs give
 * null from query and insert, -1 from update and delete, and an empty string from getType.
 */
package com.brisatix.editor.DATABASE;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

public class ImagesContent extends ContentProvider {

    public static final String AUTHORITY = "com.brisatix.editor.Provider";
    public static final String PICTURE = "picture";
    private static final String BASE_CONTENT_URI = "content://" + AUTHORITY + "/" + PICTURE;

    public static final Uri CONTENT_URI = Uri.parse(BASE_CONTENT_URI);

    /**
     * Shared by all instances and filled once in the static block, before any method can match
     * against it.
     */
    private static UriMatcher uriMatcher;

    public static final int URI_MULTIPLE = 12;
    public static final int URI_ITEM = 15;
    private ImagesDB localDB;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PICTURE, URI_MULTIPLE);
        // "#" matches only digits, so "picture/7" gives URI_ITEM while "picture/abc" gives
        // NO_MATCH.
        uriMatcher.addURI(AUTHORITY, PICTURE + "/#", URI_ITEM);

    }

    @Override
    public boolean onCreate() {
        localDB = new ImagesDB(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query( Uri uri,  String[] projection,  String selection,  String[] selectionArgs,  String sortOrder) {
        // Reads also use the writable handle, so the file is opened read-write whichever method
        // runs first.
        SQLiteDatabase database = localDB.getWritableDatabase();
        int code_uri = uriMatcher.match(uri);
        // For the whole table the caller's selection, arguments and sort order pass straight
        // through to SQLite.
        if (code_uri == URI_MULTIPLE)
            return database.query(ImagesDB.COLUMNS._TABLE_NAME, projection, selection, selectionArgs,
                    null, null, sortOrder);
        else if (code_uri == URI_ITEM)
            return database.query(ImagesDB.COLUMNS._TABLE_NAME, projection, BaseColumns._ID + " = ? ",
                    new String[]{uri.getPathSegments().get(1)}, null, null, sortOrder);
        return null;
    }

    @Override
    public int update( Uri uri,  ContentValues values,  String selection,  String[] selectionArgs) {
        SQLiteDatabase database = localDB.getWritableDatabase();
        int code_uri = uriMatcher.match(uri);
        if (code_uri == URI_MULTIPLE)
            return database.update(ImagesDB.COLUMNS._TABLE_NAME, values, selection, selectionArgs);
        else if (code_uri == URI_ITEM)
            return database.update(ImagesDB.COLUMNS._TABLE_NAME, values, BaseColumns._ID + " = ?", new String[]{uri.getPathSegments().get(1)});
        // -1 rather than 0 lets a caller tell an unmatched URI from a match that changed no rows.
        return -1;
    }

    private static final String mTypeDir = "vnd.android.cursor.dir/";

    private static final String mTypeItem = "vnd.android.cursor.item/";

    @Nullable
    @Override
    public String getType( Uri uri) {
        // An unmatched URI yields an empty string, not null. "picture" yields
        // "vnd.android.cursor.dir/vnd.com.brisatix.editor.Provider.picture".
        StringBuilder b = new StringBuilder();
        int code_uri = uriMatcher.match(uri);
        if (code_uri == URI_MULTIPLE)
            b.append(mTypeDir).append("vnd.").append(ImagesContent.AUTHORITY).append(".").append(ImagesContent.PICTURE);

        else if (code_uri == URI_ITEM)
            b.append(mTypeItem).append("vnd.").append(ImagesContent.AUTHORITY).append(".").append(ImagesContent.PICTURE);
        return b.toString();
    }

    @Nullable
    @Override
    public Uri insert( Uri uri,   ContentValues values) {
        SQLiteDatabase database = localDB.getWritableDatabase();
        int code_uri = uriMatcher.match(uri);
        // An item URI is accepted too, but the number in it is ignored and SQLite picks the new
        // row id.
        if (code_uri == URI_MULTIPLE || code_uri == URI_ITEM) {
            long rowId = database.insert(ImagesDB.COLUMNS._TABLE_NAME, null, values);
            StringBuilder b = new StringBuilder();
            // SQLiteDatabase.insert returns -1 when the row cannot be written, so that value then
            // becomes the last path segment, as in ".../picture/-1".
            b.append(BASE_CONTENT_URI).append("/").append(rowId);
            return Uri.parse(b.toString());
           }
        return null;
    }

    @Override
    public int delete( Uri uri,  String selection,  String[] selectionArgs) {
        SQLiteDatabase database = localDB.getWritableDatabase();
        int code_uri = uriMatcher.match(uri);
        if (code_uri == URI_MULTIPLE)
            return database.delete(ImagesDB.COLUMNS._TABLE_NAME, selection, selectionArgs);
        else if (code_uri == URI_ITEM)
            return database.delete(ImagesDB.COLUMNS._TABLE_NAME,
                    BaseColumns._ID + " = ?", new String[]{uri.getPathSegments().get(1)});
        return -1;
    }
}
