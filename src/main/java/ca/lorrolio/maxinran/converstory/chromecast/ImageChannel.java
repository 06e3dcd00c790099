/*
 * Implements a cast channel bound to the images namespace, logging each received message at debug
 * level and doing nothing else with it.
 */
package ca.lorrolio.maxinran.converstory.chromecast;

import ca.lorrolio.maxinran.converstory.util.Logger;

import com.google.android.gms.cast.CastDevice;

public class ImageChannel implements CastChannel
{
    @Override
    public String getNamespace()
    {
        return "urn:x-cast:com.converstory.cast.images";
    }

    @Override
    public void onMessageReceived(CastDevice device, String namespace, String message)
    {
        Logger.logDebug("ChromeCastImageChannel", "onMessageReceived: " + message);
    }
}
