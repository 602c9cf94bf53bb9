package com.syvinia.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import channel.MGOFacebook;

import com.facebook.login.widget.LoginButton;
import com.syvinia.R;
import com.syvinia.preferences.ChangePasswordFragment;

import generalClass.GameSDK;

import java.util.HashMap;

/**
 * Login screen: the Facebook and Google buttons (shown as the settings say), and the content frame
 * where SDK screens such as the change-password screen are shown. Opened with extra from=game it
 * goes straight to the change-password screen.
 */
public class LoginActivity extends Activity {
    private Context previousContext;

    /**
     * Requests made through this fragment (Google sign-in, the Facebook login button) bring their
     * results back here.
     */
    public static class LoginFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ((LoginActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GameSDK gameSDK = GameSDK.getInstance();
        previousContext = gameSDK.getContext();
        gameSDK.setContext(this);

        LoginFragment fragment = new LoginFragment();
        getFragmentManager().beginTransaction().add(fragment, "login").commitNow();

        MGOFacebook facebook = gameSDK.getMGOFacebook();
        facebook.initFBSdk(this);
        facebook.setLoginButton(new LoginButton(this), fragment);
        facebook.showView(null, getWindow().getDecorView());
        gameSDK.getGoogle().initSignIn(this, fragment, (Button) findViewById(R.id.googleLogin));

        if ("game".equals(getIntent().getStringExtra("from"))) {
            gameSDK.getRedirect().redirectToFragment(new ChangePasswordFragment(), R.id.content_frame, "ChangePasswordFragment");
        } else {
            gameSDK.isSettingEnable(new HashMap<String, String>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDK gameSDK = GameSDK.getInstance();
        if (requestCode == 9001) {
            gameSDK.getGoogle().handleSignInResult(data);
        } else {
            gameSDK.getMGOFacebook().onShareActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    protected void onDestroy() {
        GameSDK gameSDK = GameSDK.getInstance();
        if (gameSDK.getContext() == this && previousContext != null) {
            gameSDK.setContext(previousContext);
        }
        super.onDestroy();
    }
}
