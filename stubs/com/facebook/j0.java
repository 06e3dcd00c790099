// Stand-in for the Facebook SDK's FacebookException.
package com.facebook;

public class j0 extends RuntimeException {
    public j0(String message) {
        super(message);
    }
}
