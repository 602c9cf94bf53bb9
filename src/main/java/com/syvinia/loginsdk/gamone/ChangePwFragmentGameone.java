/*
 * Builds its screen in code: a white vertical column with two masked fields and a submit button. A
 * click reads both fields at that moment and calls changePassword. changePassword adds the
 * interface number, uid and token from GameSDK and hands the form to sendToAsync with this
 * fragment, so the reply can reach isSuccess.
 */
package com.syvinia.loginsdk.gamone;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import generalClass.GameSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change-password screen: sends the old and new password (interface 8); the reply comes back to
 * isSuccess.
 */
public class ChangePwFragmentGameone extends Fragment {
    /**
     * Assigned in onCreateView; null until the view is built.
     */
    private EditText oldPassword;
    private EditText newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        oldPassword = passwordField("舊密碼");
        newPassword = passwordField("新密碼");
        Button submit = new Button(getActivity());
        submit.setText("修改密碼");
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changePassword(oldPassword.getText().toString(), newPassword.getText().toString());
            }
        });
        layout.addView(oldPassword);
        layout.addView(newPassword);
        layout.addView(submit);
        return layout;
    }

    private EditText passwordField(String hint) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        // The password variation masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return field;
    }

    public void changePassword(String oldPwd, String newPwd) {
        GameSDK gameSDK = GameSDK.getInstance();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("interface", "8");
        // uid and token are read when the button is pressed, so they follow the login that GameSDK
        // holds at that moment.
        data.put("uid", gameSDK.getUid());
        data.put("token", gameSDK.getToken());
        data.put("oldPassword", oldPwd);
        data.put("newPassword", newPwd);
        gameSDK.sendToAsync(this, data);
    }

    /**
     * Shows the status; on "1" the screen closes.
     */
    public void isSuccess(JSONObject json) throws JSONException {
        // getString throws JSONException when status or msg is absent, before anything is shown.
        String status = json.getString("status");
        GameSDK.getInstance().showMessageToScreen(status, json.getString("msg"));
        // getFragmentManager is null once the fragment is detached, and then nothing is popped;
        // the status must equal the string "1" for the screen to close.
        if ("1".equals(status) && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
