// Stand-in for the Facebook SDK's AccessToken: no current token unless a test signs in through AccessToken.Fake or a login.
package com.facebook;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Set<String> permissions;

    private AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    /** The token string sent as access_token: "token-" plus the user id. */
    public String getToken() {
        return "token-" + userId;
    }

    /** Sign-in state, set by tests and by the login stand-in. */
    public static final class Fake {
        public static AccessToken signIn(String userId, String... permissions) {
            current = new AccessToken(userId, new LinkedHashSet<>(Arrays.asList(permissions)));
            return current;
        }

        public static void signOut() {
            current = null;
        }
    }
}
