/*
 * Starts the app much as a user would and checks that speech turns into captions and picture
 * slides. The rule starts ImageSearchServer and points the search engines at it, so every image
 * search is recorded in its query list; the app's statics are reset around each test because they
 * outlive a single test. The static helpers here (startMain, recognizer, heard, waitFor, idle,
 * shown) are shared with the other tests in the package through static import. waitFor is the one
 * polling loop that all of them rely on for work finished off the main looper.
 */
package ca.lorrolio.maxinran.converstory.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.activities.SplashScreenActivity;
import ca.lorrolio.maxinran.converstory.components.DialogHelper;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.converstory.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import searchserver.ImageSearchServer;

/** Jobs 3, 4, 5 and 9, from the app's own start; the search replacement stands in for the search instances. */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    @Rule
    public final SearchAndStatics env = new SearchAndStatics();

    /** Starts the search replacement and resets the app's statics around each test. */
    static class SearchAndStatics extends ExternalResource {
        /**
         * Set in before(); tests read its recorded queries and base URL.
         */
        ImageSearchServer server;

        @Override
        protected void before() throws Exception {
            // If starting the server throws, the test body is not run and after() is not called.
            server = ImageSearchServer.start().pointEnginesAtThis();
            resetStatics();
        }

        @Override
        protected void after() {
            // Stopped before the reset, so a reset failure cannot leave the server running.
            server.stop();
            try {
                resetStatics();
            } catch (Exception e) {
                // after() cannot throw checked exceptions, so reflection failures are wrapped to
                // fail the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Process-wide state the app keeps in statics; the broadcast manager would still hold earlier tests' receivers. */
    static void resetStatics() throws Exception {
        set(LocalBroadcastManager.class, null, "mInstance", null);
        // Works on the shared instance; clearing introState and premiumPromptShown makes the intro
        // and premium dialogs appear again in every test.
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
        set(TranslationService.class, TranslationService.instance, "introState", 0);
        set(DialogHelper.class, null, "premiumPromptShown", false);
        // Ads are back on in every test.
        MyApplication.adFree = false;
    }

    /**
     * Writes a possibly private field by reflection; owner is null for static fields. A wrong
     * field name throws NoSuchFieldException and fails the test before it runs.
     */
    static void set(Class<?> type, Object owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** The app as a user starts it: launcher loads the models, terms agreed earlier, data allowed, permissions granted;
     *  binding {@code service} answers with that service's binder (speech service: the device has a recognizer). */
    static MainActivity startMain(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        // Models load once per process; later calls return at once.
        loadModels();
        PrefsHelper.putPref(app, "agreenment", true);
        PrefsHelper.putPref(app, "enableData", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the speech service needs a recognizer registered; DebugService is started without
        // one.
        if (service == SpeechRecognitionService.class) addRecognizer();
        Service s = Robolectric.buildService(service).create().get();
        // The binder of the service created above is registered, so the activity's bindService
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), s.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup already posted to the main looper without advancing its clock.
        idle(0);
        return activity;
    }

    /** The device has a speech recognizer. */
    public static void addRecognizer() {
        ComponentName recognizer = new ComponentName("com.example.recognizer", "Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        // The service entry plus an intent filter for RecognitionService.SERVICE_INTERFACE is what
        // makes the package manager list a recognition service.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** The launcher loads the tagging and chunking models (once per process). */
    static void loadModels() {
        // The chunker serves as the loaded flag; waitFor polls, advancing looper and real time,
        // until the splash screen has set it.
        if (MyApplication.getChunker() == null) {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            waitFor(100, () -> MyApplication.getChunker() != null);
        }
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in steps of stepMs (with real time for worker threads) until cond holds. */
    static void waitFor(long stepMs, BooleanSupplier cond) {
        // Up to 150 rounds of stepMs looper time plus 40 ms real sleep; with stepMs 100 that is at
        // most 15 s of looper time and about 6 s of wall time.
        for (int i = 0; i < 150 && !cond.getAsBoolean(); i++) {
            idle(stepMs);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more, so the last round decides.
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    static Bundle heard(String text) {
        Bundle b = new Bundle();
        // One candidate under RESULTS_RECOGNITION, the bundle shape the recognizer callbacks
        // carry.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return b;
    }

    /** Texts of the shown views with this id (0: every text view) under root. */
    static List<String> shown(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    static List<String> shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static void collect(View v, int id, List<String> out) {
        // With id 0 every visible TextView matches; with another id the matching view must be a
        // TextView or the cast fails. isShown also needs every ancestor visible.
        if ((v.getId() == id || id == 0 && v instanceof TextView) && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            // Depth first, so texts come in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static String caption(Activity a) {
        return ((TextView) a.findViewById(R.id.caption)).getText().toString().trim();
    }

    /** The recognizer the app started, after it reported ready. */
    static ShadowSpeechRecognizer recognizer() {
        // The app creates its recognizer later, so it is awaited; onReadyForSpeech is then fired,
        // as a real recognizer would before any results.
        waitFor(100, () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        r.triggerOnReadyForSpeech(new Bundle());
        return r;
    }

    @Test
    public void liveCaptionShownTranslatedAndClearedAfter30s() {
        // With French as target the expected caption is the text prefixed with '[fr] '.
        TranslationService.instance.setTargetLanguage(new TranslationService.Language("fr", "French"));
        MainActivity activity = startMain(SpeechRecognitionService.class);
        recognizer().triggerOnPartialResults(heard("hello there my friend"));
        waitFor(50, () -> caption(activity).equals("[fr] hello there my friend"));
        // After 30 s of looper time from when the caption appeared, it must be empty.
        idle(30_000);
        assertEquals("", caption(activity));
    }

    @Test
    public void spokenKeywordsBecomeSlides() {
        MainActivity activity = startMain(SpeechRecognitionService.class);
        // Idle: the background row (type 2) shows a picture served by the replacement.
        SearchItem background = new ViewModelProvider(activity).get(MainViewModel.class).getItems().getValue().get(0);
        assertTrue(background.getType() == 2 && background.getUrl().startsWith(env.server.baseUrl()));
        // A BitmapDrawable means the background picture from the replacement has been loaded.
        waitFor(100, () -> SlideshowRulesTest.image(activity) instanceof BitmapDrawable);
        recognizer().triggerOnResults(heard("my cat sat by the sea"));
        List<String> titles = new ArrayList<>();
        // addAll is true only when some title was shown, and titles keep accumulating across
        // rounds, so titles shown in different rounds still count toward containsAll.
        waitFor(500, () -> titles.addAll(shown(activity, R.id.result_title)) && titles.containsAll(Arrays.asList("my cat", "the sea")));
        assertTrue(env.server.queries.toString(), env.server.queries.containsAll(Arrays.asList("my cat 1080x1920", "the sea 1080x1920")));
    }

    @Test
    public void simulatedTranscriptBecomesSlides() {
        // DebugService plays a built-in transcript, so no speech is fed.
        MainActivity activity = startMain(DebugService.class);
        // Steps of 2000 ms give up to 300 s of looper time for the transcript to reach that slide.
        waitFor(2000, () -> shown(activity, R.id.result_title).stream().anyMatch(t -> t.equals("White House")));
        assertTrue(env.server.queries.contains("President Donald Trump 1080x1920"));
    }

    @Test
    public void introLanguageChoiceTranslatesThenPremiumPrompt() {
        MainActivity activity = startMain(SpeechRecognitionService.class);
        // The first slide brings the intro dialog; "Choose language" opens the language list.
        AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        intro.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup options = languages.findViewById(R.id.languages_options);
        // Captions Off is always the first option.
        assertEquals("Captions Off", ((TextView) options.getChildAt(0)).getText());
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().equals("French")) options.getChildAt(i).performClick();
        }
        // The choice is stored at once as code-name under trg_lang, before the dialog closes.
        assertEquals("fr-French", activity.getSharedPreferences("TranslationService", 0).getString("trg_lang", null));
        languages.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Closing the language list leads straight to the premium prompt, since the reset cleared
        // premiumPromptShown and adFree.
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(shown(premium.getWindow().getDecorView(), 0).contains(activity.getString(R.string.premium_upgrade_text)));
        recognizer().triggerOnResults(heard("the dog"));
        // Both the caption and the slide title carry the translated text.
        waitFor(500, () -> caption(activity).equals("[fr] the dog") && shown(activity, R.id.result_title).contains("[fr] the dog"));
    }
}
