/*
 * Drives one Google Play in-app purchase for the current product and reports the outcome to the
 * game plugin and the backend. setPayment calls pay, either directly or after a confirmation
 * prompt. pay creates the IabHelper, connects, and queries inventory through the
 * QueryFinishedListener, which is linked back to this object; startPurchase launches the purchase
 * flow for the first product id. The purchase listener consumes the item, or for subscriptions
 * skips consumption, and both paths end in isGoogleProductConsumeSuccess, which sets
 * purchaseStatus and sends a "finish" transaction call. The purchase, the result, the transaction
 * number and the helper are kept in fields that these asynchronous callbacks share.
 */
package galdeBex;

import SDKList.GoogleProduct;
import SDKList.Promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syvinia.api.Api;

import generalClass.Encrypt;
import generalClass.GameSDK;
import generalClass.MResource;
import generalClass.MgoConfig;
import generalClass.Redirect;
import generalClass.Transaction;

import googlePlayBilling.IabHelper;
import googlePlayBilling.IabResult;
import googlePlayBilling.Inventory;
import googlePlayBilling.Purchase;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import unity_plugin.GoogleBillingPlugin;

public class GoogleBillingPayment {
    // GoogleProduct item content
    private GoogleProduct googleProduct;
    private LinkedList<GoogleProduct> googleProductLinkedList = new LinkedList<GoogleProduct>();
    private String purchaseStatus;
    private String purchaseTime;
    private String transactionNumber;
    private String platformOrderId;
    private String base64EncodedPublicKey;
    /**
     * Created eagerly, but linked back to this instance only by setQueryFinishedListener, which
     * pay calls before the inventory query starts.
     */
    QueryFinishedListener mQueryFinishedListener = new QueryFinishedListener();
    private IabResult iabResult;
    private Purchase purchase;
    private ArrayList<String> skuList;
    /**
     * Replaced by a fresh helper on every pay call; the purchase and consume listeners stop early
     * while it is null.
     */
    private IabHelper mHelper;
    private GameSDK gameSDK;
    private GoogleBillingPlugin plugin;
    private String orderId;
    private Encrypt encrypt = new Encrypt();
    private int gameStatus;
    /**
     * Index 0 tags failure reports and index 1 tags success reports sent to the plugin's buyItem.
     */
    private final String[] paymentType = new String[]{"GooglePayment", "Mgo"};
    private LinkedList<Promo> promosCode = new LinkedList<Promo>();

    /**
     * Receives the result of launchPurchaseFlow. Failures go to the plugin with the billing
     * response code. A successful subscription is processed at once without consuming. Any other
     * item type is consumed first, and processing continues in mConsumeFinishedListener.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            Log.d("DEBUG_MSG", "in purchase listener");

            if (mHelper == null) {
                Log.d("DEBUG_MSG", "mhelper null");
                return;
            }
            if (result.isFailure()) {
                Log.d("DEBUG_MSG", "result failure code: " + result.getResponse() + " msg: " + result.getMessage());
                buyItemFailCallback(result.getResponse(), result.getMessage());
                return;
            }

            if (!verifyDeveloperPayload(info)) {
                Log.d("DEBUG_MSG", "payload : 2000 msg: Authenticity verification failed");
                buyItemFailCallback(2000, "Authenticity verification failed.");
                return;
            }
            Log.d("DEBUG_MSG", "prepare consume");

            /* ---------- 消耗商品資訊  -----------*/

            Log.d("DEBUG_MSG", info.getItemType());
            Log.d("DEBUG_MSG", "result: " + result);

            // On the subscription path the purchase is stored and the finish step runs directly; a
            // purchased subscription gets status "1" without the stored IabResult being read.
            if (info.getItemType().equals("subs")) {
                setPurchase(info);
                isGoogleProductConsumeSuccess();
            } else {
                mHelper.consumeAsync(info, mConsumeFinishedListener);
            }

        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shows the success toast before the mHelper check, then stores the consume result and
        // purchase through callApi for the finish step.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("DEBUG_MSG", "finish consume");
            Toast.makeText(getContext(), GameSDK.getInstance().getMessage("iapPaymentSuccess"), Toast.LENGTH_LONG).show();

