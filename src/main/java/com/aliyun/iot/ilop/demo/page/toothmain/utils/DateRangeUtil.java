/*
 * Passes straight to DatesUtil.getBeginDayOfWeek, so both share its Monday rule.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import java.util.Date;

/**
 * Date ranges.
 */
public class DateRangeUtil {

    /** Monday of this week at 00:00:00. */
    public static Date getThisWeekStart() {
        return DatesUtil.getBeginDayOfWeek();
    }
}
