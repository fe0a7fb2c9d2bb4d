/*
 * Reads one column of the cursor's current row by name into a boxed value, so SQL NULL comes back
 * as Java null and stays apart from any stored value. Each reader finds the index with
 * getColumnIndexOrThrow, so a missing column throws IllegalArgumentException. The cursor must
 * already be on a row.
 */
package com.velvanex.triplens.database2;

import android.database.Cursor;

public final class CursorUtils {
    public static Boolean readBoolean(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            // Any value above zero counts as true. For example, 1 and 2 give true, and 0 and -1
            // give false.
            return cursor.getInt(index) > 0;
        }
    }

    public static String readString(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getString(index);
        }
    }

    public static Integer readInteger(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getInt(index);
        }
    }

    public static Long readLong(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getLong(index);
        }
    }

    public static Float readFloat(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            // The value is narrowed to float precision here, while readDouble keeps the full
            // double.
            return cursor.getFloat(index);
        }
    }

    public static Double readDouble(Cursor cursor, String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getDouble(index);
        }
    }
}
