package com.cw.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed helpers over one private SharedPreferences file shared by all keys.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";

    /**
     * Save the data through Key-Value.
     * @param context The context
     * @param key The key name.
     * @param value The data need to save.
     */
    public static void setParam(Context context, String key, Object value) {
        // Dispatch is by simple class name, so only the five boxed types below are stored; a null
        // value throws a NullPointerException.
        String type = value.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            // Any other type falls through and is silently not saved, though apply still runs.
            editor.putLong(key, (Long) value);
        }
        // apply writes asynchronously, so a read right after may still see the in-memory value but
        // the disk copy can lag.
        editor.apply();
    }

    /**
     * Get the saved data.
     *
     * @param context The context
     * @param key The key name.
     * @param defaultObject The default value; its type decides which type is read.
     * @return Saved content, or the default value when the key is not found; null if the type is not supported. The return value should be cast.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default's type picks the getter; a stored value of another type makes
        // SharedPreferences throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // Reached for unsupported default types, such as Double, so callers must check for null
        // before casting.
        return null;
    }
}
