/*
 * Wires Google Sign-In to a login button and hands the signed-in account to the game SDK.
 * initSignIn builds sign-in options that request email, id and an ID token, creates a
 * GoogleApiClient on the activity, and keeps the button and fragment. refreshView shows the button
 * and binds its click to start the sign-in intent from the fragment. The returned intent goes to
 * handleSignInResult, which forwards the account id and ID token to auth3rdLogin.
 */
package google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import generalClass.GameSDK;

public class Google {
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    private Fragment fragment;
    private Button googleLogin;

    public GameSDK getGameSDK() {
        return GameSDK.getInstance();
    }

    /**
     * Starts true, so the button stays untouched until setHiddenLogin(false) is called; setting
     * null makes getHiddenLogin throw on unboxing.
     */
    Boolean isHiddenLogin = true;

    public void setHiddenLogin(Boolean status) {
        isHiddenLogin = status;
    }

    public boolean getHiddenLogin() {
        return isHiddenLogin;
    }

    /**
     * Does nothing before initSignIn supplies the button or while login is hidden; it never hides
     * a visible button, and each call replaces the click listener.
     */
    public void refreshView() {
        if (googleLogin != null) {
            if (getHiddenLogin() == false) {
                googleLogin.setVisibility(View.VISIBLE);
                googleLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signIn();
                    }

                    private void signIn() {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        // 9001 is the request code the fragment receives with the activity result
                        // for this sign-in.
                        fragment.startActivityForResult(signInIntent, 9001);

                    }
                });
            }
        }
    }

    public void initSignIn(Activity activity, Fragment context, Button button) {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID")
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        googleLogin = button;
        fragment = context;
        // The button and fragment are stored first because refreshView reads both.
        if (getHiddenLogin() == false) {
            refreshView();
        }

    }

    /**
     * On success the account id and ID token go to GameSDK's third-party login with the fixed code
     * "104"; a failure is only logged with its status.
     */
    public void handleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String uid = acct.getId();
            String accessToken = acct.getIdToken();
            getGameSDK().auth3rdLogin(uid, "104", accessToken);
        } else {
            Log.d("DEBUG_MSG", "fail :" + result.getStatus());
        }
    }

    /**
     * Changes only the first TextView among the button's direct children; if there is none, the
     * text stays as it is.
     */
    protected void setButtonText(SignInButton button, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < button.getChildCount(); i++) {
            View v = button.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }


}
