/*
 * Shows and changes the locked work mode of one toothbrush device, identified by the iotId extra,
 * through the IoT cloud API. On start it first shows the mode cached in shared preferences, then
 * asks the device for its properties and redraws the three mode checkboxes from the reported
 * WorkMode. Tapping a checkbox asks for confirmation, then sends WorkMode 4, 5 or 6 to the device.
 * The cancel button sends 0, which unlocks. Only a successful set writes the chosen mode back to
 * preferences, so the cache and the screen match the last confirmed change. The text rows open an
 * explanation screen for modes 0 to 2.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.bean.SettingBean;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.ToothBrushModeAdapter;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.demo.view.RoundCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToothBrushModeChangeActivity extends BaseInflyActivity implements View.OnClickListener {
    public TextView textViewTitle;
    public ImageView ivBack;
    public RecyclerView rvToothBrushMode;
    public List<SettingBean> mData = new ArrayList<>();
    public ToothBrushModeAdapter adapter;
    //刷牙模式选择组件
    public TextView tvSettingItem;
    public TextView tvSettingItem2;
    public TextView tvSettingItem3;
    public RoundCheckBox rcbSelectMode;
    public RoundCheckBox rcbSelectMode2;
    public RoundCheckBox rcbSelectMode3;
    public Button btnCancelMode;
    //流程
    public int mode;
    /**
     * Device id sent with both the get and the set request; it stays empty until onCreate reads
     * the intent extra.
     */
    public String iotId = "";
    /**
     * Last WorkMode value from the device, kept as a string such as "5". It is null when the reply
     * has no WorkMode entry. It is written in the network callback and read later inside the
     * UI-thread runnable.
     */
    public String WorkMode;
    /**
     * Mode read from preferences at start; the screen shows it only until the device answers.
     */
    public String localMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush_mode_change);
        // The launching intent must carry extras; without them getExtras() is null and this line
        // throws. A missing key only yields null, which is then sent as the device id.
        iotId = getIntent().getExtras().getString("iotId");
        // initView must run before modeCheck, because modeCheck touches the checkbox and button
        // fields that initView assigns.
        initView();
        // The cached mode is shown first so the screen reflects the last confirmed choice before
        // the device answers. The default "0" is no locked mode, so no box is checked.
        localMode = (String) SharedPreferencesUtils.getParam(this, "mode", "0");
        modeCheck(localMode);
        // Runs asynchronously. Its answer overrides the cached display but is never saved to
        // preferences; only a successful setWorkMode updates the cache.
        getWorkMode();
    }

    private void initData() {
        SettingBean temp = new SettingBean(getString(R.string.deciduous_teeth_mode), "3-6" + getString(R.string.age), true);
        SettingBean temp2 = new SettingBean(getString(R.string.change_teeth_mode), "7-10" + getString(R.string.age), false);
        SettingBean temp3 = new SettingBean(getString(R.string.permanent_tooth_mode), "11-15" + getString(R.string.age), false);
        mData.add(temp);
        mData.add(temp2);
        mData.add(temp3);
        rvToothBrushMode.setLayoutManager(new LinearLayoutManager(ToothBrushModeChangeActivity.this));
        adapter = new ToothBrushModeAdapter(R.layout.tooth_mode_recycle_item, mData);
        rvToothBrushMode.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                view.findViewById(R.id.rcb_select_mode).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                view.findViewById(R.id.tv_setting_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toModeAbout(position+"");
                    }
                });
            }
        });
    }

    private void initView() {
        textViewTitle = findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.brushing_mode);
        ivBack = findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);
        rvToothBrushMode = findViewById(R.id.rv_toothbrush_mode);
        btnCancelMode = findViewById(R.id.btn_cancel_mode);
        btnCancelMode.setOnClickListener(this);
        tvSettingItem = findViewById(R.id.tv_setting_item);
        tvSettingItem2 = findViewById(R.id.tv_setting_item2);
        tvSettingItem3 = findViewById(R.id.tv_setting_item3);
        tvSettingItem.setOnClickListener(this);
        tvSettingItem2.setOnClickListener(this);
        tvSettingItem3.setOnClickListener(this);
        rcbSelectMode = findViewById(R.id.rcb_select_mode);
        rcbSelectMode2 = findViewById(R.id.rcb_select_mode2);
        rcbSelectMode3 = findViewById(R.id.rcb_select_mode3);
        rcbSelectMode.setOnClickListener(this);
        rcbSelectMode2.setOnClickListener(this);
        rcbSelectMode3.setOnClickListener(this);
    }

    private void changeMode(int position) {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setBlSelect(false);
        }
        mData.get(position).setBlSelect(true);
        adapter.notifyDataSetChanged();
    }

    //通过模式选择status 更换前端状态
    private void modeCheck(String status) {
        // Switching on a null String throws NullPointerException. getWorkMode screens out null
        // with isEmpty first. Example: "5" checks only the second box and shows the cancel button.
        switch (status) {
            case "4":
                rcbSelectMode.setChecked(true);
                rcbSelectMode2.setChecked(false);
                rcbSelectMode3.setChecked(false);
                btnCancelMode.setVisibility(View.VISIBLE);
                break;
            case "5":
                rcbSelectMode.setChecked(false);
                rcbSelectMode2.setChecked(true);
                rcbSelectMode3.setChecked(false);
                btnCancelMode.setVisibility(View.VISIBLE);
                break;
            case "6":
                rcbSelectMode.setChecked(false);
                rcbSelectMode2.setChecked(false);
                rcbSelectMode3.setChecked(true);
                btnCancelMode.setVisibility(View.VISIBLE);
                break;
            // Any other mode, such as 0 after an unlock elsewhere, locks nothing.
            default:
                rcbSelectMode.setChecked(false);
                rcbSelectMode2.setChecked(false);
                rcbSelectMode3.setChecked(false);
                btnCancelMode.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The properties/get reply data is a map keyed by property name, each entry holding a "value".
     * For example, {"WorkMode":{"value":5}} leaves WorkMode as "5".
     */
    private void getWorkMode() {
        Map<String, Object> param = new HashMap();
        param.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.4")
                .setAuthType("iotAuth")
                .setParams(param)
                .build();
        // The callbacks below switch to the UI thread through ThreadTools before touching any
        // view.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // A non-200 reply returns silently and shows nothing, so the cached mode stays on
                // screen.
                if (200 != ioTResponse.getCode()) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                //返回data是一个map结构 解析只拿出想要的值
                // A device that never reported WorkMode has no entry: WorkMode stays empty.
                WorkMode = jsonObject.get("WorkMode") == null ? null : JSON.parseObject(jsonObject.get("WorkMode").toString()).get("value").toString();
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This covers both a missing WorkMode and an empty value: either shows a
                        // failure toast and leaves the checkboxes as they were.
                        if (TextUtils.isEmpty(WorkMode)) {
                            ToastUtils.show(getString(R.string.get_data_fail));
                        } else {
                            modeCheck(WorkMode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing is sent until the user confirms. Choosing the negative button unchecks rcb, so
     * declining leaves that box unchecked whatever state the tap left it in.
     */
    private void askSetWorkMode(String Mode, RoundCheckBox rcb) {
        SelectDialog.show(ToothBrushModeChangeActivity.this, getString(R.string.lock_mode), getString(R.string.lock_tip), getString(R.string.lock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setWorkMode(Mode, rcb);
            }
        }, getString(R.string.fou), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rcb.setChecked(false);
            }
        });
    }

    /**
     * Builds the request params as {"iotId": id, "items": {"WorkMode": n}}, so "4" is sent as the
     * integer 4. Integer.valueOf throws on non-numeric text; the callers here pass only "0", "4",
     * "5" or "6". rcb is the box to check on success and uncheck on failure.
     */
    private void setWorkMode(String Mode, RoundCheckBox rcb) {
        Map<String, Object> param = new HashMap();
        param.put("iotId", iotId);
        Map<String, Object> params = new HashMap<>();
        params.put("WorkMode", Integer.valueOf(Mode));
        param.put("items", params);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.5")
                .setAuthType("iotAuth")
                .setParams(param)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure only unchecks rcb. The other boxes and the saved mode are
                // left untouched, so the previous lock still shows.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rcb.setChecked(false);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any non-200 code is shown as a failed set with the device-offline message, and
                // the tapped box is unchecked.
                if (200 != ioTResponse.getCode()) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.show(ToothBrushModeChangeActivity.this, getString(R.string.set_fail), getString(R.string.device_not_online));
                            rcb.setChecked(false);
                        }
                    });
                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getString(R.string.set_success));
                            // Saving here lets the next onCreate show this mode before the device
                            // replies.
                            SharedPreferencesUtils.setParam(ToothBrushModeChangeActivity.this, "mode", Mode);
                            // All boxes are cleared before rcb is checked, so at most one visible
                            // box is checked. For the unlock path rcb is a detached box, so all
                            // three end up unchecked and the cancel button is hidden.
                            rcbSelectMode.setChecked(false);
                            rcbSelectMode2.setChecked(false);
                            rcbSelectMode3.setChecked(false);
                            // Unlock ("0") hides the cancel button; "4" to "6" show it, because a
                            // lock is then active.
                            btnCancelMode.setVisibility("0".equals(Mode) ? View.GONE : View.VISIBLE);
                            rcb.setChecked(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row maps to two different values. Its text opens the explanation screen with index
        // 0, 1 or 2, and its box locks work mode 4, 5 or 6. For example, the second row sends "1"
        // to the explanation screen and "5" to the device.
        switch (v.getId()){
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.tv_setting_item:
                toModeAbout("0");
                break;
            case R.id.tv_setting_item2:
                toModeAbout("1");
                break;
            case R.id.tv_setting_item3:
                toModeAbout("2");
                break;
            case R.id.rcb_select_mode:
                askSetWorkMode("4",rcbSelectMode);
                break;
            case R.id.rcb_select_mode2:
                askSetWorkMode("5",rcbSelectMode2);
                break;
            case R.id.rcb_select_mode3:
                askSetWorkMode("6",rcbSelectMode3);
                break;
            case R.id.btn_cancel_mode:
                SelectDialog.show(ToothBrushModeChangeActivity.this, getString(R.string.unlock), getString(R.string.is_unlock), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends WorkMode 0, the value modeCheck treats as no lock.
                        setWorkMode("0", new RoundCheckBox(ToothBrushModeChangeActivity.this));
                    }
                }, getString(R.string.fou), new DialogInterface.OnClickListener() {
                    // Declining does nothing, so the current lock and its checked box stay as they
                    // were.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
        }
    }

    /**
     * Passes the row index as a String extra named "mode" to the explanation screen.
     */
    private void toModeAbout(String mode) {
        Intent intent = new Intent(ToothBrushModeChangeActivity.this, ToothBrushModeAboutActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }
}
