package SDKList;

import googlePlayBilling.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The product the game asks for. type is "getLocalPrice", "purchase" or "promo"; productType
 * ("purchase" or "consume") tells a promo what to do with an owned product.
 */
public class GoogleProduct {
    private ArrayList<String> arrayListId = new ArrayList<String>();
    private String type;
    private String productType;
    private String transactionNumber;
    private SkuDetails skuDetails;

    public void setId(String... ids) {
        arrayListId = new ArrayList<String>(Arrays.asList(ids));
    }

    /**
     * Null when there is no id at that index.
     */
    public String getId(int index) {
        return index < arrayListId.size() ? arrayListId.get(index) : null;
    }

    public ArrayList<String> getArrayListId() {
        return arrayListId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
