// Stand-in for the Facebook SDK's LoginManager: a login is cancelled unless a test named the user
// through e0.Fake.nextLogin; u() logs out.
package com.facebook.login;

import android.app.Activity;

import com.facebook.h0;
import com.facebook.v;
import com.facebook.w0;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class e0 {
    private static final e0 instance = new e0();
    private h0<g0> callback;

    /** getInstance */
    public static e0 k() {
        return instance;
    }

    /** logOut */
    public void u() {
        v.Fake.signOut();
        w0.Fake.setProfile(null, null);
    }

    /** registerCallback */
    public void y(com.facebook.e0 callbackManager, h0<g0> callback) {
        this.callback = callback;
    }

    /** logInWithReadPermissions */
    public void t(Activity activity, Collection<String> permissions) {
        logIn(permissions, callback);
    }

    /** Signs in the user a test named (granting the permissions asked for) and reports the outcome at once. */
    public void logIn(Collection<String> permissions, h0<g0> outcome) {
        String[] user = Fake.next;
        Fake.next = null;
        if (user == null) {
            if (outcome != null) outcome.b();
            return;
        }
        Set<String> granted = new LinkedHashSet<>(permissions);
        v old = v.f();
        if (old != null && old.getUserId().equals(user[0])) {
            granted.addAll(old.r());
        }
        v.Fake.signIn(user[0], granted.toArray(new String[0]));
        w0.Fake.setProfile(user[0], user[1]);
        if (outcome != null) outcome.a(new g0());
    }

    /** Test hooks. */
    public static final class Fake {
        static String[] next;

        /** The next login succeeds as this user (token and profile). */
        public static void nextLogin(String userId, String name) {
            next = new String[]{userId, name};
        }

        /** Forgets a pending login and logs out. */
        public static void reset() {
            next = null;
            k().u();
        }
    }
}
