// Stand-in for Account Kit's AccountKitConfiguration; b_3 is its builder (a() builds).
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class b_2 implements Serializable {
    public final k0 loginType;
    public final AccountKitActivity.d_2 responseType;

    private b_2(k0 loginType, AccountKitActivity.d_2 responseType) {
        this.loginType = loginType;
        this.responseType = responseType;
    }

    public static class b_3 {
        private final k0 loginType;
        private final AccountKitActivity.d_2 responseType;

        public b_3(k0 loginType, AccountKitActivity.d_2 responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public b_2 a() {
            return new b_2(loginType, responseType);
        }
    }
}
