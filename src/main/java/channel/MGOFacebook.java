/*
 * Wraps the Facebook SDK for the game: login through a LoginButton or LoginManager, link and photo
 * sharing, app invites, game requests and friend-list queries. Each feature reports back to a
 * plugin or callback object supplied by the caller. One CallbackManager, created in initFBSdk, is
 * shared by the dialogs and login flows. Results reach those callbacks only when the host activity
 * forwards its activity results through onShareActivityResult or onActivityResult, so initFBSdk
 * has to run before setLoginButton registers its callback. The "played" friend list is fetched
 * from the Graph API, merged with game account uids from GameSDK, and then cached in
 * fdListResponse for later calls.
 */
package channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import generalClass.AsyncNetworking;
import generalClass.GameSDK;
import generalClass.MResource;

import icf.tools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unity_plugin.FacebookInvitePlugin;
import unity_plugin.FacebookPlugin;
import unity_plugin.FacebookSharePlugin;

public class MGOFacebook extends MediaChannel {
    /**
     * Read permissions requested both by the login button and by the LoginManager flow in login.
     */
    public static final String[] permissionList = new String[]{"public_profile", "email"};
    private Activity activity;
    private Fragment fragment;
    private LinearLayout facebookLogin;
    private String accessToken;
    private String fbId;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private GameSDK gameSDK;
    /**
     * Login source that setLoginFrom hands to GameSDK.
     */
    private String loginFrom = "facebook";
    /**
     * Starts true, so the Facebook login row stays hidden until setHiddenLogin(false) is followed
     * by showView or refreshView.
     */
    private boolean isHiddenLogin = true;
    private FacebookSharePlugin facebookSharePlugin;
    private FacebookInvitePlugin facebookInvitePlugin;
    /**
     * Set together with shareUrl by setUrl; inviteFriends uses it as the app link URL.
     */
    public String inviteUrl = "";
    public String shareUrl = "";
    /**
     * Cached "played" friend list with uid fields merged in; null means it has not been fetched,
     * and getFriendList then goes to the server.
     */
    private JSONArray fdListResponse = null;

    public MGOFacebook() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setGameSDK(GameSDK gameSDk) {
        this.gameSDK = gameSDk;
    }

    public GameSDK getGameSDK() {
        return this.gameSDK;
    }

    public void setFragment(Fragment f) {
        this.fragment = f;
    }

    private Fragment getFragment() {
        return this.fragment;
    }

    private void setLoginButton(final LoginButton loginButton) {
        this.loginButton = loginButton;
    }

    public LoginButton getLoginButton() {
        return loginButton;
    }

    public void setLoginFrom() {
        getGameSDK().setLoginFrom(loginFrom);
    }

    public void setFBAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getFBAccessToken() {
        return this.accessToken;
    }

    public void setFBid(String id) {
        this.fbId = id;
    }

    public String getFBid() {
        return this.fbId;
    }

    public CallbackManager getCallbackManager() {
        return this.callbackManager;
    }

    public void setHiddenLogin(Boolean isHidden) {
        this.isHiddenLogin = isHidden;
    }

    public boolean getHiddenLogin() {
        return this.isHiddenLogin;
    }

    public void setUrl(String iUrl, String sUrl) {
        this.inviteUrl = iUrl;
        this.shareUrl = sUrl;
    }

