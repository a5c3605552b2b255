/*
 * Stores one keyed value of eleven possible Java types in a three-column row: DataKey, a numeric
 * DataType tag, and the value itself in Data. putExtra picks the tag from the value's runtime
 * class and builds ContentValues ready for an insert. getExtra reads the tag back from a cursor
 * and uses it to choose the matching getter, rebuilding JSON objects and arrays from their stored
 * text. The tag numbers are written into rows, so changing one would misread rows already stored.
 */
package com.pelvilix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableExtraData {
    public static final String COLUMN_KEY = "DataKey";
    public static final String COLUMN_TYPE = "DataType";
    public static final String COLUMN_DATA = "Data";

    /**
     * Tag values written to DataType; the switch in getExtra relies on each one keeping its
     * number.
     */
    private static final int ExtraDataTypeString = 0;
    private static final int ExtraDataTypeJSONObject = 1;
    private static final int ExtraDataTypeJSONArray = 2;
    private static final int ExtraDataTypeInteger = 3;
    private static final int ExtraDataTypeLong = 4;
    private static final int ExtraDataTypeFloat = 5;
    private static final int ExtraDataTypeDouble = 6;
    private static final int ExtraDataTypeBoolean = 7;
    private static final int ExtraDataTypeByteArray = 8;
    private static final int ExtraDataTypeShort = 9;
    private static final int ExtraDataTypeByte = 10;

    /**
     * Source-only marker listing the legal tags, for lint checks.
     */
    @IntDef({ExtraDataTypeString, ExtraDataTypeJSONObject, ExtraDataTypeJSONArray, ExtraDataTypeInteger,
            ExtraDataTypeLong, ExtraDataTypeFloat, ExtraDataTypeDouble, ExtraDataTypeBoolean, ExtraDataTypeByteArray,
            ExtraDataTypeShort, ExtraDataTypeByte})
    @Retention(RetentionPolicy.SOURCE)
    @interface ExtraDataType {
    }

    public static ContentValues putExtra(@NonNull String key, @Nullable Object value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);

        // None of these classes overlap, so only one branch can match. A null value, or a type not
        // listed, matches no branch and yields values holding only the key.
        if (value instanceof String) {
            values.put(COLUMN_TYPE, ExtraDataTypeString);
            values.put(COLUMN_DATA, (String) value);
        } else if (value instanceof JSONObject) {
            values.put(COLUMN_TYPE, ExtraDataTypeJSONObject);
            // JSON is stored as its toString text and parsed back when read.
            values.put(COLUMN_DATA, value.toString());
        } else if (value instanceof JSONArray) {
            values.put(COLUMN_TYPE, ExtraDataTypeJSONArray);
            values.put(COLUMN_DATA, value.toString());
        } else if (value instanceof Integer) {
            values.put(COLUMN_TYPE, ExtraDataTypeInteger);
            values.put(COLUMN_DATA, (Integer) value);
        } else if (value instanceof Long) {
            values.put(COLUMN_TYPE, ExtraDataTypeLong);
            values.put(COLUMN_DATA, (Long) value);
        } else if (value instanceof Float) {
            values.put(COLUMN_TYPE, ExtraDataTypeFloat);
            values.put(COLUMN_DATA, (Float) value);
        } else if (value instanceof Double) {
            values.put(COLUMN_TYPE, ExtraDataTypeDouble);
            values.put(COLUMN_DATA, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(COLUMN_TYPE, ExtraDataTypeBoolean);
            // SQLite has no boolean type, so this is kept as an integer 1 or 0, which the read
            // side compares against 0.
            values.put(COLUMN_DATA, (Boolean) value);
        } else if (value instanceof byte[]) {
            values.put(COLUMN_TYPE, ExtraDataTypeByteArray);
            values.put(COLUMN_DATA, (byte[]) value);
        } else if (value instanceof Short) {
            values.put(COLUMN_TYPE, ExtraDataTypeShort);
            values.put(COLUMN_DATA, (Short) value);
        } else if (value instanceof Byte) {
            values.put(COLUMN_TYPE, ExtraDataTypeByte);
            values.put(COLUMN_DATA, (Byte) value);
        }

        return values;
    }

    @Nullable
    public static Object getExtra(@NonNull Cursor cursor) {
        // A fresh cursor sits at -1, so it is moved to the first row, and an empty cursor returns
        // null. A cursor that already has a position is read where it stands, so a caller stepping
        // through rows gets the current one.
        if (cursor.getPosition() == -1) {
            if (!cursor.moveToFirst()) {
                return null;
            }
        }
        Object value = null;

        int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        int columnValue = cursor.getColumnIndex(COLUMN_DATA);

        // An unknown tag leaves value null.
        switch (type) {
            case ExtraDataTypeString:
                value = cursor.getString(columnValue);
                break;
            case ExtraDataTypeJSONObject:
                String jsonStr = cursor.getString(columnValue);
                // A null Data cell, or JSON that fails to parse, yields null instead of throwing.
                if(jsonStr != null) {
                    try {
                        value = new JSONObject(jsonStr);
                    } catch (JSONException ex) {
                    }
                }
                break;
            case ExtraDataTypeJSONArray:
                String arrStr = cursor.getString(columnValue);
                if(arrStr != null) {
                    try {
                        value = new JSONArray(arrStr);
                    } catch (JSONException ex) {
                    }
                }
                break;
            case ExtraDataTypeInteger:
                value = cursor.getInt(columnValue);
                break;
            case ExtraDataTypeLong:
                value = cursor.getLong(columnValue);
                break;
            case ExtraDataTypeFloat:
                value = cursor.getFloat(columnValue);
                break;
            case ExtraDataTypeDouble:
                value = cursor.getDouble(columnValue);
                break;
            case ExtraDataTypeBoolean:
                // Any non-zero integer reads as true; e.g. 1 gives true and 0 gives false.
                value = cursor.getInt(columnValue) != 0;
                break;
            case ExtraDataTypeByteArray:
                value = cursor.getBlob(columnValue);
                break;
            case ExtraDataTypeShort:
                value = cursor.getShort(columnValue);
                break;
            case ExtraDataTypeByte:
                // The byte is read through getShort and narrowed by the cast, so a stored -5 comes
                // back as (byte) -5.
                value = (byte) cursor.getShort(columnValue);
                break;
            default:
                break;
        }

        return value;
    }
}
