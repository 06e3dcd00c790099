/*
 * Checks that the settings page writes each control to its preference and label, and that reset
 * restores the defaults only after confirmation. openSettings sets English, agrees to the terms
 * with no network, opens the main activity and switches to the settings tab, so every test starts
 * on page 1.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.service.TranslationService;

import com.converstory.R;

/** The settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The activity, already on its settings page.
     */
    private MainActivity a;

    @Before
    public void openSettings() throws Exception {
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
        Ui.pref("agreenment", true);
        Ui.network(-1);
        a = Ui.main().get();
        a.findViewById(R.id.tab_control).performClick();
        Ui.idle();
    }

    @Test
    public void changesAreStoredAndBackReturnsToSpeaking() {
        int[] switches = {R.id.swh_safe_search, R.id.swh_phrase, R.id.swh_keep_up, R.id.swh_slideshow_clock, R.id.swh_continuous_listen};
        String[] keys = {"safeSearch", "phrase", "keepUp", "enableSlideshowClock", "continuousListen"};
        for (int i = 0; i < switches.length; i++) {
            CompoundButton s = a.findViewById(switches[i]);
            boolean was = s.isChecked();
            s.performClick();
            // The default passed to stored is the old state, so an unwritten pref fails; the key
            // is the failure message.
            assertEquals(keys[i], !was, Ui.stored(keys[i], was));
        }
        // Continuous listening greys out the listen duration.
        assertFalse(a.findViewById(R.id.seekbar_listenDuration).isEnabled());
        ((SeekBar) a.findViewById(R.id.seekbar_listenDuration)).setProgress(7);
        ((SeekBar) a.findViewById(R.id.seekbar_rotationDelay)).setProgress(12);
        // Seek bar progress is stored as seconds and shown with an 's': progress 7 reads '7s'.
        assertEquals(7, Ui.stored("listenDuration", 0));
        assertEquals("7s", ((TextView) a.findViewById(R.id.text_listenDuration)).getText().toString());
        assertEquals(12, Ui.stored("rotationDelay", 0));
        assertEquals("12s", ((TextView) a.findViewById(R.id.text_rotationDuration)).getText().toString());
        Spinner delay = a.findViewById(R.id.slideshow_delay_spinner);
        // The delay spinner starts on '30s'; position 4 stores its text, 'Never'.
        assertEquals("30s", delay.getSelectedItem());
        delay.setSelection(4);
        Ui.idle();
        assertEquals("Never", Ui.stored("slideshowDelay", ""));
        // The caption-language button opens the language dialog.
        a.findViewById(R.id.caption_button).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup options = languages.findViewById(R.id.languages_options);
        assertEquals("Captions Off", ((RadioButton) options.getChildAt(0)).getText().toString());
        assertTrue(options.getChildCount() > 2);
        languages.dismiss();
        a.findViewById(R.id.back_to_speak).performClick();
        Ui.idle();
        // Back returns to page 0.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() {
        CompoundButton safe = a.findViewById(R.id.swh_safe_search), continuous = a.findViewById(R.id.swh_continuous_listen);
        safe.performClick();
        continuous.performClick();
        ((SeekBar) a.findViewById(R.id.seekbar_listenDuration)).setProgress(9);
        // The second listed language, so reset has a target to restore.
        TranslationService.Language other = TranslationService.instance.getLanguages().get(1);
        TranslationService.instance.setTargetLanguage(other);
        // Cancelling leaves every change in place.
        confirmReset(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, Ui.stored("safeSearch", true));
        assertEquals(9, Ui.stored("listenDuration", 0));
        // Confirming restores safe search on, continuous off, a 3 s listen duration with its seek
        // bar enabled again, and English.
        confirmReset(DialogInterface.BUTTON_POSITIVE);
        assertTrue(safe.isChecked());
        assertFalse(continuous.isChecked());
        assertTrue(a.findViewById(R.id.seekbar_listenDuration).isEnabled());
        assertEquals("3s", ((TextView) a.findViewById(R.id.text_listenDuration)).getText().toString());
        assertEquals(true, Ui.stored("safeSearch", false));
        assertEquals(false, Ui.stored("continuousListen", true));
        assertEquals(3, Ui.stored("listenDuration", 0));
        assertEquals("en", TranslationService.instance.getTargetLanguage().code);
    }

    /**
     * Opens the reset confirmation, requires it to be showing, then presses the given button.
     */
    private void confirmReset(int button) {
        a.findViewById(R.id.reset_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        Ui.idle();
    }
}
