// Stand-in for Play Billing's Purchase: e() gives the purchased SKUs.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;

public class Purchase {
    private final ArrayList<String> skus;

    public Purchase(String... skus) {
        this.skus = new ArrayList<>(Arrays.asList(skus));
    }

    public ArrayList<String> e() {
        return skus;
    }
}
