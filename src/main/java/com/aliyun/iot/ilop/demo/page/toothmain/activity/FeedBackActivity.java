/*
 * Collects free-text feedback and posts it to the IoT cloud feedback-add API. The launching intent
 * supplies the feedback type (extra "code", default 1) and the topic (extra "name"), which
 * onCreate stores in fields before initView wires the back and submit buttons. Pressing submit
 * reads the text field, rejects empty input with a toast, and otherwise calls feedBack. The
 * asynchronous callback from feedBack toasts the outcome and closes the screen only on a 200
 * response. A second request builder, addFeedBack, posts to the reply endpoint with a fixed topic
 * id and type.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.MyAccountTabFragment;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseInflyActivity implements View.OnClickListener {


    public TextView textViewTitle;
    public ImageView ivBack;
    public Button btnFeedbackCommit;
    public EditText etFeedback;
    /**
     * Filled from the edit text on each submit click; both request builders read it, so it must be
     * set before they run.
     */
    public String feedBackText;
    /**
     * Sent as the "type" parameter; it stays 1 when the caller passes no "code" extra.
     */
    public int feedBackType;
    public String feedBackTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // getIntExtra falls back to 1 when "code" is absent, while a missing "name" leaves
        // feedBackTopic null, so the topic parameter is then null.
        feedBackType = getIntent().getIntExtra("code", 1);
        feedBackTopic = getIntent().getStringExtra("name");

        initView();
    }

    /**
     * Must run after setContentView, because each findViewById looks up views in the inflated
     * activity_feed_back layout.
     */
    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.feedback);

        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        btnFeedbackCommit = (Button) findViewById(R.id.btn_feedback_commit);
        btnFeedbackCommit.setOnClickListener(this);

        etFeedback = (EditText) findViewById(R.id.et_feedback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.btn_feedback_commit:
                feedBackText = etFeedback.getText().toString();

                // TextUtils.isEmpty rejects only an empty string, so text made of spaces passes
                // and is submitted.
                if (TextUtils.isEmpty(feedBackText)) {
                    ToastUtils.show(R.string.please_inpunt);
                    return;
                }

                feedBack();
                break;
        }
    }


    private void feedBack() {
        // Builds the add-endpoint body: the app version comes from the package info via
        // MyAccountTabFragment, the model from Build.MODEL, and contact and iotId are sent as
        // empty strings.
        Map<String, Object> params = new HashMap<>();
        params.put("mobileSystem", "安卓");
        params.put("appVersion", String.valueOf(MyAccountTabFragment.getPackageInfo(this).versionName));
        params.put("type", feedBackType);
        params.put("content", feedBackText);
        params.put("mobileModel", android.os.Build.MODEL);
        params.put("contact", "");
        params.put("topic", feedBackTopic);
        params.put("productKey", "YOUR_PRODUCT_KEY");
        params.put("iotId", "");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/feedback/add")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        // The send is asynchronous; feedBack returns at once and the result arrives in one of the
        // two callbacks below.
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ToastUtils.show(FeedBackActivity.this.getString(R.string.upload_fail));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only a code of exactly 200 counts as success and finishes the activity; any
                // other code leaves the screen open with a failure toast, so the user can edit and
                // resend.
                if (200 == ioTResponse.getCode()) {
                    ToastUtils.show(FeedBackActivity.this.getString(R.string.submi_success));
                    FeedBackActivity.this.finish();
                } else {
                    ToastUtils.show(FeedBackActivity.this.getString(R.string.upload_fail));
                }
            }
        });
    }

    /**
     * Posts the current feedBackText to the reply endpoint with topic id 101 and type 1 fixed. A
     * failed request gives no feedback to the user, and a non-200 code shows the submi_fail string
     * rather than upload_fail.
     */
    private void addFeedBack() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicid", 101);
        params.put("type", 1);
        params.put("content", feedBackText);
        params.put("mobileSystem", "安卓");
        params.put("mobileModel", android.os.Build.MODEL);
        params.put("appVersion", String.valueOf(MyAccountTabFragment.getPackageInfo(this).versionName));

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/feedback/reply/add")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 == ioTResponse.getCode()) {
                    ToastUtils.show(FeedBackActivity.this.getString(R.string.submi_success));
                    FeedBackActivity.this.finish();
                } else {
                    ToastUtils.show(FeedBackActivity.this.getString(R.string.submi_fail));
                }
            }
        });
    }

}
