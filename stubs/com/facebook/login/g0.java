// Stand-in for the Facebook SDK's LoginResult.
package com.facebook.login;

import com.facebook.v;

public class g0 {
    private final v accessToken;

    public g0(v accessToken) {
        this.accessToken = accessToken;
    }

    public v getAccessToken() {
        return accessToken;
    }
}
