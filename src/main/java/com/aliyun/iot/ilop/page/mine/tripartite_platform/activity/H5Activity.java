/*
 * Opens a web page in an in-app WebView: the caller passes the page address and the bar title as
 * intent extras, and the back icon just closes the screen.
 */
package com.aliyun.iot.ilop.page.mine.tripartite_platform.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Web page screen: shows the page of the "url" extra under a top bar titled by the "title" extra.
 */
public class H5Activity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_h5);
        // JavaScript is switched on for the pages shown, which is why the lint warning is
        // suppressed above.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads once here; recreating the activity runs onCreate again and loads it
        // afresh from the extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
