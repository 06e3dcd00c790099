/*
 * Exercises casting under Robolectric with the CastContext Fake and recorded CastSession channels,
 * checking the JSON each channel carries for slides, captions and playback. setUp clears the cast
 * fake, turns high resolution off and leaves the translation target at French; tearDown returns it
 * to English. sent reads what a session received on one channel as sorted key text, so assertions
 * do not depend on JSON key order. idle, which other tests also use, lets posted work run.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.service.CastService;
import ca.lorrolio.maxinran.converstory.service.SpeechJobsTest;
import ca.lorrolio.maxinran.converstory.service.SpeechRecognitionService;
import ca.lorrolio.maxinran.converstory.service.TranslationService;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.converstory.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The channel namespace prefix; a channel name such as images is appended to it.
     */
    static final String NS = "urn:x-cast:com.converstory.cast.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CastContext.Fake.reset();
        MyApplication.setHighRes(false);
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
        // Sets English first, then French; with French as the target, translated text comes back
        // marked [fr].
        TranslationService.instance.setTargetLanguage(new TranslationService.Language("fr", "French"));
        idle();
    }

    @After
    public void tearDown() {
        CastContext.Fake.reset();
        MyApplication.setHighRes(false);
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
    }

    static void idle() {
        // Eight steps of 50 ms give 400 ms of looper time, so chains of posted tasks run, not only
        // tasks already due.
        for (int i = 0; i < 8; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The messages of one channel, each as a sorted map text. */
    static List<String> sent(CastSession session, String channel) throws Exception {
        List<String> out = new ArrayList<>();
        for (String message : session.sentMessages.getOrDefault(NS + channel, Collections.emptyList())) {
            JSONObject json = new JSONObject(message);
            TreeMap<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            out.add(map.toString());
        }
        return out;
    }

    private void caption(String text) {
        // Delivers the caption through the UPDATE_CAPTION local broadcast, then lets it be
        // handled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("ca.lorrolio.maxinran.converstory.UPDATE_CAPTION").putExtra("caption", text));
        idle();
    }

    private CastService.CastBinder castBinder() {
        // Creates the service and returns the binder that onBind gives for a null intent.
        return (CastService.CastBinder) Robolectric.buildService(CastService.class).create().get().onBind(null);
    }

    // Cast button, session start/end/resume, slides (translated), captions, pause.
    @Test
    public void castSessionCarriesSlidesCaptionsAndPlayback() throws Exception {
        // Every bindService call for CastService now receives this binder, which links the
        // activity to the real service class.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CastService.class), castBinder());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cast));

        CastSession session = CastContext.Fake.startSession();
        idle();
        assertEquals(app.getString(R.string.google_cast_app_id), session.receiverApplicationId);
        // Channels are asserted in registration order: images, control, caption.
        assertEquals(Arrays.asList(NS + "images", NS + "control", NS + "caption"), new ArrayList<>(session.registeredChannels.keySet()));
        // The slide goes out once per selection (the pager selects it again on layout).
        MainViewModel model = new ViewModelProvider(activity).get(MainViewModel.class);
        model.addItem(new SearchItem(new SearchQuery("red apple", "http://127.0.0.1:9/apple.png")));
        idle();
        caption("good morning");
        model.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
        idle();
        // LinkedHashSet keeps the first of each repeated slide message in order: the keyword as
        // typed, then its [fr] translation.
        assertEquals(Arrays.asList("{keyword=red apple, url=http://127.0.0.1:9/apple.png}",
                "{keyword=[fr] red apple, url=http://127.0.0.1:9/apple.png}"), new ArrayList<>(new LinkedHashSet<>(sent(session, "images"))));
        // Captions are translated too. Pausing playback adds a pause action on the caption
        // channel, and the control channel stays empty.
        assertEquals(Arrays.asList("{caption=[fr] good morning}", "{action=pause}"), sent(session, "caption"));
        assertEquals(Collections.emptyList(), sent(session, "control"));

        CastContext.Fake.endSession(0);
        caption("nobody watches");
        // Still two, because a caption sent after the session ends reaches no channel.
        assertEquals(2, sent(session, "caption").size());
        // Ending the session unbinds the cast service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // A new session binds the service again and gets its own channels.
        CastSession resumed = CastContext.Fake.resumeSession();
        idle();
        assertEquals(3, resumed.registeredChannels.size());
        caption("welcome back");
        // The resumed session first receives the paused state, then the new caption.
        assertEquals(Arrays.asList("{action=pause}", "{caption=[fr] welcome back}"), sent(resumed, "caption"));
    }

    // A session that began while the screen was paused is cast on resume; ending the screen while casting
    // unbinds both the cast and the speech service.
    @Test
    public void sessionStartedWhilePausedAndDestroyWhileCasting() throws Exception {
        // The ForIntent variant maps each service intent to its own binder, which is needed
        // because two services are bound here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CastService.class),
                new ComponentName(app, CastService.class), castBinder());
        SpeechJobsTest.addRecognizer();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SpeechRecognitionService.class),
                new ComponentName(app, SpeechRecognitionService.class), Robolectric.buildService(SpeechRecognitionService.class).create().get().onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        new ViewModelProvider(main.get()).get(MainViewModel.class).setPlaybackState(MainViewModel.PlaybackState.PLAYING);
        idle();
        // The session starts between pause and resume, while the screen is not in front.
        main.pause();
        CastSession session = CastContext.Fake.startSession();
        main.resume();
        idle();
        // Casting switches high resolution on.
        assertTrue(MyApplication.isHighRes());
        assertEquals(3, session.registeredChannels.size());
        main.pause().stop().destroy();
        // Destroying the screen unbinds both services, so two connections appear unbound.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    // Message formats, dropping before a session, and a newer keyword superseding an older translation.
    @Test
    public void castBinderMessageRules() throws Exception {
        CastService.CastBinder binder = castBinder();
        // This caption is sent before any channel exists, so it appears on no channel.
        binder.sendCaption("lost");
        CastSession session = CastContext.Fake.startSession();
        binder.createChannel(session);
        binder.startPlayback();
        binder.pausePlayback();
        binder.sendCaption("hi");
        binder.pauseCaptions();
        // Two keywords in quick succession: each goes out untranslated at once, but only the newer
        // one's [fr] translation follows.
        binder.sendTranslatedCaption(new SearchItem(new SearchQuery("red apple", "u1")));
        binder.sendTranslatedCaption(new SearchItem(new SearchQuery("blue sky", "u2")));
        idle();
        assertEquals(Arrays.asList("{action=start}", "{action=pause}"), sent(session, "control"));
        assertEquals(Arrays.asList("{caption=hi}", "{action=pause}"), sent(session, "caption"));
        assertEquals(Arrays.asList("{keyword=red apple, url=u1}", "{keyword=blue sky, url=u2}",
                "{keyword=[fr] blue sky, url=u2}"), sent(session, "images"));

        // With English as the target no translated copy is sent, so green tea adds exactly one
        // message, the fourth.
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
        binder.sendTranslatedCaption(new SearchItem(new SearchQuery("green tea", "u3")));
        idle();
        assertEquals("{keyword=green tea, url=u3}", sent(session, "images").get(3));
        assertEquals(4, sent(session, "images").size());
    }
}
