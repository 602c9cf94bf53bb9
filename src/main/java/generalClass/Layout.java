/*
 * Builds the SDK's shared dialogs: full-screen WebView popups, a preference picker, a visitor-mode
 * confirm box, a non-cancelable reconnect prompt and a loading spinner. URLs read from a server
 * JSON object are kept in webViewLink under string keys, and addWebView later looks them up by
 * key, so a link must be stored before the popup that shows it. gameSDK must be set through
 * setGameSDK before any method that uses its context. Several builders also read messages through
 * GameSDK.getInstance().
 */
package generalClass;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvinia.preferences.PrefAdapter;

import icf.tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理共用各种显示窗口
 * @package generalClass
 */
public class Layout {


    // 类变量
    private GameSDK gameSDK;
    private String hotTopicTitle;
    /**
     * Boxed and unset until setUrl or setIsPromptUpHotTopic runs; shoWebView unboxes it, so
     * calling that first throws NullPointerException.
     */
    private Boolean isPromptUpHotTopic;
    private ProgressDialog loadingDialog; // 加载讯息框
    private PrefAdapter prefAdapter;

    // 执行打开链接资源
    private HashMap<String, String> webViewLink = new HashMap<String, String>();

    /**
     * Set to true by addRequestDialog when the status is "1".
     */
    private Boolean directToGameSetting = false; // 是否直接导向游戏公告

    //// ---------- 设定相关 ----------
    public void setGameSDK(GameSDK gameSDK) { this.gameSDK = gameSDK; }
    public GameSDK getGameSDK() { return this.gameSDK; }

    // ---------- 设定连线 link ----------
    public void setWebViewLink(String link, String key) { webViewLink.put(key, link); }
    /**
     * Returns null for a key that was never stored.
     */
    public String getWebViewLink(String key) { return webViewLink.get(key); }

    // ---------- 设定官方新闻标题 title ----------
    public void setHotTopicTitle(String hotTopicTitle) {
        this.hotTopicTitle = hotTopicTitle;
    }
    /**
     * Looks up the localized message for the given key; the stored hotTopicTitle field is not read
     * here.
     */
    public String getHotTopicTitle(String hotTopicTitle) { return this.getGameSDK().getMessage(hotTopicTitle); }

    // ---------- 运行中的公告 ----------
    public void setIsPromptUpHotTopic(Boolean isPromptUpHotTopic) { this.isPromptUpHotTopic = isPromptUpHotTopic; }
    public Boolean getIsPromptUpHotTopic() { return this.isPromptUpHotTopic; }

    // ---------- 是否直接导向游戏公告 ----------
    public void setDirectToGameSetting(Boolean directToGameSetting) { this.directToGameSetting = directToGameSetting; }
    public Boolean getDirectToGameSetting() { return this.directToGameSetting; }

