/*
 * Sends one form-encoded POST request off the UI thread and routes the JSON reply to a handler
 * chosen by the numeric "interface" entry in the request data. When dialogs are enabled,
 * onPreExecute shows a progress dialog whose text depends on that interface number. doInBackground
 * posts every map entry to apiUrl and returns the raw body. onPostExecute then dismisses the
 * dialog and either shows the Layout reconnect box (empty body) or passes the decoded JSON to
 * switchToFragment. The same interface value drives the dialog text, the billing error notice and
 * the dispatch, so it must parse as an int.
 */
package generalClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import backprocess.Recharge;

import com.syvinia.loginsdk.gamone.ChangePwFragmentGameone;
import com.syvinia.loginsdk.gamone.RegisterFragmentGameone;
import com.syvinia.loginsdk.gamone.UpgradeFragmentGameone;
import com.syvinia.loginsdk.hundle.ChangePwFragmentHundle;
import com.syvinia.loginsdk.hundle.RegisterFragmentHundle;
import com.syvinia.loginsdk.hundle.UpgradeFragmentHundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步执行http请求
 *
 * @package generalClass
 */
public class AsyncNetworking extends AsyncTask<String, String, String> {

    // 类变量
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Every entry is posted; the "interface" and "signature" entries are also read again after the
     * reply arrives.
     */
    private HashMap<String, String> mData = null; // 将要传输的数据
    private GameSDK gameSDK = null;
    private Layout layout = null;
    /**
     * Default endpoint, replaced by the apiUrl constructors or setApiUrl; doInBackground reads it,
     * so any change must happen before execute.
     */
    private String apiUrl = "https://sdk.vendor.example/service/game/V2/landing.php";
    /**
     * Forwarded to Recharge.clearTransaction together with the signature after an interface 9
     * reply.
     */
    private Boolean batchProcess = false; // 是否为批量处理（丢弃单号）
    /**
     * When false, no progress dialog is shown and a failed request ends without the reconnect box.
     */
    private Boolean isDialog = true;
    /**
     * Receives the reply for interfaces -1 and 16, which need it to be non-null, and is handed to
     * the reconnect box so a retry can reuse it.
     */
    private CallBack callBack = null;
    // 宣告progressDialog
    private ProgressDialog dialog;
    /**
     * Both dialog fields are filled by setDialogWithInterface just before the dialog is shown.
     */
    private Boolean dialogCancelable;
    private String dialogContent;

    /**
     * Reply receiver; switchToFragment calls only the three-argument form, with the status, msg
     * and data fields.
     */
    public interface CallBack {
        void next(String status, String msg, JSONArray data);

        void next(JSONObject json);
    }

