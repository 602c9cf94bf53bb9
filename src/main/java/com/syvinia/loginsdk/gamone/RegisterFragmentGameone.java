package com.syvinia.loginsdk.gamone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import generalClass.GameSDK;

import java.util.HashMap;

/**
 * Register screen: asks the server for a new account id (interface 2) and fills the account
 * field with it.
 */
public class RegisterFragmentGameone extends Fragment {
    private EditText account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = new EditText(getActivity());
        account.setHint("帳號");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("interface", "2");
        GameSDK.getInstance().sendToAsync(this, data);
        return account;
    }

    public void setAcc(String id) {
        account.setText(id);
    }
}
