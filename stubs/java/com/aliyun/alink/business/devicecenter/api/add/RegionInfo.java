// Stand-in for the Aliyun device center's RegionInfo (not rebuilt): the cloud region a device joins.
package com.aliyun.alink.business.devicecenter.api.add;

public class RegionInfo {
    public int shortRegionId;
}
