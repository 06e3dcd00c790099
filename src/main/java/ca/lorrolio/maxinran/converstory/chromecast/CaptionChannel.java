/*
 * Implements a cast channel bound to the caption namespace, and each message received on it is
 * only written to the debug log with its text and nothing else.
 */
package ca.lorrolio.maxinran.converstory.chromecast;

import ca.lorrolio.maxinran.converstory.util.Logger;

import com.google.android.gms.cast.CastDevice;

/**
 * Receives incoming Chromecast messages on the caption channel and logs them
 */
public class CaptionChannel implements CastChannel
{
    @Override
    public String getNamespace()
    {
        return "urn:x-cast:com.converstory.cast.caption";
    }

    @Override
    public void onMessageReceived(CastDevice device, String namespace, String message)
    {
        Logger.logDebug("ChromeCastCaptionChannel", "onMessageReceived: " + message);
    }
}
