// Stand-in for Google Cast's SessionManager: holds the listeners and the current session (none unless a test starts one).
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    CastSession current;

    public CastSession getCurrentCastSession() {
        return current;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        // No null or main-thread check here, unlike Google Cast, which enforces both.
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.remove(listener);
    }
}
