// Stand-in for Google Mobile Ads' FullScreenContentCallback (b dismissed, c failed to show, e shown).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void b() {
    }

    public void c(AdError error) {
    }

    public void e() {
    }
}
