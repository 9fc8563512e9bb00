/*
 * Stores and reads single values in a named private SharedPreferences file, picking the typed put
 * or get call from the runtime class of the value written or the default passed in. The file
 * records no type of its own, so a value must be read back with a default of the same class it was
 * written with. Writes go through apply, which commits in the background.
 */
package com.wk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，类型由写入的值或读取的默认值决定（String、Integer、Long、Boolean、Float）
 */
public class PrefsUtil {

    public static void putPref(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // Integer, Long, Boolean and Float get their own typed setters; any other object, such as
        // the Double 2.5, falls through and is stored as the string "2.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value is passed to putString as null, which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object getPref(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including null or a Double, reads the key as a string; a default of 7
        // reads with getInt, but 7L reads with getLong.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
