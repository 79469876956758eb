/*
 * Keeps one static timestamp shared by every caller, so two guarded taps anywhere in the app less
 * than 500 ms apart count as a repeat.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a new one: a click within half a second of the last counts as a repeat.
 */
public class NoDoubleClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starting one interval in the past means the first call always sees a gap of at least 500 ms
     * and is never a repeat.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // Example: calls at 1000, 1300 and 1600 ms return false, true and true. Every call resets
        // the timestamp, so a steady stream of taps under 500 ms apart keeps counting as repeats.
        boolean repeat = now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return repeat;
    }
}
