// Stand-in for FastBle's BleManager, on android.bluetooth: scans, connects by MAC or device,
// enables notifications (CCCD 0x2902), writes characteristics and disconnects. Every callback
// runs on the main thread, as in the library.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(BleScanCallback callback) {
        BleScanner.getInstance().scan(adapter, scanRule, callback);
    }

    public void cancelScan() {
        BleScanner.getInstance().stopLeScan();
    }

    public BleScanState getScanSate() {
        return BleScanner.getInstance().getScanState();
    }

    public void connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = null;
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            device = adapter.getRemoteDevice(mac);
        }
        if (device == null) {
            callback.onStartConnect();
            // An address that is not valid gets onConnectFail with a null device here, whereas
            // FastBle passes it straight to getRemoteDevice, which throws
            // IllegalArgumentException.
            mainHandler.post(() -> callback.onConnectFail(null, new BleException(BleException.ERROR_CODE_OTHER, "not a Bluetooth address: " + mac)));
            return;
        }
        connect(new BleDevice(device, 0, null), callback);
    }

    public synchronized void connect(BleDevice bleDevice, BleGattCallback callback) {
        // onStartConnect comes first even when Bluetooth is off, and failures are posted. FastBle
        // reports only onConnectFail in that case and calls it directly. FastBle's connect also
        // returns the BluetoothGatt and gives up after a connect time-out; neither happens here.
        callback.onStartConnect();
        if (adapter == null || !adapter.isEnabled()) {
            mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.gatt.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        BluetoothDevice device = bleDevice.getDevice();
        connection.gatt = Build.VERSION.SDK_INT >= 23
                ? device.connectGatt(context, scanRule.isAutoConnect(), connection, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, scanRule.isAutoConnect(), connection);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public synchronized boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, notifyUuid);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            mainHandler.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!")));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            // A characteristic without the 0x2902 descriptor counts as success here, whereas
            // FastBle reports onNotifyFailure for it.
            mainHandler.post(callback::onNotifySuccess);
            return;
        }
        // There is no operate time-out here: a pending notify or write waits until the GATT
        // answers, whereas FastBle fails it once its operate time-out passes.
        connection.pendingNotify.put(characteristic.getUuid(), callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.pendingNotify.remove(characteristic.getUuid());
            mainHandler.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail")));
        }
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection connection = connectionOf(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, writeUuid);
        if (characteristic == null || data == null) {
            mainHandler.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!")));
            return;
        }
        // The whole array goes out in one write and onWriteSuccess reports 1 of 1. By default
        // FastBle splits the data into 20-byte packets and reports each one.
        connection.pendingWrite.put(characteristic.getUuid(), callback);
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.pendingWrite.remove(characteristic.getUuid());
            mainHandler.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic fail")));
        }
    }

    public synchronized void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.bleDevice);
        }
    }

    public synchronized void destroy() {
        for (Connection connection : connections.values()) {
            connection.gatt.close();
        }
        connections.clear();
    }

    private synchronized Connection connectionOf(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    /** One device's GATT link: its state and the callbacks waiting on it. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<UUID, BleNotifyCallback> pendingNotify = new HashMap<>();
        final Map<UUID, BleWriteCallback> pendingWrite = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                this.gatt = gatt;
                gatt.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            boolean wasConnected;
            synchronized (BleManager.this) {
                wasConnected = connected;
                connected = false;
                if (connections.get(bleDevice.getMac()) == this) {
                    connections.remove(bleDevice.getMac());
                }
            }
            gatt.close();
            if (wasConnected) {
                mainHandler.post(() -> callback.onDisConnected(activeDisconnect, bleDevice, gatt, status));
            } else {
                mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT, "connect fail, status " + status)));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            synchronized (BleManager.this) {
                connected = true;
            }
            mainHandler.post(() -> callback.onConnectSuccess(bleDevice, gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleNotifyCallback notifyCallback = pendingNotify.remove(descriptor.getCharacteristic().getUuid());
            if (notifyCallback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mainHandler.post(notifyCallback::onNotifySuccess);
            } else {
                mainHandler.post(() -> notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write status " + status)));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            byte[] value = characteristic.getValue();
            if (notifyCallback != null && value != null) {
                byte[] data = value.clone();
                mainHandler.post(() -> notifyCallback.onCharacteristicChanged(data));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCallback writeCallback = pendingWrite.remove(characteristic.getUuid());
            if (writeCallback == null) {
                return;
            }
            byte[] data = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mainHandler.post(() -> writeCallback.onWriteSuccess(1, 1, data));
            } else {
                mainHandler.post(() -> writeCallback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status)));
            }
        }
    }
}
