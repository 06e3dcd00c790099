// Stand-in for Google Mobile Ads' InitializationStatus (carries nothing here).
package com.google.android.gms.ads.a0;

public class b_2 {
}
