// Stand-in for the Facebook SDK's FacebookRequestError: d() gives the error message.
package com.facebook;

public class FacebookRequestError {
    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String d() {
        return message;
    }
}
