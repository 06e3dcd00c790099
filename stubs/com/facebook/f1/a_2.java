// Stand-in for Account Kit's AccessToken.
package com.facebook.f1;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
