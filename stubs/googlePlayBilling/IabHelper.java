// Stand-in for the Play billing sample's IabHelper: answers on the main looper; only tests can make a sku paid or owned, or setup fail.
package googlePlayBilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class IabHelper {
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String PRICE = "NT$30";

    private static final Set<String> PAID = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> OWNED = Collections.synchronizedSet(new HashSet<>());
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private static volatile int setupResponse;

    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Test switch: later purchase flows for sku succeed. */
    public static void markPaidForTest(String sku) {
        PAID.add(sku);
    }

    /** Test switch: later inventory queries list a purchase of sku. */
    public static void markOwnedForTest(String sku) {
        OWNED.add(sku);
    }

    /** Test switch: later setups fail with this response code. */
    public static void failSetupForTest(int response) {
        setupResponse = response;
    }

    public static void resetForTest() {
        PAID.clear();
        OWNED.clear();
        setupResponse = 0;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Answers without binding any billing service; the sample helper connects first and throws if
     * later calls come before setup, a check missing here.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        IabResult result = setupResponse == 0 ? new IabResult(0, "Setup successful.") : new IabResult(setupResponse, "Billing unavailable");
        post(() -> listener.onIabSetupFinished(result));
    }

    /** Lists each asked sku with SkuDetails (PRICE, "inapp") and a purchase for each sku marked owned. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        // Details only moreSkus, all inapp at one price; the sample also details owned skus and
        // queries subscriptions.
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, ITEM_TYPE_INAPP, PRICE));
            }
        }
        synchronized (OWNED) {
            for (String sku : OWNED) {
                inventory.addPurchase(newPurchase(ITEM_TYPE_INAPP, sku, ""));
            }
        }
        post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        purchase(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        purchase(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    /** Succeeds with a Purchase when a test marked sku paid; otherwise fails with response 1 and a null Purchase. */
    private void purchase(String itemType, String sku, OnIabPurchaseFinishedListener listener, String payload) {
        final IabResult result;
        final Purchase purchase;
        // act and requestCode are ignored: the sample finishes a purchase only when the activity
        // result reaches handleActivityResult.
        if (PAID.contains(sku)) {
            result = new IabResult(0, "Success");
            purchase = newPurchase(itemType, sku, payload);
        } else {
            result = new IabResult(1, "Purchase not paid");
            purchase = null;
        }
        if (listener != null) {
            post(() -> listener.onIabPurchaseFinished(result, purchase));
        }
    }

    /**
     * Always succeeds and keeps the sku in OWNED, so it stays listed; the sample's consume ends
     * ownership.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            post(() -> listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku "
                    + (purchase == null ? null : purchase.getSku()))));
        }
    }

    private static Purchase newPurchase(String itemType, String sku, String payload) {
        int n = ORDERS.incrementAndGet();
        return new Purchase(itemType, sku, "GPA.STANDIN-" + n, payload, "token-" + sku + "-" + n, 0);
    }

    private void post(Runnable answer) {
        if (debugLog) {
            Log.d("IabHelper", "posting an answer to the main looper");
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
