/*
 * Checks how the app classifies the active network and whether mobile data counts, faking
 * transports and preferences through the Ui helpers. MyApplication.updateNetworkStatus returns a
 * type and hasDataConnection combines it with the enableData pref. The main activity's notice and
 * Action area follow that result, and each status update is also announced as a local broadcast.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;

import com.converstory.R;

/** Network type and the data permission. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Before
    public void agreed() {
        // Terms agreed, so the main screen opens directly.
        Ui.pref("agreenment", true);
    }

    @Test
    public void mobileDataCountsOnlyOnceEnabledInSettings() throws Exception {
        Ui.network(TRANSPORT_CELLULAR);
        MainActivity a = Ui.main().get();
        // On cellular without enableData the connection does not count: no notice, no Action.
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.internet_notification));
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.component_actions));
        // Opens the settings page, where the enable-data switch is.
        a.findViewById(R.id.tab_control).performClick();
        Ui.idle();
        a.findViewById(R.id.swh_enable_data).performClick();
        Ui.idle();
        // Default false, so true proves the switch stored it.
        assertEquals(true, Ui.stored("enableData", false));
        // The connection now counts: the notice shows and playback is offered.
        assertEquals(VISIBLE, Ui.visibility(a, R.id.internet_notification));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.component_actions));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.play_button));
    }

    @Test
    public void networkTypeAndDataConnection() {
        AtomicInteger notices = new AtomicInteger();
        // Counts the network-switch broadcasts.
        LocalBroadcastManager.getInstance(Ui.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.incrementAndGet();
            }
        }, new IntentFilter("ca.lorrolio.maxinran.converstory.NETWORK_SWITCH_FILTER"));
        int[] transports = {TRANSPORT_WIFI, TRANSPORT_ETHERNET, TRANSPORT_CELLULAR, -1};
        // Expected types: wifi and ethernet 2, cellular 1, transport -1 gives 0, whatever
        // enableData is.
        int[] types = {2, 2, 1, 0};
        for (boolean enableData : new boolean[]{false, true}) {
            Ui.pref("enableData", enableData);
            for (int i = 0; i < transports.length; i++) {
                Ui.network(transports[i]);
                assertEquals(types[i], MyApplication.updateNetworkStatus());
                // Data counts for wifi and ethernet always, for cellular only with enableData, and
                // never at -1.
                assertEquals(i < 2 || (i == 2 && enableData), MyApplication.hasDataConnection());
            }
        }
        Ui.idle();
        // Eight calls (4 transports by 2 settings) give eight broadcasts, one per call even when
        // the type repeats, as wifi then ethernet does; they arrive once the looper runs.
        assertEquals(8, notices.get());
    }
}
