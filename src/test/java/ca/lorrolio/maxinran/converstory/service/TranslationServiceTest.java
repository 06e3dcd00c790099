/*
 * Exercises TranslationService directly, with callbacks that record 'name:text' into got, so tests
 * see which callbacks ran, in what order and with what text. Model downloads and translations
 * complete through the main looper, so each idle(0) marks where pending work finishes. Statics are
 * reset before each test, and a fresh instance reads the stored target back, which is how
 * persistence is checked.
 */
package ca.lorrolio.maxinran.converstory.service;

import static ca.lorrolio.maxinran.converstory.service.SpeechJobsTest.idle;
import static org.junit.Assert.*;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.service.TranslationService.Language;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.converstory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TranslationService: stored target, cache, joining and cancelling of texts in flight, language dialog. */
@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {
    private final List<String> got = new ArrayList<>();
    private static final Language FRENCH = new Language("fr", "French");

    @Before
    public void setUp() throws Exception {
        SpeechJobsTest.resetStatics();
    }

    /**
     * The name tag shows which request each result in got belongs to.
     */
    private TranslationService.TranslationCallback to(String name) {
        return t -> got.add(name + ":" + t.getDisplayText());
    }

    /** Nothing is sent without another target, before its model is ready, or for texts of two characters; the same
     *  text (by its normalized form) joins the request in flight, then comes from the cache; the target is kept. */
    @Test
    public void sameTextJoinsThenComesFromCache() {
        TranslationService ts = new TranslationService();
        // With the default English target there is nothing to translate; false and no callback.
        assertFalse(ts.translate("hello world", to("x")));
        ts.setTargetLanguage(FRENCH);
        // The French model is not ready until the looper runs, so this is still false.
        assertFalse(ts.translate("hello world", to("x")));
        idle(0);
        // Two characters are too short to send.
        assertFalse(ts.translate("hi", to("x")));
        // Case and doubled spaces are normalized away, so b joins a's request instead of starting
        // another; neither runs until the looper does.
        assertTrue(ts.translate("Hello  World", to("a")));
        assertTrue(ts.translate("hello world", to("b")));
        assertTrue(got.isEmpty());
        idle(0);
        assertTrue(ts.translate("HELLO WORLD ", to("c")));
        // All three get the text of the first request, 'Hello  World'; c comes from the cache
        // though its input has capitals and a trailing space.
        assertEquals(Arrays.asList("a:[fr] Hello  World", "b:[fr] Hello  World", "c:[fr] Hello  World"), got);
        // A new instance reads the stored target.
        Language kept = new TranslationService().getTargetLanguage();
        assertEquals(Arrays.asList("fr", "French"), Arrays.asList(kept.code, kept.displayName));
    }

    /** A new target drops the texts in flight (their callbacks never run) and the cached translations;
     *  choosing the current target again keeps its translator. */
    @Test
    public void newTargetCancelsPendingAndClearsCache() {
        TranslationService ts = new TranslationService();
        ts.setTargetLanguage(FRENCH);
        idle(0);
        // Choosing French again keeps the ready translator, so a is answered after one idle
        // without a new model load.
        ts.setTargetLanguage(FRENCH);
        ts.translate("good morning", to("a"));
        idle(0);
        ts.translate("good night", to("b"));
        // b is still in flight, so its callback never runs.
        ts.setTargetLanguage(new Language("de", "German"));
        idle(0);
        // 'good morning' was cached in French, but the cache was cleared, so it is translated anew
        // into German.
        ts.translate("good morning", to("c"));
        idle(0);
        assertEquals(Arrays.asList("a:[fr] good morning", "c:[de] good morning"), got);
    }

    /** Captions Off (first option) turns captions off with English as target and is shown checked next time;
     *  a language turns them on again with that target. */
    @Test
    public void languageDialogCaptionsOffAndLanguage() {
        // The activity only hosts the dialog; the service under test is a separate instance.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TranslationService ts = new TranslationService();
        ts.setTargetLanguage(FRENCH);
        RadioGroup options = openDialog(ts, activity);
        // The current target is preselected.
        RadioButton french = options.findViewById(options.getCheckedRadioButtonId());
        assertEquals("French", french.getText());
        options.getChildAt(0).performClick();
        // Default true, so false proves the pref was written.
        assertEquals(false, PrefsHelper.getPref(RuntimeEnvironment.getApplication(), "caption", true));
        assertEquals("en", ts.getTargetLanguage().code);
        options = openDialog(ts, activity);
        // Captions Off is now the checked option.
        assertEquals(options.getChildAt(0).getId(), options.getCheckedRadioButtonId());
        for (int i = 1; i < options.getChildCount(); i++) {
            if (((RadioButton) options.getChildAt(i)).getText().equals("German")) options.getChildAt(i).performClick();
        }
        // Default false, so true proves the pref was written again.
        assertEquals(true, PrefsHelper.getPref(RuntimeEnvironment.getApplication(), "caption", false));
        assertEquals("de", ts.getTargetLanguage().code);
    }

    private static RadioGroup openDialog(TranslationService ts, MainActivity activity) {
        ts.showLanguageDialog(activity, null);
        idle(0);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.languages_options);
    }
}
