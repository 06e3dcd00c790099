// Stand-in for Account Kit's Account: B() the phone number, a() the email (either may be null).
package com.facebook.f1;

public class b_2 {
    private final q phoneNumber;
    private final String email;

    public b_2(String phoneNumber, String email) {
        this.phoneNumber = phoneNumber == null ? null : new q(phoneNumber);
        this.email = email;
    }

    public q B() {
        return phoneNumber;
    }

    public String a() {
        return email;
    }
}