    // ---------- 页面设置 ----------
    public void setUrl(JSONObject json) {
        try {
            // If any field read here is missing, the JSONException skips the remaining stores, so
            // later links stay unset.
            setIsPromptUpHotTopic(json.getBoolean("isPromptUpHotTopic"));

            // 设定官方新闻连结
            if (json.getBoolean("isPromptUpHotTopic")) {
                // The news link is stored under "newUrl"; shoWebView looks up whatever key it is
                // given.
                setWebViewLink(json.getString("newsUrl").toString(), "newUrl");
            }

            // 设定使用协议连结
            setWebViewLink(json.getString("agreementUrl").toString(), "agreementUrl");

            // 设定购买连结
            setWebViewLink(json.getString("chargeUrl").toString(), "chargeUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void shoWebView(String type){
        if (this.getIsPromptUpHotTopic()) {
            // type is the link key and "newsUrl" the message key for the title.
            addWebView(type, "newsUrl","");
        }
    }


    // ---------- 显示游戏的公告 ----------
    public void showWebView(JSONObject json) {
        try {
            if (json.getBoolean("isPromptUpHotTopic")) {
                // The link is stored before addWebView because addWebView reads it from the map.
                setWebViewLink(json.getString("newsUrl").toString(), "newUrl");
                addWebView("newUrl","newsTopic","");
            }
            setWebViewLink(json.getString("agreementUrl").toString(), "agreementUrl");
            setWebViewLink(json.getString("chargeUrl").toString(), "chargeUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
   
    // ---------- 游戏端弹出视窗回传游戏公告值 ----------
    public void setPopUpWindow() throws JSONException {

        // alert 框架
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(gameSDK.getContext());
        // The listener and the dialog share the same adapter taken from MgoConfig.
        PrefListener listener = new PrefListener();
        alertdialogbuilder.setTitle(GameSDK.getInstance().getMessage("selectLabel"));
        prefAdapter = GameSDK.getInstance().getMgoConfig().getPrefAdapter();
        listener.setPrefAdapter(prefAdapter);
        
        alertdialogbuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertdialogbuilder.setAdapter(prefAdapter, listener);
        alertdialogbuilder.show();
    }
    
    

    // ---------- 加入网络页面/弹出窗口 ----------
    // 所有区域的弹窗都是使用弹窗呼叫
    public void addWebView(String change, String hotTopicTitle, String changePad) {

        tools.debugLog("addWebView(type):" + change);
        tools.debugLog("addWebView(hotTopicTitle):" + hotTopicTitle);

        // dialog 样式设置
        final Dialog dialog = new Dialog(gameSDK.getContext());
        // Window features must be requested before setContentView, so this comes first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater factory = LayoutInflater.from(gameSDK.getContext());
        // Layout and view IDs are looked up by resource name at runtime through MResource.
        final int dialogLayoutId = MResource.getIdByName(gameSDK.getContext(), "layout", "bg_dialog_custom");
        final View dialogView = factory.inflate(dialogLayoutId, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//加了这段背景就会透明

        // 关闭借钮
        int closeButton_ID = MResource.getIdByName(gameSDK.getContext(), "id", "close_button");
        final Button closeButton = (Button) dialogView.findViewById(closeButton_ID);

        // ---------- 设定标题 ----------
        int title = MResource.getIdByName(gameSDK.getContext(), "id", "title");
        final TextView tv = (TextView) dialogView.findViewById(title);
        // The title text is the message for the hotTopicTitle key, not the key itself.
        tv.setText(this.getHotTopicTitle(hotTopicTitle));


        tools.debugLog("addWebView(getHotTopicTitle):" + this.getHotTopicTitle(hotTopicTitle));
        tools.debugLog("addWebView(getWebViewLink):" + this.getWebViewLink(change));

        // ---------- 导引至相关位置 ----------
        int webView_ID = MResource.getIdByName(gameSDK.getContext(), "id", "webView1");
        final WebView wvHotTopic = (WebView) dialogView.findViewById(webView_ID);
        // change selects the stored link and changePad is appended to it as is; e.g. link L with
        // pad "?p=1" loads L followed by "?p=1".
        wvHotTopic.loadUrl(this.getWebViewLink(change)+changePad);
        wvHotTopic.getSettings().setUseWideViewPort(true);
        wvHotTopic.getSettings().setLoadWithOverviewMode(true);
        // With wide viewport and overview mode on, scale 1 makes the page zoom out to fit the
        // dialog width.
        wvHotTopic.setInitialScale(1);
        wvHotTopic.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                tools.debugLog("addWebView(shouldOverrideUrlLoading (url)):" + url);

                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void addAlertDialogWebView() {

    }

    // ---------- 判断 api 是否有通过验证 则停止登入并弹出讯息 ----------
    public void addRequestDialog(String status, String msg) {

        // status must be non-null. Status "1" marks direct navigation to the game setting and asks
        // GameSDK with an empty map. Any other status shows the message and sends the player back
        // to the login activity, loaded by class name.
        if (status.equals("1")) {
            this.setDirectToGameSetting(true);
            gameSDK.isSettingEnable(new HashMap<String, String>());
        } else {
            // 回传游戏警示视窗
            gameSDK.showMessageToScreen(status, msg);

            try {
                gameSDK.getRedirect().redirectToNormalActivity(Class.forName("com.syvinia.loginsdk.LoginActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


    }

    // ---------- 确认讯息视窗 ----------
    public void confirmBox(Context context, String negative, final Redirect.Callback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(GameSDK.getInstance().getMessage("visitorModeTitle"));
        builder.setMessage(GameSDK.getInstance().getMessage("visitorModeMessage"));
        // Not cancelable, so the player must choose one of the two buttons.
        builder.setCancelable(false);

        // ----- yes button click Listener -----
        builder.setPositiveButton(GameSDK.getInstance().getMessage("visitorModeButton"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // 导向登入画面
                    GameSDK.getInstance().getRedirect().redirectToNormalActivity(Class.forName("com.syvinia.loginsdk.LoginActivity"), "alert");

                } catch (ClassNotFoundException e) {
                    
                }
            }
        });

        // ----- No button click Listener -----
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            // The negative button runs the caller's callback; the positive one redirects to login
            // with the "alert" tag.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ---------- callback ----------
                callback.next();
            }
        });

        // 视窗
        builder.show();
    }


    // ---------- 重新链接事件 ----------
    public void renderReConnectBox(GameSDK gameSDK) {
        // Retry without a callback.
        renderReConnectBox(gameSDK, null);
    }

    public void renderReConnectBox(final GameSDK gameSDK, final AsyncNetworking.CallBack callback) {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(gameSDK.getContext());
        alt_bld.setTitle(GameSDK.getInstance().getMessage("connectionFailedTitle"));
        alt_bld.setMessage(GameSDK.getInstance().getMessage("connectionFailedMessage"));
        // Non-cancelable, so the retry button is the only way out.
        alt_bld.setCancelable(false);


        // yes button click Listener
        alt_bld.setPositiveButton(GameSDK.getInstance().getMessage("connectionFailedButton"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 重新发送请求
                if (callback == null) {
                    // The retry goes through GameSDK.sendToAsync, with the callback when one was
                    // given.
                    gameSDK.sendToAsync();
                } else {
                    gameSDK.sendToAsync(callback);
                }
            }
        });
        // 视窗
        alt_bld.show();
    }

    public void setLoadingScreen()
    {
        Log.d("DEBUG_MSG", "set loading screen");
        // Each call creates a new dialog and overwrites the reference, so only the latest one can
        // be reached by dismissLoadingDialog.
        loadingDialog = new ProgressDialog(GameSDK.getInstance().getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(GameSDK.getInstance().getMessage("transactionInProgress"));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog()
    {
        Log.d("DEBUG_MSG", "dismiss loading dialog");
        try
        {
            // Dismiss errors are ignored and the reference is always cleared, so a repeated call
            // does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        catch (Exception e) {
        }
        finally {
            loadingDialog = null;
        }
    }
}
