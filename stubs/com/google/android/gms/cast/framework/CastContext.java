// Stand-in for Google Cast's CastContext: one shared instance, no device; it loads the OptionsProvider the manifest
// names, as the framework does; CastContext.Fake lets a test start, resume or end a session with the receiver id.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();
    private CastOptions castOptions;

    /**
     * There is no main-thread check here, unlike Google Cast, whose getSharedInstance throws when
     * called off the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        // A null context, as the Fake hooks pass, skips loading the options, so the receiver id of
        // new sessions stays null until a call with a context loads them.
        if (instance.castOptions == null && context != null) {
            try {
                String provider = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                instance.castOptions = ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(context);
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load the cast options provider", e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Test hooks: session events reach every registered SessionManagerListener at once. */
    public static final class Fake {
        private static int count;

        private static SessionManager manager() {
            return getSharedInstance(null).sessionManager;
        }

        private static CastSession newSession() {
            CastOptions options = getSharedInstance(null).castOptions;
            return new CastSession("session-" + (++count), options == null ? null : options.getReceiverApplicationId());
        }

        /** A new session: onSessionStarting, then onSessionStarted. */
        public static CastSession startSession() {
            SessionManager m = manager();
            CastSession session = newSession();
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionStarting(session);
            m.current = session;
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionStarted(session, session.getSessionId());
            return session;
        }

        /** Resumes the current session (a new one if there is none): onSessionResuming, then onSessionResumed. */
        public static CastSession resumeSession() {
            SessionManager m = manager();
            CastSession session = m.current != null ? m.current : newSession();
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionResuming(session, session.getSessionId());
            m.current = session;
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionResumed(session, false);
            return session;
        }

        /** Ends the current session, if any: onSessionEnding, then onSessionEnded with the error code. */
        public static void endSession(int error) {
            SessionManager m = manager();
            CastSession session = m.current;
            if (session == null) return;
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionEnding(session);
            m.current = null;
            for (SessionManagerListener<CastSession> l : m.listeners) l.onSessionEnded(session, error);
        }

        /** Drops the shared instance with its listeners and session. */
        public static void reset() {
            instance = null;
        }
    }
}
