/*
 * Application subclass whose onCreate publishes the instance as a static context and opens the
 * greenDAO session. It also initialises toasts, logging, per-app language, leak and block
 * monitoring and BLE before any screen runs. Other classes reach the database through
 * getContext().getDaoSession(), so both calls return null until onCreate has run. initSDK is
 * static and reads the static context, so it needs onCreate to have run first, whether it is
 * called from here or from another screen.
 */
package com.aliyun.iot.ilop.demo;

import android.app.Application;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.debugcanary.DebugTestHelper;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.clj.fastble.BleManager;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.hjq.toast.ToastUtils;
import com.infly.electrictoothbrush.sql.DaoMaster;
import com.infly.electrictoothbrush.sql.DaoSession;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The application: holds the greenDAO session and sets up the libraries every screen uses.
 */
public class DemoApplication extends Application {

    private static DemoApplication context;
    private DaoSession daoSession;

    public static DemoApplication getContext() {
        return context;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first so that getContext callers, and initSDK at the end of this
        // method, see the instance.
        context = this;
        // The helper opens or creates infly.db, and this single session is shared by every caller
        // that uses a DAO.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "infly.db").getWritableDb()).newSession();
        ToastUtils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        // The locale is supplied on demand; BaseInflyActivity.attachBaseContext depends on this
        // init having run.
        MultiLanguage.init(LocalManageUtil::getSetLanguageLocale);
        DebugTestHelper.getInstance().initLeak(this);
        // Main-thread messages that take more than 1000 ms are logged as blocks.
        DebugTestHelper.getInstance().initBlock(this, 1000);
        BleManager.getInstance().init(this);
        // StartActivity calls initSDK only right after the user agrees; on later starts it runs here.
        if (!TextUtils.isEmpty((String) SharedPreferencesUtils.getParam(this, "agree", ""))) {
            initSDK();
        }
    }

    /**
     * Starts the SDKs that may run only after the user has agreed to the service terms.
     */
    public static void initSDK() {
        LoginBusiness.init(context);
    }
}
