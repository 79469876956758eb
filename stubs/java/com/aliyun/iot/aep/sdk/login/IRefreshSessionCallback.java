// Stand-in for the Aliyun account SDK (not rebuilt): the result of LoginBusiness.refreshSession.
package com.aliyun.iot.aep.sdk.login;

public interface IRefreshSessionCallback {
    void onRefreshSuccess();

    void onRefreshFailed();
}
