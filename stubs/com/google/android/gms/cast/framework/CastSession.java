// Stand-in for Google Cast's CastSession: registered channel callbacks and sent messages are recorded per namespace.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CastSession {
    private final String sessionId;
    /** Channel callbacks by namespace, as registered through setMessageReceivedCallbacks. */
    public final Map<String, Cast.MessageReceivedCallback> registeredChannels = new LinkedHashMap<>();
    /** Messages sent through sendMessage, by namespace. */
    public final Map<String, List<String>> sentMessages = new LinkedHashMap<>();
    /** The receiver application id of the cast options. */
    public final String receiverApplicationId;

    CastSession(String sessionId, String receiverApplicationId) {
        this.sessionId = sessionId;
        this.receiverApplicationId = receiverApplicationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        // Never throws and accepts any namespace, whereas Google Cast rejects an empty one with
        // IllegalArgumentException.
        registeredChannels.put(namespace, callback);
    }

    public SendResult sendMessage(String namespace, String message) {
        List<String> messages = sentMessages.get(namespace);
        if (messages == null) {
            messages = new ArrayList<>();
            sentMessages.put(namespace, messages);
        }
        messages.add(message);
        // Every send succeeds here, unlike Google Cast, which sends to the receiver and reports
        // its status later.
        return new SendResult(Status.RESULT_SUCCESS);
    }

    /** The PendingResult of a send: its callback gets the send's Status at once. */
    public static final class SendResult {
        private final Status status;

        SendResult(Status status) {
            this.status = status;
        }

        public void setResultCallback(ResultCallback<? super Status> callback) {
            callback.onResult(status);
        }
    }
}
