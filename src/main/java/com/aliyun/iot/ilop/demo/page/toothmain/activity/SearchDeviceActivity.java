/*
 * Searches for a toothbrush in two ways at once and adds the one it finds to the user's devices.
 * One search is the IoT SDK discovery of BLE enrollee devices, filtered to two fixed product ids.
 * The other is a FastBle scan for advertised names matching "infly". Both searches share one
 * static handler: its 60 s timeout shows the failure view, and whichever search matches first
 * cancels it and records the device and deviceType. The connect button then takes the recorded
 * type's path. A Wi-Fi device goes through SDK provisioning, a Wi-Fi picker page and a token bind.
 * A Bluetooth device is written to the local greenDAO table. The static nested handler and scan
 * callback reach the activity only through weak references and the static accessors at the end.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.FoundDeviceAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.GreendaoManager;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MyDeviceInfo;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.ObjectSaveUtils;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.demo.view.SpreadView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;
import com.hjq.toast.ToastUtils;
import com.infly.electrictoothbrush.sql.DeviceInfoDao;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;

/**
 * 搜索牙刷设备
 */
public class SearchDeviceActivity extends BaseInflyActivity implements View.OnClickListener {
    public SpreadView spreadView;
    public LinearLayout rlSearching;
    public RelativeLayout rlSearched;
    /**
     * Last Wi-Fi state read from WifiManager, compared against the raw WIFI_STATE_* integer
     * values.
     */
    public int status;
    public TextView tvFoundDeviceMac;
    public Button btnConnect;
    public Button btnSearchAgain;
    public CheckBox cbConnectOne;
    public CheckBox cbConnectTwo;
    public TextView tvSearching;
    public TextView tvTip2;
    public ClickListener clickListener;
    public ImageView ivDeviceSearching;
    public ObjectAnimator objectAnimator;
    public LinearLayout llSearchfail;
    public TextView textViewTitle;

    /**
     * This field is static because the static myRunnable and SearchBleScanCallback reach it
     * without an activity. Each startSearch call replaces it and first drops the timeout queued
     * on the one it replaces.
     */
    public static MyHandler myHandler;
    public BluetoothAdapter mBluetoothAdapter;
    public TextView tvPasswordError;
    public TextView tvFiveWifi;
    public RecyclerView rvSearchedDeviceList;
    public GreendaoManager<MyDeviceInfo, DeviceInfoDao> greendaoManager;
    public FoundDeviceAdapter foundDeviceAdapter;
    public String passWord;
    public String ssid;
    /**
     * Set by SearchBleScanCallback on a match. connectBlueToothDevice does nothing while this is
     * still null.
     */
    public BleDevice mbleDevice;
    /**
     * Saved devices, reloaded on every onResume. The BLE scan skips any MAC whose text appears in
     * this list's string form.
     */
    public List<InflyDevices> inflyDevices;
    public boolean blTest = false;
    /**
     * productKey through deviceName are filled by a Wi-Fi discovery match and read by
     * connectWiFiDevice to build the DeviceInfo it provisions.
     */
    public String productKey = "";
    public String productId = "";
    public static final int REQUEST_ENABLE_BT = 111;
    /**
     * Request code for SelectWiFiActivity, whose OK result carries the "ssid" and "passWord"
     * extras.
     */
    public final int REQUEST_CODE = 1;
    public String deviceId = "";
    public String deviceMac;
    public String deviceName;
    public WifiManager wifiManager;
    /**
     * productFilter sends one iotDevices entry per element of this list, so an empty list sends an
     * empty array.
     */
    public List<DeviceInfo> myDeviceInfo = new ArrayList<>();
    /**
     * Written by whichever search matched last, and read by the connect button to pick the Wi-Fi
     * or the Bluetooth path.
     */
    public int deviceType = DEVICE_TYPE_WIFI;//1：wifi，2 ble
    public boolean askedBluetooth;
    public static final int DEVICE_TYPE_WIFI = 1;
    public static final int DEVICE_TYPE_BLUETOOTH = 2;
    /**
     * Backing list of foundDeviceAdapter. The same list object is handed to the adapter, so
     * removals here change what the adapter shows.
     */
    public List<InflyDevices> listFoundDevice = new ArrayList<>();
    /**
     * Handled in onActivityResult: a Wi-Fi state of 1 (WIFI_STATE_DISABLED) finishes the page, and
     * any other state restarts both searches.
     */
    public final int REQUEST_WIFI_CODE = 1000;

