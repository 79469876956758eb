// Stand-in for the Aliyun OpenAccount SDK (a sign-in service, not rebuilt): hands out its services,
// which work on the one local account of com.aliyun.iot.aep.sdk.login.LoginBusiness.
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

public final class OpenAccountSDK {

    private static final OpenAccountUIService UI_SERVICE = new OpenAccountUIService();

    /** The service of the given type, or null when the stand-in has none. */
    public static <T> T getService(Class<T> type) {
        return type.isInstance(UI_SERVICE) ? type.cast(UI_SERVICE) : null;
    }
}
