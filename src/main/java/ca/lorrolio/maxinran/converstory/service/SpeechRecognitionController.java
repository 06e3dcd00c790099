/*
 * Keeps Android's SpeechRecognizer listening in a restart loop and turns what it hears into new
 * text for a RecognitionCallback. register mutes the notification and music streams, starts a
 * session and watches for audio-route changes; release stops everything, restores the saved
 * volumes and unregisters. Each session's text is diffed by a TextDiffTracker when not in
 * continuous mode, sent on through the callback and shown as captions if enabled. Two 5-second
 * CountDownTimers and a Handler-posted restartTask restart or pace recognition, and the listening
 * flag keeps two sessions from starting at once.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.bluetooth.BluetoothHeadset;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.util.TextDiffTracker;

import java.util.ArrayList;

/**
 * Speech recognition controller. Constructs the SpeechRecognition object and triggers the speech
 * recognition intent.
 */
@SuppressWarnings("OverlyCoupledClass")
class SpeechRecognitionController {

    private final AudioManager audioManager;
    private final RecognitionCallback callback;
    private final Handler handler;
    private final CaptionManager captionWriter;
    private final TextDiffTracker textProcessor;
    private final String logTag;
    /**
     * Started at each onReadyForSpeech. If no speech begins within 5 s, it tears the session down
     * and starts a new one.
     */
    private final CountDownTimer noSpeechTimer;
    private final IntentFilter noisyFilter;
    private final AudioSwitchReceiver audioReceiver;
    private SpeechRecognizer recognizer;
    private SpeechResultsListener listener;
    /**
     * In non-continuous mode, marks that a listenDuration window has passed, so the next partial
     * result is diffed and reported.
     */
    private volatile boolean speechDetected;
    /**
     * Started after each final result and cancelled when speech begins. If it runs out, the
     * session is restarted.
     */
    private CountDownTimer restartTimer;
    /**
     * Posted only in non-continuous mode; it repeats every listenDuration ms until removed.
     */
    private Runnable restartTask;
    private int listenDurationMs;
    /**
     * Prevents startListeningCycle from opening a second session. It is cleared by stopRecognition
     * and by onResults.
     */
    private volatile boolean listening;
    /**
     * Re-read from the preference each time a session becomes ready.
     */
    private volatile boolean continuous;
    /**
     * Zero means nothing was saved, and release restores only non-zero values.
     */
    private int savedNotificationVolume;
    private int savedMusicVolume;

