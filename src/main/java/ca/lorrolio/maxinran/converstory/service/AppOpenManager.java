/*
 * Manages two kinds of ad: a full-screen app-open ad shown whenever the process comes to the
 * foreground, and a banner placed only in MainActivity. The constructor registers this object for
 * activity callbacks and for process lifecycle events. The activity callbacks keep currentActivity
 * pointing at the last started or resumed screen, and the process ON_START event triggers
 * showAppOpenAd. Loading and showing form a loop: loadAd stores an ad and its load time,
 * showAppOpenAd shows it, and dismissal nulls it and calls loadAd again. Outcomes go out as local
 * broadcasts, so screens can react without holding this object.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.util.Hashing;
import ca.lorrolio.maxinran.converstory.util.Logger;

import com.converstory.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
	private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
	private AppOpenAd appOpenAd = null;
	private AdView bannerView;
	/**
	 * Static, so the flag is shared by every instance. It is set only when the ad's content
	 * actually appears, not when show is called, and cleared on dismissal.
	 */
	private static boolean adShowing = false;
	private AppOpenAd.AppOpenAdLoadCallback loadCallback;
	private final MyApplication application;
	private Activity currentActivity;
	/**
	 * Epoch milliseconds of the last successful load. It stays 0 until then, which makes isAdFresh
	 * false for any positive hour limit.
	 */
	private long loadTime = 0;

	public AppOpenManager(MyApplication application) {
		// Runs only when isTestDevice reports true. The device id is the upper-cased MD5 of
		// ANDROID_ID, set through the global MobileAds request configuration.
		if (isTestDevice()) {
			String md5Id = Hashing.md5(Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
			List<String> testDeviceIds = Arrays.asList(md5Id);
			RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);
		}

		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
		// addObserver replays lifecycle events up to the current state, so onStart may run right
		// here; that path reaches loadAd, which needs application already assigned above.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application);
	}

	private AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	private boolean isTestDevice() {
		return false;
	}

	/**
	 * Converts the hour limit to milliseconds and compares it with the ad's age. For 4 hours the
	 * limit is 4 × 3,600,000 = 14,400,000 ms: an ad 14,399,999 ms old is fresh and one exactly
	 * 14,400,000 ms old is not.
	 */
	private boolean isAdFresh(long timeLimitHour) {
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000;
		return (dateDifference < (numMilliSecondsPerHour * timeLimitHour));
	}

	public void loadAd() {
		// Skips the request while a usable ad is held. A stale ad is simply replaced when the new
		// load succeeds.
		if (isAdAvailable()) {
			return;
		}

		loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
			@Override
			public void onAdLoaded(AppOpenAd ad) {
				appOpenAd = ad;
				loadTime = (new Date()).getTime();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// A failed load leaves appOpenAd untouched and only logs and broadcasts
				// OPEN_AD_FAILED. Nothing here retries; the next showAppOpenAd call loads again.
				Logger.logError("AppOpenManager", loadAdError.toString());
				Intent intent = new Intent("ca.lorrolio.maxinran.converstory.OPEN_AD_FAILED");
				broadcaster.sendBroadcast(intent);
			}
		};
		AdRequest request = buildAdRequest();
		// Requests a portrait ad using the app-open unit id from resources; the result arrives
		// later through loadCallback.
		AppOpenAd.load(
			application,
				application.getString(R.string.open_ad_unit_id),
			request,
			AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
			loadCallback);
	}

	public void clearBannerRef() {
		bannerView = null;
	}

	public boolean isAdAvailable() {
		// Both checks are needed: an ad must be loaded, and loaded less than 4 hours ago.
		return appOpenAd != null && isAdFresh(4);
	}

	/**
	 * Detaches the banner and hides its container as INVISIBLE, so the layout space stays.
	 * Dropping the reference lets the next showBanner build a new AdView.
	 */
	public void removeBanner() {
		if (bannerView != null) {
			ViewParent parent = bannerView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup parentViewGroup = (ViewGroup) parent;
				parentViewGroup.removeView(bannerView);
				parentViewGroup.setVisibility(View.INVISIBLE);
			}
			bannerView = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Cleared only for the current activity; a screen finished after another resumed leaves
		// it. The next start or resume sets it again.
		if (currentActivity == activity) currentActivity = null;
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	/** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		showAppOpenAd();
		Logger.logDebug("AppOpenManager", "onStart");
	}

	/**
	 * Touches the view only when its visibility would actually change; with no banner it does
	 * nothing.
	 */
	public void setBannerVisible(boolean visible) {
		if (bannerView != null) {
			int visibility = visible ? View.VISIBLE : View.INVISIBLE;
			if (visibility != bannerView.getVisibility()) {
				bannerView.setVisibility(visibility);
			}
		}
	}

	public void showBanner() {
		// The banner lives only in MainActivity. On any other screen, or before any activity is
		// known, an existing banner is taken down.
		if (currentActivity == null
			|| !(currentActivity instanceof MainActivity)) {
			removeBanner();
			return;
		}

		// The banner is built once per reference, so repeat calls add nothing. clearBannerRef or
		// removeBanner must run before a new banner can be created.
		if (bannerView == null) {
			MainActivity activity = (MainActivity) currentActivity;
			// Created with the application context and added to MainActivity's adBannerHolder. The
			// holder is made visible again because removeBanner may have hidden it.
			bannerView = new AdView(application);
			bannerView.setAdSize(AdSize.BANNER);
			bannerView.setAdUnitId(application.getString(R.string.small_ad_banner_unit_id));
			activity.adBannerHolder.addView(bannerView);
			activity.adBannerHolder.setVisibility(View.VISIBLE);
			bannerView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdClicked() {

				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Logger.logError("AppOpenManager", loadAdError.toString());
				}

				@Override
				public void onAdClosed() {

				}
			});
			// The request is issued after the view is attached and its listener is set, so load
			// failures reach the log.
			bannerView.loadAd(buildAdRequest());
		}
	}

	/** Shows the ad if one isn't already showing. */
	public void showAppOpenAd() {
		// Only show ad if there is not already an app open ad currently showing
		if (!adShowing && isAdAvailable()) {
			Logger.logDebug("AppOpenManager", "Will show ad.");

			// The callback is attached before show so that the show and dismiss events of this ad
			// are delivered.
			FullScreenContentCallback fullScreenContentCallback =
					new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// Set the reference to null so isAdAvailable() returns false.
							appOpenAd = null;
							adShowing = false;

							// Preloads the next ad right after dismissal, so a later return to the
							// foreground can show it at once.
							loadAd();

							Intent intent = new Intent("ca.lorrolio.maxinran.converstory.DISMISS_OPEN_AD");
							broadcaster.sendBroadcast(intent);
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) { }

						@Override
						public void onAdShowedFullScreenContent() {
							// Called when fullscreen content is shown.
							adShowing = true;

							Intent intent = new Intent("ca.lorrolio.maxinran.converstory.OPEN_AD_SHOW");
							broadcaster.sendBroadcast(intent);
						}
					};
			appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
			// The ad is shown over whichever activity was last started or resumed.
			appOpenAd.show(currentActivity);
		} else {
			// Reached when an ad is already on screen or none is usable. In that case loadAd
			// requests a new ad only if no usable one is held.
			Logger.logDebug("AppOpenManager", "Can not show ad.");

			loadAd();
		}
	}
}
