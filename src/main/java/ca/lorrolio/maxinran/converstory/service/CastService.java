/*
 * Bound service that sends caption, playback and image-keyword messages to a Cast receiver over
 * three custom namespaces. Clients get a CastBinder, give it a CastSession through createChannel
 * or setSession, then call its send methods. Each message is a flat string map serialized as a
 * JSON object. Without a session, messages are dropped.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ca.lorrolio.maxinran.converstory.chromecast.CaptionChannel;
import ca.lorrolio.maxinran.converstory.chromecast.CastChannel;
import ca.lorrolio.maxinran.converstory.chromecast.ControlChannel;
import ca.lorrolio.maxinran.converstory.chromecast.ImageChannel;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.util.Logger;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CastService extends Service {
	private final String logTag = "CastService";
	private final ImageChannel urlChannel = new ImageChannel();
	private final ControlChannel playbackChannel = new ControlChannel();
	private final CaptionChannel captionChannel = new CaptionChannel();
	private final CastBinder binder = new CastBinder();
	/**
	 * Shared by the service and its binder; null until createChannel or setSession is called.
	 */
	private CastSession castSession;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class CastBinder extends Binder {

		/**
		 * Holds the keyword of the newest translation request, so results for any other keyword
		 * are ignored.
		 */
		private String pendingText = "";
		private boolean translationSent = false;

		private void onSendResult(CastChannel channel, Status status) {
			if (!status.isSuccess()) {
				Logger.logError(logTag, "Sending to " + channel.getNamespace() + " message failed");
			}
		}

		private void sendUrlKeyword(String url, String keyword) {
			// The double-brace map is an anonymous HashMap subclass; only its entries reach the
			// JSON.
			sendMessage(new HashMap<String, String>(){{
				put("url", url);
				put("keyword", keyword);
			}}, urlChannel);
		}

		private void sendMessage(Map<String, String> message, CastChannel channel) {
			// Sends made before a session exists are skipped without logging.
			if (castSession == null || channel == null) {
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(message);
				String payload = jsonObject.toString();
				// Delivery is asynchronous. The result callback only logs a failure and does not
				// resend.
				castSession.sendMessage(channel.getNamespace(), payload).setResultCallback(status -> onSendResult(channel, status));
			} catch (Exception e) {
				// Any exception while building or sending the message is logged here and not
				// rethrown.
				Logger.logError(logTag, "Exception while sending message: " + e.getMessage());
			}
		}

		/**
		 * Stores the session and registers all three channels as receivers for incoming messages.
		 * An IOException stops registration at the failing channel and is logged.
		 */
		public void createChannel(CastSession castSession) {
			Logger.logVerbose(logTag, "Creating Channel.");
			CastService.this.castSession = castSession;
			try {
				CastService.this.castSession.setMessageReceivedCallbacks(urlChannel.getNamespace(), urlChannel);
				CastService.this.castSession.setMessageReceivedCallbacks(playbackChannel.getNamespace(), playbackChannel);
				CastService.this.castSession.setMessageReceivedCallbacks(captionChannel.getNamespace(), captionChannel);
			} catch (IOException e) {
				Logger.logError(logTag, "Exception while creating channel");
			}
		}

		/**
		 * Replaces the session without registering receivers; only createChannel registers them.
		 */
		public void setSession(CastSession castSession) {
			CastService.this.castSession = castSession;
		}

		public void pausePlayback() {
			sendMessage(new HashMap<String, String>() {{
				put("action", "pause");
			}}, playbackChannel);
		}

		public void pauseCaptions() {
			sendMessage(new HashMap<String, String>() {{
				put("action", "pause");
			}}, captionChannel);
		}

		public void startPlayback() {
			sendMessage(new HashMap<String, String>() {{
				put("action", "start");
			}}, playbackChannel);
		}

		public void sendCaption(String caption) {
			Logger.logDebug(logTag, "Sending caption message: " + caption);
			sendMessage(new HashMap<String, String>() {{
				put("caption", caption);
			}}, captionChannel);
		}

		/**
		 * Sends the image url with the keyword, or with its translation when that translation
		 * differs from the keyword. If translate calls back before returning and sends a
		 * translation, translationSent skips the plain send. Otherwise the raw keyword goes out at
		 * once, and a later matching translation sends a second message. Because pendingText holds
		 * only the latest keyword, results from an older call are ignored.
		 */
		public void sendTranslatedCaption(SearchItem item) {
			final String url = item.getUrl();
			final String keyword = item.getKeyword();
			pendingText = keyword;
			translationSent = false;
			TranslationService.instance.translate(keyword, new TranslationService.TranslationCallback() {
				@Override
				public void onResult(TranslationService.Translation translation) {
					if (pendingText.equals(keyword) && translation.matches(keyword)) {
						String translated = translation.getDisplayText();
						if (!translated.equals(keyword)) {
							translationSent = true;
							sendUrlKeyword(url, translated);
						}
					}
				}
			});
			if (!translationSent) {
				sendUrlKeyword(url, keyword);
			}
		}
	}
}
