// Stand-in for Play Billing's BillingClient: answers unpaid (no purchases, no SKU details) and a billing
// flow buys nothing (USER_CANCELED); only BillingClient.Fake, called by a test, adds details or purchases.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> details);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(List<Purchase> purchases);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(StateListener stateListener) {
        if (!Fake.connected.contains(this)) {
            Fake.connected.add(this);
        }
        // Setup is reported as OK at once, inside startConnection; the Play Billing library binds
        // to the Play service and reports setup later, possibly with an error.
        stateListener.onBillingSetupFinished(OK);
    }

    public void endConnection() {
        Fake.connected.remove(this);
    }

    /** The details of the given SKUs that a test added. */
    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : Fake.details) {
            if (skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        // The listener runs before this method returns; the library answers later and also passes
        // a BillingResult.
        responseListener.onSkuDetailsResponse(found);
    }

    /** The purchases a test added. */
    public void queryPurchases(PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new ArrayList<>(Fake.purchases));
    }

    /** Records the flow; the purchase is not made, the listener hears USER_CANCELED. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Fake.launched.add(params);
        listener.onPurchasesUpdated(USER_CANCELED, null);
        // Always OK whatever the params hold, while the library returns a BillingResult that can
        // carry an error.
        return OK;
    }

    /** Test hooks. State is shared by all clients; reset() between tests. */
    public static final class Fake {
        static final List<BillingClient> connected = new CopyOnWriteArrayList<>();
        static final List<SkuDetails> details = new CopyOnWriteArrayList<>();
        static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
        /** Every BillingFlowParams passed to launchBillingFlow. */
        public static final List<BillingFlowParams> launched = new CopyOnWriteArrayList<>();

        /** Details answered by later querySkuDetailsAsync calls. */
        public static SkuDetails addSkuDetails(String sku, String price) {
            SkuDetails added = new SkuDetails(sku, price);
            details.add(added);
            return added;
        }

        /** An owned purchase from now on; every connected client's listener gets OK with all owned purchases. */
        public static Purchase addPurchase(String sku) {
            Purchase added = new Purchase(sku);
            purchases.add(added);
            for (BillingClient client : connected) {
                client.listener.onPurchasesUpdated(OK, new ArrayList<>(purchases));
            }
            return added;
        }

        public static void reset() {
            connected.clear();
            details.clear();
            purchases.clear();
            launched.clear();
        }
    }
}
