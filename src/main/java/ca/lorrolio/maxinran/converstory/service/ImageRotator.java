/*
 * Runs a self-reposting slideshow loop on a Handler, driven by a MainViewModel that supplies the
 * pending index, the entries and the item list. Each rotate tick does one of three things: inserts
 * an ad item when the view model says one is due, advances to the next pending entry and adds a
 * SearchItem for it, or, once the entries run out, may show and add a background item and then
 * waits. Timing state lives in lastLoadTime, lastTouchTime, immediateLoad and waitingForSlide.
 * start must run first because it creates rotationTask; resume and stop then reschedule or cancel
 * that same runnable.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.os.Handler;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.fragments.SlideshowHost;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageRotator {
    private final SlideshowHost host;
    /**
     * Bound to the looper of the thread that constructs the rotator, so rotate runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Created by start, and rotate reposts this same instance, so stop and rescheduleIfWaiting can
     * cancel it by identity.
     */
    private Runnable rotationTask;
    private final MainViewModel state;
    /**
     * Time of the last entry or background load; shouldLoadAd measures the slideshow delay from
     * here.
     */
    private long lastLoadTime;
    /**
     * Set by markUserActivity; shouldLoadAd declines to load for 5 seconds after it.
     */
    private long lastTouchTime;
    private boolean running = false;
    /**
     * Set by start so the first end-of-entries tick loads a background item without waiting out
     * the slideshow delay; cleared once an entry or background item loads.
     */
    private boolean immediateLoad;
    /**
     * True after start and whenever the entries are exhausted, so resume reposts the rotation at
     * once instead of waiting out the current delay.
     */
    private boolean waitingForSlide;

    /**
     * Maps the slideshowDelay preference string to milliseconds, for example "1m" to 60000;
     * shouldLoadAd handles "Never" before it looks anything up here.
     */
    private final HashMap<String, Long> DELAYS = new HashMap<String, Long>() {
        {
            put("10s", 10 * 1000L);
            put("30s", 30 * 1000L);
            put("1m", 60 * 1000L);
            put("5m", 5 * 60 * 1000L);
        }
    };

    public ImageRotator(SlideshowHost slideshowHost) {
        host = slideshowHost;
        state = slideshowHost.viewModel;

        rotationDelayMs();
    }

    /**
     * Index of the next entry to show, or -1 once the last entry has been reached. With keepUp on,
     * skips ahead to the third entry from the end of the list.
     */
    private int nextIndex() {
        // Worked example with keepUp on and 10 entries: last is 9 and lastElement is 7. Position 2
        // jumps to 7, position 7 gives 8, position 8 gives 9, and position 9 gives -1.
        int position = state.getPendingIndex().getValue();
        int resultSize = state.getEntryCount();
        final int last = resultSize - 1;

        if (position >= last) {//already shown the last one, we are at the end.
            return -1;
        }

        // Defaults to on when the preference has never been stored.
        final boolean keepUp =
                (Boolean) PrefsHelper.getPref(host.getContext(), "keepUp", Boolean.TRUE);
        if (keepUp) {
            final int rotateNum = 3;
            int lastElement = resultSize - rotateNum;
            if (position < lastElement) {
                final ArrayList<SearchQuery> entries = state.getEntries().getValue();
                // The logged sublist holds exactly the entries being jumped over, from position+1
                // up to, but not including, the target.
                Logger.logDebug("Keywords",
                        "Skip keywords: " + entries.subList(position + 1, lastElement).toString());
                return lastElement;
            }
        }
        return position + 1;
    }

    /**
     * Calculate delay to next page.
     */
    private int rotationDelayMs() {
        // The preference is stored in seconds and defaults to 2, so the default delay between
        // entries is 2000 ms.
        int delaySec = (Integer) PrefsHelper.getPref(MyApplication.getContext(), "rotationDelay", 2);
        return delaySec * 1000;
    }

    private String slideshowDelay() {
        return (String) PrefsHelper.getPref(MyApplication.getContext(), "slideshowDelay", "30s");
    }

    private Long slideshowDelayMs() {
        String storedDelay = slideshowDelay();
        return DELAYS.get(storedDelay);
    }

    /**
     * Delay before rotating again after an ad has been shown.
     */
    private int adDelayMs() {
        final long elapsed = System.currentTimeMillis() - lastLoadTime;
        final long fiveMinutes = 5 * 60 * 1000;
        if (elapsed < fiveMinutes) {
            return 30000;
        } else {
            return 30000;
        }
    }

    private void runRotation() {
        rotate();
    }

    /**
     * Rotation tick. Every branch ends by reposting rotationTask, so the loop keeps going until
     * stop removes it.
     */
    private void rotate() {
        Logger.logDebug("ImageRotator",
                "current position: " + state.getPendingIndex().getValue() + " result list size: " +
                        state.getEntryCount());
        int delayMs;
        // A due ad takes priority over advancing. It waits 15 s when the selected entry has type 2
        // and 10 s otherwise, and adds an empty SearchItem.
        if (state.isAdDue()) {
            Logger.logVerbose("ImageRotator", "Load Ad.");
            if (state.getSelectedEntry() != null &&
                    state.getSelectedEntry().getValue().getType() == 2) {
                delayMs = 15000;
            } else {
                delayMs = 10000;
            }
            SearchItem ad = new SearchItem();
            state.addItem(ad);
        } else {
            delayMs = rotationDelayMs();
            int nextIdx = nextIndex();
            if (nextIdx != -1) {
                state.setPendingIndex(nextIdx);
                SearchQuery entry = state.getEntry(nextIdx);
                SearchItem pendingResult = new SearchItem(entry);
                state.addItem(pendingResult);

                // An entry was just shown, so neither an immediate load nor a resume shortcut
                // applies, and the slideshow delay clock restarts.
                immediateLoad = false;
                waitingForSlide = false;
                lastLoadTime = System.currentTimeMillis();
            } else {
                // Past the last entry. A background item loads only when shouldLoadAd agrees;
                // otherwise the tick just waits rotationDelayMs and checks again.
                if (shouldLoadAd()) {
                    SearchItem ad = MyApplication.createBackgroundItem();

                    MyApplication.advanceImageIndex();

                    delayMs = adDelayMs();
                    host.showAd(MyApplication.createBackgroundItem());
                    state.addItem(ad);
                    // The next one waits the full slideshow delay from now.
                    immediateLoad = false;
                    lastLoadTime = System.currentTimeMillis();
                }
                // Set even when nothing loaded, so a resume retries immediately.
                waitingForSlide = true;
            }
        }
        if (state.isLastItemSpecial()) {
            state.setStatusText("");
        }

        // Reposts with whichever delay the chosen branch set.
        handler.postDelayed(rotationTask, delayMs);
    }

    /**
     * Check if it's time to load ad.
     */
    private boolean shouldLoadAd() {
        // The checks run in order: "Never" always refuses; immediateLoad accepts regardless of
        // adLoading or recent touches; then adLoading, a touch within 5 s, and finally the elapsed
        // time can each refuse. Example: with "30s", no touch for 10 s and a last load 31 s ago,
        // the result is true.
        String delayText = slideshowDelay();
        if (delayText.equals("Never")) {// in case the delay time has been set to "never".
            return false;
        }

        if (immediateLoad) {
            return true;
        }
        Boolean adLoading = state.getAdLoading().getValue();
        if (adLoading) {
            return false;
        }
        final long now = System.currentTimeMillis();

        // if it's too soon after last touch, wait untill next time
        final long fiveSec = 5000;
        if ((now - this.lastTouchTime) < fiveSec) {
            return false;
        }

        Long delay = slideshowDelayMs();
        return ((now - lastLoadTime) >= delay);
    }

    /**
     * Cancels the pending tick and runs one now, but only while waiting at the end of the entries;
     * during normal advancing the schedule is left alone.
     */
    private void rescheduleIfWaiting() {
        if (waitingForSlide) {
            handler.removeCallbacks(rotationTask);
            handler.postDelayed(rotationTask, 0);
        }
    }

    public void stop() {
        // Clearing running lets a later start or resume begin a new loop.
        running = false;
        if (handler != null) {
            handler.removeCallbacks(rotationTask);
        }
    }

    public void markUserActivity() {
        lastTouchTime = System.currentTimeMillis();
    }

    public void resume() {
        if (!running) {
            start();
        } else {
            rescheduleIfWaiting();
        }
    }

    /**
     * The running guard keeps a second start from posting a second concurrent loop.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;

        rotationTask = () -> runRotation();
        handler.postDelayed(rotationTask, 0);

        immediateLoad = true;
        waitingForSlide = true;
        lastLoadTime = System.currentTimeMillis();

        //load first ad immediately.
        if (MyApplication.createBackgroundItem() != null) {
            host.showAd(MyApplication.createBackgroundItem());
        }
    }
}
