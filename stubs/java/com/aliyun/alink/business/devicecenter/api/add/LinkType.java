// Stand-in for the Aliyun device center's LinkType (not rebuilt): how the phone reaches the device.
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_BLE("ble");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
