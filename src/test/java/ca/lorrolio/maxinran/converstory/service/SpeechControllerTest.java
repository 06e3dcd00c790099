/*
 * Drives the speech recognition service through Robolectric's shadow recognizer and checks which
 * texts reach the image search replacement, using the query list recorded by the shared rule's
 * server. Each test starts the app with the speech service bound, feeds partial results, final
 * results or errors to the latest recognizer, then advances the main looper so the service's
 * timers fire. The helpers and the rule come from SpeechJobsTest, so the same server lifecycle and
 * statics reset apply here.
 */
package ca.lorrolio.maxinran.converstory.service;

import static ca.lorrolio.maxinran.converstory.service.SpeechJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.speech.SpeechRecognizer;

import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.Arrays;


/** SpeechRecognitionController: turn-taking and continuous modes, errors. */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {
    /**
     * Starts the search replacement before each test and stops it after, resetting statics both
     * times; env.server.queries is what the assertions read.
     */
    @Rule
    public final SearchAndStatics env = new SearchAndStatics();

    /** Settings as the settings screen first shows them (continuous off, 3 s turns): partial text goes on only
     *  after a turn, and the final result only with the words not yet sent. */
    @Test
    public void turnModeSendsNewWordsOnlyAfterEachTurn() {
        startMain(SpeechRecognitionService.class);
        ShadowSpeechRecognizer r = recognizer();
        // 'my' arrives at 0 s, again at 2.5 s, and 'my cat' at 3 s; the exact list asserted at the
        // end shows 'my' alone is never queried, only the text current once the turn is over.
        r.triggerOnPartialResults(heard("my"));
        idle(2500);
        r.triggerOnPartialResults(heard("my"));
        idle(500);
        r.triggerOnPartialResults(heard("my cat"));
        waitFor(100, () -> env.server.queries.contains("my cat 1080x1920"));
        // The final result repeats the already sent 'my cat', so only the remaining words yield a
        // new query, 'the sea', not the whole sentence.
        r.triggerOnResults(heard("my cat and the sea"));
        waitFor(100, () -> env.server.queries.contains("the sea 1080x1920"));
        // Exact equality also proves nothing was queried twice.
        assertEquals(Arrays.asList("my cat 1080x1920", "the sea 1080x1920"), env.server.queries);
    }

    /** Continuous mode: a restartable error sends the last partial text and starts a new recognizer. */
    @Test
    public void continuousErrorSendsLastPartialAndRestarts() {
        // Set before the service and activity start.
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "continuousListen", true);
        startMain(SpeechRecognitionService.class);
        ShadowSpeechRecognizer r = recognizer();
        r.triggerOnPartialResults(heard("my dog"));
        // ERROR_NO_MATCH is handled as restartable: the last partial text is sent as a query
        // instead of being dropped.
        r.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(100, () -> env.server.queries.contains("my dog 1080x1920"));
        assertTrue(r.isDestroyed());
        // A different latest shadow means a new recognizer was created rather than the destroyed
        // one reused.
        assertNotSame(r, shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()));
    }

    /** The service ends while recognizing, without a stop first: its queued health check no longer runs. */
    @Test
    public void serviceEndingWhileRecognizingDropsTheHealthCheck() {
        // Built on its own, with no activity bound; recognition starts directly through the
        // binder.
        ServiceController<SpeechRecognitionService> service = Robolectric.buildService(SpeechRecognitionService.class).create();
        ((SpeechRecognitionService.RecognitionBinder) service.get().onBind(null)).startRecognition();
        // No assertion follows: the test passes as long as advancing the main looper 61 s after
        // destroy raises no exception.
        service.destroy();
        idle(61_000);
    }
}
