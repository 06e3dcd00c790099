// Stand-in for Account Kit's PhoneNumber: toString() gives the number as given.
package com.facebook.f1;

public class q {
    private final String number;

    public q(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
