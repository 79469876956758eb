/*
 * Initialises the SDK and starts a login whose callback ignores both outcomes. It then runs the
 * main looper so the posted login work finishes before getUserInfo is read for the userId.
 */
package com.aliyun.iot.ilop.demo;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import static org.robolectric.Shadows.shadowOf;

/** Signs the local account in, as the splash screen does after consent, and gives its userId. */
public final class TestAccount {

    public static String signIn() {
        DemoApplication.initSDK();
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return LoginBusiness.getUserInfo().userId;
    }
}
