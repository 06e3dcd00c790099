// Stand-in for Google Cast's Cast API holder: only its MessageReceivedCallback.
package com.google.android.gms.cast;

public final class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice device, String namespace, String message);
    }
}
