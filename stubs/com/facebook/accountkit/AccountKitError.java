// Stand-in for Account Kit's AccountKitError: its error type gives the message.
package com.facebook.accountkit;

public class AccountKitError {
    private final Type type;

    public AccountKitError(String message) {
        type = new Type(message);
    }

    public Type getErrorType() {
        return type;
    }

    /**
     * Type here is a plain holder for a message, with one per error, unlike Account Kit, where it
     * is an enum of fixed error kinds.
     */
    public static class Type {
        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
