// Stand-in for the Aliyun device center's IOnDeviceTokenGetListener (not rebuilt).
package com.aliyun.alink.business.devicecenter.api.discovery;

public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String reason);
}
