/*
 * Takes one bound cloud device from a Serializable extra, shows two rows (name and share) and
 * handles taps by position. A tap on the name opens an input dialog, and its OK button sends a
 * setDeviceNickName request through the IoT API client. On a 200 response the screen updates the
 * held device, the name row and the adapter on the UI thread, then posts a "setNickName" event.
 * The share row only forwards the device's iotId to InflyShareActivity.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.SettingBean;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.ToothBrushSettingAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one cloud brush, opened from the dashboard's menu with the "device" extra: its
 * name, which renames the device in the cloud and tells the dashboard and the device list
 * ("setNickName"), and sharing, which opens the share page with "iotId".
 */
public class ToothBrushSettingActivity extends BaseInflyActivity {
    /**
     * setNickName writes the confirmed name into this object; other screens learn of the change
     * only through the posted event.
     */
    public AliBindingDevice.DataBean myDeviceInfo;
    /**
     * The row order is fixed, with index 0 the name and 1 the share row, and both the click
     * handler and setNickName depend on it.
     */
    public List<SettingBean> mData = new ArrayList<>();
    public ToothBrushSettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush_setting);
        // The starter must put an AliBindingDevice.DataBean under "device"; without extras this
        // line throws.
        myDeviceInfo = (AliBindingDevice.DataBean) getIntent().getExtras().getSerializable("device");
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.device_settings);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(v -> finish());

        // The name row shows the product name until the device has a nickname, as the dashboard.
        String name = TextUtils.isEmpty(myDeviceInfo.getNickName()) ? myDeviceInfo.getProductName()
                : myDeviceInfo.getNickName();
        mData.add(new SettingBean(getString(R.string.device_name), name));
        mData.add(new SettingBean(getString(R.string.share_device), ""));
        RecyclerView rvSetting = findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ToothBrushSettingAdapter(R.layout.tooth_setting_recycle_item, mData);
        rvSetting.setAdapter(adapter);
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            // Any position other than 0 is treated as the share row.
            if (position == 0) {
                askNickName();
            } else {
                Intent share = new Intent(this, InflyShareActivity.class);
                share.putExtra("iotId", myDeviceInfo.getIotId());
                startActivity(share);
            }
        });
    }

    private void askNickName() {
        // The field opens empty rather than showing the current name, and the cancel listener has
        // an empty body, so cancelling changes no state here.
        InputDialog.show(this, getString(R.string.rename_device), "", getString(android.R.string.ok),
                new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, String inputText) {
                        // The request is only sent here and the dialog closes straight away; the
                        // outcome arrives later in the callback, after the dialog is gone.
                        setNickName(inputText);
                        dialog.dismiss();
                    }
                }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void setNickName(String nickName) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", myDeviceInfo.getIotId());
        params.put("nickName", nickName);
        // The path, the API version 1.0.6 and the iotAuth type must all match what the server
        // exposes for this call.
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/setDeviceNickName").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.6").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // The toast is posted to the UI thread because the callback is not assumed to run
                // there; onResponse does the same for its view changes.
                ThreadTools.runOnUiThread(() -> ToastUtils.show(getString(R.string.set_fail)));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ThreadTools.runOnUiThread(() -> {
                    // A delivered response can still carry a non-200 API code, and only 200 counts
                    // as renamed.
                    if (200 != response.getCode()) {
                        ToastUtils.show(getString(R.string.set_fail));
                        return;
                    }
                    // Local state changes only after the server confirms, so a failed rename
                    // leaves the device object and the row untouched.
                    myDeviceInfo.setNickName(nickName);
                    mData.get(0).setRightText(nickName);
                    adapter.notifyDataSetChanged();
                    // The event carries only the new name, not the iotId, so subscribers cannot
                    // tell from it which device was renamed.
                    EventBus.getDefault().post(new MessageEvent("setNickName", nickName));
                    ToastUtils.show(getString(R.string.set_success));
                });
            }
        });
    }
}
