/*
 * Scans purchases for one SKU id and stops at the first match; a null or empty list, or a SKU that
 * no purchase holds, gives false.
 */
package ca.lorrolio.maxinran.converstory.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseLookup {
    /**
     * Whether any purchase in the list carries the SKU. A null list holds none.
     */
    public static boolean hasPurchase(List<Purchase> purchases, String sku) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            // A purchase may list several SKUs, so the code checks membership rather than
            // equality.
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }
}
