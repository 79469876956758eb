// Stand-in for the Aliyun OpenAccount SDK's UI service (not rebuilt): profile changes are stored on
// the local account through LoginBusiness.updateUserInfo; callbacks come on the main thread.
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.Map;

public class OpenAccountUIService {

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Stores displayName as the account's userNick and avatarUrl as its userAvatarUrl. */
    public void updateProfile(Context context, final Map<String, Object> profile, final LoginCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!LoginBusiness.isLogin()) {
                    callback.onFailure(-1, "not signed in");
                    return;
                }
                if (profile.containsKey("displayName")) {
                    LoginBusiness.updateUserInfo("userNick", String.valueOf(profile.get("displayName")));
                }
                if (profile.containsKey("avatarUrl")) {
                    LoginBusiness.updateUserInfo("userAvatarUrl", String.valueOf(profile.get("avatarUrl")));
                }
                callback.onSuccess(new OpenAccountSession());
            }
        });
    }

    /** Sends the reset mail to the signed-in account's e-mail address. */
    public void showEmailResetPassword(Context context, final EmailResetPasswordCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String email = LoginBusiness.isLogin() ? LoginBusiness.getUserInfo().userEmail : null;
                if (email == null) {
                    callback.onFailure(-1, "no e-mail address");
                } else {
                    callback.onEmailSent(email);
                }
            }
        });
    }
}