    /**
     * Each constructor stores the given collaborators and builds the ProgressDialog on the given
     * context, even when the dialog will stay hidden; fields left out keep their defaults (dialog
     * on, no callback, default endpoint).
     */
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        dialog = new ProgressDialog(context);
    }
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        dialog = new ProgressDialog(context);
    }
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK, Layout layout) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        this.layout = layout;
        dialog = new ProgressDialog(context);
    }
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK, Layout layout, CallBack callBack) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        this.layout = layout;
        this.callBack = callBack;
        dialog = new ProgressDialog(context);
    }
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK, Layout layout, Boolean batchProcess) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        this.layout = layout;
        this.batchProcess = batchProcess;
        dialog = new ProgressDialog(context);
    }
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK, Layout layout, String apiUrl, CallBack callBack) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        this.layout = layout;
        this.apiUrl = apiUrl;
        this.callBack = callBack;
        dialog = new ProgressDialog(context);
    }
    /**
     * dialogEnabled feeds isDialog, so passing false suppresses both the progress dialog and the
     * reconnect box.
     */
    public AsyncNetworking(Context context, Fragment fragment, HashMap<String, String> mData, GameSDK gameSDK, Layout layout, String apiUrl, Boolean dialogEnabled, CallBack callBack) {
        super();
        this.context = context;
        this.fragment = fragment;
        this.mData = mData;
        this.gameSDK = gameSDK;
        this.layout = layout;
        this.apiUrl = apiUrl;
        this.isDialog = dialogEnabled;
        this.callBack = callBack;
        dialog = new ProgressDialog(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 设定 api url
     *
     * @param apiUrl
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * 返回 api url
     *
     * @return
     */
    public String getApiUrl() {
        return this.apiUrl;
    }

    // ---------- 宣告接口和相對應判斷 ----------
    public String getInterface() {
        // A missing key maps to "-1", which switchToFragment routes to the callback.
        String result = mData.get("interface");
        if (result == null) {
            result = "-1";
        }
        return result;
    }

    // ---------- 物件函式 ----------
    public GameSDK getGameSDK() {
        return this.gameSDK;
    }

    /**
     * 当载入 dialog
     * 要放什麽文字和是否可以取消
     * is_dialog_cancelable = true：可以取消 ; false：不可以取消
     */
    public void setDialogWithInterface() {
        // Throws NumberFormatException if the interface value is not an integer. Interface 9 gets
        // the transaction message and every other value the generic one; both variants are
        // non-cancelable.
        int method_interface = Integer.parseInt(this.getInterface());
        Boolean is_dialog_cancelable = false;
        if (method_interface == 9){
            this.setDialogCancelable(is_dialog_cancelable);
            this.setDialogContent(this.getGameSDK().getMessage("transactionInProgress"));
        }else{
            this.setDialogCancelable(is_dialog_cancelable);
            this.setDialogContent(this.getGameSDK().getMessage("inProgress"));
        }
    }

    public void setDialogCancelable(Boolean is_dialog_cancelable) {
        this.dialogCancelable = is_dialog_cancelable;
    }

    public Boolean getDialogCancelable() {
        return this.dialogCancelable;
    }

    public void setDialogContent(String dialog_content) {
        this.dialogContent = dialog_content;
    }
    public String getDialogContent() {
        return this.dialogContent;
    }


    /**
     * @param params
     * @return String : result
     * @throws UnsupportedEncodingException
     * @description 将要传入请求的数据整成字符串
     */
    private String getQuery(ArrayList<NameValuePair> params) throws UnsupportedEncodingException
    {
        // Joins pairs as name=value with & between them, each side URL-encoded as UTF-8; e.g.
        // pairs (a, "x y") and (b, "1") give "a=x+y&b=1". An empty list gives an empty string.
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first) {
                first = false;
            }
            else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * @description 异步处理之前执行
     */
    protected void onPreExecute() {
        // 如果有加载层
        if(isDialog){
            // Runs on the UI thread before doInBackground, so the text and cancelable flag are set
            // here, before show.
            this.setDialogWithInterface();
            dialog.setCancelable(this.getDialogCancelable());
            // 設定進度對話盒訊息
            dialog.setMessage(this.getDialogContent());
            //顯示進度對話盒
            dialog.show();
        }
    }

    /**
     * 异步处理执行时
     */
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * 异步处理后让 onPostExecute 来处理收到的数据
     * @param url
     * @return
     */
    protected String doInBackground(String... url) {
        String result = "";
        HttpURLConnection urlConnection = null;

        try {
            // The arguments passed to execute are ignored; the target is always apiUrl.
            URL url_sending = new URL(this.getApiUrl());
            urlConnection = (HttpURLConnection) url_sending.openConnection();

            // ---------- 处理 post 过去的数据 ----------
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // HashMap iteration order is unspecified, so the order of posted fields can differ
            // between runs.
            for (String key : mData.keySet()) {
                params.add(new BasicNameValuePair(key, mData.get(key)));
            }

            this.getGameSDK().getMgoConfig();

            // The same MgoConfig.timeout value bounds both connecting and each read.
            urlConnection.setConnectTimeout(MgoConfig.timeout);
            urlConnection.setReadTimeout(MgoConfig.timeout);

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            // The body is written as UTF-8 and the writer closed before the response code is read.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(this.getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            // Only HTTP 200 fills result; any other status, or any exception, leaves it empty,
            // which onPostExecute treats as a connection failure.
            int HttpResult =urlConnection.getResponseCode();
            if(HttpResult ==HttpURLConnection.HTTP_OK){
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are concatenated without separators, which is enough for a single JSON
                    // document.
                    result += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }


    /**
     * 重新链接弹出视窗
     */
    private void renderReConnectBox()
    {
        // With dialogs disabled, the failure is dropped with no retry prompt.
        if(false == isDialog){
            return;
        }

        int method_interface = Integer.parseInt(this.getInterface());

        // 付费流程通知网络错误
        if (method_interface == 9) {
            // The billing flow is told about the network error before the retry box appears.
            this.getGameSDK().getGoogleBillingPayment().sendNetworkErrorToUnity();
        }

        // 重新连接
        if (this.callBack != null) {
            // Passing the callback lets the retry take the callback path of GameSDK.sendToAsync;
            // layout must be non-null here.
            this.layout.renderReConnectBox(this.getGameSDK(), this.callBack);
        } else {
            this.layout.renderReConnectBox(this.getGameSDK());
        }

    }

    /**
     * 获取服务器回传后
     *
     * @param result 回传结果
     */
    @Override
    protected void onPostExecute(String result)
    {
        // 隐藏 dialog
        this.dismissDialog();
        // Runs on the UI thread. An empty body covers both non-200 replies and exceptions in
        // doInBackground.
        if (result == null || result.equals("")) {
            this.renderReConnectBox();
        } else {
            try {
                // 调试输出
                gameSDK.debug("DEBUG_MSG", "result : " + result.toString());

                // A body that is not valid JSON, or lacks a field the handler reads, ends here as
                // a printed JSONException with no retry box.
                this.switchToFragment(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步处理回传数据 - 依不同的 fragment 做处理
     * @param result
     * @throws JSONException
     */
    public void switchToFragment(String result) throws JSONException
    {
        // Dispatch by interface number; values with no case, such as 12 or 13, are parsed and then
        // ignored.
        JSONObject json = decodeJson(result);
        int method_interface = Integer.parseInt(this.getInterface());
        switch (method_interface)
        {
            case -1:
                // Requires callBack and the status, msg and data fields; a missing field throws
                // JSONException up to onPostExecute.
                this.callBack.next(json.getString("status"), json.getString("msg"), json.getJSONArray("data"));
                break;
            case 1:
                this.getGameSDK().isSuccess(json);
                break;
            case 2:
                // 注册或升级帐号, 设定帐号
                if (fragment.getClass().getSimpleName().startsWith("RegisterFragment")) {
                    switch (MgoConfig.layoutNum) {
                        case 0:
                            ((RegisterFragmentGameone) fragment).setAcc(json.getString("id"));
                            break;
                        case 1:
                            ((RegisterFragmentHundle) fragment).setAcc(json.getString("id"));
                            break;
                    }
                } else {
                    switch (MgoConfig.layoutNum) {
                        case 0:
                            ((UpgradeFragmentGameone) fragment).setAcc(json.getString("id"));
                            break;
                        case 1:
                            ((UpgradeFragmentHundle) fragment).setAcc(json.getString("id"));
                            break;
                    }
                }
                break;
            case 3:
                this.getGameSDK().isSuccess(json);
                break;
            case 4:
                this.getGameSDK().isSuccess(json);
                break;
            case 5:
                this.getGameSDK().isSuccess(json);
                break;
            case 6:
                // 验证 token
                String asInfo = "[]";
                try {
                    asInfo = json.getString("asInfo");
                } catch (JSONException e) {
                }
                try {
                    this.getGameSDK().verifyTokenFromServer(json.getString("status"), json.getString("msg"), asInfo);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // 赋予 MgoConfig 设定值
                JSONObject settings = decodeJson(json.getString("settings"));
                JSONObject install_status = decodeJson(settings.getString("appInstallUrl"));
                this.getGameSDK().getStatistic().setAppInstallUrl(install_status);
                this.getGameSDK().getMgoConfig().setSettings(settings);
                this.getGameSDK().getMgoConfig().renderSetting();
                break;
            case 8:
                // 修改密码,取得修改状态
                switch (MgoConfig.layoutNum)
                {
                    case 0:
                        ((ChangePwFragmentGameone) fragment).isSuccess(json);
                        break;
                    case 1:
                        ((ChangePwFragmentHundle) fragment).isSuccess(json);
                        break;
                }
                break;
            case 9:
                // The record result is handled first; then the stored transaction keyed by the
                // request's signature is cleared, with batchProcess passed through.
                this.getGameSDK().getGoogleBillingPayment().isAddedRecord(json);
                // 移除交易纪录
                new Recharge().clearTransaction(mData.get("signature"), this.batchProcess);
                break;
            case 10:
                this.getGameSDK().getGoogleBillingPayment().isUpdateSuccess(json);
                break;
            case 11:
                // 消耗商品
                this.getGameSDK().getGoogleBillingPayment().consumeProduct(json);
                break;
            case 14:
                this.getGameSDK().isSuccess(json);
                break;
            case 15:
                this.getGameSDK().isSuccess(json);
                break;
            case 16:
                this.callBack.next(json.getString("status"), json.getString("msg"), json.getJSONArray("data"));
                break;
            default:
                break;
        }

    }

    /**
     * Errors from dismiss are swallowed and the dialog is nulled in every case, so a second call
     * does nothing.
     */
    public void dismissDialog()
    {
        try
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        catch (Exception e) {
        }
        finally
        {
            dialog = null;
        }
    }

    /**
     * Json 解码
     *
     * @param str
     * @return JsonObject
     * @throws JSONException
     */
    public JSONObject decodeJson(String str) throws JSONException {
        // Throws JSONException for text that is not a JSON object, e.g. an array or plain text.
        return new JSONObject(str);
    }
}
