// Stand-in for Play services' SignInButton: a FrameLayout holding one TextView label.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        // Fixed English text; the Play services button shows localized text.
        label.setText("Sign in with Google");
        addView(label);
        setClickable(true);
    }
}
