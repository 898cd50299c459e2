package com.s10.camera.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Media provider stand-in (test class path only, never in the app). It stands in for the device's
 * media provider, which Robolectric lacks: the MediaStore images table as an in-memory SQLite table
 * with the columns the app reads and writes. install() registers a fresh one under MediaStore.AUTHORITY;
 * call it before a screen queries or saves photos.
 */
public class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        this.db = SQLiteDatabase.create(null);
        this.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        return this.db.query("images", columns, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // as the device's provider does, a new row is stamped with its time in seconds
        if (!values.containsKey("date_added")) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, this.db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return this.db.delete("images", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
