// Stand-in for the i18n auto-test tool that this wrapper starts (it cannot be had): the test driver
// sends the broadcast ACTION with a "lang" or "link" extra, and the callback is handed that language
// switch or link.
package com.aliyun.iot.debugcanary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class I18nTestWrap {

    public static final String ACTION = "com.aliyun.iot.debugcanary.I18N_TEST";

    public static void init(Context context, final DebugTestHelper.I18NCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String lang = intent.getStringExtra("lang");
                if (lang != null) {
                    callback.onSwitchLanguage(lang);
                }
                String link = intent.getStringExtra("link");
                if (link != null) {
                    callback.onJumpByUrl(link);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION);
        Context application = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }
}
