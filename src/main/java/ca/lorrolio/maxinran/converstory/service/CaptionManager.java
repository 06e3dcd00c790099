/*
 * Turns recognized speech into a short on-screen caption, broadcast as UPDATE_CAPTION. Incoming
 * text is debounced, passed through a TextDiffTracker, cut to what fits the current orientation's
 * line budget, then wrapped and sent. A 30-second timer restarted on every input clears the
 * caption and resets the tracker once speech stops.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Debouncer;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.TextDiffTracker;

import java.util.StringTokenizer;

class CaptionManager {
	private final String logTag = "CaptionText";
	private String caption = "";
	private final LocalBroadcastManager broadcaster;
	private final long timeoutMs;
	private CountDownTimer timer;
	private final TextDiffTracker textProcessor;
	// Debounce delay for incoming speech text.
	private final long softVADms = 500; // ms
	private final Debouncer<String> debouncer;

	public CaptionManager() {
		broadcaster = LocalBroadcastManager.getInstance(MyApplication.getContext());
		timeoutMs = 30 * 1000;
		// The tick interval equals the duration, so onTick has no role. Only onFinish matters, and
		// it fires 30,000 ms after the last restart.
		timer = new CountDownTimer(timeoutMs, timeoutMs) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Clean expired information here.
				clearCaption();
			}
		};
		textProcessor = new TextDiffTracker();
		// Text reaches processSpeech only after 500 ms pass without a newer debounce call.
		debouncer = new Debouncer<>((text) -> onDebouncedSpeech(text), (int) softVADms);
	}

	private void broadcastCaption() {
		String formattedText = formatCaption();
		Logger.logVerbose(logTag, "Formatted Caption: " + formattedText);
		Intent intent = new Intent("ca.lorrolio.maxinran.converstory.UPDATE_CAPTION");
		intent.putExtra("caption", formattedText);
		broadcaster.sendBroadcast(intent);
	}

	private String formatCaption() {
		// Inserts the real line breaks at maxCharsPerLine. The final true lets a word longer than
		// a line be split.
		return org.apache.commons.lang3.text.WordUtils.wrap(caption, maxCharsPerLine(), "\n", true);
	}

	private int maxLines() {
		// Reads the static orientation on every call, so a rotation changes the limits for the
		// next caption: 2 lines of 32 chars in portrait, 1 line of 64 otherwise.
		return MyApplication.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
	}

	private int maxCharsPerLine() {
		return MyApplication.orientation == Configuration.ORIENTATION_PORTRAIT ? 32 : 64;
	}

	private void onDebouncedSpeech(String text) {
		processSpeech(text);
	}

	private void processSpeech(String text) {
		Logger.logDebug(logTag, "Speech results: " + text);
		text = textProcessor.getNewText(text);
		Logger.logVerbose(logTag, "Unprocessed Caption: " + text);
		// An empty result means there is nothing new, so the previous caption stays on screen.
		if (text.length() == 0) {
			return;
		}

		// Trim the Caption and keep as much as possible.
		text = wrapText(text);
		this.caption = text;
		broadcastCaption();
	}

	private String wrapText(String text) {
		StringTokenizer tokenizer = new StringTokenizer(text);
		boolean overflowed = false;
		StringBuilder trimmedText = new StringBuilder(maxCharsPerLine() * maxLines());
		int lineCounter = 1;
		int charCounter = 0;
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			// 1. Check line number
			if (charCounter + word.length() > maxCharsPerLine()) {
				// Starts a new line when the limit is reached.
				if (lineCounter < maxLines()) {
					++lineCounter;
					charCounter = 0;
				}
			}
			if (charCounter + word.length() > maxCharsPerLine()) {
				// Do not add overflow to output.
				overflowed = true;
				continue;
			}

			// Add to output
			trimmedText.append(word);
			trimmedText.append(" ");

			charCounter += word.length() + 1;
		}
		// Trimmed the overflow in processed string.
		text = trimmedText.toString();
		Logger.logDebug(logTag, "Trimmed Caption: " + text);

		// When words were dropped, the kept text is handed to the tracker with addText.
		if (overflowed) {
			textProcessor.addText(text);
		}

		return text;
	}

	public void onSpeechText(String text) {
		// Restarting the timer on every input means it fires only after 30 s with no speech.
		debouncer.debounce(text);
		timer.cancel();
		timer.start();
	}

	public void clearCaption() {
		caption = "";
		broadcastCaption();
		resetText();
	}

	public void resetText() {
		this.textProcessor.reset();
	}
}
