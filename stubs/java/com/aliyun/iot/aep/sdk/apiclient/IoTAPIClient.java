// Stand-in for the Aliyun IoT cloud and its API client (a cloud service, not rebuilt). Each path
// is answered by the handler of its area from the in-memory CloudState, for the signed-in account
// of the sign-in stand-in, on the main thread after send() returns, as a network call would.
// A path that no area registers answers 404; a request with nobody signed in answers 401.
package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.cloud.BindingPaths;
import com.aliyun.iot.aep.sdk.apiclient.cloud.DevicePaths;
import com.aliyun.iot.aep.sdk.apiclient.cloud.FeedbackPaths;
import com.aliyun.iot.aep.sdk.apiclient.cloud.PathHandler;
import com.aliyun.iot.aep.sdk.apiclient.cloud.SharePaths;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class IoTAPIClient {

    /** The paths the cloud knows; each area's class puts its own in. */
    private static final Map<String, PathHandler> PATHS = new HashMap<>();

    static {
        FeedbackPaths.register(PATHS);
        BindingPaths.register(PATHS);
        DevicePaths.register(PATHS);
        SharePaths.register(PATHS);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void send(final IoTRequest request, final IoTCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(request, answer(request));
            }
        });
    }

    private static IoTResponse answer(IoTRequest request) {
        PathHandler handler = PATHS.get(request.getPath());
        if (handler == null) {
            return new IoTResponse(404, null);
        }
        UserInfo user = LoginBusiness.getUserInfo();
        if (user == null) {
            return new IoTResponse(401, null);
        }
        return handler.answer(user.userId, request.getParams());
    }
}
