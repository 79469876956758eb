/*
 * Turns dp into pixels, adding 0.5 so positive results round to the nearest pixel: 10dp at density
 * 2.75 gives 28.
 */
package com.aliyun.iot.ilop.demo.utils;

import android.content.Context;

/**
 * Converts between the screen's units.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
