/*
 * Sets the title view's text and loads the url into the WebView once, at creation; the close
 * button finishes the activity.
 */
package com.syvinia.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvinia.R;

/**
 * Shows a platform page: the "title" and "url" extras in the bg_dialog_custom views.
 */
public class PlatformActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_dialog_custom);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView1);
        // Without a client, a WebView hands link clicks to another app; this plain client keeps
        // them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
}
