/*
 * Robolectric tests of starting the app. The launcher activity SplashScreenActivity loads the
 * language models off the main thread into statics of MyApplication, finishes and starts
 * MainActivity. MainActivity first asks for audio and storage permissions, closes if audio is
 * refused, and goes back to the launcher with a reload extra when the tagger is gone. On a first
 * start a terms dialog, whose Agree button follows a checkbox, stores "agreenment" only when
 * pressed; on WiFi a data warning then holds back the playback controls. Tests share the loaded
 * models, so the one that clears the tagger puts it back.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.activities.SplashScreenActivity;
import opennlp.tools.postag.POSTagger;

import com.converstory.R;

/** Jobs 1 (start) and 2 (first-launch agreement). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsTheModelsAndOpensMain() throws Exception {
        // Resolved from the manifest by Robolectric's package manager, so this checks which
        // activity is the launcher.
        Intent launch = Ui.app().getPackageManager().getLaunchIntentForPackage(Ui.app().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Loading runs in the background, so the main looper is driven until the splash finishes
        // itself.
        Ui.waitFor(splash::isFinishing);
        Intent next = shadowOf(Ui.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Tagging the two words as DT and NN shows a working tagger was loaded, not just that the
        // splash closed.
        assertArrayEquals(new String[]{"DT", "NN"}, MyApplication.getPosTagger().tag(new String[]{"the", "picture"}));
        // With the models loaded (and the permissions granted) MainActivity stays.
        shadowOf(Ui.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Ui.idle();
        // Nothing started means MainActivity found the models and did not send the user back to
        // the launcher.
        assertNull(shadowOf(Ui.app()).getNextStartedActivity());
    }

    @Test
    public void permissionsComeFirstAndRefusedAudioCloses() throws Exception {
        // Models are loaded but, unlike in Ui.main, no permissions are granted, so MainActivity
        // has to request them.
        Ui.loadModels();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(wanted, asked.requestedPermissions);
        // No dialog yet: the agreement waits for the permission answer.
        assertNull(ShadowDialog.getLatestDialog());
        // Audio granted (storage refused): the agreement comes next.
        a.onRequestPermissionsResult(asked.requestCode, wanted, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second activity, answered with the same request code, covers the opposite case: audio
        // refused and storage granted.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.onRequestPermissionsResult(asked.requestCode, wanted, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertTrue(b.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permission is refused"));
    }

    @Test
    public void lostModelsSendBackToTheLauncherWhichReloadsAndReturns() throws Exception {
        Ui.pref("agreenment", true);
        ActivityController<MainActivity> main = Ui.main();
        // The models live in statics for the whole JVM and Ui.loadModels skips loading while the
        // tagger is set, so the finally block must put it back for later tests.
        POSTagger tagger = MyApplication.getPosTagger();
        try {
            // The process lost its state while the screen was away.
            main.pause();
            MyApplication.setPosTagger(null);
            // Resuming with no tagger makes MainActivity start the launcher again, carrying the
            // reload extra checked below.
            main.resume();
            Intent reload = shadowOf(Ui.app()).getNextStartedActivity();
            assertEquals(SplashScreenActivity.class.getName(), reload.getComponent().getClassName());
            assertTrue(reload.getBooleanExtra("com.converstory.RELOAD", false));
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, reload).setup().get();
            Ui.waitFor(splash::isFinishing);
            // It finishes back to the MainActivity below it rather than opening another.
            assertNull(shadowOf(Ui.app()).getNextStartedActivity());
        } finally {
            MyApplication.setPosTagger(tagger);
        }
    }

    @Test
    public void firstLaunchAsksForAgreementThenWarnsAboutDataAndLaterStartsSkipBoth() throws Exception {
        // A WiFi transport is set before start; with it the data warning follows the agreement.
        Ui.network(TRANSPORT_WIFI);
        MainActivity a = Ui.main().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        Button agree = terms.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Agree", agree.getText().toString());
        // Agree stays disabled until the checkbox is ticked.
        assertFalse(agree.isEnabled());
        ((CheckBox) terms.findViewById(R.id.agree_terms_checkbox)).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        Ui.idle();
        assertFalse(terms.isShowing());
        // The stored preference is a Boolean, so the boxed true compares equal to it.
        assertEquals(true, Ui.stored("agreenment", false));
        AlertDialog data = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(data.isShowing());
        // Playback waits for the data warning to be confirmed.
        assertEquals(GONE, Ui.binding(a).pause.getVisibility());
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(VISIBLE, Ui.binding(a).pause.getVisibility());
        int shown = ShadowDialog.getShownDialogs().size();
        a = Ui.main().get();
        // Same dialog count on the second start: with the agreement stored, neither the terms nor
        // the data warning is shown again, and playback is visible at once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(VISIBLE, Ui.binding(a).pause.getVisibility());
    }

    @Test
    public void agreeFollowsTheCheckboxAndNothingIsSavedUntilAgreed() throws Exception {
        Ui.network(-1);
        Ui.main();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox box = terms.findViewById(R.id.agree_terms_checkbox);
        box.performClick();
        // Ticking and unticking leaves Agree disabled again, and nothing has been stored.
        box.performClick();
        assertFalse(terms.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(false, Ui.stored("agreenment", false));
        // Closed without agreeing: the next start asks again.
        Ui.main();
        // A new dialog instance is showing, so the terms are asked again rather than the old
        // dialog being kept.
        assertTrue(ShadowDialog.getLatestDialog() != terms && ShadowDialog.getLatestDialog().isShowing());
    }
}
