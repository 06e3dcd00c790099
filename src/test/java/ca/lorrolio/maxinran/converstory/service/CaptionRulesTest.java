/*
 * Checks the caption rules: TextDiffTracker's count of new words, CaptionManager's line budget for
 * each orientation, and Debouncer's timing on real threads. Captions are collected from
 * UPDATE_CAPTION local broadcasts while the main looper is idled, and the shared statics are reset
 * before each test.
 */
package ca.lorrolio.maxinran.converstory.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Debouncer;
import ca.lorrolio.maxinran.converstory.util.TextDiffTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Captions: new-words diff, line budget and wrapping, debouncing. */
@RunWith(RobolectricTestRunner.class)
public class CaptionRulesTest {
    @Before
    public void setUp() throws Exception {
        SpeechJobsTest.resetStatics();
    }

    @Test
    public void diffTrackerGivesWordsBeyondThoseSeen() {
        // Words are compared by position: only words past the number already seen come back, each
        // followed by a space, with runs of spaces collapsed. getNewText does not record anything,
        // so appending the full text afterwards still returns "you go ". "hi you" has no more
        // words than the two already seen, so it returns "".
        TextDiffTracker t = new TextDiffTracker();
        assertEquals("hi there ", t.appendAndGetNew("hi  there"));
        assertEquals("you go ", t.getNewText("hi there you go"));
        assertEquals("", t.appendAndGetNew("hi you"));
        assertEquals("you go ", t.appendAndGetNew("hi there you go"));
        assertEquals("now ", t.getNewText("hi there you go now"));
        t.reset();
        assertEquals("a ", t.getNewText("a"));
    }

    /**
     * For each text it waits up to 100 rounds of 20 ms (2 s) for one new caption, idling the main
     * looper each round so the broadcast is delivered; the sleeps give time to work on other
     * threads.
     */
    private List<String> captions(CaptionManager m, String... texts) throws Exception {
        List<String> out = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                out.add(i.getStringExtra("caption"));
            }
        }, new IntentFilter("ca.lorrolio.maxinran.converstory.UPDATE_CAPTION"));
        for (String text : texts) {
            int before = out.size();
            m.onSpeechText(text);
            for (int i = 0; i < 100 && out.size() == before; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return out;
    }

    /**
     * Each word is four characters plus a space, for example words(1, 3) = "w01 w02 w03 ", so
     * eight words fill exactly one 32-character line.
     */
    private static String words(int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i <= to; i++) b.append("w").append(i < 10 ? "0" : "").append(i).append(' ');
        return b.toString();
    }

    /** Portrait: two lines of 32 characters; what does not fit comes in the next caption, after which only new words show. */
    @Test
    public void portraitCaptionKeepsTwoLinesThenShowsNewWords() throws Exception {
        MyApplication.orientation = 1;
        // w01–w16 fill the two portrait lines and w17–w20 do not fit. The second text resends
        // words 1–22, so the next caption carries w17–w22: the words left over plus the new ones.
        List<String> got = captions(new CaptionManager(), words(1, 20), words(1, 22));
        assertEquals(words(1, 8).trim() + "\n" + words(9, 16), got.get(0));
        assertEquals(words(17, 22), got.get(1));
    }

    /** Landscape: one line of 64 characters; a word longer than a line is left out. */
    @Test
    public void landscapeCaptionKeepsOneLine() throws Exception {
        MyApplication.orientation = 2;
        // A 70-character word is longer than the 64-character line, so it is dropped; w01–w16 make
        // exactly 64 characters.
        String longWord = new String(new char[70]).replace('\0', 'x');
        List<String> got = captions(new CaptionManager(), longWord + " " + words(1, 20));
        assertEquals(words(1, 16), got.get(0));
    }

    /** One callback per key after the delay counted from its last call; keys apart; a failing callback frees its key. */
    @Test
    public void debouncerFiresOncePerKeyAfterQuietDelay() throws Exception {
        List<String> fired = new CopyOnWriteArrayList<>();
        // The callback throws for "x" so the test can check that a failure does not block later
        // calls for that key.
        Debouncer<String> d = new Debouncer<>(key -> {
            fired.add(key);
            if (key.equals("x")) throw new RuntimeException();
        }, 600);
        long start = System.currentTimeMillis();
        // Timeline: "a" at 0 ms and again at 300 ms moves its firing to about 900 ms, and "b" and
        // "x" also fire near 900 ms. At about 750 ms nothing has fired yet.
        d.debounce("a");
        Thread.sleep(300);
        d.debounce("a");
        d.debounce("b");
        d.debounce("x");
        Thread.sleep(450);
        assertTrue(fired.isEmpty());
        while (fired.size() < 3 && System.currentTimeMillis() - start < 5000) Thread.sleep(10);
        assertTrue(System.currentTimeMillis() - start >= 900);
        // A second "x" from another thread must fire once more, which gives four calls in all. The
        // extra 100 ms sleep would expose any duplicate firing.
        new Thread(() -> d.debounce("x")).start();
        while (fired.size() < 4 && System.currentTimeMillis() - start < 5000) Thread.sleep(10);
        Thread.sleep(100);
        assertEquals(4, fired.size());
        assertEquals(2, fired.stream().filter("x"::equals).count());
        assertEquals(1, fired.stream().filter("a"::equals).count());
    }

    /** Every debouncer runs its callbacks on one shared daemon thread, so none is left per instance. */
    @Test
    public void debouncersShareOneDaemonThread() throws Exception {
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // Two separate instances with a 10 ms delay must report the same daemon thread; the loop
        // waits up to 1 s for both callbacks.
        new Debouncer<String>(key -> threads.add(Thread.currentThread()), 10).debounce("a");
        new Debouncer<String>(key -> threads.add(Thread.currentThread()), 10).debounce("b");
        for (int i = 0; i < 100 && threads.size() < 2; i++) Thread.sleep(10);
        assertSame(threads.get(0), threads.get(1));
        assertTrue(threads.get(0).isDaemon());
    }
}
