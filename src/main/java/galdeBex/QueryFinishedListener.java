/*
 * Handles the result of an in-app billing inventory query and branches on the product's type
 * string. "getLocalPrice" hands the inventory back to the billing plugin. "purchase" consumes an
 * item the user already owns, or else fetches a transaction number from the server and then starts
 * a purchase flow. "promo" stores the product list and then either reports the owned purchase to
 * the API or consumes it. Every accessor reads through the GoogleBillingPayment passed to
 * setGoogleBillingPayment, so that setter must run before the query finishes.
 */
package galdeBex;

import SDKList.GoogleProduct;

import android.app.Activity;
import android.util.Log;

import backprocess.BatchProcess;

import com.syvinia.api.Api;

import generalClass.GameSDK;
import generalClass.Transaction;

import googlePlayBilling.IabHelper;
import googlePlayBilling.IabResult;
import googlePlayBilling.Inventory;

import icf.tools;

import junit.framework.Assert;

public class QueryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
    /**
     * Source of all billing state used here (product, helper, activity, listeners, transaction
     * number); while it is null every getter below throws NullPointerException.
     */
    private GoogleBillingPayment googleBillingPayment;
    public void setGoogleBillingPayment(GoogleBillingPayment googleBillingPayment)
    {
        this.googleBillingPayment = googleBillingPayment;
    }
    public GoogleBillingPayment getGoogleBillingPayment()
    {
        return this.googleBillingPayment;
    }

    public void callBackInventory(Inventory inventory)
    {
        getGoogleBillingPayment().getGoogleBillingPlugin().getInventory(inventory);
    }

    /**
     * 取的付款用的料
     **/
    public GameSDK getGameSDK()
    {
        return getGoogleBillingPayment().getGameSDK();
    }

    public IabHelper getIabHelper()
    {
        return getGoogleBillingPayment().getIabHelper();
    }

    public Activity getActivity()
    {
        return getGoogleBillingPayment().getActivity();
    }

    public GoogleProduct getGoogleProduct()
    {
        return getGoogleBillingPayment().getGoogleProduct();
    }

    public String getProductId()
    {
        // Only the first id of the product (index 0) is used for lookups, consumption and
        // purchase.
        return getGoogleProduct().getId(0);
    }

    public String getType()
    {
        return getGoogleProduct().getType();
    }

    public String getProductType()
    {
        return getGoogleProduct().getProductType();
    }

    public IabHelper.OnIabPurchaseFinishedListener getMPurchaseFinishedListener()
    {
        Log.d("ICFDEBUG","getMPurchaseFinishedListener");
        return getGoogleBillingPayment().mPurchaseFinishedListener;
    }

    public String getTransactionNumber()
    {
        return getGoogleBillingPayment().getTransactionNumber();
    }

    /**
    * call back
     * **/
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
        tools.debugLog("onQueryInventoryFinished result:"+result+" | inventory:"+inventory);
        getGameSDK().debug("GoogleProductDebug","onQueryInventoryFinished");
        // A failed query only ends the batch process here; no loading screen has been shown yet on
        // this path.
        if(result.isFailure()) {
            BatchProcess.getInstance().finish();
        }else{
            try{
                tools.debugLog("onQueryInventoryFinished inventory");
                tools.debugLog("this.getType():"+getType());
                // A null type or product throws NullPointerException here, which the catch block
                // below handles instead of this chain.
                if(getType().equals("getLocalPrice"))
                {
                    callBackInventory(inventory);
                }else if(getType().equals("purchase"))//消耗性
                {
                    // The loading screen stays up when a purchase flow is launched and is
                    // dismissed only when an owned item is being consumed instead.
                    GameSDK.getInstance().getLayout().setLoadingScreen();
                    // consume passes a null listener on this path; when nothing is owned it has
                    // already finished the batch process before the purchase flow starts.
                    if (!consume(inventory, null)) {
                        Log.d("DEBUG_MSG", "Launch Purchase Flow");
                        launchPurchaseFlow(inventory);
                    }else{
                        GameSDK.getInstance().getLayout().dismissLoadingDialog();
                    }
                    Log.d("DEBUG_MSG", "escape if Purchase Flow");
                }else if(getType().equals("promo"))//特價元件
                {
                    //設定商品資料
                    getGoogleBillingPayment().setGoogleProductLinkedList(inventory);
                    String productType = getProductType();

                    // A null product type throws into the catch block; values other than
                    // "purchase" and "consume" do nothing.
                    switch(productType)
                    {
                        case "purchase":
                            Log.d("DEBUG_MSG", "purchase product type");
                            getGoogleBillingPayment().callApi(result, inventory.getPurchase(getProductId()));
                            break;
                        case "consume":
                            Log.d("DEBUG_MSG", "consume product type");
                            // Unlike the purchase branch, this passes the payment's own consume
                            // listener so the consumption result is reported back.
                            consume(inventory, getGoogleBillingPayment().mConsumeFinishedListener);
                            break;
                    }
                }

                Log.d("DEBUG_MSG", "end purchase");
                getType();
            }catch(NullPointerException e){
                // The string literal is put first in equals so a null type cannot throw again
                // inside the handler. A local-price query still returns its inventory; every other
                // case ends the batch, hides the loading dialog and logs that no product list
                // could be read.
                if(getGoogleProduct() != null && "getLocalPrice".equals(getType()))
                {
                    callBackInventory(inventory);
                }else {
                    tools.debugLog("onQueryInventoryFinished:productID Error");
                    Log.d("DEBUG_MSG", "purchase error");
                    BatchProcess.getInstance().finish();
                    GameSDK.getInstance().getLayout().dismissLoadingDialog();
                    getGameSDK().debug("GooglePayment", "不能獲取ProductList");
                }
            }
        }
    }

    /**
     * Returns true only when the inventory holds a purchase for the first product id and an
     * asynchronous consume was started; otherwise it ends the batch process and returns false.
     */
    private boolean consume(Inventory inventory, IabHelper.OnConsumeFinishedListener onConsumeFinishedListener)
    {
        if (inventory.hasPurchase(getProductId())) {
            Log.d("DEBUG_MSG", "query finish consume");
            getIabHelper().consumeAsync(inventory.getPurchase(getProductId()), onConsumeFinishedListener);
            return true;
        }
        else{
            BatchProcess.getInstance().finish();
            return false;
        }

    }

    /**
     * Stores the queried products, then asks the server for a transaction number; the purchase
     * itself starts later, inside the success callback of getTransNo.
     */
    private void launchPurchaseFlow(Inventory inventory)
    {
        getGameSDK().debug("GoogleProductDebug","SuccessToGetProductList");
        getGoogleBillingPayment().setGoogleProductLinkedList(inventory);
        getTransNo(getTransactionNumber());
    }


    /**
     * The server-issued order id is saved on the SDK's payment object before launching.
     * Subscription and one-time products use different IabHelper flows with the same request code,
     * and the transaction number goes in as the extra data string.
     */
    private void requestOrderToGoogle(String platformOrderId)
    {
        GameSDK.getInstance().getGoogleBillingPayment().setPlatformOrderId(platformOrderId);
        Log.d("ICFDEBUG","requestOrderToGoogle platformOrderId:"+platformOrderId);
        Log.d("ICFDEBUG","requestOrderToGoogle getProductId:"+getProductId());
        Log.d("ICFDEBUG","requestOrderToGoogle getTransactionNumber:"+getTransactionNumber());

        if(GameSDK.getInstance().isAsProduct(getProductId())){
            tools.debugLog("it is as product");
            getIabHelper().launchSubscriptionPurchaseFlow(getActivity(),
                    getProductId(),
                    10001,
                    getMPurchaseFinishedListener(),
                    getTransactionNumber());
        }else{
            tools.debugLog("it is not as product");
            getIabHelper().launchPurchaseFlow(getActivity(),
                    getProductId(),
                    10001,
                    getMPurchaseFinishedListener(),
                    getTransactionNumber());
        }

    }

    /**
     * The hashKey is the payment's transaction number; on success the returned data is treated as
     * the platform order id and passed to requestOrderToGoogle.
     */
    private void getTransNo(String hashKey) {

        new Transaction().callApi(GameSDK.getInstance().getContext(), "getTransNo", "", hashKey, new Api.CallBack() {
            @Override
            public void onSuccess(String msgCode, String msgBody, String data) {
                System.out.println("onSuccess in rest api in get transaction number");
                requestOrderToGoogle(data);
            }

            @Override
            public void onFail(String msgCode, String msgBody) {
                System.out.println("onFail in rest api in on fail");

                //如果取回來的是數字，那就是正常的錯誤。
                try {
                    // A numeric code is passed through unchanged, e.g. "1002" becomes 1002; a
                    // non-numeric or null code, e.g. "E01", throws and is reported as -1.
                    int errorCode = Integer.parseInt(msgCode);
                    getGoogleBillingPayment().buyItemRequestOrderFailCallback(errorCode, msgBody);
                }catch(Exception e)
                {
                    Log.d("DEBUG_MSG", "onFail in rest api in on fail");
                    getGoogleBillingPayment().buyItemRequestOrderFailCallback(-1, msgBody);
                }

            }

            @Override
            public void onResponse(String response) {
                System.out.println(response);
                Assert.assertTrue(response instanceof String);
            }

        });

    }
}
