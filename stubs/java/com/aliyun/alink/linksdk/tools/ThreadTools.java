// Stand-in for the Aliyun link SDK's ThreadTools (not served): runs code on the main thread.
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

public final class ThreadTools {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
