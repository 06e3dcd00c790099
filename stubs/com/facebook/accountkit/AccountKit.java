// Stand-in for Account Kit's AccountKit: signed out (no access token, getCurrentAccount reports an error) unless a test
// signs in through AccountKit.Fake.
package com.facebook.accountkit;

public class AccountKit {
    private static AccessToken accessToken;
    private static Account account;

    public static AccessToken getCurrentAccessToken() {
        return accessToken;
    }

    public static void logOut() {
        accessToken = null;
        account = null;
    }

    /** Answered at once. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        // Answers synchronously from the fake sign-in, unlike Account Kit, which fetches the
        // account from its servers and calls back later.
        if (account != null) {
            callback.onSuccess(account);
        } else {
            callback.onError(new AccountKitError("No Account Kit account is signed in."));
        }
    }

    /** Test hooks (AccountKitActivity signs in through signIn too). */
    public static final class Fake {
        /** The value the next AccountKitActivity login signs in with: a phone number or an email, per its login type. */
        public static String nextLogin;

        /** Signs in an account with this phone number and/or email. */
        public static AccessToken signIn(String phoneNumber, String email) {
            account = new Account(phoneNumber, email);
            accessToken = new AccessToken("accountkit-" + (phoneNumber != null ? phoneNumber : email));
            return accessToken;
        }

        public static void reset() {
            nextLogin = null;
            logOut();
        }
    }
}
