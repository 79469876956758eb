// Stand-in for the Aliyun OpenAccount SDK (not rebuilt): the result of an account call.
package com.alibaba.sdk.android.openaccount.callback;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface LoginCallback extends FailureCallback {
    void onSuccess(OpenAccountSession session);
}
