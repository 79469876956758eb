/*
 * Finds Bluetooth LE devices that are listed in the tuple table but not yet updated, starts a
 * firmware update on each and broadcasts their progress. onCreate loads the firmware, registers
 * bleReceiver and starts checkThread. That thread's loop starts a new ten-second LE scan once ten
 * seconds have passed since the last one ended, and calls checkConnect on every found device about
 * once a second. Scan hits reach foundDevice, which starts one AisDevice per MAC with
 * iaisServiceCallback. That callback keeps AisDeviceStatus entries in deviceStatusMap, broadcasts
 * them, and on success flags the tuple and drops the device from both maps.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.infly.electrictoothbrush.sql.DeviceTupleDao;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AisUpdateService extends Service {
    public static final String tag = "service";
    /**
     * Shared loop thread; onCreate creates and starts it, and onDestroy joins it and sets it back
     * to null.
     */
    public static Thread checkThread;

    /**
     * Intent actions and extra keys that this service broadcasts; receivers must match these exact
     * strings.
     */
    public static final String ACTION_STATUS_CHANGED = "ais_status_changed";
    public static final String ACTION_FOUND = "ais_found_device";
    public static final String ACTION_COMPLETE = "ais_device_complete";
    public static final String EXTRA_STATUS = "status2";
    public static final String EXTRA_MAC = "mac";

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    public DeviceTupleList deviceTupleList;
    public String mac; //绑定时传入的mac，扫描时按此过滤设备

    /**
     * Milliseconds when the last scan ended; 0 means no scan has ended yet, which makes
     * checkThreadTask scan on its first pass.
     */
    public long scanStopTime = 0;
    //找到的设备
    public final HashMap<String, AisDevice> deviceList = new HashMap<>();
    //找到的设备的状态
    public final HashMap<String, AisDeviceStatus> deviceStatusMap = new HashMap<>();
    /**
     * Loop flag for checkThreadTask; onCreate sets it before starting the thread, and onDestroy
     * clears it and then waits for the thread to exit.
     */
    public boolean running = false;

    //是否注册广播接收器
    public boolean broadcastRegistered = false;
    //是否正在扫描
    public boolean isScanning = false;
    /**
     * Runs the task that stops each scan after 10 s; once onDestroy cancels it, it cannot schedule
     * anything again.
     */
    public Timer scanTimer = new Timer();

    //每个蓝牙设备的连接状态改变事件
    //连接状态回调
    public IAISServiceCallback iaisServiceCallback = new IAISServiceCallback() {

        @Override
        public void onServiceError(AisDevice dev, String message) {

            // getDeviceStatus creates an entry when none exists, so an error for a device not yet
            // in the map still gets a status object to carry it.
            AisDeviceStatus status = getDeviceStatus(AisUpdateService.this, dev.getDeviceName());
            status.setError(message);

            broadcastDeviceStatus(AisUpdateService.this, dev, false);
        }

        @Override
        public void onServiceText(AisDevice dev, String message) {
            AisDeviceStatus status = getDeviceStatus(AisUpdateService.this, dev.getDeviceName());
            status.lastMessage = message;

            broadcastDeviceStatus(AisUpdateService.this, dev, false);
        }

        @Override
        public void onUpdateProgress(AisDevice dev, int progress, int total) {
            AisDeviceStatus status = getDeviceStatus(AisUpdateService.this, dev.getDeviceName());
            // Only the amount done so far is stored on the status; total is passed in but not kept
            // here.
            status.downloadedSize = progress;

            broadcastDeviceStatus(AisUpdateService.this, dev, false);
        }

        @Override
        public void onUpdateStart(AisDevice dev) {
            AisDeviceStatus status = getDeviceStatus(AisUpdateService.this, dev.getDeviceName());
            if (status != null) {
                // Clears progress and error left from an earlier run, so a new update starts from
                // the not-connected text.
                status.reset();
                status.lastMessage = "未连接";
            }

            broadcastDeviceStatus(AisUpdateService.this, dev, false);
        }

        @Override
        public void onUpdateComplete(AisDevice dev) {
            AisDeviceStatus status = getDeviceStatus(AisUpdateService.this, dev.getDeviceName());
            status.doComplete();

            // The final status is broadcast before the flags are set; updateTime is then written
            // both to the SQLite table and to the DAO row, because bleReceiver reads the first and
            // scanCallback reads the second.
            broadcastDeviceStatus(AisUpdateService.this, dev, false);
            //更新成功后设置更新标记

            deviceTupleList.setUpdateFlag(dev.getDeviceName());
            dev.tuple.setUpdateTime(new Date());
            DemoApplication.getContext().getDaoSession().getDeviceTupleDao().update(dev.tuple);

            // Removing the device from both maps stops checkConnect calls and drops it from
            // listFoundDevices; because updateTime is now set, a later scan hit will not add it
            // back.
            synchronized (deviceList) {
                //从已扫列表中移除
                deviceList.remove(dev.getDeviceName());
            }

            synchronized (deviceStatusMap) {
                //从待更新列表中移除
                deviceStatusMap.remove(dev.getDeviceName());
            }
        }


        @Override
        public void onCheckVersion(AisDevice dev, int localVersion) {
            //设备版本高于已保存的固件版本时，视为已更新
            if(localVersion > Integer.parseInt((String) SharedPreferencesUtils.getParam(getApplicationContext(),"firmware_version","0"))){
                deviceTupleList.setUpdateFlag(dev.getDeviceName());

                synchronized (deviceList) {
                    //从已扫列表中移除
                    deviceList.remove(dev.getDeviceName());
                }

                synchronized (deviceStatusMap) {
                    //从待更新列表中移除
                    deviceStatusMap.remove(dev.getDeviceName());
                }

                //广播通知
                Intent intent1 = new Intent();
                intent1.putExtra(EXTRA_MAC, dev.getDeviceName());
                intent1.setAction(ACTION_COMPLETE);
                sendBroadcast(intent1);
            }
        }

    };

    /**
     * Puts the whole status object into EXTRA_STATUS, creating an entry if the device had none,
     * and sends it as ACTION_STATUS_CHANGED.
     */
    private void broadcastStatus(AisDevice dev, boolean isCurrent) {
        Intent intent = new Intent();
        AisDeviceStatus status = getDeviceStatusObj(dev.getDeviceName());

        intent.putExtra(EXTRA_STATUS, status);
        intent.setAction(ACTION_STATUS_CHANGED);
        sendBroadcast(intent);
    }

    //设备扫描广播接收
    public final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles classic discovery events. When discovery finishes, scanStopTime is stamped.
            // A found device whose MAC, with colons removed and lower-cased, has a row with no
            // updateTime is passed to foundDevice.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                //扫描结束
                scanStopTime = new Date().getTime();

            } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                //发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                String mac = device.getAddress().replace(":", "").toLowerCase();
                DeviceTuple tupe = getDeviceTupleList(AisUpdateService.this).get(mac);
                if (tupe != null) {
                    //已选中但尚未更新
                    if (tupe.updateTime == null)
                        notifyDeviceFound(AisUpdateService.this, device, tupe);
                }
            }
        }
    };

    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int i, byte[] bytes) {

            // The field mac is the filter set in onBind, and contains() tests it against the raw
            // colon form of the address; until onBind sets it, every LE scan hit is ignored.
            if (mac != null && device.getAddress().contains(mac)) {
                // This local mac shadows the field and holds the normalised key (no colons, lower
                // case) used in the DAO lookup.
                String mac = device.getAddress().replace(":", "").toLowerCase();

                // unique() returns null when no row matches, so devices missing from the DAO store
                // are skipped.
                DeviceTuple tupe = DemoApplication.getContext().getDaoSession().getDeviceTupleDao().queryBuilder().where(DeviceTupleDao.Properties.Mac.eq(mac)).unique();
                if (tupe != null) {
                    //已选中但尚未更新
                    if (tupe.updateTime == null)
                        notifyDeviceFound(AisUpdateService.this, device, tupe);
                }
            }
        }
    };

    /**
     * Each pass scans if none has ended yet or the last one ended over 10000 ms ago. For example,
     * a scan that stopped at t=0 lets the next start on the first pass after t=10000. The pass
     * then calls checkConnect on each device and sleeps 1 s.
     */
    public Runnable checkThreadTask = () -> {
        AisDevice[] devices;

        while (running) {
            try {
                //上次扫描结束10秒后再次扫描
                if (scanStopTime == 0) {
                    scan();
                } else if (new Date().getTime() - scanStopTime > 10000)
                    scan();


                // The values are copied under the lock so checkConnect runs without holding
                // deviceList, and callbacks that remove entries do not disturb the iteration.
                synchronized (AisUpdateService.this.deviceList) {
                    Collection<AisDevice> list = deviceList.values();
                    devices = list.toArray(new AisDevice[0]);
                }

                for (AisDevice dev : devices) {
                    dev.checkConnect();
                }

                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 查找一个设备
     */
    private void foundDevice(BluetoothDevice device, DeviceTuple tuple) {

        // With no firmware loaded (length 0), no AisDevice is created, so a later scan hit for the
        // same device can try again.
        if (AISUtil.firmwareLength == 0) {
            Toast.makeText(getApplicationContext(), "未设置固件!", Toast.LENGTH_SHORT);
            Log.e("TAG", "foundDevice: 未设置固件");
            return;
        }
        synchronized (deviceList) {
            // A MAC already in deviceList is ignored, so repeated scan hits start at most one
            // AisDevice per MAC until a callback removes it.
            if (!deviceList.containsKey(tuple.mac)) {
                Log.i(tag, String.format("found %s pid:%d", tuple.mac, tuple.pid));

                AisDevice newDev = new AisDevice(getApplicationContext(), device, tuple);
                deviceList.put(tuple.mac, newDev);

                // start runs while deviceList is locked, so a callback on another thread that
                // removes from deviceList waits until foundDevice returns.
                newDev.start(iaisServiceCallback);
            }
        }
    }


    /**
     * Get-or-create under the map lock, so two threads asking for the same new name share one
     * status object; it never returns null.
     */
    private AisDeviceStatus getDeviceStatusObj(String deviceName) {
        synchronized (deviceStatusMap) {
            if (deviceStatusMap.containsKey(deviceName)) {
                return deviceStatusMap.get(deviceName);
            } else {
                AisDeviceStatus newStatus = new AisDeviceStatus(deviceName);
                deviceStatusMap.put(deviceName, newStatus);

                return newStatus;
            }
        }
    }

    //启动蓝牙扫描，10秒后停止
    private void scan() {
        // isScanning prevents a second startLeScan while one is active; the timer task clears it
        // 10 s later and stamps scanStopTime, which checkThreadTask uses to space out scans.
        if (isScanning)
            return;

        mBluetoothAdapter.startLeScan(scanCallback);
        isScanning = true;

        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(scanCallback);
                isScanning = false;
                scanStopTime = new Date().getTime();
            }
        }, 10000);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The binding Intent must carry a "mac" extra; it becomes the filter that scanCallback
        // applies to scan hits.
        Bundle bundle = intent.getExtras();
        mac = bundle.getString("mac");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed load is only reported and the service still starts; foundDevice checks
        // firmwareLength before it creates any device.
        if (!AISUtil.loadFirmware(this.getApplicationContext(), null)) {
            Toast.makeText(getApplicationContext(), "加载固件失败!", Toast.LENGTH_SHORT).show();
            Log.e("TAG", "onCreate: 加载固件失败");
        } else {
            Log.e(tag, "onCreate: 加载固件成功");
        }

        bluetoothManager = (BluetoothManager) this.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBluetoothAdapter.enable();

        deviceTupleList = new DeviceTupleList(this.getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // The flag pairs this registration with the single unregister in onDestroy.
        if (!broadcastRegistered) {
            this.registerReceiver(bleReceiver, filter);
            broadcastRegistered = true;
        }

        // running must be true before the thread starts, or its loop would exit at once.
        running = true;
        checkThread = new Thread(checkThreadTask);
        checkThread.start();
    }

    @Override
    public void onDestroy() {

        // Clearing running first lets the loop finish its current pass, which can include a 1 s
        // sleep, so join can return; only then are the timer and any active scan stopped.
        running = false;
        //等待监控线程结束
        try {
            checkThread.join();
            checkThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        scanTimer.cancel();
        mBluetoothAdapter.stopLeScan(scanCallback);
        if (broadcastRegistered) {
            unregisterReceiver(bleReceiver);
            broadcastRegistered = false;
        }

        super.onDestroy();
    }


    /**
     * Returned from onBind. listFoundDevices appends the map's own status objects, not copies, for
     * every device still pending, so callers see later changes to them.
     */
    public class AisBinder extends Binder {
        public void listFoundDevices(List<AisDeviceStatus> devices) {
            synchronized (deviceStatusMap) {
                for (AisDeviceStatus status : deviceStatusMap.values()) {
                    devices.add(status);
                }
            }
        }
    }

    ;

    public AisBinder binder = new AisBinder();

    /**
     * These static helpers forward to members of the given service instance, so code outside it
     * can reach its private methods and fields.
     */
    public static void broadcastDeviceStatus(AisUpdateService service, AisDevice dev, boolean isCurrent) {
        service.broadcastStatus(dev, isCurrent);
    }

    public static AisDeviceStatus getDeviceStatus(AisUpdateService service, String deviceName) {
        return service.getDeviceStatusObj(deviceName);
    }

    public static boolean setScanning(AisUpdateService aisUpdateService, boolean b) {
        aisUpdateService.isScanning = b;
        return b;
    }

    public static DeviceTupleList getDeviceTupleList(AisUpdateService aisUpdateService) {
        return aisUpdateService.deviceTupleList;
    }

    public static HashMap getDeviceList(AisUpdateService aisUpdateService) {
        return aisUpdateService.deviceList;
    }

    public static HashMap getDeviceStatusMap(AisUpdateService aisUpdateService) {
        return aisUpdateService.deviceStatusMap;
    }

    public static long setScanStopTime(AisUpdateService aisUpdateService, long l) {
        aisUpdateService.scanStopTime = l;
        return l;
    }

    public static void notifyDeviceFound(AisUpdateService aisUpdateService, BluetoothDevice device, DeviceTuple tuple) {
        aisUpdateService.foundDevice(device, tuple);
    }

    public static String getMac(AisUpdateService aisUpdateService) {
        return aisUpdateService.mac;
    }

    public static BluetoothAdapter.LeScanCallback getScanCallback(AisUpdateService aisUpdateService) {
        return aisUpdateService.scanCallback;
    }

    public static BluetoothAdapter getBluetoothAdapter(AisUpdateService aisUpdateService) {
        return aisUpdateService.mBluetoothAdapter;

    }

    /**
     * Wraps the base context in the locale chosen through MultiLanguage, so strings and Toasts
     * from this service follow that language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }
}
