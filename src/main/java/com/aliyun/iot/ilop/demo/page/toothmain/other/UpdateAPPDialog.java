/*
 * Builds the update prompt from three strings handed in by the caller and parses the must-update
 * flag once, in the constructor. Both onCreate and onClick read that flag: it hides the later
 * button, blocks cancelling, and keeps the dialog open after either button.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.hjq.toast.ToastUtils;

/**
 * Tells of a new version of the app and its notes, and opens the app's page in the store to get
 * it. A must-update ("1" or "true") has no "later" button and cannot be cancelled.
 */
public class UpdateAPPDialog extends Dialog implements View.OnClickListener {

    public String version;
    public String content;
    public boolean mustUpdate;

    public UpdateAPPDialog(Context context, String version, String content, String isMustUpdate) {
        super(context);
        this.version = version;
        this.content = content;
        // Null or any other text counts as optional, so "TRUE" gives true while "yes" or "0" give
        // false.
        mustUpdate = "1".equals(isMustUpdate) || "true".equalsIgnoreCase(isMustUpdate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_app);
        ((TextView) findViewById(R.id.tv_update_version)).setText(getContext().getString(R.string.new_version_found, version));
        ((TextView) findViewById(R.id.tv_update_content)).setText(content);
        View later = findViewById(R.id.btn_update_later);
        later.setOnClickListener(this);
        later.setVisibility(mustUpdate ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_update_now).setOnClickListener(this);
        setCancelable(!mustUpdate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update_now) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Without a store app the dialog stays open, even for an optional update, so the
                // user can still press later.
                ToastUtils.show(R.string.no_app_store);
                return;
            }
        }
        // Reached by the later button and by a successful store launch.
        if (!mustUpdate) {
            dismiss();
        }
    }
}