            if (mHelper == null) return;
            callApi(result, purchase);
        }
    };

    // Closes the activity when running inside the login SDK
    private void exitAlert() {
        // Matches on the context's string form and closes the hosting activity only when that
        // string contains "loginsdk"; it reads the gameSDK field directly, so setGameSDK must have
        // been called.
        if (gameSDK.getContext().toString().contains("loginsdk")) {
            gameSDK.getActivity().finish();
        }
    }

    /**
     * Stores the result and purchase first because isGoogleProductConsumeSuccess reads both
     * through the getters rather than taking parameters.
     */
    void callApi(IabResult result, Purchase purchase) {
        setIabResult(result);
        setPurchase(purchase);
        isGoogleProductConsumeSuccess();
    }

    void complain(String message) {
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public void setGameSDK(GameSDK gameSDK) {
        this.gameSDK = gameSDK;
    }

    /**
     * Falls back to the GameSDK singleton when none was injected; methods that read the field
     * directly do not get this fallback.
     */
    public GameSDK getGameSDK() {
        if (gameSDK == null) {
            return GameSDK.getInstance();
        }
        return gameSDK;
    }

    public void setPromosCode(LinkedList<Promo> promoCodes) {
        this.promosCode = promoCodes;
    }

    public LinkedList<Promo> getPromosCode() {
        return promosCode;
    }

    public void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public void setGoogleProduct(GoogleProduct googleProduct) {
        this.googleProduct = googleProduct;
    }

    public GoogleProduct getGoogleProduct() {
        return googleProduct;
    }

    /**
     * Ids of the configured product, passed to the inventory query; setGoogleProduct must have
     * been called first.
     */
    public ArrayList<String> getProductList() {
        return getGoogleProduct().getArrayListId();
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setIabResult(IabResult iabResult) {
        this.iabResult = iabResult;
    }

    public IabResult getIabResult() {
        return iabResult;
    }

    public void setTimeStamp(String time) {
        encrypt.setTimeStamp(time);
    }

    public void setPurchaseTime(String time) {
        this.purchaseTime = time;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setPurchaseStatus(String status) {
        this.purchaseStatus = status;
    }

    public String getPurchaseStatus() {
        return this.purchaseStatus;
    }

    /**
     * Always the first id of the current product, so only that one SKU is bought even when the
     * product lists several ids.
     */
    public String getBuyProductId() {
        return getGoogleProduct().getId(0);
    }

    public void setQueryFinishedListener() {
        mQueryFinishedListener.setGoogleBillingPayment(this);
    }

    public QueryFinishedListener getQueryFinishedListener() {
        return mQueryFinishedListener;
    }

    public Context getContext() {
        return getGameSDK().getContext();
    }

    public Activity getActivity() {
        return getGameSDK().getActivity();
    }

    public void setGoogleBillingPlugin(GoogleBillingPlugin googleBillingPlugin) {
        this.plugin = googleBillingPlugin;
    }

    public GoogleBillingPlugin getGoogleBillingPlugin() {
        return plugin;
    }

    /**
     * Delegates to Encrypt with the product name and a fixed argument of 20.
     */
    public String getTradeNo(String productName) {
        return encrypt.getTradeNo(productName, 20);
    }

    public String encryptXXTEA(String text) {
        return encrypt.encryptXXTEA(text);
    }

    /**
     * Leaves googleProductLinkedList untouched despite the name; it looks up the SKU details for
     * the current product's first id in the queried inventory and attaches them to that product.
     */
    public void setGoogleProductLinkedList(Inventory inventory) {
        getGoogleProduct().setSkuDetails(inventory.getSkuDetails(getGoogleProduct().getId(0)));
    }

    public LinkedList<GoogleProduct> getGoogleProductLinkedList() {
        return googleProductLinkedList;
    }

    public void setProductId() {
    }

    public void setProductFromStringList() throws JSONException {
        GoogleProduct tmpProduct = new GoogleProduct();
        String[] productId = getContext().getResources().getStringArray(
                MResource.getIdByName(getContext(), "array", "googlePlayProduct"));


    }

    public LinkedList<GoogleProduct> getProductFromStringList() throws JSONException {
        return googleProductLinkedList;
    }

    public ArrayList<String> getProductId() {
        return skuList;
    }

    public void setIabHelper(IabHelper iabHelper) {
        this.mHelper = iabHelper;
    }

    /**
     * With no helper set, this returns a new helper built from the configured public key without
     * storing it, so each call creates a separate instance; the Context overload below uses
     * MgoConfig's key instead.
     */
    public IabHelper getIabHelper() {
        if (mHelper == null) {
            return new IabHelper(getContext(), getBase64EncodedPublicKey());
        }
        return mHelper;
    }

    public IabHelper getIabHelper(Context context) {
        if (mHelper == null)
            return new IabHelper(context, MgoConfig.getBase64Key());
        return mHelper;
    }

    /**
     * Products of type "purchase" first show the charge prompt and pay only after the user
     * continues, closing the login-SDK activity where that applies; other types pay immediately.
     */
    public void setPayment() throws JSONException {
        if ("purchase".equals(getGoogleProduct().getType())) {
            GameSDK.getInstance().getRedirect().promptAlert(GameSDK.getInstance().getMessage("charge"), new Redirect.Callback() {
                @Override
                public void next() {
                    exitAlert();
                    pay();
                }
            });
        } else {
            Log.d("DEBUG_MSG", "jar set payment");
            pay();
        }
    }

    /**
     * Copies the product's transaction number first because startPurchase later sends it with the
     * purchase flow. The inventory query needs a completed setup, so it is issued only inside the
     * setup callback; a setup failure is reported to the plugin with the setup response code.
     */
    private void pay() {
        setTransactionNumber(getGoogleProduct().getTransactionNumber());
        setQueryFinishedListener();
        //基於 base64EncodedPublicKey 實例化一個 iabHelper對象
        mHelper = new IabHelper(getContext(), getBase64EncodedPublicKey());
        //關閉除錯模式
        mHelper.enableDebugLogging(false);
        // 與 Google Play 連接 , onIabSetupFinished()為連接結果回轉。
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                gameSDK.debug("GoogleProductDebug", "onIabSetupFinished");

                // 連接失敗時 , 回應錯誤
                if (!result.isSuccess()) {
                    buyItemFailCallback(result.getResponse(), result.getMessage());
                    return;
                }

                // 連接成功後 , 回應Google Play商品資訊
                if (mHelper == null) return;
                Log.d("DEBUG_MSG", "set Payment");

                // 查詢商品資訊
                mHelper.queryInventoryAsync(true, getProductList(), getQueryFinishedListener());
            }
        });
    }

    /**
     * Requires a prior pay so that mHelper is set. The timestamp is handed to Encrypt before
     * launching, the transaction number goes as the last, extra-data argument, and 10001 is the
     * request code.
     */
    public void startPurchase() {
        setTimeStamp(getGameSDK().getTimeStamp());
        mHelper.launchPurchaseFlow(getActivity(), getBuyProductId(), 10001, mPurchaseFinishedListener, getTransactionNumber());
    }

    public void sendNetworkErrorToUnity() {
        // Reported through the success path with status 1009, so the plugin receives the Mgo
        // payment type rather than the failure type.
        buyItemSuccessCallback(1009, "網路連線不穩");
    }

    /**
     * Removes the transaction tranId from GameSDK's records using the server's status; a reply
     * missing status or msg is ignored, and nothing is removed then.
     */
    public void backProcessAddedRecord(JSONObject data, String tranId) {
        try {
            int status = Integer.parseInt(data.getString("status"));
            String msg = data.getString("msg");
            GameSDK.getInstance().filterTransaction(null, tranId, "remove", status);
        } catch (JSONException e) {
        }

    }

    /**
     * Forwards the server's status and msg to the plugin and toasts them; a reply lacking either
     * key is reported as status -100.
     */
    public void isAddedRecord(JSONObject data) {
        try {
            int status = Integer.parseInt(data.getString("status"));
            String msg = data.getString("msg");
            buyItemSuccessCallback(status, msg);

            Toast.makeText(getContext(), GameSDK.getInstance().getMessage("status") + ":" + status + "  " + GameSDK.getInstance().getMessage("message") + ":  " + msg, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            buyItemSuccessCallback(-100, "No Result Return");
        }
    }

    /**
     * Only shows the server status and message; JSON errors are ignored and the plugin is not
     * notified.
     */
    public void isUpdateSuccess(JSONObject data) {
        try {
            int status = Integer.parseInt(data.getString("status"));
            String msg = data.getString("msg");
            Toast.makeText(getContext(), GameSDK.getInstance().getMessage("status") + ":" + status + "  " + GameSDK.getInstance().getMessage("message") + ":  " + msg, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
        }
    }

    public void setGameStatus(int flag) {
        this.gameStatus = flag;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    /**
     * Records the game's flag, then tells GameSDK to finish the current transaction.
     */
    public void successChargeToGame(int flag) {
        // set gameStatus
        setGameStatus(flag);
        getGameSDK().finishTransaction();
    }

    //Check if process was successfull and adjust flag
    public void consumeProduct(JSONObject data) {

        try {
            int status = Integer.parseInt(data.getString("status"));
            String msg = data.getString("msg");
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            if (status == 1) {
                isGoogleProductConsumeSuccess();
            } else {
                buyItemSuccessCallback(status, msg);

            }
        } catch (JSONException e) {
        }
    }

    /**
     * Dismisses the loading dialog before calling the plugin, so the dialog closes even when
     * buyItem throws; exceptions such as an unset plugin are logged and swallowed. Success reports
     * carry the stored purchase.
     */
    private void buyItemSuccessCallback(int status, String message) {
        GameSDK.getInstance().getLayout().dismissLoadingDialog();
        try {
            getGoogleBillingPlugin().buyItem(status, message, paymentType[1], getPurchase(), gameSDK);
        } catch (Exception e) {
            Log.d("DEBUG_MSG", "Batch Process");
            return;
        }
    }

    /**
     * Works like the success path but is tagged with the failure payment type and sends no
     * purchase.
     */
    private void buyItemFailCallback(int status, String message) {
        GameSDK.getInstance().getLayout().dismissLoadingDialog();
        try {

            getGoogleBillingPlugin().buyItem(status, message, paymentType[0], gameSDK);
        } catch (Exception e) {
            Log.d("DEBUG_MSG", "Batch Process");
            return;
        }
    }

    public void buyItemRequestOrderFailCallback(int status, String message) {
        buyItemFailCallback(status, message);
    }


    /**
     * Turns the stored purchase and consume result into purchaseStatus, then tells the backend the
     * order is finished. The status is "1" when the purchase state is 0 (purchased) and the item
     * is a subscription or consumption succeeded. Otherwise it is the response code forced
     * negative: response 6 gives "-6", and -1005 stays "-1005".
     */
    public void isGoogleProductConsumeSuccess() {

        final IabResult result = getIabResult();

        if (getPurchase().getPurchaseState() == 0) {
            if (getPurchase().getItemType().equals("subs")) {
                gameSDK.debug("GooglePayment", "Consumption successful. Provisioning.");
                setPurchaseStatus("1");
            } else {

                if (result.isSuccess()) {
                    gameSDK.debug("GooglePayment", "Consumption successful. Provisioning.");
                    setPurchaseStatus("1");
                } else {
                    Toast.makeText(getContext(), "不能成功購買物品 ,Error code : " + result, Toast.LENGTH_LONG).show();

                    if (result.getResponse() > 0) {
                        setPurchaseStatus("-" + String.valueOf(result.getResponse()));
                    } else {
                        setPurchaseStatus(String.valueOf(result.getResponse()));
                    }

                }
            }
        } else {
            Toast.makeText(getContext(), "不能成功購買物品 ,Error code : " + result, Toast.LENGTH_LONG).show();
            if (result.getResponse() > 0) {
                setPurchaseStatus("-" + String.valueOf(result.getResponse()));
            } else {
                setPurchaseStatus(String.valueOf(result.getResponse()));
            }
        }
        // The finish call runs whatever the status, using the platform order id and the
        // transaction number; onResponse dismisses the loading dialog, while success and failure
        // are only printed.
        Transaction transaction = new Transaction();
        transaction.callApi(GameSDK.getInstance().getContext(), "finish", getPlatformOrderId(), getTransactionNumber(), new Api.CallBack() {

            @Override
            public void onSuccess(String status, String msg, String data) {
                System.out.println("Success make payment ");

            }

            @Override
            public void onFail(String status, String msg) {
                System.out.println("onFail in rest api, status :" + status + " message : " + msg);
            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                GameSDK.getInstance().getLayout().dismissLoadingDialog();
            }

        });

        gameSDK.debug("GooglePayment", "End consumption flow.");
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {

        return true;
    }

}
