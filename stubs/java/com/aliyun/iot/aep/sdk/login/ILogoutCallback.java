// Stand-in for the Aliyun account SDK (not rebuilt): the result of LoginBusiness.logout.
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
