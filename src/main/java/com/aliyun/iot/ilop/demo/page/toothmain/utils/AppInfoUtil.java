/*
 * Reads the installed version name through MyAccountTabFragment.getPackageInfo, for UpdateUtils to
 * compare against.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.aliyun.iot.ilop.demo.page.ilopmain.MyAccountTabFragment;

/**
 * Facts about the installed app.
 */
public class AppInfoUtil {

    /** The version name from the manifest, or "" if the package cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = MyAccountTabFragment.getPackageInfo(context);
        // A PackageInfo that has no version name still returns null.
        return info == null ? "" : info.versionName;
    }
}
