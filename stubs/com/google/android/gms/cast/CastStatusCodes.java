// Stand-in for Google Cast's CastStatusCodes: a readable text for a status code.
package com.google.android.gms.cast;

public final class CastStatusCodes {
    public static String getStatusCodeString(int statusCode) {
        // Gives only the number, unlike Google Cast, which names the code.
        return "CastStatusCode " + statusCode;
    }
}
