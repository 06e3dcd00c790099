// Stand-in for the Facebook SDK's AccessToken: f() is the current token (none unless a test signs in through v.Fake or a login).
package com.facebook;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class v {
    private static v current;
    private final String userId;
    private final Set<String> permissions;

    private v(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static v f() {
        return current;
    }

    /** getPermissions */
    public Set<String> r() {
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
        public static v signIn(String userId, String... permissions) {
            current = new v(userId, new LinkedHashSet<>(Arrays.asList(permissions)));
            return current;
        }

        public static void signOut() {
            current = null;
        }
    }
}
