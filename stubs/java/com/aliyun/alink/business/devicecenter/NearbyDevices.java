// Stand-in state for the Aliyun device center (not rebuilt): the devices near the phone. A brush that
// is switched on in pairing mode is put here; discovery reports it, provisioning joins it to Wi-Fi and
// gives it a token, and the cloud stand-in asks here which device a token belongs to.
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NearbyDevices {

    private static final List<DeviceInfo> ENROLLEES = new ArrayList<>();
    private static final Map<String, DeviceInfo> TOKENS = new HashMap<>();

    private NearbyDevices() {
    }

    /** A brush is switched on in pairing mode near the phone: a running discovery sees it. */
    public static synchronized void powerOn(DeviceInfo device) {
        ENROLLEES.add(device);
        LocalDeviceMgr.getInstance().deviceAppeared(device);
    }

    /** Every device is switched off and every token forgotten. */
    public static synchronized void clear() {
        ENROLLEES.clear();
        TOKENS.clear();
    }

    /** The devices still waiting for Wi-Fi. */
    public static synchronized List<DeviceInfo> enrollees() {
        return new ArrayList<>(ENROLLEES);
    }

    /** The device got the Wi-Fi credentials: it leaves pairing mode and holds a new bind token. */
    public static synchronized void joined(DeviceInfo device) {
        ENROLLEES.remove(device);
        TOKENS.put(UUID.randomUUID().toString().replace("-", ""), device);
    }

    /** The token that a joined device holds, or null. */
    public static synchronized String tokenOf(String productKey, String deviceName) {
        for (Map.Entry<String, DeviceInfo> entry : TOKENS.entrySet()) {
            DeviceInfo device = entry.getValue();
            if (TextUtils.equals(device.productKey, productKey) && TextUtils.equals(device.deviceName, deviceName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The device that holds this token, or null: what the cloud checks before it binds. */
    public static synchronized DeviceInfo deviceOfToken(String token) {
        return TOKENS.get(token);
    }
}
