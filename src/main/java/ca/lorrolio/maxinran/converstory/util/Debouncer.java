package ca.lorrolio.maxinran.converstory.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Calls callback method after the provided delay has passed without additional calls.
 * <br><br>
 * call {@link #debounce(T)} with any key. The callback method of supplied key will be called after the proided
 * delay (in ms) if there is no additional calls of the same key.
 * <br><br>
 * If a call is placed on the same key during the delay the delay will not be extended, but instead the counter
 * will reset and start again from 0.
 *
 * @param <T> Any type that can be a key for the HashMaps within this class, e.g. String, Integer.
 */
public class Debouncer<T> {
    private final DebounceCallback<T> callback;
    private final int delayMillis;
    /**
     * One daemon scheduler thread, shared by every instance, runs every pending task and its
     * callbacks, so callbacks never overlap and no thread is left per instance.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, runnable -> {
        Thread thread = new Thread(runnable, "Debouncer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Holds at most one live task per key; an entry is removed only after its callback has run.
     */
    private final ConcurrentHashMap<T, PendingTask> pending = new ConcurrentHashMap<>();

    /**
     * @param callback    Interface to act as callback method.
     * @param delayMillis delay (in ms) before callback method is called after the last call (without any subsequent calls).
     */
    public Debouncer(DebounceCallback<T> callback, int delayMillis) {
        this.callback = callback;
        this.delayMillis = delayMillis;
    }

    /**
     * Make call to debounce with key. If another call to the same key occurs before the callback method is called the counter
     * will reset and restart from 0. The callback method will be called after the set delay with the last key supplied.
     *
     * @param key key to set.
     */
    public void debounce(T key) {
        // Example: with a 300 ms delay and calls at 0 and 200 ms, the task wakes at 300, finds 200
        // ms left, reschedules itself, and the callback runs near 500 ms.
        PendingTask task = new PendingTask(key);
        PendingTask prev;
        // If the existing task has already started firing, extending fails and the loop retries
        // until that task leaves the map, then schedules a fresh one.
        do {
            prev = pending.putIfAbsent(key, task);
            if (prev == null)
                scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } while (prev != null && !prev.extendDeadline());
    }

    /**
     * Callback Interface.
     *
     * @param <T> Any type that can be a key for the callback method ids.
     */
    public interface DebounceCallback<T> {
        /**
         * Method to call after delay accomplished.
         *
         * @param key Key of the last callback.
         */
        void onDebounced(T key);
    }

    private class PendingTask implements Runnable {
        private final T key;
        private final Object lock = new Object();
        private long deadline;

        PendingTask(T key) {
            this.key = key;
            // Sets the first deadline; the field starts at 0, so this call cannot fail.
            extendDeadline();
        }

        boolean extendDeadline() {
            synchronized (lock) {
                // A negative deadline marks a task that has fired or is firing, so it can no
                // longer be extended.
                if (deadline < 0)
                    return false;
                deadline = System.currentTimeMillis() + delayMillis;
                return true;
            }
        }

        @Override
        public void run() {
            // Extending only moves the deadline and leaves the timer alone, so each run re-checks
            // the clock and reschedules for the time left.
            synchronized (lock) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining > 0) {
                    scheduler.schedule(this, remaining, TimeUnit.MILLISECONDS);
                } else {
                    // Marked under the lock before the callback, so an extend call that races with
                    // firing fails instead of being lost.
                    deadline = -1;
                    try {
                        callback.onDebounced(key);
                    } finally {
                        // Removed in finally so a throwing callback still frees the key for later
                        // calls.
                        pending.remove(key);
                    }
                }
            }
        }
    }
}
