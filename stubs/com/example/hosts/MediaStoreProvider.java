// Stand-in for Android's media store (the "media" content provider of the host, which Robolectric lacks):
// one table of image rows, with insert, query (selection, arguments, sort order) and delete, as the real
// provider answers MediaStore.Images.Media.EXTERNAL_CONTENT_URI. Registered by the start command and the tests.
package com.example.hosts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (key.equals("_data") || key.equals("_size") || key.equals("title") || key.equals("_display_name")
                    || key.equals("mime_type") || key.equals("date_added") || key.equals("datetaken")) {
                row.put(key, values.getAsString(key));
            }
        }
        return ContentUris.withAppendedId(uri, db.insert("images", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
