// Stand-in for the Aliyun account SDK (not rebuilt): the result of LoginBusiness.login.
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
