// Stand-in for Google Cast's CastDevice (a receiver device; none exists here).
package com.google.android.gms.cast;

public class CastDevice {
}
