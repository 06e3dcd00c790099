/*
 * Holds process-wide static state for the app: network type, the search-engine rotation, the
 * background image sequence, NLP helpers, running image searches and the ad-free flag. onCreate
 * must run first, because it stores the application context that updateNetworkStatus,
 * isMobileDataEnabled and getSlideshowDelay read, and it creates appOpenManager, which
 * registerPurchases and showAppOpenAd use. updateNetworkStatus writes networkType, and
 * hasDataConnection reads whatever value it last wrote. Search URLs join the current engine with a
 * query string built once, and background image URLs join the image host, a size chosen from
 * orientation, and an entry of imageIds picked by imageIndex.
 */
package ca.lorrolio.maxinran.converstory;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.billing.BillingClientLifecycle;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.service.AppOpenManager;
import ca.lorrolio.maxinran.converstory.service.ImageSearchTask;
import ca.lorrolio.maxinran.converstory.util.Hashing;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import opennlp.tools.chunker.Chunker;
import opennlp.tools.postag.POSTagger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Android automatically instantiates this class first
 */
public class MyApplication extends Application {
  private static final ArrayList<ImageSearchTask> tasks = new ArrayList<>();
  public static int orientation;

  private static Context context;
  private static String queryParams;
  private static Chunker chunker;
  private static POSTagger posTagger;
  public static AppOpenManager appOpenManager;

  public static boolean adFree = false;
  private static boolean facebookLoggedIn = false;
  public static boolean dataAllowed = false;
  private static int searchEngineIndex = 0;
  private static boolean highRes = false;
  // 0 = None, 1 = Cellular, 2 = WiFi
  private static int networkType = 0;
  public static int imageIndex = 0;
  public static int[] imageIds = Hashing.shuffledRange(1, 190);

  public static void showSpeechError() {
    Toast.makeText(MyApplication.getContext(), "Speech recognition failed.", Toast.LENGTH_LONG).show();
  }

  public static void rotateSearchEngine() {
    // Cycles through every engine and wraps at the end; with the 20 configured engines, index 19
    // goes back to 0.
    searchEngineIndex = searchEngineIndex == SearchConfig.searchEngines.length - 1 ? 0 : searchEngineIndex + 1;
  }

