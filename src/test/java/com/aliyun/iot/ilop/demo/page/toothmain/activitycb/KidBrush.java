/*
 * Stands in for the brush on Robolectric's Bluetooth shadows. The constructor takes the most
 * recent GATT the app opened for a MAC, gives it one service with a notify and a write
 * characteristic, and reports the connection. After that, send pushes frames to the app's GATT
 * callback and written reads back the app's last write. The static helpers drive the paused main
 * looper so that tests can assert straight after a call.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The kids' brush played on Robolectric's Bluetooth shadows: service ffe0, notify ffe1 (with CCCD), write ffe2. */
class KidBrush {

    /**
     * Looked up again in send, so they must match the UUIDs given to the service in the
     * constructor.
     */
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * The latest GATT at construction time; a connection the app opens later is not followed.
     */
    final BluetoothGatt gatt;
    final ShadowBluetoothGatt shadow;

    /** Answers the phone's last connection attempt to this MAC and lets the callbacks run. */
    KidBrush(String mac) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // Fails if the app has not yet opened a GATT for this MAC, because get(-1) throws on an
        // empty list.
        java.util.List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadow = shadowOf(gatt);
        // The service is added before notifyConnection, so discovery run on connect finds it.
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.notifyConnection(mac);
        settle();
    }

    /** The brush notifies one frame on ffe1. */
    void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(bytes);
        // Calls the app's callback directly on the test thread, then settles so that handlers the
        // callback posted have run.
        shadow.getGattCallback().onCharacteristicChanged(gatt, notify);
        settle();
    }

    byte[] written() {
        // Returns only the last bytes the app wrote, so a test reads it after each write it
        // checks.
        return shadow.getLatestWrittenBytes();
    }

    /** Runs the main looper until what the activity handed to the app's thread pool is done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s without failing. The 10 ms sleep lets pool threads progress between
        // looper runs.
        for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper a few frames on, so that what the phone posted meanwhile has run. */
    static void settle() {
        // Advances the paused looper's clock by 100 ms, running delayed work that falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The home screen reads a "device" extra whose product key is the MAC; KidBrushConnectActivity
     * instead takes a plain "mac" extra.
     */
    static Intent deviceIntent(Class<?> screen, String mac) {
        AliBindingDevice.DataBean device = new AliBindingDevice.DataBean();
        device.setProductKey(mac);
        return new Intent(DemoApplication.getContext(), screen).putExtra("device", device);
    }
}
