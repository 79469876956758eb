/*
 * Lists feedback topics fetched from the querybyuid endpoint and opens one when tapped. onCreate
 * builds the RecyclerView with an adapter over the mData field, then getFeedBack requests page 1
 * with up to 100 entries. On a 200 response the parsed list replaces mData and is handed to the
 * adapter on the UI thread. A tap on row N reads mData at N and starts FeedbackProjectActivity
 * with that topic's id, title and type as string extras.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.FeedbackListAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.FeedbackList;
import com.aliyun.iot.ilop.demo.page.toothmain.other.FeedbackItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackListActivity extends BaseInflyActivity implements View.OnClickListener {


    /**
     * Starts empty so the adapter has a list before the first response. getFeedBack later replaces
     * this reference, and the click handler reads whatever list it then holds, keeping taps
     * aligned with the rows shown.
     */
    public List<FeedbackList.DataBean> mData = new ArrayList<>();
    public RecyclerView rvFeedbackList;
    public FeedbackListAdapter feedbackListAdapter;
    public TextView textViewTitle;
    public ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);

        initView();
        getFeedBack();
    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.feedback_record);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        rvFeedbackList = (RecyclerView) findViewById(R.id.rv_feedback_list);
        rvFeedbackList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same empty list object mData points to at this moment; later
        // data reaches it through setNewData, not through this reference.
        feedbackListAdapter = new FeedbackListAdapter(R.layout.feedback_list_item, mData);

        rvFeedbackList.addItemDecoration(new FeedbackItemDecoration());
        rvFeedbackList.setAdapter(feedbackListAdapter);

        // The listener resolves the tapped row position. The id and type are concatenated with ""
        // because FeedbackProjectActivity reads all three extras with getStringExtra, which
        // returns null for int extras.
        rvFeedbackList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(FeedbackListActivity.this, FeedbackProjectActivity.class);
                intent.putExtra("topicId", mData.get(position).getId() + "");
                intent.putExtra("topic", mData.get(position).getTopic());
                intent.putExtra("type", mData.get(position).getType() + "");
                startActivity(intent);
            }
        });
    }


    private void getFeedBack() {
        Map<String, Object> params = new HashMap<>();
        // Only the first page of at most 100 entries is fetched, so topics beyond that never
        // appear.
        params.put("pageSize", 100);
        params.put("pageNo", 1);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/feedbacklist/querybyuid")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ToastUtils.show(FeedbackListActivity.this.getString(R.string.get_fail));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 == ioTResponse.getCode()) {
                    String str = JSON.toJSONString(ioTResponse.getData());

                    // The response data is turned into a string and parsed as a FeedbackList whose
                    // data field holds the rows.
                    FeedbackList feedbackList = JSON.parseObject(ioTResponse.getData().toString(), FeedbackList.class);
                    mData = feedbackList.getData();

                    // Adapter changes are posted to the UI thread because RecyclerView adapters
                    // must be updated there; setNewData swaps in the list and notifyDataSetChanged
                    // redraws it.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedbackListAdapter.setNewData(mData);
                            feedbackListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // A non-200 code leaves the list as it was and only shows a toast.
                    ToastUtils.show(FeedbackListActivity.this.getString(R.string.get_fail));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
        }
    }
}
