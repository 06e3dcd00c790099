/*
 * Checks the play and pause buttons, the Action area and the auto-hiding control bar against
 * network changes and speech failure. Playing shows pause and hides play; paused shows play;
 * disabled hides pause and the Action. Network switches and the SPEECH_FAILED broadcast come
 * through Ui helpers, and clicks are followed by idling the looper so state changes land before
 * the asserts.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.binding.PlayerBinding;

import com.converstory.R;

/** Play/pause buttons, the Action states, the hiding controls, network and speech failure. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Before
    public void agreed() {
        Ui.pref("agreenment", true);
    }

    @Test
    public void playAndPauseButtonsSwitchPlayback() throws Exception {
        // No network at launch, so playback starts disabled.
        Ui.network(-1);
        MainActivity a = Ui.main().get();
        PlayerBinding b = Ui.binding(a);
        // No data: playback disabled, the Action hidden, no network notice.
        assertEquals(GONE, b.pause.getVisibility());
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.component_actions));
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.internet_notification));
        // A connection lifts DISABLED to PAUSED only: the Action offers play.
        Ui.switchNetwork(TRANSPORT_WIFI);
        assertEquals(VISIBLE, Ui.visibility(a, R.id.internet_notification));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.component_actions));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.play_button));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.action_label_press));
        assertEquals(GONE, b.pause.getVisibility());
        // Starting playback swaps the buttons and shows the speak button.
        a.findViewById(R.id.play_button).performClick();
        Ui.idle();
        assertEquals(VISIBLE, b.pause.getVisibility());
        assertEquals(GONE, b.play.getVisibility());
        assertEquals(VISIBLE, Ui.visibility(a, R.id.speak_button));
        b.pause.performClick();
        Ui.idle();
        assertEquals(GONE, b.pause.getVisibility());
        assertEquals(VISIBLE, b.play.getVisibility());
        b.play.performClick();
        Ui.idle();
        assertEquals(VISIBLE, b.pause.getVisibility());
    }

    @Test
    public void controlsShowOnTouchAndHideFiveSecondsAfterTheLast() throws Exception {
        Ui.network(-1);
        MainActivity a = Ui.main().get();
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.control_bar));
        touch(a);
        assertEquals(VISIBLE, Ui.visibility(a, R.id.control_bar));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.toolbar));
        // Touches at 0 s and 3 s; at 6 s the bar stays since only 3 s passed after the last touch,
        // and at 8 s, 5 s after it, bar and toolbar hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VISIBLE, Ui.visibility(a, R.id.control_bar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.control_bar));
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.toolbar));
    }

    @Test
    public void speechFailureAndLostNetworkDisablePlayback() throws Exception {
        Ui.network(TRANSPORT_WIFI);
        MainActivity a = Ui.main().get();
        PlayerBinding b = Ui.binding(a);
        // With wifi at launch playback is already playing.
        assertEquals(VISIBLE, b.pause.getVisibility());
        // Speech failure disables playback and hides the Action.
        Ui.send("SPEECH_FAILED");
        assertEquals(GONE, b.pause.getVisibility());
        assertEquals(INVISIBLE, Ui.visibility(a, R.id.component_actions));
        // The play button still starts playback after a speech failure.
        b.play.performClick();
        Ui.idle();
        assertEquals(VISIBLE, b.pause.getVisibility());
        // Losing the network disables playback again.
        Ui.switchNetwork(-1);
        assertEquals(GONE, b.pause.getVisibility());
        // Back online the playback stays stopped (PAUSED, not PLAYING).
        Ui.switchNetwork(TRANSPORT_WIFI);
        assertEquals(GONE, b.pause.getVisibility());
        assertEquals(VISIBLE, b.play.getVisibility());
    }

    private static void touch(MainActivity a) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) counts as a touch; no up event is sent.
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Ui.idle();
    }
}
