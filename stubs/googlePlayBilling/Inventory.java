// Stand-in for the Play billing sample's Inventory: product details and owned purchases by sku.
package googlePlayBilling;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no erasePurchase, unlike the sample's Inventory, so nothing can drop a purchase.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    @Override
    public String toString() {
        return "Inventory{skus=" + skuDetails.keySet() + ", purchases=" + purchases.keySet() + "}";
    }
}