    public SpeechRecognitionController(RecognitionCallback callback, AudioManager audioManager) {
        logTag = "SpeechRecognition";
        // initialize speech recognition
        noisyFilter = new IntentFilter();
        this.audioReceiver = new AudioSwitchReceiver();
        speechDetected = false;
        this.textProcessor = new TextDiffTracker();
        this.captionWriter = new CaptionManager();

        noSpeechTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Logger.logDebug(logTag, "Restart on noSpeech CountDown finish.");
                stopRecognition();
                startListeningCycle(false);
            }
        };

        restartTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Logger.logDebug(logTag, "Restart on restart countdown finish.");
                stopRecognition();
                noSpeechTimer.cancel();
                startListeningCycle(false);
            }
        };

        this.callback = callback;
        this.audioManager = audioManager;
        this.handler = new Handler();

        noisyFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);// intent fired when the
        // outGoing stream is rerouted,
        // disconnect headphone, etc.
        noisyFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        noisyFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        noisyFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    }

    /**
     * Created lazily. stopRecognition nulls it, so the next session gets a new recognizer.
     */
    private SpeechRecognizer getRecognizer() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(MyApplication.getContext());
        }
        return recognizer;
    }

    /**
     * Set volume of media and notification stream to 0.
     */
    private void muteAudio() {
        // save original volume for notification stream and set to 0.
        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (currentVol != 0) {
            savedNotificationVolume = currentVol;
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    AudioManager.ADJUST_MUTE, 0);
        }

        // save original volume for media stream and set to 0.
        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVol != 0) {
            savedMusicVolume = currentVol;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        }
    }

    /**
     * 1. When audio stream is not muted for some reason, mute it. 2. Start listening if not already
     * doing so.
     */
    private void startListeningCycle(boolean muteFirst) {
        // Does nothing while data use is disallowed; healthCheck will try again later.
        if (!MyApplication.dataAllowed) {
            return;
        }

        if (muteFirst) {
            muteAudio();
        }

        // Set only after beginRecognition returns, including when startListening failed with
        // ActivityNotFoundException.
        if (!listening) {
            beginRecognition();
            listening = true;

        }
    }

    /**
     * Starts speech recognition with the given intent, listener and recognizer.
     */
    private void startRecognition(Intent speechIntent, RecognitionListener resultsListener,
                                  SpeechRecognizer recognition) {
        // The listener is attached before startListening so that no early callback is missed.
        recognition.setRecognitionListener(resultsListener);
        try {
            recognition.startListening(speechIntent);
            Logger.logVerbose(logTag, "Start Listening");
        } catch (ActivityNotFoundException a) {
            // A device with no recognition activity gets a toast and an onError, with no retry.
            Toast.makeText(MyApplication.getContext(),
                    "Sorry! Speech recognition is not supported in this device.",
                    Toast.LENGTH_SHORT).show();
            callback.onError();
        }
    }

    /**
     * Configure the speech recognition intent and start
     */
    private void beginRecognition() {
        // Asks for US English, free-form text and partial results, and prefers offline
        // recognition.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 100000);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        // Arguments are evaluated left to right, so getListener sees the recognizer still null
        // after a stop and builds a fresh listener before getRecognizer creates the recognizer.
        startRecognition(intent, getListener(), getRecognizer());
    }

    /**
     * End the recording and cleanup
     */
    private void stopRecognition() {
        // reset google speech components
        if (recognizer != null) {
            // Stop, cancel and destroy, then drop the reference so that getRecognizer and
            // getListener start clean.
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
        }
        // Also ends the listenDuration pacing loop of the current session.
        handler.removeCallbacks(restartTask);
        recognizer = null;
        listening = false;
    }

    /*
    continuousListen pref
     */
    private boolean isContinuous() {
        return ((Boolean) PrefsHelper.getPref(MyApplication.getContext(), "continuousListen",
                Boolean.FALSE));
    }

    /*
    Listen_duration pref
     */
    private int loadListenDuration() {
        // Stored in seconds with a default of 2, which gives 2000 ms; the field is what
        // postDelayed reads.
        listenDurationMs = (Integer) PrefsHelper.getPref(MyApplication.getContext(), "listenDuration",
                2) * 1000;
        return listenDurationMs;
    }

    /**
     * Reuses the current listener while a recognizer exists, so a restart from onResults keeps one
     * listener across sessions. After a stop it creates a new one.
     */
    private SpeechResultsListener getListener() {
        if (recognizer == null) {
            listener = new SpeechResultsListener();
        }
        return listener;
    }

    /**
     * Check if recognition is active and restart if needed
     */
    public void healthCheck() {
        // make sure listener is still running, if not start it
        if (recognizer == null) {
            Logger.logVerbose(logTag, "Health Check: restart.");
            startListeningCycle(false);
        } else {
            Logger.logVerbose(logTag, "Health Check: Healthy.");
        }
    }

    /**
     * Start the first recognition
     */
    public void register() {
        // Mutes before the first session; the route receiver is registered afterwards.
        startListeningCycle(true);
        MyApplication.getContext().registerReceiver(audioReceiver, noisyFilter); // listen for
        // audiooutput
        // rerouting
    }

    /**
     * Cleanup for unregister
     */
    public void release() {
        // Stops the session before restoring volumes, then cancels both timers so that neither can
        // restart listening after release.
        stopRecognition();
        if (savedNotificationVolume != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotificationVolume, 0);
        }
        if (savedMusicVolume != 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
        }

        noSpeechTimer.cancel();
        restartTimer.cancel();
        MyApplication.cancelTasks();
        MyApplication.getContext().unregisterReceiver(audioReceiver);
        Logger.logVerbose(logTag, "Unregister audio switch receiver.");
        captionWriter.clearCaption();
    }

    /**
     * Class to handle stream switching
     */
    private class AudioSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logVerbose(logTag, "Broadcast receive: " + intent.getAction());
            // Re-mutes for any of the four actions in noisyFilter; muteAudio saves a new level
            // only for a stream that is not already muted.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) ||
                    AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction()) ||
                    Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) ||
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                muteAudio();
            }
        }
    }

    class SpeechResultsListener implements RecognitionListener {
        /**
         * Makes sure onSpeechBegan runs once per session, even when partial results arrive without
         * onBeginningOfSpeech.
         */
        private boolean beganSpeaking;
        /**
         * The latest top partial of this session, handed to the callback on error in continuous
         * mode so the text is not lost.
         */
        private String lastPartial = "";

        @Override
        public void onBeginningOfSpeech() {
            onSpeechBegan();
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            // reset the speechDetected flag
            if (!continuous) {
                speechDetected = false;
                handler.removeCallbacks(restartTask);
            }
            Logger.logVerbose(logTag, "on end of speech");
        }

        @Override
        public void onError(int error) {
            Logger.logError(logTag, "on error: " + error);
            // reset the speechDetected flag
            if (!continuous) {
                speechDetected = false;
                handler.removeCallbacks(restartTask);
            } else if (continuous && !lastPartial.isEmpty()) {
                callback.onPartialText(lastPartial);
                Logger.logInfo(logTag, "on error text: " + lastPartial);
            }

            // These errors count as recoverable: the session is torn down and restarted at once.
            // Any other error shows a message and calls onError without restarting.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_CLIENT ||
                    error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ||
                    error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                noSpeechTimer.cancel();

                // stop listening
                listening = false;
                stopRecognition();

                // restart listening
                startListeningCycle(false);
            } else {
                MyApplication.showSpeechError();
                callback.onError();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial results can arrive before onBeginningOfSpeech, so speech start is triggered
            // here too.
            if (!beganSpeaking) {
                onSpeechBegan();
            }
            ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                String results = matches.get(0);
                captionIfEnabled(results);
                // kept for the error case in continuous mode
                lastPartial = results;

                Logger.logVerbose(logTag, "getting partial results from: " + results);
                // Reports only after a listenDuration window has marked speechDetected. For
                // example, with a 2 s duration, a tick at 2 s lets "hello world" through; after
                // the 4 s tick, "hello world how are" reports just "how are" if the tracker
                // returns only the unseen tail. speechDetected stays set until something non-empty
                // is sent.
                if (!continuous && speechDetected) {
                    Logger.logVerbose("Keywords", "Processing Results: " + results);
                    results = processPartial(results);
                    if (!(results.isEmpty())) {
                        callback.onPartialText(results);
                        speechDetected = false;
                    }
                }
            }
        }

        /**
         * Show the text as caption if captions are enabled.
         */
        private void captionIfEnabled(String matches) {
            if (isCaptionEnabled()) {
                captionWriter.onSpeechText(matches);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            // Each new session starts fresh: the diff history is cleared in non-continuous mode,
            // the no-speech countdown restarts, and the per-session listener state is reset.
            callback.onReady();
            continuous = isContinuous();
            if (!continuous) {
                textProcessor.reset();
            }
            noSpeechTimer.cancel();
            noSpeechTimer.start(); // stop listening when no speech after this time.
            beganSpeaking = false;
            lastPartial = "";
        }

        @Override
        public void onResults(Bundle results) {
            // Non-continuous mode sends only the part of the final text not already reported;
            // continuous mode sends the whole top match.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                String match = matches.get(0); // only act on top match

                String diffResults;
                if (!continuous) {
                    handler.removeCallbacks(restartTask);
                    diffResults = processPartial(match);
                    speechDetected = false;
                } else {
                    Logger.logDebug(logTag, "on results: " + match);
                    diffResults = match;
                }

                // rebroadcast the result if there's new results added to the text diff.
                if (!diffResults.isEmpty()) {
                    callback.onPartialText(diffResults);
                }
                captionIfEnabled(match);
            }

            // listening is cleared so the next line actually starts a session. The recognizer is
            // kept, so the same recognizer and listener are reused, and restartTimer restarts it
            // again if nothing begins.
            listening = false; // start listening again in case user does not talk for a long time.
            restartTimer.cancel();
            restartTimer.start();
            startListeningCycle(false);
        }

        /**
         * When captions are off, this also clears any caption on screen. A missing preference
         * counts as off.
         */
        private boolean isCaptionEnabled() {
            Boolean caption =
                    (Boolean) PrefsHelper.getPref(MyApplication.getContext(), "caption", Boolean.TRUE);
            if ((caption != null) && caption) {
                return true;
            } else {
                captionWriter.clearCaption();
                return false;
            }
        }

        /**
         * Append the text to what was heard so far and return only the part not yet processed.
         */
        private String processPartial(String matches) {
            // A StringIndexOutOfBoundsException from the tracker is logged and yields "", so
            // nothing is reported for that input.
            String diffResults = "";
            try {
                diffResults =
                        textProcessor.appendAndGetNew(matches);
                if (diffResults.length() > 0) {
                    // reset
                    speechDetected = false;
                    Logger.logDebug(logTag, "on partial results: " + diffResults);
                }
            } catch (StringIndexOutOfBoundsException e) {
                Logger.logError(logTag, e.getMessage() + ". New Results: " + matches +
                        " Processed Results: " + textProcessor.getText());
            }
            return diffResults;
        }

        /**
         * Speech has started, so both restart timers are cancelled. In non-continuous mode, the
         * first reporting window is scheduled listenDuration ms out.
         */
        private void onSpeechBegan() {
            beganSpeaking = true;
            startCaptions();
            restartTimer.cancel();
            Logger.logDebug(logTag, "Cancel restart timer.");
            callback.onSpeechStart();
            if (!continuous) {
                loadListenDuration();
                restartTask = () -> restartListening();
                handler.postDelayed(restartTask, listenDurationMs);
            }
            noSpeechTimer.cancel();
        }

        private void startCaptions() {
            if (isCaptionEnabled()) {
                captionWriter.resetText();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        /**
         * Re-reads the duration each tick, so a changed preference takes effect on the next
         * window, then marks the next partial for processing and reposts itself.
         */
        private void restartListening() {
            loadListenDuration();
            speechDetected = true;
            handler.postDelayed(restartTask, listenDurationMs);
        }
    }
}
