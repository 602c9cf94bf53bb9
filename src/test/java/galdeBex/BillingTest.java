package galdeBex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import SDKList.GoogleProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import backprocess.Recharge;

import example.Host;

import generalClass.GameSDK;

import googlePlayBilling.IabHelper;
import googlePlayBilling.Inventory;
import googlePlayBilling.Purchase;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Fresh;
import unity_plugin.GoogleBillingPlugin;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private StandInServer server;
    private GameSDK sdk;
    private GoogleBillingPayment payment;
    private final List<String> game = new ArrayList<>();
    private Inventory inventory;

    @Before
    public void setUp() throws Exception {
        server = Fresh.start();
        sdk = GameSDK.getInstance();
        sdk.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        payment = sdk.getGoogleBillingPayment();
        // Both buyItem overloads record the same string, so a test sees one report whatever the
        // purchase.
        payment.setGoogleBillingPlugin(new GoogleBillingPlugin() {
            public void buyItem(int status, String msg, String type, Purchase p, GameSDK s) {
                game.add(status + " " + msg + " " + type);
            }

            public void buyItem(int status, String msg, String type, GameSDK s) {
                game.add(status + " " + msg + " " + type);
            }

            public void getInventory(Inventory inv) {
                inventory = inv;
            }
        });
    }

    /**
     * type picks the flow (purchase, getLocalPrice, promo); productType is set only for promo,
     * where it picks purchase or consume.
     */
    private void pay(String type, String productType, String id, String transNo) throws Exception {
        GoogleProduct product = new GoogleProduct();
        product.setId(id);
        product.setType(type);
        product.setProductType(productType);
        product.setTransactionNumber(transNo);
        payment.setGoogleProduct(product);
        payment.setPayment();
    }

    /** Charge prompt, OK, then the purchase flow; gives the purchase once the finish call is in. */
    private Purchase buy(String id, String transNo) throws Exception {
        pay("purchase", null, id, transNo);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sdk.getMessage("charge"), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for either outcome: one finish call on the server for a paid item, or a report to
        // the game for an unpaid one.
        assertTrue(Host.idleUntil(() -> server.finishes().size() == 1 || !game.isEmpty()));
        return payment.getPurchase();
    }

    @Test
    public void paidPurchaseIsConsumedAndFinished() throws Exception {
        // Without this mark the purchase ends as not paid, as in the next test.
        IabHelper.markPaidForTest("gem_10");
        Purchase purchase = buy("gem_10", "T-1");
        // The transaction number is first requested with action getTransNo and comes back as the
        // purchase's developer payload.
        Map<String, String> transNo = server.posts("/landing.php").get(0);
        assertEquals(Arrays.asList("getTransNo", "T-1"), Arrays.asList(transNo.get("action"), transNo.get("transNo")));
        assertEquals("T-1", purchase.getDeveloperPayload());
        assertEquals("inapp", purchase.getItemType());
        assertEquals(sdk.getMessage("iapPaymentSuccess"), ShadowToast.getTextOfLatestToast());
        Map<String, String> finish = server.finishes().get(0);
        // The finish call carries the platform order id, the transaction number and status 1.
        assertEquals("GPA.0001 T-1 1", finish.get("platformOrderId") + " " + finish.get("transNo") + " " + finish.get("status"));
        assertEquals("1", payment.getPurchaseStatus());
        // A completed purchase is not reported through the plugin.
        assertTrue(game.isEmpty());
    }

    @Test
    public void unpaidPurchaseIsReportedToTheGame() throws Exception {
        buy("gem_10", "T-2");
        assertEquals(Arrays.asList("1 Purchase not paid GooglePayment"), game);
        assertTrue(server.finishes().isEmpty());
    }

    @Test
    public void failedSetupIsReportedToTheGame() throws Exception {
        // Setup fails with code 3; the game gets that code with the billing-unavailable message,
        // and no inventory is delivered.
        IabHelper.failSetupForTest(3);
        pay("getLocalPrice", null, "gem_10", null);
        assertTrue(Host.idleUntil(() -> !game.isEmpty()));
        assertEquals(Arrays.asList("3 Billing unavailable GooglePayment"), game);
        assertNull(inventory);
    }

    @Test
    public void subscriptionAfterLoginUsesTheSubscriptionFlow() throws Exception {
        // After a third-party login, waiting until isAsProduct reports true for sub_monthly makes
        // buy take the subs flow.
        sdk.auth3rdLogin("g-1", "104", "gtoken");
        assertTrue(Host.idleUntil(() -> sdk.isAsProduct("sub_monthly")));
        IabHelper.markPaidForTest("sub_monthly");
        Purchase purchase = buy("sub_monthly", "T-3");
        assertEquals("subs", purchase.getItemType());
        assertEquals("T-3", server.finishes().get(0).get("transNo"));
    }

    @Test
    public void localPriceAndPromoKinds() throws Exception {
        pay("getLocalPrice", null, "gem_10", null);
        assertTrue(Host.idleUntil(() -> inventory != null));
        // The price comes from the inventory the flow handed to getInventory.
        assertEquals("NT$30", inventory.getSkuDetails("gem_10").getPrice());

        // promo with purchase on an owned item finishes without a toast; promo with consume
        // finishes with the success toast; each adds one finish call with its own transNo.
        IabHelper.markOwnedForTest("promo_pack");
        pay("promo", "purchase", "promo_pack", "P-1");
        assertTrue(Host.idleUntil(() -> server.finishes().size() == 1));
        assertNull(ShadowToast.getTextOfLatestToast());
        pay("promo", "consume", "promo_pack", "P-2");
        assertTrue(Host.idleUntil(() -> server.finishes().size() == 2));
        assertEquals(sdk.getMessage("iapPaymentSuccess"), ShadowToast.getTextOfLatestToast());
        assertEquals("P-2", server.finishes().get(1).get("transNo"));
    }

    /**
     * One receipt per signature, with interface 9 and receipt text data- plus the signature, so
     * each sent receipt can be matched to its signature.
     */
    private void save(String... signatures) {
        for (String signature : signatures) {
            HashMap<String, String> receipt = new HashMap<>();
            receipt.put("interface", "9");
            receipt.put("signature", signature);
            receipt.put("receipt", "data-" + signature);
            Recharge.getInstance().saveTransaction(receipt);
        }
    }

    @Test
    public void savedReceiptsAreResentOneAfterAnother() throws Exception {
        save("s1", "s2", "s3");
        // Saved receipts are sent in saving order, each reported to the game as 1 ok Mgo, and the
        // saved list ends as an empty JSON array.
        Recharge.getInstance().restartTransaction(sdk.getContext());
        assertTrue(Host.idleUntil(() -> game.size() == 3));
        List<String> sent = new ArrayList<>();
        for (Map<String, String> receipt : server.receipts()) {
            sent.add(receipt.get("signature") + " " + receipt.get("receipt"));
        }
        assertEquals(Arrays.asList("s1 data-s1", "s2 data-s2", "s3 data-s3"), sent);
        assertEquals(Collections.nCopies(3, "1 ok Mgo"), game);
        assertEquals("[]", sdk.getSaveData("receipt"));
    }

    /** The reconnect box shown after previous (the progress dialogs left aside). */
    private static AlertDialog reconnectBox(AlertDialog previous) throws Exception {
        // ProgressDialog is an AlertDialog, so the progress shown during requests would otherwise
        // count as the new box.
        assertTrue(Host.idleUntil(() -> {
            AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
            return box != previous && !(box instanceof ProgressDialog);
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void reconnectBoxResendsTheFailedReceiptThenALaterFailedRequest() throws Exception {
        save("s1", "s2");
        // While the server is down the first receipt fails and is reported with 1009; after the
        // reconnect tap both receipts are sent in order and the list empties.
        server.setDown(true);
        Recharge.getInstance().restartTransaction(sdk.getContext());
        AlertDialog box = reconnectBox(null);
        server.setDown(false);
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> game.size() == 3));
        assertEquals(Arrays.asList("1009 網路連線不穩 Mgo", "1 ok Mgo", "1 ok Mgo"), game);
        List<String> sent = new ArrayList<>();
        for (Map<String, String> receipt : server.receipts()) {
            sent.add(receipt.get("signature"));
        }
        assertEquals(Arrays.asList("s1", "s2"), sent);
        assertEquals("[]", sdk.getSaveData("receipt"));

        // A later failed request, isSettingEnable, opens a new box; its tap resends only that
        // request, posted with interface 7, so the receipt count stays at two.
        server.setDown(true);
        sdk.isSettingEnable(new HashMap<String, String>());
        box = reconnectBox(box);
        server.setDown(false);
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> server.posts("/landing.php").stream().anyMatch(f -> "7".equals(f.get("interface")))));
        assertEquals(2, server.receipts().size());
    }

    @Test
    public void onlyAcceptedFailStatusesClearAReceipt() throws Exception {
        save("s1", "s2");
        // Status 1002 clears s1, while status 5 leaves s2 saved.
        payment.backProcessAddedRecord(new JSONObject("{\"status\":\"1002\",\"msg\":\"done\"}"), "s1");
        payment.backProcessAddedRecord(new JSONObject("{\"status\":\"5\",\"msg\":\"retry\"}"), "s2");
        String left = sdk.getSaveData("receipt");
        assertTrue(left, left.contains("s2") && !left.contains("s1"));
    }
}