    /**
     * Views are bound before Wi-Fi is touched, because startSearch's callbacks write to
     * textViewTitle and the layout groups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        initView();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Turning Wi-Fi on here means the state read next is usually ENABLING (2) rather than
        // ENABLED (3), which is why the check accepts both values.
        wifiManager.setWifiEnabled(true);
        status = wifiManager.getWifiState();
        // 3 is WifiManager.WIFI_STATE_ENABLED, 2 WIFI_STATE_ENABLING, the state right after
        // setWifiEnabled turned Wi-Fi on. In any other state nothing starts here. The searches
        // then start from onActivityResult after the Bluetooth prompt, or from the search-again
        // button.
        if (status == 3 || status == 2) {
            startSearch();
            startSearchBlueToothDevice();//搜索蓝牙刷设备
        }
    }

    /**
     * Tears down every search and provisioning session this page may have started, and empties the
     * handler's queue so the 60 s timeout cannot post to a destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clickListener = null;
        // stopLeScan is called only while a scan runs, because a BLE match has already stopped it.
        if (BleScanner.getInstance().getScanState() == BleScanState.STATE_SCANNING) {
            BleScanner.getInstance().stopLeScan();
        }
        LocalDeviceMgr.getInstance().stopDiscovery();
        AddDeviceBiz.getInstance().stopAddDevice();
        // myHandler is static, so this clears the queue of the handler created by the most recent
        // startSearch.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        // The system enable prompt appears once per page while Bluetooth is off, so declining it
        // does not bring it back on the resume that follows. Its result comes back as request
        // code 111, which starts both searches.
        if (!askedBluetooth && (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())) {
            askedBluetooth = true;
            // 未打开蓝牙，跳转到系统，打开并返回结果
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // Reloaded on each resume, so a device saved while this page was in the background is
        // skipped by the BLE scan.
        inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().loadAll();
    }

    /**
     * Binds every view and wires clicks. The back arrow goes to ClickListener, while the search
     * icon, connect and search-again buttons go to this activity's onClick.
     */
    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.search_title_text);
        clickListener = new ClickListener();
        findViewById(R.id.topbar_back_imageview).setOnClickListener(clickListener);
        spreadView = (SpreadView) findViewById(R.id.sv_search);
        llSearchfail = (LinearLayout) findViewById(R.id.ll_search_fail_text);
        btnSearchAgain = (Button) findViewById(R.id.btn_search_again);
        btnSearchAgain.setOnClickListener(this);
        rlSearching = (LinearLayout) findViewById(R.id.rl_search);
        rlSearched = (RelativeLayout) findViewById(R.id.rl_searched);
        tvFoundDeviceMac = (TextView) findViewById(R.id.tv_found_device_mac);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);
        cbConnectOne = (CheckBox) findViewById(R.id.cb_connect_one);
        cbConnectTwo = (CheckBox) findViewById(R.id.cb_connect_two);
        tvSearching = (TextView) findViewById(R.id.tv_searching);
        tvTip2 = (TextView) findViewById(R.id.tv_tip2);
        tvPasswordError = (TextView) findViewById(R.id.tv_password_error);
        tvFiveWifi = (TextView) findViewById(R.id.tv_five_wifi);
        ivDeviceSearching = (ImageView) findViewById(R.id.iv_device_searching);
        ivDeviceSearching.setOnClickListener(this);
        rvSearchedDeviceList = (RecyclerView) findViewById(R.id.rv_searched_device_list);
        rvSearchedDeviceList.setLayoutManager(new LinearLayoutManager(this));
        foundDeviceAdapter = new FoundDeviceAdapter(R.layout.found_device_list, listFoundDevice);
        rvSearchedDeviceList.setAdapter(foundDeviceAdapter);
        // A row tap does not add the device. It installs a click listener on that row's add text,
        // so the add happens on a later tap of that text, using the position captured at the row
        // tap.
        foundDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                TextView tvKidFoundAdd = (TextView) view.findViewById(R.id.tv_kid_found_add);
                tvKidFoundAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        foundDeviceAdapter.notifyDataSetChanged();
                        AbstractDao inflyDevicesDao = DemoApplication.getContext().getDaoSession().getInflyDevicesDao();
                        // insertOrReplace overwrites a stored row with the same key instead of
                        // failing on a duplicate. The row is then removed from the shown list, and
                        // the page finishes.
                        inflyDevicesDao.insertOrReplace(listFoundDevice.get(position));
                        listFoundDevice.remove(position);
                        ToastUtils.show("设备已添加");
                        finish();
                    }
                });
            }
        });
        // RESOURCE disk caching stores the decoded scan animation, so reopening the page does not
        // decode the drawable again.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.drawable.scan).apply(options).into(ivDeviceSearching);


    }


    private void startSearch() {
        // The 60 s timeout posts message 2, which shows the failure view. A match from either
        // search removes it through removeCallbacksAndMessages(null) on this handler. The timeout
        // of an earlier start is dropped first, so it cannot fire over a later match.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        myHandler = new MyHandler(this);
        myHandler.postDelayed(myRunnable, 60000);
        // Only BLE enrollee devices are discovered. The two null-free arguments are the context
        // and the listener; the filter argument is null.
        EnumSet<DiscoveryType> discoveryTypeSet = EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE);
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypeSet, null, new IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                // The title shows the first reported device's name before any product-id
                // filtering, so a non-matching device's name can appear briefly.
                textViewTitle.setText(list.get(0).deviceName);
                Log.e("TAG", "onDeviceFound: " + discoveryType.name());

                for (int i = 0; i < list.size(); i++) {
                    // The loop does not break, so when several devices in one callback match, the
                    // last one's fields win. For example, with matches at indexes 0 and 2,
                    // deviceId ends up as list.get(2).id.
                    if ("5432453".equals(list.get(i).productId) || "6288100".equals(list.get(i).productId)) {
                        // deviceId holds the device id. connectWiFiDevice sends productId as
                        // DeviceInfo.productId and deviceName as DeviceInfo.deviceName.
                        deviceId = list.get(i).id;
                        deviceMac = list.get(i).mac;
                        deviceName = list.get(i).deviceName;
                        productKey = list.get(i).productKey;
                        productId = list.get(i).productId;

                        // Discovery and the timeout are stopped together, so the failure view
                        // cannot replace the found view after a match.
                        LocalDeviceMgr.getInstance().stopDiscovery();
                        myHandler.removeCallbacksAndMessages(null);
                        rlSearching.setVisibility(View.GONE);
                        rlSearched.setVisibility(View.VISIBLE);
                        textViewTitle.setText(R.string.smart_toothbrush);
                        //标识发现设备为wifi设备
                        deviceType = DEVICE_TYPE_WIFI;

                    }
                }

            }
        });

    }

    //扫描蓝牙刷设备
    private void startSearchBlueToothDevice() {
        // The first argument true asks FastBle for fuzzy name matching against "infly". The 100000
        // ms scan timeout outlasts the 60 s handler timeout by 40 s, so a BLE match in that window
        // still runs the found path.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "infly")    // 只扫描指定广播名的设备
                .setAutoConnect(true)      // 连接时的autoConnect参数
                .setScanTimeOut(100000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // The callback keeps only a weak reference, so the running scan does not hold this
        // activity after it finishes.
        BleManager.getInstance().scan(new SearchBleScanCallback(this));
    }

    /**
     * Holds the activity weakly so that a queued timeout does not keep a finished page alive. What
     * 2 is the only message handled: it hides the searching view, shows the failure title and
     * view, and stops SDK discovery, but it does not stop the BLE scan.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<SearchDeviceActivity> mActivty;

        public MyHandler(SearchDeviceActivity activity) {
            mActivty = new WeakReference<SearchDeviceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchDeviceActivity activty = mActivty.get();
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped and nothing is
            // touched.
            if (activty != null) {
                switch (msg.what) {
                    case 2:
                        getRlSearching(activty).setVisibility(View.GONE);
                        getTextViewTitle(activty).setText(R.string.search_fail_five);
                        getLlSearchfail(activty).setVisibility(View.VISIBLE);
                        LocalDeviceMgr.getInstance().stopDiscovery();
                        break;

                }
            }
        }
    }

    /**
     * Reads the static myHandler when it runs, not when it is posted. Because startSearch empties
     * the previous handler's queue before replacing it, only the newest handler still holds this
     * runnable.
     */
    public static final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            myHandler.sendEmptyMessage(2);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both searches start whatever the resultCode is, including when the user declines.
            case REQUEST_ENABLE_BT: {
                startSearch();
                startSearchBlueToothDevice();//搜索蓝牙刷设备
            }
            break;
            // SelectWiFiActivity returns here after onProvisionPrepare opened it. data is read
            // without a null check, so an OK result must carry the Intent. toggleProvision hands
            // the SSID, the password and 60 to the SDK session that startAddDevice opened.
            case REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // The searching layout is reused as a progress view while the device joins the
                    // network, with the tip hidden.
                    rlSearching.setVisibility(View.VISIBLE);
                    rlSearched.setVisibility(View.GONE);
                    textViewTitle.setText(R.string.connect_wifi);
                    tvSearching.setText(R.string.setting_network);
                    tvTip2.setVisibility(View.INVISIBLE);
                    ssid = data.getStringExtra("ssid");
                    passWord = data.getStringExtra("passWord");
                    AddDeviceBiz.getInstance().toggleProvision(ssid, passWord, 60);
                }
            }
            break;
            // Only state 1 (WIFI_STATE_DISABLED) ends the page. Any other value, enabling
            // included, restarts both searches.
            case REQUEST_WIFI_CODE: {
                status = wifiManager.getWifiState();
                if (status == 1) {
                    finish();
                } else {
                    startSearch();
                    startSearchBlueToothDevice();//搜索蓝牙刷
                }
            }
            break;
        }
    }

    /**
     * Handles the search icon, the connect button and search again. The back arrow is routed to
     * ClickListener instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_device_searching: {
                // Each tap builds a new animator that animates rotation toward 360 degrees over
                // 2000 ms.
                objectAnimator = ObjectAnimator.ofFloat(ivDeviceSearching, "rotation", 360);
                objectAnimator.setDuration(2000);
                objectAnimator.start();
            }
            break;
            case R.id.btn_connect: {
                // With the default of DEVICE_TYPE_WIFI, pressing connect before any match takes
                // the Wi-Fi path with empty product fields.
                if (deviceType == DEVICE_TYPE_WIFI) {
                    connectWiFiDevice();
                } else if (deviceType == DEVICE_TYPE_BLUETOOTH) {
                    connectBlueToothDevice();
                }
            }
            break;
            case R.id.btn_search_again: {
                // Resets every view that the timeout and provisioning-failure paths change, then
                // restarts both searches. startSearch drops the old timeout itself.
                llSearchfail.setVisibility(View.GONE);
                textViewTitle.setText(R.string.search_title_text);
                rlSearching.setVisibility(View.VISIBLE);
                tvPasswordError.setVisibility(View.GONE);
                tvFiveWifi.setVisibility(View.GONE);
                tvSearching.setText(R.string.device_searching);
                tvTip2.setVisibility(View.VISIBLE);
                startSearch();
                startSearchBlueToothDevice();//搜索蓝牙刷设备
            }
            break;
        }
    }

    /**
     * The private constructor limits creation to this activity, and only the back-arrow id is
     * acted on.
     */
    public class ClickListener implements View.OnClickListener {
        private ClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.topbar_back_imageview) {
                SearchDeviceActivity.this.finish();
            }
        }
    }

    /**
     * 产品筛选接口
     */
    private void productFilter() {
        // Sends one placeholder entry per element of myDeviceInfo to the enrollee filter endpoint.
        // On a response it reads productKey from the data JSON and chains into getByProductKey
        // through fetchProductInfo.
        Map<String, Object> deviceMap = new HashMap<>();
        List<Map> list = new ArrayList<>();
        for (int a = 0; a < myDeviceInfo.size(); a++) {
            Map<String, Object> map = new HashMap<>();
            map.put("productKey", "YOUR_PRODUCT_KEY");
            map.put("deviceName", "YOUR_DEVICE_NAME");
            map.put("reset", true);
            list.add(map);
        }

        deviceMap.put("iotDevices", list);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/enrollee/product/filter")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(deviceMap)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                //请求过程发生异常
                ToastUtils.show(getString(R.string.failure));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                //收到响应
                ToastUtils.show(getString(R.string.success));
                Log.e("TAG", "onResponse: " + ioTResponse.getData().toString());
                // If the response has no "productKey", String.valueOf(null object) yields the
                // four-letter text "null", which is then stored and sent on.
                String rop = ioTResponse.getData().toString();
                if (rop != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(rop.toString());
                        productKey = String.valueOf(jsonObject.get("productKey"));
                        fetchProductInfo(SearchDeviceActivity.this, productKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //根据ProductKey查询产品详情
    private void getByProductKey(String productKey) {
        // Looks up product details for a product key. Its only caller in this class is the static
        // fetchProductInfo, which the network callbacks use. A JSONException while parsing is
        // printed and otherwise ignored.
        Map<String, Object> productMap = new HashMap<>();
        productMap.put("productkey", productKey);
        productMap.put("origin", "");
        productMap.put("userType", "");
        productMap.put("userId", "");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/allProductInfo/getByProductKey")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.1.4")
                .setAuthType("iotAuth")
                .setParams(productMap)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求过程发生异常
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                //收到响应
                String rop = response.getData().toString();
                if (rop != null) {
                    try {
                        JSON.parseObject(rop.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //pid返回pk
    private void pidReturnToPk(String pid) {
        // Requests the first page, of up to 100 entries, of the account's DEVICE bindings. It then
        // reads productKey from the response and chains into getByProductKey, the same way
        // productFilter does.
        Map<String, Object> productMap = new HashMap<>();
        productMap.put("pageNo", 1);
        productMap.put("pageSize", 100);
        productMap.put("thingType", "DEVICE");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(productMap)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求过程发生异常
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                //收到响应
                String rop = response.getData().toString();
                if (rop != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(rop.toString());
                        // The productKey field is overwritten with whatever the response holds,
                        // including the text "null" when the key is absent.
                        productKey = String.valueOf(jsonObject.get("productKey"));
                        fetchProductInfo(SearchDeviceActivity.this, productKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void listBindingByAccount() {
        // Sends the same binding-list request as pidReturnToPk and handles the response the same
        // way, overwriting productKey and then looking up its product.
        Map<String, Object> productMap = new HashMap<>();
        productMap.put("pageNo", 1);
        productMap.put("pageSize", 100);
        productMap.put("thingType", "DEVICE");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(productMap)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求过程发生异常
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                //收到响应
                String rop = response.getData().toString();
                if (rop != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(rop.toString());
                        productKey = String.valueOf(jsonObject.get("productKey"));
                        fetchProductInfo(SearchDeviceActivity.this, productKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 用户绑定设备，这里需要deviceName和ProductKey
     */
    private void userBindDevice(String productKey, String deviceName) {
        // Binds the device to the account through the time-window endpoint. Any response code
        // other than 200 is treated as failure and shows the failure toast.
        Map<String, Object> userBindDeviceMap = new HashMap<>();
        userBindDeviceMap.put("productKey", productKey);
        userBindDeviceMap.put("deviceName", deviceName);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(userBindDeviceMap)
                .build();


        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求过程发生异常
                ToastUtils.show(getString(R.string.set_network_fail));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                //收到响应
                if (200 != response.getCode()) {
                    ToastUtils.show(getString(R.string.set_network_fail));
                    return;
                }
                ToastUtils.show(getString(R.string.network_success));
                response.getData();
            }
        });
    }

    private void userBindDeviceToken(String productKey, String deviceName, String token) {
        // Binds the device to the account using the token from getBindToken. Success and failure
        // are reported the same way as in userBindDevice, with only code 200 counting as success.
        Map<String, Object> userBindDeviceToken = new HashMap<>();
        userBindDeviceToken.put("productKey", productKey);
        userBindDeviceToken.put("deviceName", deviceName);
        userBindDeviceToken.put("token", token);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/token/user/bind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(userBindDeviceToken)
                .build();


        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求过程发生异常
                ToastUtils.show(getString(R.string.set_network_fail));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                //收到响应
                if (200 != response.getCode()) {
                    ToastUtils.show(getString(R.string.set_network_fail));
                    return;
                }
                ToastUtils.show(getString(R.string.network_success));
                response.getData();
            }
        });
    }

    /**
     * Called after provisioning succeeds, just before the page finishes, so the token request and
     * the bind run on after finish() using this activity as context.
     */
    private void getBindToken(final String productKey, final String deviceName) {
        // Both numbers are passed to getDeviceToken unchanged. On success, the token binds the
        // device to the account.
        LocalDeviceMgr.getInstance().getDeviceToken(this, productKey, deviceName, 60000, 5000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(String s) {
                userBindDeviceToken(productKey, deviceName, s);
            }

            @Override
            public void onFail(String s) {
                //请求过程发生异常
                ToastUtils.show("获取token失败");
                Log.e("TAG", "onFail: 获取token失败");
            }

        });
    }

    //    自定义扫描蓝牙设备回调
    public static class SearchBleScanCallback extends BleScanCallback {
        /**
         * A weak reference keeps the long-running scan from holding the page. The static accessors
         * let this static class reach the page's fields.
         */
        public final WeakReference<SearchDeviceActivity> mActivty;

        public SearchBleScanCallback(SearchDeviceActivity activity) {
            mActivty = new WeakReference<SearchDeviceActivity>(activity);
        }

        @Override
        public void onScanStarted(boolean success) {
            Logger.e("onScanning: 开始扫描");
        }

        /**
         * Called for each advertised device that passes the name rule. The first device whose MAC
         * is not already saved wins: the timeout is cancelled, the found view is shown, the scan
         * is stopped, the device is stored, and deviceType becomes Bluetooth.
         */
        @Override
        public void onScanning(BleDevice bleDevice) {
            final SearchDeviceActivity activty = mActivty.get();
            Logger.e("onScanning: " + bleDevice.getMac());
            String mac = bleDevice.getMac();
            if (bleDevice != null) {
                // A substring test on the list's toString. A device counts as saved only if its
                // MAC text appears in that string.
                if (!getInflyDevices(activty).toString().contains(mac)) {
                    setMbleDevice(activty, bleDevice);
                    // getMyHandler returns the handler from the latest startSearch, so this
                    // cancels the current 60 s timeout.
                    getMyHandler().removeCallbacksAndMessages(null);
                    getRlSearching(activty).setVisibility(View.GONE);
                    getRlSearched(activty).setVisibility(View.VISIBLE);
                    getTvFoundDeviceMac(activty).setText("MAC:" + bleDevice.getMac());
                    getTextViewTitle(activty).setText(R.string.smart_toothbrush);
                    BleScanner.getInstance().stopLeScan();

                    // The found device is persisted under the key "bleDevice" through
                    // ObjectSaveUtils, in addition to the in-memory field.
                    ObjectSaveUtils.saveObject(activty, "bleDevice", bleDevice);
                    setDeviceType(activty, DEVICE_TYPE_BLUETOOTH);
                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
        }
    }

    /**
     * Starts SDK provisioning for the device found by discovery. onProvisionPrepare type 1 opens
     * the Wi-Fi picker, whose result calls toggleProvision. A BLE scan success status lets the
     * flow continue. The final result either saves the SSID and password, binds by token and
     * finishes, or shows the failure view.
     */
    private void connectWiFiDevice() {

        // Any earlier add session is stopped first, so setDevice and the new configuration apply
        // to a fresh session.
        AddDeviceBiz.getInstance().stopAddDevice();//每次开始配网之前，调用停止配网
        ProvisionConfigParams provisionParams = new ProvisionConfigParams();
        provisionParams.ignoreSoftAPRecoverWiFi = true;
        provisionParams.enableGlobalCloudToken = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionParams);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        deviceInfo.deviceName = deviceName;
        deviceInfo.linkType = LinkType.ALI_BLE.getName(); //连接类型
        deviceInfo.devType = "ble_subtype_3";
        deviceInfo.mac = deviceMac;
        deviceInfo.productId = productId;
        RegionInfo regionInfo = new RegionInfo();
        // The stored short region id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException before the device is added.
        regionInfo.shortRegionId = Integer.parseInt(RegionManager.getStoredShortRegionId());
        deviceInfo.regionInfo = regionInfo;
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        Log.e("TAG", "onClick: 开始配网");
        AddDeviceBiz.getInstance().startAddDevice(this, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean result, DCErrorCode error) {
                //添加设备之前的参数检测回调
                Log.e("TAG", "onPreCheck: 参数检测回调" + result);
            }

            @Override
            public void onProvisionPrepare(int provisionType) {
                // 准备配网，跳转选择WiFi并输入密码
                Log.e("TAG", "onProvisionPrepare: 准备输入WiFi密码 i" + provisionType);
                // Only provision type 1 asks for network credentials. Other types are only logged
                // here.
                if (provisionType == 1) {

                    Intent intent = new Intent(SearchDeviceActivity.this, SelectWiFiActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }

            @Override
            public void onProvisioning() {
                //正在配网中
                Log.e("TAG", "onProvisioning: 配网中.......");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                //配网具体阶段状态通知
                Log.e("TAG", "onProvisionStatus: " + status.toString() + " name:" + status.name());
                // continueProvision(null) is called only once the device was found over BLE.
                if (status == ProvisionStatus.BLE_DEVICE_SCAN_SUCCESS) {
                    AddDeviceBiz.getInstance().continueProvision(null);
                }
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error) {
                //配网结束结果通知
                Log.e("TAG", "onProvisionedResult: b=" + error);
                if (isSuccess) {
                    ToastUtils.show(getString(R.string.network_success));
                    EventBus.getDefault().post(new MessageEvent("add"));
                    // The password is stored under the SSID as its key, so a later save for the
                    // same SSID overwrites it.
                    SharedPreferencesUtils.setParam(SearchDeviceActivity.this, ssid, passWord);
                    // The bind uses the productKey and deviceName reported by the SDK result, not
                    // the fields filled by discovery.
                    getBindToken(deviceInfo.productKey, deviceInfo.deviceName);
                    SearchDeviceActivity.this.finish();
                } else {
                    ToastUtils.show(getString(R.string.set_network_fail));
                    // Both search layouts are hidden, and the failure view is shown with the
                    // password and tvFiveWifi hints, which search again hides.
                    rlSearched.setVisibility(View.GONE);
                    rlSearching.setVisibility(View.GONE);
                    textViewTitle.setText(R.string.network_fail);
                    llSearchfail.setVisibility(View.VISIBLE);
                    tvPasswordError.setVisibility(View.VISIBLE);
                    tvFiveWifi.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Saves the scanned MAC under a default display name and closes the page. insertOrReplace
     * overwrites any stored row with the same key.
     */
    private void connectBlueToothDevice() {
        if (mbleDevice != null) {
            AbstractDao inflyDevicesDao = DemoApplication.getContext().getDaoSession().getInflyDevicesDao();
            InflyDevices imflyDevices = new InflyDevices();
            imflyDevices.setDeviceName("Inlfy T04X");//默认名字
            imflyDevices.setMacAddress(mbleDevice.getMac());
            inflyDevicesDao.insertOrReplace(imflyDevices);
            finish();
        }
    }

    /**
     * The static accessors from here down give the static nested classes and network callbacks
     * access to instance fields through an activity reference. Each setter returns the value it
     * stored.
     */
    public static BleDevice setMbleDevice(SearchDeviceActivity activity, BleDevice mBleDevice) {
        return activity.mbleDevice = mBleDevice;
    }

    /**
     * Returns a raw List, which the BLE callback only turns into a string for its MAC test.
     */
    public static List getInflyDevices(SearchDeviceActivity activity) {
        return activity.inflyDevices;
    }

    public static LinearLayout getRlSearching(SearchDeviceActivity activity) {
        return activity.rlSearching;
    }

    public static RelativeLayout getRlSearched(SearchDeviceActivity activity) {
        return activity.rlSearched;
    }

    public static TextView getTvFoundDeviceMac(SearchDeviceActivity activity) {
        return activity.tvFoundDeviceMac;
    }

    public static TextView getTextViewTitle(SearchDeviceActivity activity) {
        return activity.textViewTitle;
    }

    public static LinearLayout getLlSearchfail(SearchDeviceActivity activity) {
        return activity.llSearchfail;
    }

    /**
     * Returns the static handler, which is null until the first startSearch runs.
     */
    public static MyHandler getMyHandler() {
        return myHandler;
    }

    public static int setDeviceType(SearchDeviceActivity activity, int deviceType) {
        return activity.deviceType = deviceType;
    }

    public static FoundDeviceAdapter getFoundDeviceAdapter(SearchDeviceActivity activity) {
        return activity.foundDeviceAdapter;
    }

    public static List getListFoundDevice(SearchDeviceActivity activity) {
        return activity.listFoundDevice;
    }

    public static String getSsid(SearchDeviceActivity activity) {
        return activity.ssid;
    }

    public static String getPassWord(SearchDeviceActivity activity) {
        return activity.passWord;
    }

    public static TextView getTvPasswordError(SearchDeviceActivity activity) {
        return activity.tvPasswordError;
    }

    public static TextView getTvFiveWifi(SearchDeviceActivity activity) {
        return activity.tvFiveWifi;
    }

    /**
     * Static entry that the network callbacks use to reach the private getByProductKey on the
     * given activity.
     */
    public static void fetchProductInfo(SearchDeviceActivity activity, String productKey) {
        activity.getByProductKey(productKey);
    }

    public static String setProductKey(SearchDeviceActivity activity, String product) {
        return activity.productKey = product;
    }

    public static String setProductId(SearchDeviceActivity activity, String productId) {
        return activity.productId = productId;
    }

    public static String setDeviceId(SearchDeviceActivity activity, String deviceId) {
        return activity.deviceId = deviceId;
    }

    public static String setDeviceMac(SearchDeviceActivity activity, String deviceMac) {
        return activity.deviceMac = deviceMac;
    }

    public static String setDeviceName(SearchDeviceActivity activity, String deviceName) {
        return activity.deviceName = deviceName;
    }

    public static String getProductKey(SearchDeviceActivity activity) {
        return activity.productKey;
    }

}
