// Stand-in for the Aliyun device center's ProvisionStatus (not rebuilt): the stages it reports.
package com.aliyun.alink.business.devicecenter.api.add;

public enum ProvisionStatus {
    /** The device was found over Bluetooth; provisioning goes on after continueProvision. */
    BLE_DEVICE_SCAN_SUCCESS
}
