/*
 * Static information screen. onCreate sets the top bar title and a version line formatted from
 * AppInfoUtil's version name, and the back arrow is the only view with a listener.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.AppInfoUtil;

/**
 * About screen: the app's name and version under the top bar.
 */
public class InflyAboutActivity extends BaseInflyActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infly_about);
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.infly_about_title);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_about_version))
                .setText(getString(R.string.infly_about_version, AppInfoUtil.getVersionName(this)));
    }

    @Override
    public void onClick(View view) {
        // The listener checks the id, so only the back arrow closes the screen even if this
        // listener is attached to other views later.
        if (view.getId() == R.id.topbar_back_imageview) {
            finish();
        }
    }
}
