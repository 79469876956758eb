// Stand-in for FastBle's BleScanner: an LE scan on BluetoothAdapter that keeps the hits passing the
// scan rule, reports each new device, and ends at the rule's time-out or when stopped.
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {

    private static final BleScanner INSTANCE = new BleScanner();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BleDevice> found = new ArrayList<>();
    private BleScanState state = BleScanState.STATE_IDLE;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig rule;
    private BleScanCallback callback;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && matches(device)) {
                mainHandler.post(() -> onHit(new BleDevice(device, rssi, scanRecord)));
            }
        }
    };

    private final Runnable timeOut = this::stopLeScan;

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public BleScanState getScanState() {
        return state;
    }

    public synchronized void scan(BluetoothAdapter adapter, BleScanRuleConfig rule, BleScanCallback callback) {
        if (state == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        this.adapter = adapter;
        this.rule = rule;
        this.callback = callback;
        found.clear();
        boolean started = adapter != null && adapter.isEnabled() && adapter.startLeScan(leScanCallback);
        state = started ? BleScanState.STATE_SCANNING : BleScanState.STATE_IDLE;
        callback.onScanStarted(started);
        if (started) {
            // A time-out of zero or less ends the scan at once here, whereas FastBle then scans
            // until it is stopped.
            mainHandler.postDelayed(timeOut, rule.scanTimeOut);
        }
    }

    public synchronized void stopLeScan() {
        if (state != BleScanState.STATE_SCANNING) {
            return;
        }
        state = BleScanState.STATE_IDLE;
        mainHandler.removeCallbacks(timeOut);
        adapter.stopLeScan(leScanCallback);
        final BleScanCallback finished = callback;
        final List<BleDevice> result = new ArrayList<>(found);
        mainHandler.post(() -> finished.onScanFinished(result));
    }

    private boolean matches(BluetoothDevice device) {
        if (rule.deviceMac != null && !rule.deviceMac.equalsIgnoreCase(device.getAddress())) {
            return false;
        }
        if (rule.deviceNames == null || rule.deviceNames.length == 0) {
            return true;
        }
        String name = device.getName();
        for (String wanted : rule.deviceNames) {
            if (name != null && (rule.fuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    private void onHit(BleDevice bleDevice) {
        if (state != BleScanState.STATE_SCANNING) {
            return;
        }
        callback.onLeScan(bleDevice);
        for (BleDevice known : found) {
            if (known.getMac().equals(bleDevice.getMac())) {
                return;
            }
        }
        found.add(bleDevice);
        callback.onScanning(bleDevice);
    }
}
