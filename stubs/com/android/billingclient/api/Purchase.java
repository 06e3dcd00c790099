// Stand-in for Play Billing's Purchase: the purchased SKUs.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;

public class Purchase {
    private final ArrayList<String> skus;

    public Purchase(String... skus) {
        this.skus = new ArrayList<>(Arrays.asList(skus));
    }

    public ArrayList<String> getSkus() {
        return skus;
    }
}
