// Stand-in for the Aliyun device center's ProvisionConfigParams (not rebuilt).
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigParams {
    public boolean ignoreSoftAPRecoverWiFi;
    public boolean enableGlobalCloudToken;
}
