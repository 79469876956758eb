// Stand-in for the Aliyun device center's DiscoveryType (not rebuilt): the kinds of nearby device.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    /** A device in Bluetooth pairing mode, waiting for Wi-Fi credentials. */
    BLE_ENROLLEE_DEVICE
}
