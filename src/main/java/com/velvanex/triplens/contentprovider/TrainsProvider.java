/*
 * Gives other components read-only access to the rows of v_train through a ContentProvider.
 * onCreate only constructs the TripDatabaseHelper, and the file opens when the first query asks
 * for a readable database. The uri is ignored, so every query reads the same source. insert,
 * update, delete and getType do nothing.
 */
package com.velvanex.triplens.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.velvanex.triplens.database2.TripDatabaseHelper;

public class TrainsProvider extends ContentProvider {

    private TripDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new TripDatabaseHelper(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Opening the database lazily means the helper's create or upgrade step runs on the first
        // query, not at provider start.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // A null projection returns every column of v_train, and a null selection returns every
        // row.
        builder.setTables("v_train");  // The table to query
        // With strict mode, a selection that does not parse alone in parentheses makes query throw
        // instead of running.
        builder.setStrict(true);

        return builder.query(
                db,
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // sort order
        );
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reporting 0 rows tells callers that nothing was deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
