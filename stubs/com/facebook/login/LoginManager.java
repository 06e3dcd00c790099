// Stand-in for the Facebook SDK's LoginManager: a login is cancelled unless a test named the user
// through LoginManager.Fake.nextLogin.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.Fake.signOut();
        Profile.Fake.setProfile(null, null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored: the callback is kept and called straight from logIn,
        // whereas the SDK delivers the outcome through CallbackManager.onActivityResult.
        this.callback = callback;
    }

    /**
     * The activity is ignored and no login screen opens; the outcome arrives before this returns.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions, callback);
    }

    /** Signs in the user a test named (granting the permissions asked for) and reports the outcome at once. */
    public void logIn(Collection<String> permissions, FacebookCallback<LoginResult> outcome) {
        String[] user = Fake.next;
        Fake.next = null;
        if (user == null) {
            if (outcome != null) outcome.onCancel();
            return;
        }
        Set<String> granted = new LinkedHashSet<>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && old.getUserId().equals(user[0])) {
            granted.addAll(old.getPermissions());
        }
        AccessToken.Fake.signIn(user[0], granted.toArray(new String[0]));
        Profile.Fake.setProfile(user[0], user[1]);
        if (outcome != null) outcome.onSuccess(new LoginResult());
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
            getInstance().logOut();
        }
    }
}
