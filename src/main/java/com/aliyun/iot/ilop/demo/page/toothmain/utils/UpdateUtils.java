/*
 * Issues one GET per call through OkHttpUtils and parses the body with fastjson. It then compares
 * versionName with AppInfoUtil's installed name via isNewer and calls the caller's callback once.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The app's update check: fetches the version JSON ({"versionName", "content", "isMustUpdate"})
 * and tells whether it names a newer version than the installed one. The answer comes on the main
 * thread, as okhttputils calls back there; a failed fetch or an unreadable answer gives none.
 */
public class UpdateUtils {

    /**
     * Created eagerly and holds no state, so every caller shares it.
     */
    private static final UpdateUtils INSTANCE = new UpdateUtils();

    public interface UpdateCallBack {
        void hasNewVersion(boolean hasApk, String version, String content, String isMustUpdate);
    }

    public static UpdateUtils getInstance() {
        return INSTANCE;
    }

    public void hasNewVersion(final UpdateCallBack callBack, String url) {
        OkHttpUtils.get()
                .url(url)
                .build().execute(new StringCallback() {
            // Network errors end here silently and never reach the callback.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject json;
                try {
                    json = JSON.parseObject(response);
                } catch (RuntimeException e) {
                    // fastjson throws on malformed text; that too ends without a callback.
                    return;
                }
                // An empty body or a missing versionName gives no callback either.
                if (json == null || json.getString("versionName") == null) {
                    return;
                }
                String version = json.getString("versionName");
                String installed = AppInfoUtil.getVersionName(DemoApplication.getContext());
                // content and isMustUpdate pass through as raw strings, possibly null;
                // UpdateAPPDialog reads the flag.
                callBack.hasNewVersion(isNewer(version, installed), version, json.getString("content"), json.getString("isMustUpdate"));
            }
        });
    }

    /** Dotted parts compare as numbers, a missing part as 0: "1.10" is newer than "1.9.2". */
    private static boolean isNewer(String version, String installed) {
        String[] a = version.split("\\.");
        // A null installed name acts as all zeros, so any version with a non-zero part counts as
        // newer.
        String[] b = installed == null ? new String[0] : installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal after padding, as "1.2" against "1.2.0", means not newer.
        return false;
    }

    private static int number(String part) {
        // Keeps only digits, so "3b" reads 3 and "beta" reads 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
