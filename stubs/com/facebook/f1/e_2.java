// Stand-in for Account Kit's AccountKitError: b() its type, whose c() gives the message.
package com.facebook.f1;

public class e_2 {
    private final Type type;

    public e_2(String message) {
        type = new Type(message);
    }

    public Type b() {
        return type;
    }

    public static class Type {
        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String c() {
            return message;
        }
    }
}
