/*
 * Static helpers shared by the ui tests, all working on the Robolectric main looper. The idle
 * method runs queued main-thread work, and waitFor repeats it while background threads finish;
 * pref and stored go through the app's PrefsHelper; network and switchNetwork shape the shadow
 * ConnectivityManager; send broadcasts locally. loadModels runs the launcher at most once per JVM.
 * The main method builds on it to start MainActivity in a known state: models loaded, permissions
 * granted, DebugService bindable, looper idled and earlier started activities cleared.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.activities.SplashScreenActivity;
import ca.lorrolio.maxinran.converstory.binding.PlayerBinding;
import ca.lorrolio.maxinran.converstory.service.DebugService;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.converstory.R;

/** Shared steps of the ui tests. */
final class Ui {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (background threads may be working), at most 30 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 600 passes of 50 ms, about 30 s; a condition already true returns at once
        // without idling.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Fails the test by assertion when the time runs out.
        assertTrue(cond.getAsBoolean());
    }

    static void pref(String key, Object value) {
        PrefsHelper.putPref(app(), key, value);
    }

    static Object stored(String key, Object fallback) {
        return PrefsHelper.getPref(app(), key, fallback);
    }

    static void send(String action) {
        // For example send("X") broadcasts the action "ca.lorrolio.maxinran.converstory.X"; idling
        // lets receivers on the main thread run before the test checks.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("ca.lorrolio.maxinran.converstory." + action));
        idle();
    }

    /** The active network carries the given transport (NetworkCapabilities.TRANSPORT_*), or none with -1. */
    static void network(int transport) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // With -1, or any negative value, the capabilities carry no transport at all.
        if (transport >= 0) shadowOf(caps).addTransportType(transport);
        // Only the capabilities of the current active network change; registered callbacks hear
        // nothing unless switchNetwork is used.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The device changes networks: the system tells the registered default-network callbacks. */
    static void switchNetwork(int transport) {
        network(transport);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // A negative transport reports the network lost; any other reports it available.
            if (transport < 0) cb.onLost(cm.getActiveNetwork()); else cb.onAvailable(cm.getActiveNetwork());
        }
        idle();
    }

    /** Loads the models through the launcher when this JVM has not yet (they stay in statics). */
    static void loadModels() throws InterruptedException {
        // The models stay in MyApplication statics across tests, so the slow launcher run happens
        // once per JVM unless a test clears the tagger.
        if (MyApplication.getPosTagger() != null) return;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
    }

    /** Starts MainActivity as after the launcher, with the permissions granted. */
    static ActivityController<MainActivity> main() throws InterruptedException {
        loadModels();
        // Granted before the activity starts, so MainActivity finds them held and does not request
        // them.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Binding DebugService: the system hands over the service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DebugService.class),
                Robolectric.buildService(DebugService.class).create().get().onBind(null));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Starts made during setup are dropped, so a test's getNextStartedActivity sees only what
        // happens after main returns.
        shadowOf(app()).clearNextStartedActivities();
        return c;
    }

    static PlayerBinding binding(MainActivity a) {
        // Looks up the binding that holds the control_bar view; tests read its views, such as
        // pause, from it.
        return DataBindingUtil.findBinding(a.findViewById(R.id.control_bar));
    }

    static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }
}
