/*
 * Shows a web page from the "url" extra in a JavaScript-enabled WebView and watches each
 * navigation it makes. When a navigated URL carries "code=", isTokenUrl stores the value in
 * mAuthCode and the activity returns it to the caller as the "AuthCode" extra with result code
 * 513, then finishes. The toolbar back icon finishes, the record icon opens FeedbackListActivity,
 * and the feedback button opens a bottom menu of three issue categories that starts
 * FeedBackActivity. The Back key walks web history before leaving, and onDestroy tears the WebView
 * down.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;

import java.util.ArrayList;
import java.util.List;

public class InflyHelpActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView textViewTitle;
    public ImageView ivBack;
    public WebView wvHelp;
    public String title;
    /**
     * Result code passed to setResult when a navigation carries an auth code; the caller reads the
     * "AuthCode" extra alongside it.
     */
    public static final int RESULT_CODE =513;
    public ImageView ivMore;
    public Button btnHelpFeedback;
    /**
     * Written by isTokenUrl as a side effect and read right after it inside
     * shouldOverrideUrlLoading.
     */
    public String mAuthCode;
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with MultiLanguage's locale before any resources are resolved, so
        // inflated strings follow the chosen language.
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }
    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.set_help_feedback);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);
        ivMore = (ImageView) findViewById(R.id.iv_topbar_menu_more);
        ivMore.setImageDrawable(getResources().getDrawable(R.drawable.record));
        ivMore.setOnClickListener(this);
        btnHelpFeedback = (Button) findViewById(R.id.btn_help_feedback);
        btnHelpFeedback.setOnClickListener(this);
        wvHelp = (WebView) findViewById(R.id.wv_help);

        // Runs only after wvHelp has been looked up, because initData configures and loads that
        // view.
        initData();

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = wvHelp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvHelp.setVerticalScrollBarEnabled(true);
        wvHelp.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void initData() {
        initWebSetting();
        wvHelp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                textViewTitle.setText(R.string.set_help_feedback);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows passes through here; a URL with a code ends the
                // activity instead of being loaded.
                if(isTokenUrl(url)){
                    Intent intent = new Intent();
                    intent.putExtra("AuthCode", mAuthCode);
                    setResult(RESULT_CODE,intent);
                    finish();
                    return true;
                }
                // Other URLs are loaded in this same WebView, and returning true tells the WebView
                // the navigation has been handled.
                view.loadUrl(url);
                return true;
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        wvHelp.loadUrl(url);

    }

    /**
     * Stores the text between the first "code=" and the next "&" or the end. Example:
     * ".../cb?code=ab12&state=x" and ".../cb?code=ab12" both set mAuthCode to "ab12".
     */
    private boolean isTokenUrl(String url) {
        // Example: "x?code=ab12&code=zz" splits into ["x?", "ab12&", "zz"], so only the first
        // code, "ab12", is kept. "x?code=" splits into a single element, because split drops
        // trailing empty strings, and returns false. "x?code=&s=1" yields an empty code and still
        // returns true.
        if(!TextUtils.isEmpty(url) && url.contains("code=")){
            String [] tokenUrls = url.split("code=");
            if(tokenUrls.length>1){
                String [] authCodes = tokenUrls[1].split("&");
                // This test fails when the text after "code=" is only "&", since "&".split("&")
                // gives an empty array.
                if(authCodes.length>0){
                    mAuthCode=authCodes[0];
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.iv_topbar_menu_more:
                Intent intent = new Intent(InflyHelpActivity.this,FeedbackListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_help_feedback:
                final List<String> titles = new ArrayList<>();
                final List<Integer> codes =new ArrayList<>();
                titles.add(getString(R.string.device_issue));
                titles.add(getString(R.string.network_con_issue));
                titles.add(getString(R.string.other_issue));
                // Codes line up with titles by index: 1, 2 and 103 for the three categories above.
                codes.add(1);
                codes.add(2);
                codes.add(103);
                BottomMenu.show(InflyHelpActivity.this, titles, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        Intent intent = new Intent(InflyHelpActivity.this,FeedBackActivity.class);
                        // The tapped index picks the matching code and title from the two parallel
                        // lists.
                        intent.putExtra("code",codes.get(index));
                        intent.putExtra("name",titles.get(index));
                        startActivity(intent);
                    }
                }, true,getString(R.string.cancel));
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infly_help);
        initView();
        title = getIntent().getExtras().getString("title");
    }

    @Override
    public void onDestroy() {
        if (wvHelp != null) {
            // The WebView is blanked, its history cleared and it is removed from its parent before
            // destroy(). The field is then nulled so the view is no longer referenced.
            wvHelp.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wvHelp.clearHistory();
            ((ViewGroup) wvHelp.getParent()).removeView(wvHelp);
            wvHelp.destroy();
            wvHelp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; the default handling, which finishes the
        // activity, runs only when there is nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvHelp.canGoBack()) {
            wvHelp.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
