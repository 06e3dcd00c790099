/*
 * Pairs a Cast message callback with the namespace it handles.
 */
package ca.lorrolio.maxinran.converstory.chromecast;

import com.google.android.gms.cast.Cast;

public interface CastChannel extends Cast.MessageReceivedCallback
{
    String getNamespace();
}
