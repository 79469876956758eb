// Stand-in for the Aliyun device center's AddDeviceBiz (not rebuilt): provisions the device set with
// setDevice, if it is among NearbyDevices, onto the Wi-Fi given to toggleProvision. Its callbacks come
// in order on the main thread; the result carries the device's own DeviceInfo.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.NearbyDevices;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Map;

public class AddDeviceBiz {

    /** onProvisionPrepare's type: the app is to give the Wi-Fi credentials through toggleProvision. */
    private static final int PREPARE_WIFI_CREDENTIALS = 1;

    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();

    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private IAddDeviceListener listener;
    /** The nearby device being provisioned, once it was reached over Bluetooth. */
    private DeviceInfo reached;
    private String ssid;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, final IAddDeviceListener listener) {
        this.listener = listener;
        final boolean valid = device != null && !TextUtils.isEmpty(device.productKey);
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onPreCheck(valid, valid ? null : new DCErrorCode("PRECHECK", "no device productKey"));
                if (valid) {
                    listener.onProvisionPrepare(PREPARE_WIFI_CREDENTIALS);
                } else {
                    AddDeviceBiz.this.listener = null;
                }
            }
        });
    }

    /** The timeout is not waited for: the stand-in answers at once. */
    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        final IAddDeviceListener listener = this.listener;
        if (listener == null) {
            return;
        }
        this.ssid = ssid;
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onProvisioning();
                reached = nearby();
                if (reached == null) {
                    finish(listener, null, new DCErrorCode("DEVICE_NOT_FOUND", "the device is not near"));
                } else {
                    listener.onProvisionStatus(ProvisionStatus.BLE_DEVICE_SCAN_SUCCESS);
                }
            }
        });
    }

    public void continueProvision(Map<String, Object> params) {
        final IAddDeviceListener listener = this.listener;
        final DeviceInfo joining = reached;
        if (listener == null || joining == null) {
            return;
        }
        reached = null;
        post(listener, new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ssid)) {
                    finish(listener, null, new DCErrorCode("NO_SSID", "no Wi-Fi to join"));
                } else {
                    NearbyDevices.joined(joining);
                    finish(listener, joining, null);
                }
            }
        });
    }

    public void stopAddDevice() {
        listener = null;
        device = null;
        reached = null;
    }

    /** The nearby device that setDevice names: the same MAC, or the same productKey without one. */
    private DeviceInfo nearby() {
        for (DeviceInfo candidate : NearbyDevices.enrollees()) {
            if (TextUtils.isEmpty(device.mac) ? TextUtils.equals(candidate.productKey, device.productKey)
                    : TextUtils.equals(candidate.mac, device.mac)) {
                return candidate;
            }
        }
        return null;
    }

    private void finish(IAddDeviceListener listener, DeviceInfo joined, DCErrorCode error) {
        this.listener = null;
        listener.onProvisionedResult(joined != null, joined != null ? joined : device, error);
    }

    /** Runs the step on the main thread unless provisioning was stopped or restarted meanwhile. */
    private void post(final IAddDeviceListener to, final Runnable step) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == to) {
                    step.run();
                }
            }
        });
    }
}
