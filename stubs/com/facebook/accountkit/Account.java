// Stand-in for Account Kit's Account: the phone number and the email (either may be null).
package com.facebook.accountkit;

public class Account {
    private final PhoneNumber phoneNumber;
    private final String email;

    public Account(String phoneNumber, String email) {
        this.phoneNumber = phoneNumber == null ? null : new PhoneNumber(phoneNumber);
        this.email = email;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
