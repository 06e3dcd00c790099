/*
 * Reads and writes single values in the private "Converstory" SharedPreferences file, choosing the
 * typed getter or putter from the runtime type of the value passed in.
 */
package ca.lorrolio.maxinran.converstory.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static Object getPref(Context context, String pref, Object defaultValue) {
        // Both methods use the same "Converstory" file.
        SharedPreferences settings = context.getSharedPreferences("Converstory", Context.MODE_PRIVATE);

        // The default value's runtime type decides the stored type that is read; an Integer
        // default of 0 reads with getInt, so the default must match the type the key was written
        // with.
        if (defaultValue instanceof Boolean) {
            return settings.getBoolean(pref, (boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return settings.getFloat(pref, (float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return settings.getInt(pref, (int) defaultValue);
        } else if (defaultValue instanceof Long) {
            return settings.getLong(pref, (long) defaultValue);
        } else if (defaultValue instanceof String) {
            return settings.getString(pref, (String) defaultValue);
        } else {
            // A null default, or a type other than the five handled here, returns null without
            // reading.
            return null;
        }
    }

    public static void putPref(Context context, String pref, Object value) {
        SharedPreferences settings = context.getSharedPreferences("Converstory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(pref, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(pref, (float) value);
        } else if (value instanceof Integer) {
            editor.putInt(pref, (int) value);
        } else if (value instanceof Long) {
            editor.putLong(pref, (long) value);
        } else {
            // Any value that is not one of the four boxed types is cast to String, so only a
            // String or null reaches putString without a ClassCastException.
            editor.putString(pref, (String) value);
        }

        // commit writes to storage synchronously before putPref returns.
        editor.commit();
    }
}
