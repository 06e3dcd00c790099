/*
 * Wraps one BillingClient per Application and publishes its results as LiveData. An observed
 * ON_CREATE starts the connection, and only a successful connection queries the ad_free details
 * and the owned purchases. Purchases from that query and from later purchase updates both pass
 * through processPurchases, which posts them to the one-shot event and to the current list. All
 * values are posted, so callbacks may arrive on any thread.
 */
package ca.lorrolio.maxinran.converstory.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import ca.lorrolio.maxinran.converstory.util.OneShotLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One billing client for the application. An observed lifecycle's ON_CREATE connects it and loads
 * the details of "ad_free" and the owned purchases; ON_DESTROY disconnects it.
 */
public class BillingClientLifecycle implements LifecycleObserver, BillingClient.PurchasesUpdatedListener {
    private static BillingClientLifecycle instance;

    /** Each new list of purchases, delivered to one observer. */
    public final OneShotLiveData<List<Purchase>> purchaseEvent = new OneShotLiveData<>();
    /** The purchases currently owned. */
    public final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    /** SKU details by SKU id. */
    public final MutableLiveData<Map<String, SkuDetails>> skuDetails = new MutableLiveData<>();

    private final Application application;
    private final BillingClient billingClient;

    private BillingClientLifecycle(Application application) {
        this.application = application;
        billingClient = new BillingClient(this);
    }

    public static synchronized BillingClientLifecycle getInstance(Application application) {
        // A different Application object replaces the cached instance, so each instance's client
        // and LiveData belong to exactly one application.
        if (instance == null || instance.application != application) {
            instance = new BillingClientLifecycle(application);
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        billingClient.startConnection(responseCode -> {
            // Any other response code leaves skuDetails and purchases unset; nothing here retries
            // the connection.
            if (responseCode == BillingClient.OK) {
                querySkuDetails();
                queryPurchases();
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        billingClient.endConnection();
    }

    private void querySkuDetails() {
        billingClient.querySkuDetailsAsync(Collections.singletonList("ad_free"), details -> {
            // Keyed by getSku. With one requested SKU the map holds at most that entry, and an
            // empty answer still posts an empty map.
            Map<String, SkuDetails> byId = new HashMap<>();
            for (SkuDetails skuDetails : details) {
                byId.put(skuDetails.getSku(), skuDetails);
            }
            skuDetails.postValue(byId);
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchases(this::processPurchases);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Non-OK updates and a null list are dropped, so observers never receive null through this
        // path.
        if (responseCode == BillingClient.OK && purchases != null) {
            processPurchases(purchases);
        }
    }

    private void processPurchases(List<Purchase> purchases) {
        // Both are posted: purchaseEvent for a single delivery, and purchases as lasting state.
        // postValue keeps only the latest value if several arrive before the main thread runs.
        purchaseEvent.postValue(purchases);
        this.purchases.postValue(purchases);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return billingClient.launchBillingFlow(activity, params);
    }
}
