// Stand-in for the Aliyun account SDK's LoginBusiness (a sign-in service, not rebuilt): one local
// account kept in SharedPreferences. Signing in succeeds at once; callbacks come on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import java.util.UUID;

public final class LoginBusiness {

    private static SharedPreferences prefs;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Set only by a test: the service cannot be reached, and logout fails with this message. */
    public static String unreachable;

    /** Called when the app starts its SDKs. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("local_account", Context.MODE_PRIVATE);
        if (!prefs.contains("userId")) {
            prefs.edit().putString("userId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static boolean isLogin() {
        return prefs != null && prefs.getBoolean("login", false);
    }

    public static void login(final ILoginCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (prefs == null) {
                    callback.onLoginFailed(-1, "SDK not initialised");
                    return;
                }
                prefs.edit().putBoolean("login", true).apply();
                callback.onLoginSuccess();
            }
        });
    }

    public static void refreshSession(boolean forceRefresh, final IRefreshSessionCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (isLogin()) {
                    callback.onRefreshSuccess();
                } else {
                    callback.onRefreshFailed();
                }
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isLogin() || unreachable != null) {
                    callback.onLogoutFailed(-1, unreachable != null ? unreachable : "not signed in");
                    return;
                }
                prefs.edit().putBoolean("login", false).apply();
                callback.onLogoutSuccess();
            }
        });
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static UserInfo getUserInfo() {
        if (!isLogin()) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = prefs.getString("userId", null);
        info.userNick = prefs.getString("userNick", "");
        info.userAvatarUrl = prefs.getString("userAvatarUrl", null);
        info.userPhone = prefs.getString("userPhone", null);
        info.userEmail = prefs.getString("userEmail", null);
        info.openId = prefs.getString("openId", null);
        info.mobileLocationCode = prefs.getString("mobileLocationCode", "86");
        return info;
    }

    /** Stores a field of the signed-in account's profile, as the account service would. */
    public static void updateUserInfo(String field, String value) {
        prefs.edit().putString(field, value).apply();
    }
}
