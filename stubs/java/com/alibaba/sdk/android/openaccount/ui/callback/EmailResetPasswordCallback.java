// Stand-in for the Aliyun OpenAccount SDK (not rebuilt): the result of the e-mail password reset.
package com.alibaba.sdk.android.openaccount.ui.callback;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;

public interface EmailResetPasswordCallback extends LoginCallback {
    void onEmailSent(String email);
}
