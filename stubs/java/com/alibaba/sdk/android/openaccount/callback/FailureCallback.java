// Stand-in for the Aliyun OpenAccount SDK (not rebuilt): the failure half of its callbacks.
package com.alibaba.sdk.android.openaccount.callback;

public interface FailureCallback {
    void onFailure(int code, String message);
}
