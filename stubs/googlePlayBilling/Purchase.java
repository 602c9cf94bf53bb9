// Stand-in for the Play billing sample's Purchase: one bought item.
package googlePlayBilling;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String developerPayload;
    private final String token;
    private final int purchaseState;

    /**
     * Takes fields directly; the sample's Purchase parses them from the purchase JSON and keeps a
     * signature.
     */
    public Purchase(String itemType, String sku, String orderId, String developerPayload, String token, int purchaseState) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.token = token;
        this.purchaseState = purchaseState;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    /** 0 = purchased. */
    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + sku + " order " + orderId;
    }
}
