/*
 * Checks ad behaviour under Robolectric with the BillingClient Fake. The first test covers the
 * banner's visibility as ad rows appear and after an ad_free purchase. The second covers the
 * app-open ad request when the process returns to the foreground. The fake's purchases and
 * MyApplication.adFree are cleared around every test.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.android.billingclient.api.BillingClient;
import com.converstory.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    @After
    public void reset() {
        BillingClient.Fake.reset();
        MyApplication.adFree = false;
    }

    // The banner shows for unpaid users, hides on an ad row (item_ad) and goes away once ad-free.
    @Test
    public void bannerFollowsAdRowsAndPurchase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CastTest.idle advances the main looper by 400 ms, so posted LiveData values and layout
        // passes land.
        CastTest.idle();
        RelativeLayout holder = activity.adBannerHolder;
        AdView banner = (AdView) holder.getChildAt(0);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Adds an empty SearchItem; the pager then shows an item_ad row, and the banner turns
        // invisible while that row is on screen.
        new ViewModelProvider(activity).get(MainViewModel.class).addItem(new SearchItem());
        CastTest.idle();
        assertTrue(activity.findViewById(R.id.results_pager).findViewById(R.id.ad).isShown());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The purchase reaches the app through billing updates; afterwards the banner is removed
        // from its holder and the holder is hidden.
        BillingClient.Fake.addPurchase("ad_free");
        CastTest.idle();
        assertEquals(0, holder.getChildCount());
        assertEquals(View.INVISIBLE, holder.getVisibility());
    }

    // Coming to the foreground requests an app-open ad (the stand-in never fills: the failure is broadcast).
    @Test
    public void foregroundRequestsAppOpenAd() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The process lifecycle is cast to LifecycleRegistry so the test can send events by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping first makes the later ON_START a return to the foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        CastTest.idle();
        // A one-element array lets the anonymous receiver increment a count that the test reads.
        int[] failed = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0]++;
            }
        };
        // The receiver is registered after the stop, so only broadcasts caused by the foreground
        // return are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ca.lorrolio.maxinran.converstory.OPEN_AD_FAILED"));
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        CastTest.idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Checks for at least one failure rather than an exact count.
        assertTrue(failed[0] > 0);
    }
}
