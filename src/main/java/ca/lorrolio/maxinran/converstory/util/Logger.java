/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at the debug, error,
 * info, verbose, warning and "what a terrible failure" levels.
 */
package ca.lorrolio.maxinran.converstory.util;

import android.util.Log;

public class Logger {
    public static void logDebug(String tag, String string) {
        Log.d(tag, string);
    }

    public static void logError(String tag, String string) {
        Log.e(tag, string);
    }

    public static void logInfo(String tag, String string) {
        Log.i(tag, string);
    }

    public static void logVerbose(String tag, String string) {
        Log.v(tag, string);
    }

    public static void logWarning(String tag, String string) {
        Log.w(tag, string);
    }

    public static void logWtf(String tag, String string) {
        Log.wtf(tag, string);
    }
}
