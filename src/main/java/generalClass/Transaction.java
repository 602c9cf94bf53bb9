package generalClass;

import android.content.Context;

import com.syvinia.api.Api;

import java.util.HashMap;

/**
 * Purchase calls to the SDK API: "getTransNo" asks for an order id, which the reply carries as
 * transNo; "finish" reports the purchase status of the GoogleBillingPayment.
 */
public class Transaction {

    public void callApi(Context ctx, String action, String platformOrderId, String transNo, Api.CallBack callBack) {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("action", action);
        form.put("platformOrderId", platformOrderId);
        form.put("transNo", transNo);
        if ("finish".equals(action)) {
            form.put("status", GameSDK.getInstance().getGoogleBillingPayment().getPurchaseStatus());
        }
        new Api().call(ctx, form, callBack, false);
    }
}
