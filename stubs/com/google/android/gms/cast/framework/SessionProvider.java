// Stand-in for Google Cast's SessionProvider (a type only).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
