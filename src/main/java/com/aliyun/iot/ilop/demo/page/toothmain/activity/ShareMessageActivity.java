/*
 * Shows the user's share notices in a pull-to-refresh list and lets them answer each one. onCreate
 * builds the views, then getShareMessage fetches the notices through the IoT API client and passes
 * the parsed list to ShareMessageAdapter on the UI thread. Clicking a row wires its two buttons to
 * confirmShare. confirmShare sends the decision for that notice's record id and, on a 200 reply,
 * calls getShareMessage again. mData is both the list the adapter shows and the list the buttons
 * index into, so the two must change together.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.ShareMessageAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.ShareNotice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMessageActivity extends BaseInflyActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public ImageView ivBack;
    public RecyclerView rvDeviceShare;

    public RecyclerView rvFeedbackList;
    public ShareMessageAdapter shareMessageAdapter;
    /**
     * Starts empty so the adapter has a list before the first fetch; getShareMessage replaces it
     * with a new list rather than filling this one.
     */
    public List<ShareNotice> mData = new ArrayList<>();

    public RefreshLayout srlShare;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_message);

        // initView must run first, because getShareMessage's callbacks use srlShare and
        // shareMessageAdapter, which initView creates.
        initView();

        getShareMessage();
    }

    /**
     * Sends one decision. agree is 1 from the btn_share_state_one listener and 0 from the
     * btn_share_device_state listener in initView. The request takes a list of record ids, so the
     * single id is wrapped in a one-element list.
     */
    private void confirmShare(String recordId, int agree) {

        Map<String, Object> params = new HashMap<>();
        List<String> recordIdList = new ArrayList<>();
        recordIdList.add(recordId);
        params.put("recordIdList", recordIdList);
        params.put("agree", agree);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/confirmShare")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ToastUtils.show(getString(R.string.request_fail_one));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int status = response.getCode();
                // Any code other than 200 only shows a toast and leaves the list as it was. On
                // success the list is fetched again rather than edited locally, so it shows the
                // server's current notices.
                if (status != 200) {
                    ToastUtils.show(getString(R.string.request_fail_two));
                }else{
                    getShareMessage();
                }
            }
        });

    }


    /**
     * Fetches the notice list on create, on pull-to-refresh and after each successful
     * confirmShare. Only page 1 with a page size of 100 is requested, and no later page is asked
     * for.
     */
    private void getShareMessage() {

        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 100);
        params.put("pageNo", 1);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/getShareNoticeList")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // The refresh indicator is stopped on failure too; otherwise it would keep
                // spinning after a failed pull.
                srlShare.finishRefresh();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {

                final int status = response.getCode();
                srlShare.finishRefresh();
                if (status != 200) {
                    ToastUtils.show(getString(R.string.get_fail));
                }else{
                    // The payload is read as a JSON object whose data field holds the array of
                    // notices. For example, {"data":[{...},{...}]} becomes a two-item list of
                    // ShareNotice.
                    JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
                    String dataString = jsonObject.get("data").toString();
                    JSONArray jsonArray = JSON.parseArray(dataString);

                    mData = JSON.parseArray(jsonArray.toString(), ShareNotice.class);
                    // ThreadTools.runOnUiThread posts the adapter update to the UI thread, where
                    // RecyclerView changes must happen; the parsing above stays in the callback.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 刷新数据列表
                            shareMessageAdapter.setNewData(mData);
                            shareMessageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.share_title);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        srlShare = (RefreshLayout)findViewById(R.id.srl_share);
        // Pulling down shows a material header with a wave and calls getShareMessage, whose
        // callbacks end the refresh.
        srlShare.setRefreshHeader(new MaterialHeader(ShareMessageActivity.this).setShowBezierWave(true));
        srlShare.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getShareMessage();
            }
        });

        rvDeviceShare = (RecyclerView) findViewById(R.id.rv_device_share_list);
        rvDeviceShare.setLayoutManager(new LinearLayoutManager(this));
        shareMessageAdapter = new ShareMessageAdapter(this, R.layout.share_message_list_item, mData);
        rvDeviceShare.setAdapter(shareMessageAdapter);
        // Button listeners are attached only once a row has been clicked. They read the row's
        // position in the list when a button is pressed, so a reused row acts on its own notice.
        rvDeviceShare.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                view.findViewById(R.id.btn_share_state_one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends agree = 1 with the record id of the notice in this row.
                        confirmShare(mData.get(rvDeviceShare.getChildAdapterPosition(view)).getRecordId(), 1);
                    }
                });
                view.findViewById(R.id.btn_share_device_state).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends agree = 0 with the record id of the notice in this row.
                        confirmShare(mData.get(rvDeviceShare.getChildAdapterPosition(view)).getRecordId(), 0);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the top-bar back arrow is routed here, and it closes the screen.
        if (id == R.id.topbar_back_imageview) {
            finish();
        }
    }
}
