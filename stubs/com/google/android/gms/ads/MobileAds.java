// Stand-in for Google Mobile Ads' MobileAds: a initializes (listener told on the main looper), b sets the request configuration.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a0.b_2;
import com.google.android.gms.ads.a0.c_2;

public class MobileAds {
    private static RequestConfiguration configuration;

    public static void a(Context context, final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2()));
    }

    public static void b(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