    private String getInviteUrl() {
        return this.inviteUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setFdListResponse(JSONArray response) {
        this.fdListResponse = response;
    }

    public JSONArray getFdListResponse() {
        return this.fdListResponse;
    }

    public void showView(final LinearLayout loginLayout, final View view) {
        // The id is looked up by its resource name at run time, so the layout must define an id
        // called facebookLogin.
        int id = MResource.getIdByName(getActivity().getApplicationContext(), "id", "facebookLogin");
        final LinearLayout facebookLogin = view.findViewById(id);
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the custom row triggers the stored Facebook LoginButton, so
                // setLoginButton must have run before the first click.
                loginButton.performClick();
            }
        });
        this.facebookLogin = facebookLogin;
        // Applies the current hidden flag to the newly found row.
        refreshView();
    }

    public void refreshView() {
        // Only ever makes the row visible; a later setHiddenLogin(true) does not hide a row
        // already shown.
        if ((facebookLogin != null) && (!getHiddenLogin())) {
            facebookLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires a LoginButton to the shared callbackManager, which must already exist from initFBSdk.
     * On success it stores the token and user id, saves the id client-side under "fbid" and asks
     * GameSDK to authenticate the Facebook login. Cancel and error are only logged.
     */
    public void setLoginButton(final LoginButton loginButton, final Fragment f) {
        loginButton.setReadPermissions(permissionList);
        loginButton.setFragment(f);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken();
                String userId = loginResult.getAccessToken().getUserId();
                setFBAccessToken(accessToken);
                setFBid(userId);
                gameSDK.setSaveInClient("fbid", userId);
                MGOFacebook.this.getGameSDK().authFBLogin();
            }

            @Override
            public void onCancel() {
                Log.d("DEBUG_MSG", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("DEBUG_MSG", "facebook Exceiption : " + error.toString());
            }
        });
        // Stored after registration, so showView's click handler and getLoginButton see the
        // configured button.
        setFragment(f);
        setLoginButton(loginButton);
    }

    /**
     * The first call creates the CallbackManager; later calls keep it, so callbacks registered
     * earlier, such as the login button's, still receive results routed through onActivityResult.
     */
    public void initFBSdk(Activity activity) {
        setActivity(activity);
        FacebookSdk.sdkInitialize(activity);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Dispatches the result to whichever callback was registered for its request code; any
            // exception is logged and swallowed so the host activity carries on.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.d("DEBUG_MSG", "On Activity Result : " + e.toString());
        }
    }

    /**
     * Forwards the result and returns true only when requestCode matches one of the SDK's request
     * codes for login, share, app invite or game request. Other codes return false so the caller
     * can handle them itself.
     */
    public boolean onShareActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Ensures the SDK and callbackManager exist before dispatch, since onActivityResult calls
        // into callbackManager.
        if (!FacebookSdk.isInitialized()) {
            initFBSdk(activity);
        }
        int[] requestCodeOffset = new int[]{CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode()};
        for (int i = 0; i < requestCodeOffset.length; i++) {
            if (requestCode == requestCodeOffset[i]) {
                onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    public void setFacebookSharePlugin(FacebookSharePlugin fb) {
        this.facebookSharePlugin = fb;
    }

    public FacebookSharePlugin getFacebookSharePlugin() {
        return this.facebookSharePlugin;
    }

    public FacebookInvitePlugin getFacebookInvitePlugin() {
        return this.facebookInvitePlugin;
    }

    public void setFacebookInvitePlugin(FacebookInvitePlugin fp) {
        this.facebookInvitePlugin = fp;
    }

    @Override
    public void shareToFriends(Activity activity, final ShareLinkContent sharingContent, FacebookSharePlugin fp) {
        // Stored first because shareCallBack forwards every share outcome to this plugin.
        setFacebookSharePlugin(fp);
        share(activity, sharingContent);
    }

    public void share(final Activity activity, ShareLinkContent content) {
        initFBSdk(activity);
        // A new dialog on each call replaces the field, so shareCallBack registers on the dialog
        // just created.
        shareDialog = new ShareDialog(activity);
        // If link sharing cannot be shown, nothing is displayed, but the callback is still
        // registered below.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
        shareCallBack();
    }

    /**
     * Outcomes arrive through callbackManager, so they reach the share plugin only after the
     * activity result is forwarded.
     */
    public void shareCallBack() {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                getFacebookSharePlugin().onSuccess(result);
            }

            @Override
            public void onCancel() {
                getFacebookSharePlugin().onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                getFacebookSharePlugin().onError(error);
            }
        });
    }

    public void inviteFriends(Activity activity, final HashMap<String, String> args) {
        initFBSdk(activity);
        // The link comes from setUrl; when canShow is false nothing is shown and no invite
        // callback is registered.
        String url = getInviteUrl();
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .build();
            AppInviteDialog.show(activity, content);
            inviteFriendsCallBack();
        }
    }

    @Override
    public void shareImage(Context context, Bitmap thumbNail, final FacebookPlugin.share callback) {
        tools.debugLog("shareImage thumbNail:" + thumbNail);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(thumbNail)
                .build();
        tools.debugLog("shareImage photo:" + photo);
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        // When photo sharing cannot be shown, the caller gets an error string instead of a dialog.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    callback.onSuccess(result);
                    Log.d("DEBUG_MSG", "Share image success");

                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                    Log.d("DEBUG_MSG", "Share image cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    // An error whose text equals "Error publishing message" is reported to the
                    // caller as success with a null result; every other error is passed on
                    // unchanged.
                    if ("Error publishing message".equals(error.toString())) {
                        Log.d("DEBUG_MSG", "Share image with error (success) : " + error.toString());
                        callback.onSuccess(null);
                    } else {
                        callback.onError(error);
                        Log.d("DEBUG_MSG", "Share image with error : " + error.toString());
                    }

                }
            });
            shareDialog.show(content);
        } else {
            callback.onError("Not support share dialog");
        }

    }

    private void inviteFriendsCallBack() {
        // Registers on a new dialog bound to the stored activity and forwards outcomes to the
        // plugin set by setFacebookInvitePlugin.
        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                getFacebookInvitePlugin().onSuccess(result);
            }

            @Override
            public void onCancel() {
                getFacebookInvitePlugin().onCancel();

            }

            @Override
            public void onError(FacebookException error) {
                getFacebookInvitePlugin().onError(error);

            }
        });
    }

    /**
     * Registers the callback before showing, then sends one request carrying message to the
     * recipient given in to. The context must be an Activity for the cast.
     */
    public void sendGameRequest(Context context, String message, String to, final FacebookPlugin.GameRequest callBack) {
        GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity) context);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result gameRequestResult) {
                callBack.onSuccess(gameRequestResult);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callBack.onError(error);
            }
        });

        GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                .setMessage(message)
                .setTo(to)
                .build();
        gameRequestDialog.show(gameRequestContent);
    }


    /**
     * Dispatches on apiType. "inviteable" returns the raw GraphResponse, and "played" goes through
     * the cache or the login-and-fetch path. Any other value returns without calling apiPlugin,
     * and a null apiType throws NullPointerException from the string switch.
     */
    public void getFriendList(Context context, String apiType, int limit, FacebookPlugin.api apiPlugin) {
        switch (apiType) {
            case "inviteable":
                // Uses whatever token is current, with limit appended to the path; limit 25 gives
                // "/me/invitable_friends?fields=name,picture&limit=25".
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/invitable_friends?fields=name,picture&limit=" + limit,
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                apiPlugin.onSuccess(response);
                            }
                        }
                ).executeAsync();
                break;
            case "played":
                // Use the cached list when present, otherwise log in and query the API
                execute(new onFriendResponse() {
                    @Override
                    public void onClientResponse() {
                        // Served from the cache with code "1" and a fixed message, without any
                        // network call.
                        apiPlugin.onFriendListSuccess("1","從資料中存取朋友名單",getFdListResponse());
                    }

                    @Override
                    public void onServerResponse() {
                        Callback serverCallBack = new Callback() {
                            @Override
                            public void next() {
                                getFriendListFromAPI(context, limit, apiPlugin);
                            }
                        };
                        // login runs serverCallBack at once when a token already exists, otherwise
                        // only after a successful login.
                        login(context, apiPlugin, serverCallBack);
                    }
                });
                break;
        }
    }

    /**
     * Chooses the path only by a null check, so an empty cached array still counts as cached and
     * is served.
     */
    private void execute(onFriendResponse listener) {
        if (getFdListResponse() != null) {
            listener.onClientResponse();
        } else {
            listener.onServerResponse();
        }
    }

    /**
     * Any failure reading "data" from the response, such as a missing JSON body or key, reports
     * "-4" and stops. Otherwise the array goes to getUidWithFbId for merging.
     */
    private void getFriendListFromAPI(Context context, final int limit, final FacebookPlugin.api apiPlugin) {

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends?fields=name,picture&limit=" + limit,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted (GraphResponse response){
                        Log.d("DEBUG_MSG", "onCompleted : " + response);
                        GameSDK.getInstance().getLoginFrom();
                        JSONArray jsonFriends;
                        try {
                            jsonFriends = response.getJSONObject().getJSONArray("data");

                        } catch (Exception e) {
                            Log.d("DEBUG_MSG", "不能取得好友名單");
                            apiPlugin.onError("-4", "不能取得好友名單");
                            return;
                        }
                        getUidWithFbId(jsonFriends, apiPlugin);
                    }
                }

        ).executeAsync();
    }

    /**
     * Only checks that a current token exists; its expiry is not checked here.
     */
    private boolean isLoggedIn () {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Goes straight to callback.next() when a token exists. Otherwise it replaces the shared
     * callbackManager with a new one, registers a LoginManager callback on it and starts a login
     * with permissionList. From then on, forwarded activity results go to the new manager. Success
     * continues with callback.next(); cancel reports "-8" and error reports "-7" to apiPlugin.
     */
    private void login (Context context,final FacebookPlugin.api apiPlugin,final Callback
    callback){
        if (isLoggedIn()) {
            callback.next();
            return;
        }
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                callback.next();
                Log.d("DEBUG_MSG", "fb success");
            }

            @Override
            public void onCancel() {
                Log.d("DEBUG_MSG", "fb cancel");
                apiPlugin.onError("-8", "玩家取消Facebook登入");
            }

            @Override
            public void onError(FacebookException e) {
                apiPlugin.onError("-7", "Facebook登入失敗");
            }

        });
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList(permissionList));
    }


    /**
     * Collects the Facebook ids of the friends and sends them, with the current user's id and
     * token, to GameSDK. It then writes each returned uid into the friend object whose id equals
     * that entry's gameacc.
     */
    private void getUidWithFbId (final JSONArray fbResponse, final FacebookPlugin.api apiPlugin){
        // An entry without a readable "id" leaves null in its slot instead of aborting the loop.
        String[] fbId = new String[fbResponse.length()];
        for (int i = 0; i < fbResponse.length(); i++) {
            try {
                JSONObject obj = fbResponse.getJSONObject(i);
                fbId[i] = obj.getString("id");
            } catch (Exception e) {
            }
        }
        Profile profile = Profile.getCurrentProfile();
        String userId = profile != null ? profile.getId() : null;
        Log.d("DEBUG_MSG", "facebook user id : " + userId);
        // Without a current Profile the merge cannot run and "-9" is reported.
        if (userId == null) {
            apiPlugin.onError("-9", "獲取Facebook user id 不存在");
        } else {
            GameSDK.getInstance().getFriendList(userId, fbId, "103", AccessToken.getCurrentAccessToken().getToken(), new AsyncNetworking.CallBack() {
                @Override
                public void next(String code, String message, JSONArray json) {
                    Log.d("DEBUG_MSG", "go to next");
                    try {
                        JSONObject tmp;
                        // Example: friends [{id:"A"},{id:"B"}] and server json
                        // [{uid:"7",gameacc:"B"}] leave the first object unchanged and give the
                        // second uid "7". Friends with no match get no uid.
                        for (int i = 0; i < json.length(); i++) {
                            tmp = json.getJSONObject(i);
                            String uid = tmp.getString("uid");
                            String gameacc = tmp.getString("gameacc");

                            for (int j = 0; j < fbResponse.length(); j++) {
                                JSONObject obj = fbResponse.getJSONObject(j);
                                String fbid = obj.getString("id");
                                if (gameacc.equals(fbid)) {
                                    obj.put("uid", uid);
                                    fbResponse.put(j, obj);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON error here, including a null json, reports "-6" and skips
                        // caching, so the next "played" call queries again.
                        apiPlugin.onError("-6", "不能取得好友名單");
                        Log.d("DEBUG_MSG", "不能取得好友名單( -6) ");
                        return;
                    }
                    Log.d("DEBUG_MSG", "friend list onSuccess ");
                    // Caching here makes later "played" requests answer through onClientResponse.
                    setFdListResponse(fbResponse);
                    apiPlugin.onFriendListSuccess(code,message,fbResponse);

                }

                @Override
                public void next(JSONObject json) {

                }
            });
        }

    }


    /**
     * Continuation passed to login, run once a Facebook token is available.
     */
    public interface Callback {
        void next();
    }

    /**
     * Decodes an image from the app's assets and returns null when the file can't be opened or
     * isn't a decodable image. The stream is closed in finally once it has been opened.
     */
    public static Bitmap getExamplePicFile(Context context, String fileName) {
        InputStream in = null;
        Bitmap mBitmap = null;
        try {
            AssetManager am = context.getResources().getAssets();
            in = am.open(fileName);
            mBitmap = BitmapFactory.decodeStream(in);
            tools.debugLog("getPicFile mBitmap:" + mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    tools.debugLog("getPicFile:get the files");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        tools.debugLog("getPicFile:" + mBitmap);
        return mBitmap;
    }

    /**
     * The two branches execute chooses between: onClientResponse when a cached friend list exists,
     * onServerResponse otherwise.
     */
    public interface onFriendResponse{
        void onClientResponse();
        void onServerResponse();
    }


    /**
     * Logs a Base64 SHA digest of each signing certificate of the package named by FacebookSdk's
     * application context. Lookup and algorithm errors are logged, not thrown.
     */
    public static void getKeyhash(Context activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    FacebookSdk.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                tools.debugLog("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            tools.debugLog("KeyHash:package name not found");
        } catch (NoSuchAlgorithmException e) {
            tools.debugLog("KeyHash:NoSuchAlgorithmException");

        }
    }
}
