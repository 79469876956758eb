// Stand-in for the Aliyun app framework's RegionManager (not rebuilt): the local account's region.
package com.aliyun.iot.aep.sdk.framework.region;

public class RegionManager {

    /** The one local account of the sign-in stand-in lives in one region, short id 0. */
    public static String getStoredShortRegionId() {
        return "0";
    }
}
