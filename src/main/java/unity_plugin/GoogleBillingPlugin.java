package unity_plugin;

import generalClass.GameSDK;

import googlePlayBilling.Inventory;
import googlePlayBilling.Purchase;

/**
 * Google Play purchase results for the game: the first buyItem carries the purchase with the SDK
 * server's answer (paymentType "Mgo"), the second a failure before there is one ("GooglePayment").
 */
public interface GoogleBillingPlugin {
    void buyItem(int status, String msg, String paymentType, Purchase purchase, GameSDK sdk);

    void buyItem(int status, String msg, String paymentType, GameSDK sdk);

    /**
     * The queried products, for a "getLocalPrice" request.
     */
    void getInventory(Inventory inventory);
}
