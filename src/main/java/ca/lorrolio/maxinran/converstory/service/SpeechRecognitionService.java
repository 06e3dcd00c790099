/*
 * Bound service that runs a SpeechRecognitionController and turns its callbacks into local
 * broadcasts: ready, failed and speech-begin intents. Partial text is handed to a new
 * KeywordExtractor. Clients call startRecognition and stopRecognition on the RecognitionBinder.
 * The binder also drives a once-a-minute health check that lives as long as the controller.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;

public class SpeechRecognitionService extends Service {
	private final String logTag = "SpeechRecognitionService";
	private final RecognitionCallback listener;
	private final RecognitionBinder binder;
	/**
	 * Fetched in onCreate, so it is set before a bound client can call startRecognition.
	 */
	private AudioManager audioManager;
	private SpeechRecognitionController recognizer;

	public SpeechRecognitionService() {
		listener = new RecognitionCallback() {
			// Assigned in an instance initializer because an anonymous class cannot declare a
			// constructor.
			private final LocalBroadcastManager broadcaster;
			{
				broadcaster = LocalBroadcastManager.getInstance(MyApplication.getContext());
			}

			@Override
			public void onReady() {
				Intent intent = new Intent("ca.lorrolio.maxinran.converstory.SPEECH_READY");
				broadcaster.sendBroadcast(intent);
			}

			@Override
			public void onError() {
				Intent intent = new Intent("ca.lorrolio.maxinran.converstory.SPEECH_FAILED");
				broadcaster.sendBroadcast(intent);
			}

			@Override
			public void onPartialText(String text) {
				new KeywordExtractor(text);
			}

			@Override
			public void onSpeechStart() {
				Intent intent = new Intent("ca.lorrolio.maxinran.converstory.SPEECH_BEGIN");
				broadcaster.sendBroadcast(intent);
			}
		};
		binder = new RecognitionBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A queued health check would dereference recognizer after it is nulled below.
		binder.handler.removeCallbacks(binder.healthCheckTask);
		if (recognizer != null) {
			recognizer.release();
		}
		recognizer = null;
	}

	public class RecognitionBinder extends Binder {
		private final Handler handler = new Handler();
		private Runnable healthCheckTask;

		// Runs the recognizer's health check once a minute.
		private void healthCheck() {
			Logger.logVerbose("HealthCheck", "Start.");
			// Assumes recognizer is set. The task reschedules itself every 60,000 ms until
			// stopRecognition or onDestroy removes it.
			recognizer.healthCheck();
			handler.postDelayed(healthCheckTask, 1000 * 60);
		}

		public void stopRecognition() {
			// Removing the task first keeps a pending check from running against the controller
			// released below.
			handler.removeCallbacks(healthCheckTask);
			if (recognizer != null) {
				recognizer.release();
			}
			recognizer = null;
		}

		/**
		 * Creates the controller and starts the health loop only on the first call. Later calls
		 * reuse the controller and only call register again.
		 */
		public void startRecognition() {
			if (recognizer == null) {
				recognizer = new SpeechRecognitionController(listener, audioManager);
				// This is the health check loop.
				healthCheckTask = () -> healthCheck();
				// The zero delay queues the first health check on the handler instead of running
				// it inline.
				handler.postDelayed(healthCheckTask, 0);
			}
			recognizer.register();
		}
	}
}
