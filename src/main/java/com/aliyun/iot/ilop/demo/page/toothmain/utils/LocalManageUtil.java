/*
 * Stores the chosen number in SharedPreferences and maps it back to a Locale on each read.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;
import android.content.res.Resources;

import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;

import java.util.Locale;

/**
 * The app's language choice: 0 follows the system, 1 is Chinese, 3 is English.
 */
public class LocalManageUtil {

    private static final String KEY = "select_language";

    public static void saveSelectLanguage(Context context, int select) {
        SharedPreferencesUtils.setParam(context, KEY, select);
    }

    public static Locale getSetLanguageLocale(Context context) {
        // Cast to Integer, so the key must hold an int. 2, or any other number, gives the
        // system-wide locale from Resources.getSystem().
        switch ((Integer) SharedPreferencesUtils.getParam(context, KEY, 0)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().locale;
        }
    }
}
