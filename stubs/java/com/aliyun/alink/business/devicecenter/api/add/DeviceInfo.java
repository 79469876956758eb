// Stand-in for the Aliyun device center's DeviceInfo (not rebuilt): what is known of one device.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String id;
    public String productKey;
    public String deviceName;
    public String productId;
    public String mac;
    public String linkType;
    public String devType;
    public RegionInfo regionInfo;
}
