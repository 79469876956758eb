// Stand-in for the Aliyun device center's IAddDeviceListener (not rebuilt): provisioning callbacks.
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IAddDeviceListener {
    void onPreCheck(boolean result, DCErrorCode error);

    void onProvisionPrepare(int provisionType);

    void onProvisioning();

    void onProvisionStatus(ProvisionStatus status);

    void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error);
}
