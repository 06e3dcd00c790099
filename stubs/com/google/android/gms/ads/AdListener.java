// Stand-in for Google Mobile Ads' AdListener (banner events); o(LoadAdError) is the failed-load event.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void n() {
    }

    public void s() {
    }

    public void K() {
    }

    public void o(LoadAdError error) {
    }

    public void t() {
    }
}
