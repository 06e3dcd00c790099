// Stand-in for Account Kit's AccountKit: signed out (f() null, g() reports an error) unless a test signs in through c_2.Fake.
package com.facebook.f1;

public class c_2 {
    private static a_2 accessToken;
    private static b_2 account;

    /** getCurrentAccessToken */
    public static a_2 f() {
        return accessToken;
    }

    /** logOut */
    public static void m() {
        accessToken = null;
        account = null;
    }

    /** getCurrentAccount, answered at once */
    public static void g(d_2<b_2> callback) {
        if (account != null) {
            callback.a(account);
        } else {
            callback.c(new e_2("No Account Kit account is signed in."));
        }
    }

    /** Test hooks (AccountKitActivity signs in through signIn too). */
    public static final class Fake {
        /** The value the next AccountKitActivity login signs in with: a phone number or an email, per its login type. */
        public static String nextLogin;

        /** Signs in an account with this phone number and/or email. */
        public static a_2 signIn(String phoneNumber, String email) {
            account = new b_2(phoneNumber, email);
            accessToken = new a_2("accountkit-" + (phoneNumber != null ? phoneNumber : email));
            return accessToken;
        }

        public static void reset() {
            nextLogin = null;
            m();
        }
    }
}
