/*
 * Simulates the speech recognition path without a microphone. A fixed transcript is cut into
 * six-word lines, and every 2 seconds one line goes to the same listener hooks the real recognizer
 * drives. Each tick broadcasts SPEECH_BEGIN and passes the line to a new KeywordExtractor. A
 * client binds, gets a DebugBinder and calls startSimulation, which sets up the handler, the lines
 * and the ticker in that order.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;

import java.util.ArrayList;

/*
This is a debug service that partially simulates the behavior of the actual service
 */
public class DebugService extends Service {
	private final int intervalMs = 2000;
	private Handler handler;
	private Runnable ticker;
	private int repeatCount = 5;
	private final DebugBinder binder;
	private final LocalBroadcastManager broadcaster;
	/**
	 * Filled by splitTranscript; lineIndex points at the next line to emit.
	 */
	private final ArrayList<String> captionLines;
	private int lineIndex;
	private final RecognitionCallback listener;

	public DebugService() {
		super();
		broadcaster = LocalBroadcastManager.getInstance(MyApplication.getContext());
		captionLines = new ArrayList<>();
		lineIndex = 0;
		// Sends the same broadcasts as the real service's listener, except that onError sends
		// nothing.
		listener = new RecognitionCallback() {
			@Override
			public void onReady() {
				Intent intent = new Intent("ca.lorrolio.maxinran.converstory.SPEECH_READY");
				broadcaster.sendBroadcast(intent);
			}

			@Override
			public void onError() {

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
		binder = new DebugBinder();
	}

	private void splitTranscript() {
		// Fixed sample text that stands in for speech. It contains double spaces, which the split
		// below turns into empty tokens.
		String transcript = "US President Donald Trump consumed Thursday mornings TV headlines " +
				"with amusement Reports of tumult in the administration were at a feverish pitch " +
				" even on his beloved Fox News  as the president reflected on the latest staff " +
				"departures during an Oval Office conversation with VicePresident Mike Pence and " +
				"chief of staff John Kelly Many close to Trump think more upheaval is coming soon" +
				" The president is moving toward replacing national security adviser HR " +
				"McMaster but has not settled on the exact timing or a successor said four " +
				"people with knowledge of White House deliberations Kelly has also worn on " +
				"the president confidants of the president said And Veterans Affairs Secretary " +
				"David Shulkin under fire for ethics violations appears to be grasping to keep " +
				"his job So intense was the swirl of speculation about McMaster that White House " +
				"spokesperson Sarah Huckabee Sanders tried to tamp things down late Thursday by " +
				"tweeting Just spoke to POTUS and Gen HR McMaster  contrary to reports they have " +
				"a good working relationship and there are no changes at the NSC This account of " +
				"the tensions in the White House is based on conversations with 10 officials " +
				"inside the White House and familiar with West Wing deliberations All spoke on " +
				"condition of anonymity because they were not authorized to discuss internal " +
				"matters After more than 14 months in office Trump is reshaping his administration " +
				"seeking people more likely to fall in line with his policies and tolerate his " +
				"moods The factionalism that defined the early days of his tenure has faded and " +
				"he has lost some of the close aides who could manage his volatile impulses " +
				"Trumps administration has set records for turnover among senior aides Juniorlevel " +
				"aides were particularly troubled by the abrupt exit of Trump personal assistant " +
				"John McEntee this week who was removed from his job and escorted off White House " +
				"grounds  then quickly handed a job on Trumps reelection campaign In private " +
				"conversations with aides and friends Trump has reflected on his desire to reshape " +
				"the administration Though the drumbeat of the ongoing Russia probe has only " +
				"grown louder the president believes his recent decisions on tariffs and North " +
				"Korea have breathed new life into his administration and he is eager to take " +
				"more bold steps that make his own mark";
		// Splitting on a single space keeps empty strings where spaces repeat, so a line can show
		// fewer than six visible words.
		String[] tokens = transcript.split(" ");
		// Groups tokens by six, each followed by a space. With 14 tokens the lines hold tokens
		// 0–5, 6–11 and 12–13.
		for (int i = 0; i < tokens.length; i+=6) {
			String line = "";
			for (int j = 0; j < 6; j++) {
				int index = i + j;
				if (index >= tokens.length) {
					break;
				}
				line += tokens[i + j] + " ";
			}
			captionLines.add(line);
		}
	}

	/**
	 * Returns the current line and schedules the next tick before advancing. Once the index
	 * reaches the end, the tick just posted is removed, so this line is the last one sent.
	 */
	private String nextLine() {
		String line = captionLines.get(lineIndex);
		handler.postDelayed(ticker, intervalMs);
		if (++lineIndex == captionLines.size()) {
			handler.removeCallbacks(ticker);
		}
		Logger.logDebug("Tracking", "Creating Speech:" + line);
		return line;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logVerbose("DebugService", "on Create executed.");
	}

	public class DebugBinder extends Binder {
		/**
		 * Handler() binds to the calling thread's Looper, so every tick runs on that thread. The
		 * handler and the lines must exist before the first tick reads them.
		 */
		public void startSimulation() {
			handler = new Handler();
			splitTranscript();
			ticker = new Runnable() {
				@Override
				public void run() {
					// Each tick signals the start of speech before delivering its line.
					listener.onSpeechStart();
					String line = nextLine();
					listener.onPartialText(line);
				}
			};
			// The first line arrives after 2,000 ms; nextLine keeps the chain going from then on.
			handler.postDelayed(ticker, intervalMs);
		}
	}
}
