/*
 * Connects to one saved toothbrush over Bluetooth LE through the BleManager library, listens on
 * one characteristic and writes hex commands to another, and can also run a timed scan. onCreate
 * reads the device from the launching intent. It then connects at once, asks the user to enable
 * Bluetooth and connects from onActivityResult, or finishes when the phone has no adapter. A
 * successful connection stores the BleDevice in mBleDevice and opens notifications, and the button
 * handlers write commands to that device. Status text for connect, disconnect and notify results
 * goes into etMessage, and onDestroy disconnects and shuts down the shared BleManager.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Needed because BluetoothLeScanner, ScanCallback and ScanFilter exist only from API level 21.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BlueToothTestActivity extends BaseInflyActivity {

    public static final String TAG = "ChildBluetooth";
    /**
     * Request code sent with ACTION_REQUEST_ENABLE; onActivityResult compares against it to know
     * the enable prompt has returned.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * Device passed under the intent extra "device". Its product key is used both as the
     * connection address and as the MacAddress value when deleting the stored row. It stays null
     * when the intent has no extras, and then no connection is attempted.
     */
    public AliBindingDevice.DataBean myDeviceInfo;
    public EditText etMessage;


    /**
     * Null when the phone has no Bluetooth hardware, in which case onCreate finishes the activity.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Set only in onConnectSuccess and used by writeCommand and onDestroy, so commands can reach
     * the brush only after a connection has succeeded.
     */
    public BleDevice mBleDevice;

    /**
     * Order matters. Index 0 is the service, index 1 is the characteristic that openNotify
     * subscribes to, and index 2 is the characteristic that writeCommand writes to.
     */
    public UUID[] serviceUUID = {
            UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")
    };

    /**
     * Devices seen during scans, in discovery order and without duplicates; nothing here clears
     * it, so results pile up across repeated searches.
     */
    public List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Scan length in milliseconds; scanLeDevice stops the scan this long after starting it.
     */
    public static final long SCAN_TIME = 6000;


    public ScanCallback mScanCallback = new ScanCallback() {
        public boolean active = true;

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result != null) {
                BluetoothDevice device = result.getDevice();
                // contains() relies on BluetoothDevice equality by hardware address, so repeated
                // advertisements from the same brush add it only once.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
            }
            Log.e(TAG, "onScanResult: " + result.getDevice().getAddress() + "  " + foundDevices.size());
        }


    };

    /**
     * 扫描蓝牙
     */
    private void scanLeDevice() {
        // The Handler binds to the calling thread's Looper, so the delayed stop runs on that
        // thread; the caller must be a Looper thread such as the main thread.
        Handler handler = new Handler();
        String targetDeviceName = "infly";  //目标蓝牙外设设备名称
        List<ScanFilter> filters = new ArrayList<>();
        // Only devices advertising exactly the name "infly" pass this filter and reach
        // mScanCallback.
        filters.add(new ScanFilter.Builder().setDeviceName(targetDeviceName).build());
        ScanSettings settings = new ScanSettings.Builder().build();
        // The scanner is fetched on each search and kept in the field so the delayed stop acts on
        // the same instance.
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mBluetoothLeScanner.startScan(filters, settings, mScanCallback);  //开始扫描
        Toast.makeText(getApplicationContext(), "Scan 6s", Toast.LENGTH_SHORT).show();
        // 设置扫描时间到期停止扫描
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }, SCAN_TIME); // 扫描时间，单位：毫秒
    }


    /**
     * 连接设备
     */
    private void connectDevice() {
        // Connects by address string, passing the stored device's product key; every outcome below
        // is reported into etMessage.
        BleManager.getInstance().connect(myDeviceInfo.getProductKey(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "onStartConnect: mac 开始连接");

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.e(TAG, "onConnectFail: mac 连接失败");
                getEtMessage(BlueToothTestActivity.this).setText("连接失败");


            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.e(TAG, "onConnectSuccess: mac   连接成功");
                // Notifications are opened on the device handed to this callback, and the device
                // is then kept for later writes.
                startNotifyFor(BlueToothTestActivity.this, bleDevice);
                mBleDevice = bleDevice;
                getEtMessage(BlueToothTestActivity.this).setText("连接成功");

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Logger.e(TAG, "onDisConnected: mac  断开连接");
                getEtMessage(BlueToothTestActivity.this).setText("断开连接");
            }
        });
    }

    private void initView() {
        etMessage = findViewById(R.id.et_message);

    }

    /**
     * 开始通知
     */
    public static void startNotifyFor(BlueToothTestActivity blueToothTestActivity, BleDevice bleDevice) {
        // Static bridge to the private openNotify, taking the activity explicitly.
        blueToothTestActivity.openNotify(bleDevice);
    }

    /**
     * 开启通知
     */

    private void openNotify(BleDevice bleDevice) {

        // Subscribes to characteristic serviceUUID[1] in service serviceUUID[0]; success or
        // failure appends a status line to etMessage, while incoming data is only logged.
        BleManager.getInstance().notify(
                bleDevice,
                serviceUUID[0].toString(),
                serviceUUID[1].toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Logger.e(TAG, "onNotifySuccess: 通知成功");
                        getEtMessage(BlueToothTestActivity.this).setText(getEtMessage(BlueToothTestActivity.this).getText() + "/n通知成功");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Logger.e(TAG, "onNotifyFailure: 通知失败" + exception.toString());
                        getEtMessage(BlueToothTestActivity.this).setText(getEtMessage(BlueToothTestActivity.this).getText() + "/n通知失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Each notification is logged twice, first as a byte list and then decoded
                        // as UTF-8 text.
                        Log.e(TAG, "onCharacteristicChanged: 通知内容" + Arrays.toString(data));
                        // The catch exists because the String constructor declares the exception;
                        // every Java platform must support UTF-8.
                        try {
                            ///可以显示数据
                            Log.e(TAG, "onCharacteristicChanged: 通知内容2" + new String(data, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
        );
    }

    /**
     * 搜索
     */
    public void search(View view) {
        // Only starts a scan; found devices collect in foundDevices and nothing here connects to
        // them.
        scanLeDevice();
    }

    public void setName(View view) {
    }

    /**
     * 取消锁定
     */
    public void cancelLock(View view) {
        // Sends a fixed command; toByteArray turns its ten hex digits into five bytes.
        writeCommand("D1D2010155");
    }

    public void resetBrushHead(View view) {
    }

    /**
     * 设置模式
     */
    public void setMode(View view) {//无线设置模式
        writeCommand("D1D2010455");
    }

    /**
     * 写入
     */
    private void writeCommand(String order) {
        // Writes to characteristic serviceUUID[2] of service serviceUUID[0] on mBleDevice; the
        // result is only logged, not shown or retried.
        BleManager.getInstance().write(
                mBleDevice,
                serviceUUID[0].toString(),
                serviceUUID[2].toString(),
                toByteArray(order),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess: 写入成功");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "onWriteFailure: 写入出错" + exception.toString());
                    }
                });

    }

    /**
     * 删除设备
     */
    public void delete(View view) {
        // Deletes every stored row whose MacAddress equals the current device's product key, then
        // closes the screen. The delete runs in the database without detaching already loaded
        // entities from the session.
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao()
                .queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(myDeviceInfo.getProductKey()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        finish();
    }

    public void exit(View view) {
        finish();
    }
    /**
     * 返回页面监听
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled. The adapter state is checked instead of
        // resultCode, and if the user declines or no device was given, nothing is connected.
        if (requestCode == REQUEST_ENABLE_BT) {
            Logger.e("蓝牙是否开启了");
            if (mBluetoothAdapter.isEnabled() && myDeviceInfo != null) {
                Logger.e("开启了");
                connectDevice();
            }

        }

    }

    /**
     * 创建
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_test);
        initView();

        // The device arrives as a Serializable under the key "device".
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            myDeviceInfo = (AliBindingDevice.DataBean) bundle.getSerializable("device");
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // No adapter finishes the activity. A disabled adapter opens the system enable prompt,
        // whose answer arrives in onActivityResult. An enabled adapter connects right away, but
        // only when a device was given.
        if (mBluetoothAdapter == null) {//是否支持蓝牙
            finish();
        } else if (!mBluetoothAdapter.isEnabled()) {//检查蓝牙是否开启
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (myDeviceInfo != null) {
            connectDevice();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the stored device, if a connection ever succeeded, before destroy() shuts
        // down the shared BleManager instance.
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
        }
        BleManager.getInstance().destroy();
    }

    /**
     * Static accessors taking the activity as an argument; the connect and notify callbacks use
     * getEtMessage to reach the status field.
     */
    public static EditText getEtMessage(BlueToothTestActivity blueToothTestActivity) {
        return blueToothTestActivity.etMessage;
    }

    public static ScanCallback getScanCallback(BlueToothTestActivity blueToothTestActivity) {
        return blueToothTestActivity.mScanCallback;
    }

    public static BluetoothLeScanner getBluetoothLeScanner(BlueToothTestActivity blueToothTestActivity) {
        return blueToothTestActivity.mBluetoothLeScanner;
    }

    public static BleDevice setBleDevice(BlueToothTestActivity blueToothTestActivity, BleDevice bleDevice) {
        blueToothTestActivity.mBleDevice = bleDevice;
        return bleDevice;
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] toByteArray(String s) {
        // Spaces are removed first, so "A5 0F" and "A50F" give the same bytes; with an odd digit
        // count the last digit is dropped, because buf has length/2 entries.
        s = s.replaceAll(" ", "");
        byte[] buf = new byte[s.length() / 2];
        int j = 0;
        for (int i = 0; i < buf.length; i++) {
            // Two hex digits per byte, high nibble first: for "A5", 'A' gives 10, shifted left 4
            // is 160, OR 5 gives 165, stored as byte 0xA5 (-91).
            buf[i] = (byte) (((byte) Character.digit(s.charAt(j++), 16) & 0xFF) << 4
                    | (byte) (Character.digit(s.charAt(j++), 16) & 0xFF));
        }
        return buf;
    }
}
