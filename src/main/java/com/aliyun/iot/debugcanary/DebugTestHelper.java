/*
 * Exposes one shared instance whose methods forward to BlockCanaryWrap, LeakCanaryWrap and
 * I18nTestWrap. Each method catches any Throwable from the wrapped call and only logs a short
 * debug message, so a failure inside these tools never reaches the caller.
 */
package com.aliyun.iot.debugcanary;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class DebugTestHelper {

    public static final String TAG = "DebugTestHelper";

    /**
     * blockMilli is handed unchanged to BlockCanaryWrap.init.
     */
    public void initBlock(Context context, int blockMilli) {
        try {
            BlockCanaryWrap.init(context, blockMilli);
        } catch (Throwable e) {
            Log.d(TAG, "init block error");
        }
    }

    public void initLeak(Application application) {
        try {
            LeakCanaryWrap.init(application);
        } catch (Throwable e) {
            Log.d(TAG, "init leak error");
        }
    }

    /**
     * The callback is passed straight to I18nTestWrap.init.
     */
    public void initi18nAutoTest(Context context, final I18NCallback callback) {
        try {
            I18nTestWrap.init(context, callback);
        } catch (Throwable e) {
            Log.d(TAG, "init i18n error");
        }
    }

    public void leakWatcher(Object object) {
        try {
            LeakCanaryWrap.refWatch(object);
        } catch (Throwable e) {
            Log.d(TAG, "leak watcher error");
        }
    }

    /**
     * INSTANCE is built when this holder class is first initialized, normally through getInstance;
     * the private constructor keeps it the only instance.
     */
    public static class SingletonHolder {
        public static final DebugTestHelper INSTANCE = new DebugTestHelper();

        public static DebugTestHelper get() {
            return INSTANCE;
        }
    }

    public static final DebugTestHelper getInstance() {
        return SingletonHolder.get();
    }

    private DebugTestHelper() {
    }

    public interface I18NCallback {
        public void onSwitchLanguage(String lang);

        public void onJumpByUrl(String link);
    }
}
