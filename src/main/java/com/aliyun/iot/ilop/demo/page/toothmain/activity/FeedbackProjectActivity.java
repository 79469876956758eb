/*
 * Shows one feedback thread and lets the user append messages to it. The intent extras topicId,
 * topic and type arrive as strings, and the topic becomes the title. The list starts with a single
 * blank reply so the adapter has a first row before data loads. getByTopicId fetches the thread
 * and builds a list with the original feedback content first, followed by the replies in reversed
 * order. It pushes that list to the adapter on the UI thread. Sending non-empty text calls
 * feedBack, and on a 200 response it reloads the thread and clears the input.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.MyAccountTabFragment;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.FeedbackReplyAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.FeedbackReply;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackProjectActivity extends BaseInflyActivity implements View.OnClickListener {


    /**
     * Holds the placeholder list given to the adapter at creation; after a load the adapter
     * switches to list, so mData keeps only the blank row.
     */
    public List<FeedbackReply> mData = new ArrayList<>();
    /**
     * Rebuilt on every successful load and shared with the UI-thread runnable that hands it to the
     * adapter.
     */
    public List<FeedbackReply> list;
    public RecyclerView rvFeedbackReply;
    public FeedbackReplyAdapter feedbackAdapter;
    public Button btnSend;
    public EditText etFeedbackSend;
    public TextView textViewTitle;
    public ImageView ivBack;
    public String feedBackText;
    public String topicId;
    public String topic;
    public String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_project);

        // All three must be put as strings by the caller; FeedbackListActivity appends "" to the
        // numeric id and type for this reason.
        topicId = getIntent().getStringExtra("topicId");
        topic = getIntent().getStringExtra("topic");
        type = getIntent().getStringExtra("type");

        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(topic);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        etFeedbackSend = (EditText) findViewById(R.id.et_feedback_send);

        rvFeedbackReply = (RecyclerView) findViewById(R.id.rv_feedback_reply);
        rvFeedbackReply.setLayoutManager(new LinearLayoutManager(this));

        // A blank reply fills row 0 until the first load replaces it, the same slot later used for
        // the original feedback content.
        FeedbackReply reply = new FeedbackReply();
        reply.setContent("");
        mData.add(reply);
        feedbackAdapter = new FeedbackReplyAdapter(R.layout.feedback_reply_list_item, mData);
        rvFeedbackReply.setAdapter(feedbackAdapter);

        getByTopicId();
    }

    private void getByTopicId() {
        Map<String, Object> params = new HashMap<>();
        // The topic id is sent as the string taken from the intent, not as a number.
        params.put("feedbackTopicId", topicId);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/feedback/getbytopicId")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.1")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ToastUtils.show(FeedbackProjectActivity.this.getString(R.string.get_fail));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 == ioTResponse.getCode()) {
                    // The data is expected to be an object with a "feedBackReplyList" array and a
                    // "content" value. A missing key makes get return null, so toString would
                    // throw inside the callback.
                    JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                    String s = jsonObject.get("feedBackReplyList").toString();
                    list = JSON.parseArray(s, FeedbackReply.class);
                    // Reversing flips whatever order the server returns. For replies [A, B, C],
                    // the list becomes [C, B, A], and inserting the original content at index 0
                    // gives [content, C, B, A].
                    Collections.reverse(list);

                    FeedbackReply reply = new FeedbackReply();
                    reply.setContent(jsonObject.get("content").toString());
                    list.add(0, reply);
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedbackAdapter.setNewData(list);
                            feedbackAdapter.notifyDataSetChanged();
                            // Scrolls toward the end of the list once the new data is in place.
                            rvFeedbackReply.smoothScrollToPosition(list.size());
                        }
                    });
                } else {
                    ToastUtils.show(FeedbackProjectActivity.this.getString(R.string.get_fail));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                feedBackText = etFeedbackSend.getText().toString();

                // Empty text is ignored silently here, whereas FeedBackActivity shows a toast.
                if (TextUtils.isEmpty(feedBackText)) {
                    return;
                }

                feedBack();
                break;
            case R.id.topbar_back_imageview:
                finish();
                break;
        }
    }


    /**
     * Sends to the same add endpoint as FeedBackActivity, but type is the string extra and the
     * topic parameter carries topicId rather than a topic name.
     */
    private void feedBack() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobileSystem", "安卓");
        params.put("appVersion", String.valueOf(MyAccountTabFragment.getPackageInfo(this).versionName));
        params.put("type", type);
        params.put("content", feedBackText);
        params.put("mobileModel", android.os.Build.MODEL);
        params.put("contact", "");
        params.put("topic", topicId);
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
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ToastUtils.show(FeedbackProjectActivity.this.getString(R.string.upload_fail));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 == ioTResponse.getCode()) {
                    ToastUtils.show(FeedbackProjectActivity.this.getString(R.string.submi_success));
                    // Reloading issues a second request, and the success toast does not wait for
                    // it. Clearing the text is posted to the UI thread because the EditText must
                    // be changed there.
                    getByTopicId();
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etFeedbackSend.setText("");
                        }
                    });
                } else {
                    ToastUtils.show(FeedbackProjectActivity.this.getString(R.string.upload_fail));
                }
            }
        });
    }
}
