/*
 * Exposes the ad-free product's price and whether it is owned, both mapped from LiveData that the
 * application's billing lifecycle shares. It also turns a purchase request into billing flow
 * parameters and delivers them once through a one-shot LiveData. The mapped values are computed
 * only while observed, and a purchase is launched only when the item is not already owned and its
 * details have been loaded.
 */
package ca.lorrolio.maxinran.converstory.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.billing.PurchaseLookup;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.OneShotLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;

public class PurchaseViewModel extends AndroidViewModel {
    public LiveData<String> price;
    public OneShotLiveData<BillingFlowParams> purchaseEvent = new OneShotLiveData<>();
    public LiveData<Boolean> adFreeOwned;
    private final MutableLiveData<List<Purchase>> purchases;
    private final MutableLiveData<Map<String, SkuDetails>> skuDetails;

    public PurchaseViewModel(Application app) {
        super(app);

        MyApplication application = (MyApplication) app;

        // The same LiveData objects as the billing lifecycle are kept here, so these maps follow
        // its updates without copying.
        purchases = application.getBillingLifecycle().purchases;
        skuDetails = application.getBillingLifecycle().skuDetails;

        // The price is an empty string until the details map holds an "ad_free" entry.
        price = Transformations.map(skuDetails, t -> {
            if (t == null) {
                return "";
            }

            SkuDetails details = t.get("ad_free");

            if (details == null) {
                return "";
            }

            return details.getPrice();
        });

        // True as soon as any purchase lists "ad_free" among its SKUs; a null or empty list gives
        // false.
        adFreeOwned = Transformations.map(purchases, (List<Purchase> t) -> {
            if (t == null) {
                return false;
            }

            for (Purchase purchase : t) {
                if (purchase.getSkus().contains("ad_free")) {
                    return true;
                }
            }

            return false;
        });
    }

    private void launchPurchase(String item) {
        if (PurchaseLookup.hasPurchase(purchases.getValue(), item)) {
            Logger.logError("Billing", "You cannot buy a SKU that is already owned: " + item
                    + "This is an error in the application trying to use Google Play Billing.");
            return;
        }

        SkuDetails skuDetails = null;

        // Details may not have arrived yet, in which case the value stays null and the purchase is
        // refused below.
        if (this.skuDetails.getValue() != null) {
            skuDetails = this.skuDetails.getValue().get(item);
        }

        if (skuDetails == null) {
            Logger.logError("Billing", "Could not find SkuDetails to make purchase.");
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // postValue later calls the overridden setValue on the main thread, which marks the event
        // pending, so the observing screen receives these params only once.
        purchaseEvent.postValue(flowParams);
    }

    public void buyAdFree() {
        launchPurchase("ad_free");
    }
}
