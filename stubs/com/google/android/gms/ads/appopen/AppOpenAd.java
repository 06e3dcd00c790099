// Stand-in for Google Mobile Ads' AppOpenAd: a (load) never fills and reports a LoadAdError to the callback.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static void a(Context context, String adUnitId, AdRequest request, int orientation, final AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new LoadAdError(3, "No fill.")));
    }

    public abstract void b(FullScreenContentCallback callback);

    public abstract void c(Activity activity);

    /** b: loaded, a: failed to load. */
    public abstract static class AppOpenAdLoadCallback {
        public void b(AppOpenAd ad) {
        }

        public void a(LoadAdError error) {
        }
    }
}
