/*
 * Not a Fragment subclass: it holds one static helper that asks the PackageManager for this app's
 * own PackageInfo with no extra flags. Callers that read versionName or versionCode must handle
 * the null return.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Account tab helpers; the feedback screens take the app's version from here.
 */
public class MyAccountTabFragment {

    /** This app's package info, or null if the system does not know the package. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
