// Stand-in for the Aliyun device center's LocalDeviceMgr (not rebuilt): discovery reports the devices
// of NearbyDevices, and a joined device gives its bind token. Callbacks come on the main thread.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.NearbyDevices;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class LocalDeviceMgr {

    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    private final Handler main = new Handler(Looper.getMainLooper());
    private IDeviceDiscoveryListener listener;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /** Reports the devices near the phone now, then each one that appears until stopDiscovery. */
    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
            IDeviceDiscoveryListener listener) {
        if (!types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE)) {
            return;
        }
        this.listener = listener;
        List<DeviceInfo> devices = NearbyDevices.enrollees();
        if (!devices.isEmpty()) {
            report(listener, devices);
        }
    }

    public void stopDiscovery() {
        listener = null;
    }

    /** Called by NearbyDevices when a brush is switched on. */
    public void deviceAppeared(DeviceInfo device) {
        if (listener != null) {
            report(listener, Collections.singletonList(device));
        }
    }

    private void report(final IDeviceDiscoveryListener to, final List<DeviceInfo> devices) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == to) {
                    to.onDeviceFound(DiscoveryType.BLE_ENROLLEE_DEVICE, devices);
                }
            }
        });
    }

    /** Gives the token of a device that joined Wi-Fi; any other device has none. */
    public void getDeviceToken(Context context, final String productKey, final String deviceName, int timeout,
            int interval, final IOnDeviceTokenGetListener listener) {
        final String token = NearbyDevices.tokenOf(productKey, deviceName);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    listener.onSuccess(token);
                } else {
                    listener.onFail("no token from " + productKey + "/" + deviceName);
                }
            }
        });
    }
}
