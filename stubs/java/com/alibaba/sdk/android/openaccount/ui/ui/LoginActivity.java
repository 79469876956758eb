// Stand-in for the Aliyun OpenAccount SDK's sign-in screen (not rebuilt): the base of screens that
// reset the password. A reset succeeds at once for the signed-in account of LoginBusiness.
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class LoginActivity extends FragmentActivity {

    /** The callback the service showed this screen with; none when the app started it itself. */
    protected LoginCallback getLoginCallback() {
        return null;
    }

    protected void finishWithoutCallback() {
        finish();
    }

    /** The phone reset: on success the account is signed in again and this screen closes. */
    public void forgetPassword(View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                LoginCallback callback = getLoginCallback();
                if (!LoginBusiness.isLogin()) {
                    if (callback != null) {
                        callback.onFailure(-1, "not signed in");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(new OpenAccountSession());
                }
                finishWithoutCallback();
            }
        });
    }
}
