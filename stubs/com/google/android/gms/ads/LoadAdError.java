// Stand-in for Google Mobile Ads' LoadAdError: the only answer any ad request gets here (no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
