// Stand-in for the Aliyun IoT SDK's ThreadPool (not served): its handler on the main thread.
package com.aliyun.iot.aep.sdk.threadpool;

import android.os.Handler;
import android.os.Looper;

public final class ThreadPool {

    public static final class MainThreadHandler {

        private static final MainThreadHandler INSTANCE = new MainThreadHandler();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public static MainThreadHandler getInstance() {
            return INSTANCE;
        }

        /** Runs the task on the main thread after delayMillis. */
        public boolean post(Runnable task, long delayMillis) {
            return handler.postDelayed(task, delayMillis);
        }
    }
}