  public static int updateNetworkStatus() {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Default to no connection if we can't find a type
      networkType = 0;
      if(cm != null) {
          // On API 29 and above the check reads transport capabilities, and older versions use the
          // legacy NetworkInfo type.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
              if (networkCapabilities != null) {
                  // Cellular is tested first, so a network that reports both cellular and Wi-Fi
                  // transport counts as 1. Ethernet counts as 2, like Wi-Fi.
                  if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                      networkType = 1;
                  } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                          networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                      networkType = 2;
                  }
              }
          } else {
              NetworkInfo networkInfo = cm.getActiveNetworkInfo();
              // On the legacy path the network must also be available, and only mobile or Wi-Fi
              // types are recognised; any other type leaves networkType at 0.
              if (networkInfo != null && networkInfo.isAvailable()) {
                  int type = networkInfo.getType();
                  if (type == ConnectivityManager.TYPE_MOBILE) {
                      networkType = 1;
                  } else if (type == ConnectivityManager.TYPE_WIFI) {
                      networkType = 2;
                  }
              }
          }
      }
      // A local broadcast is sent after every update, even when the type has not changed. A
      // failure is only printed, so the status is still logged and returned.
      try {
          Intent intent = new Intent("ca.lorrolio.maxinran.converstory.NETWORK_SWITCH_FILTER");
          LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
      } catch (Exception ex) {
          ex.printStackTrace();
      }
      Logger.logVerbose("MyApplication", "Network Status: " + networkType);
      return networkType;
  }

  public static void addTask(ImageSearchTask task) {
    tasks.add(task);
  }

  /**
   * Only tasks currently RUNNING are cancelled, with interruption allowed. Pending or finished
   * tasks are simply dropped when the list is cleared.
   */
  public static void cancelTasks() {
    for (ImageSearchTask task : tasks) {
      if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
        task.cancel(true);
      }
    }
    tasks.clear();
  }

  private static boolean isMobileDataEnabled() {
    if (isOnCellular()) {
      // The preference is turned into text and parsed, so a stored Boolean or a stored
      // "true"/"false" String both work. A null value throws from requireNonNull.
      Object enabled = PrefsHelper.getPref(context, "enableData", Boolean.FALSE);
      return Boolean.parseBoolean(Objects.requireNonNull(enabled).toString());
    }
    return false;
  }

  public static boolean checkFacebookLogin() {
    com.facebook.accountkit.AccessToken accountKitToken = AccountKit.getCurrentAccessToken();
    AccessToken facebookToken = AccessToken.getCurrentAccessToken();
    // Stores and returns the result. Either token alone is enough to count as logged in.
    return facebookLoggedIn = !(accountKitToken == null && facebookToken == null);
  }

  public static String getSearchUrl() {
    return getCurrentSearchEngine() + getQueryParams();
  }

  public static Chunker getChunker() {
    return chunker;
  }

  public static Context getContext() {
    return context;
  }

  private static String getCurrentSearchEngine() {
    return SearchConfig.searchEngines[searchEngineIndex];
  }

  public static String getImageSize() {
    // Only the portrait, non-high-res case gets the tall size, so turning high-res on always gives
    // the wide 1920x1080 size.
    if (!isHighRes() && orientation == Configuration.ORIENTATION_PORTRAIT) {
      return "1080x1920";
    } else {
      return "1920x1080";
    }
  }

  public static boolean isHighRes() {
    return highRes;
  }

  public static POSTagger getPosTagger() {
    return posTagger;
  }

  private static boolean isOnCellular() {
    return networkType == 1;
  }

  public static boolean containsFillerPhrase(String query) {
    // A one-character query always counts as filler. An empty query reaches the phrase check and
    // matches nothing.
    if (query.length() == 1) return true;
    final String lower = query.toLowerCase();
    // Matching is by substring on the lowercased query, so "Nothing" becomes "nothing", contains
    // "no", and counts as filler.
    return Arrays.stream(SearchConfig.fillerPhrases).parallel().anyMatch(lower::contains);
  }

  public static boolean hasDataConnection() {
    // Wi-Fi or Ethernet is always enough. Cellular counts only when the user preference allows
    // data.
    return isOnWifi() || isMobileDataEnabled();
  }

  private static boolean isOnWifi() {
    return networkType == 2;
  }

  public static void setChunker(Chunker chunker) {
    MyApplication.chunker = chunker;
  }

  public static void setHighRes(boolean highRes) {
    MyApplication.highRes = highRes;
  }

  public static void advanceImageIndex() {
    // Steps through positions 0 to 189 and then wraps to 0.
    if (imageIndex < 189) {
      imageIndex++;
    } else {
      imageIndex = 0;
    }
  }

  private static String getQueryParams() {
    // Built once and cached. With the configured codes it gives
    // "?categories=images&format=json&enabled_engines=ddi,goi&", and the trailing "&" lets more
    // parameters follow.
    if (queryParams == null) {
      queryParams = "?categories=images&format=json&enabled_engines=" + TextUtils.join(",", SearchConfig.searchCodes) + "&";
    }
    return queryParams;
  }

  public static String getImageUrl(int id) {
    // id indexes into the shuffled imageIds, so consecutive indexes give a shuffled order of
    // picture numbers.
    return SearchConfig.imageHost + getImageSize() + "/" + imageIds[id] + ".png";
  }

  public static String getSlideshowDelay() {
    // The stored value is cast to String; the default is "30s".
    return (String) PrefsHelper.getPref(getContext(), "slideshowDelay", "30s");
  }

  public static void setPosTagger(POSTagger posTagger) {
    MyApplication.posTagger = posTagger;
  }

  public BillingClientLifecycle getBillingLifecycle() {
    return BillingClientLifecycle.getInstance(this);
  }

  public static SearchItem createBackgroundItem() {
    // Uses the current imageIndex without advancing it; callers advance it separately.
    String imageUrl = MyApplication.getImageUrl(MyApplication.imageIndex);
    return new SearchItem(imageUrl);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The static context is set before anything else, because the static helpers above read it.
    context = getApplicationContext();
    FirebaseAnalytics.getInstance(this);
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });

    // Orientation is read once here; getImageSize uses this value.
    orientation = getResources().getConfiguration().orientation;
    appOpenManager = new AppOpenManager(this);
    Logger.logVerbose("MyApplication", "Initial Orientation " + orientation);
  }

  public void registerPurchases(List<Purchase> purchases) {
    // Any purchase with the "ad_free" SKU sets adFree. The flag is never cleared here, so a later
    // list without that SKU still leaves it true.
    for (Purchase purchase : purchases) {
      for( String sku : purchase.getSkus()) {
        Logger.logVerbose("MyApplication", "Register purchase with sku: " + sku);
        if(sku.equals("ad_free")) {
          adFree = true;
        }
      }
    }
    // An empty list leaves adFree as it was, so the banner is shown unless an earlier call had
    // already set the flag.
    if (adFree) {
      appOpenManager.removeBanner();
    } else {
      appOpenManager.showBanner();
    }
  }

  public void showAppOpenAd() {
    appOpenManager.showAppOpenAd();
  }
}
