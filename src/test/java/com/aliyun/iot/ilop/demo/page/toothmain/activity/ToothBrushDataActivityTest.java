/*
 * Checks the brushing statistics page on its day, week and month tabs against BrushItem rows
 * written straight into the local table. store() writes rows the way the dashboard would, with the
 * time in seconds and the day as yyyy-MM-dd. open() then selects a tab and runs the main looper.
 * Each test adds rows for another device, and rows outside the period shown, to prove both are
 * filtered out. It then reads the three summary texts through assertStats, and the chart bars
 * through bar().
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToothBrushDataActivityTest {

    private static final String DEVICE = "iot-1";

    /** Stores a record of the device at the given day plus hours, as the dashboard does. */
    private static void store(String iotId, Date day, int hours, long score, long duration) {
        // hours is widened to long by the 3600_000L factor before adding, so hour offsets cannot
        // overflow int milliseconds.
        Date time = new Date(day.getTime() + hours * 3600_000L);
        // The trailing zeros and the "[]" raw array are values these tabs never show. Only the
        // device, time, score, duration and day string matter here.
        DemoApplication.getContext().getDaoSession().getBrushItemDao().insert(new BrushItem(iotId, "[]", time.getTime() / 1000,
                score, duration, new SimpleDateFormat("yyyy-MM-dd").format(time), 0, 0, 0));
    }

    /**
     * The tab is selected after setup(), and the looper is then idled so the fragment for that tab
     * has loaded its rows.
     */
    private static ToothBrushDataActivity open(int tab) {
        ToothBrushDataActivity activity = Robolectric.buildActivity(ToothBrushDataActivity.class,
                new Intent().putExtra("iotID", DEVICE)).setup().get();
        activity.mTabLayout.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * ids lists the count, score and duration views, in that order, all looked up inside
     * main_frag. Seconds are split with / and %, so 135 shows as 2 min 15 s.
     */
    private static void assertStats(ToothBrushDataActivity a, int[] ids, int times, long score, long seconds) {
        assertEquals(a.getString(R.string.wm_times, times), text(a.findViewById(R.id.main_frag), ids[0]));
        assertEquals(a.getString(R.string.s_point, score), text(a.findViewById(R.id.main_frag), ids[1]));
        assertEquals(a.getString(R.string.s_minutes_sec, seconds / 60, seconds % 60), text(a.findViewById(R.id.main_frag), ids[2]));
    }

    /**
     * Reads the y value at index x of the first data set. The week and month tests show that x is
     * the day's position, so an empty day reads 0.
     */
    private static float bar(BarChart chart, int x) {
        IBarDataSet bars = chart.getData().getDataSets().get(0);
        return bars.getEntryForIndex(x).getY();
    }

    private static Date addDays(Date date, int days) {
        return DatesUtil.getNextDay(date, days);
    }

    @Test
    public void dayTabListsTodaysRecordsOfTheDevice() {
        Date today = DatesUtil.getDayBegin();
        store(DEVICE, today, 8, 80, 120);
        store(DEVICE, today, 9, 90, 150);
        store("other", today, 8, 10, 30);
        // Yesterday's row and the other device's row must not reach today's list.
        store(DEVICE, addDays(today, -1), 8, 10, 30);

        ToothBrushDataActivity a = open(0);

        // The count is 2. The score is the mean (80 + 90) / 2 = 85, and the duration is the mean
        // (120 + 150) / 2 = 135 s.
        assertStats(a, new int[]{R.id.tv_day_time, R.id.tv_day_score, R.id.tv_day_duration}, 2, 85, 135);
        RecyclerView list = a.dayFragment.rvDayData;
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("09:00", text(newest, R.id.tv_brush_time));
        assertEquals("90", text(newest, R.id.tv_brush_score));
        // The 09:00 row comes first, and its 150 s shows as 2 min and 30 sec.
        assertEquals("2" + a.getString(R.string.min) + " 30" + a.getString(R.string.sec), text(newest, R.id.tv_duration));
    }

    @Test
    public void weekTabShowsMondayToSundayAndItsArrowsMoveByAWeek() {
        Date monday = DatesUtil.getBeginDayOfWeek();
        store(DEVICE, monday, 8, 50, 100);
        store(DEVICE, monday, 10, 70, 140);
        store(DEVICE, addDays(monday, 2), 8, 90, 120);
        store("other", monday, 9, 10, 30);
        // Monday minus six days is the Tuesday of the week before. It is used later when the left
        // arrow moves back a week.
        store(DEVICE, addDays(monday, -6), 8, 70, 90);
        int[] stats = {R.id.tv_week_time, R.id.tv_week_score, R.id.tv_week_duration};
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        ToothBrushDataActivity a = open(1);
        BarChart chart = a.weekFragment.barChart2;

        assertEquals(day.format(monday), a.weekFragment.tvFirstDayWeek.getText().toString());
        assertEquals(day.format(addDays(monday, 6)), a.weekFragment.tvEndDayWeek.getText().toString());
        // Three rows of this device: the score (50 + 70 + 90) / 3 = 70 and the duration (100 + 140
        // + 120) / 3 = 120 s.
        assertStats(a, stats, 3, 70, 120);
        assertEquals(60f, bar(chart, 0), 0f); // a day's bar is the mean of its records
        assertEquals(0f, bar(chart, 1), 0f);
        assertEquals(90f, bar(chart, 2), 0f);
        Calendar wednesday = Calendar.getInstance();
        wednesday.setTime(addDays(monday, 2));
        // The x axis labels each bar with its day of the month, so position 2 shows Wednesday's
        // date.
        assertEquals(String.valueOf(wednesday.get(Calendar.DAY_OF_MONTH)), chart.getXAxis().getValueFormatter().getFormattedValue(2));

        // Past the newest week: a toast, and the week stays.
        a.weekFragment.ivWeekRight.performClick();
        assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(day.format(monday), a.weekFragment.tvFirstDayWeek.getText().toString());

        // The left arrow moves the start date back seven days and recomputes everything. The week
        // before holds only the Tuesday row, so the stats are 1, 70, 90 and bar 1 reads 70.
        a.weekFragment.ivWeekLeft.performClick();
        assertEquals(day.format(addDays(monday, -7)), a.weekFragment.tvFirstDayWeek.getText().toString());
        assertStats(a, stats, 1, 70, 90);
        assertEquals(70f, bar(chart, 1), 0f);

        a.weekFragment.ivWeekLeft.performClick();
        // Two weeks back there are no rows, and the stats show zeros instead of failing.
        assertStats(a, stats, 0, 0, 0);
    }

    @Test
    public void monthTabShowsTheMonthByDayAndAnEmptyMonthShowsZeros() {
        Calendar first = Calendar.getInstance();
        first.setTime(DatesUtil.getDayBegin());
        first.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDay = first.getTime();
        store(DEVICE, firstDay, 8, 40, 60);
        store(DEVICE, firstDay, 10, 60, 60);
        // Day 15 of the same month. The row five days before the 1st lies in the previous month.
        store(DEVICE, addDays(firstDay, 14), 8, 100, 180);
        store("other", firstDay, 9, 10, 30);
        store(DEVICE, addDays(firstDay, -5), 8, 40, 75);
        int[] stats = {R.id.tv_month_time, R.id.tv_month_score, R.id.tv_month_duration};

        ToothBrushDataActivity a = open(2);
        BarChart chart = a.monthFragment.barChart2;

        assertEquals(new SimpleDateFormat("yyyy-MM").format(firstDay), a.monthFragment.tvDataMonth.getText().toString());
        // The score (40 + 60 + 100) / 3 is 66.67, shown as 66, so it is cut to a whole number. The
        // duration is (60 + 60 + 180) / 3 = 100 s.
        assertStats(a, stats, 3, 66, 100);
        // Month bars are indexed by day of the month. Day 1 holds the mean of 40 and 60, which is
        // 50.
        assertEquals(50f, bar(chart, 1), 0f);
        assertEquals(100f, bar(chart, 15), 0f);
        assertEquals("15", chart.getXAxis().getValueFormatter().getFormattedValue(15));

        a.monthFragment.ivPreviousMonth.performClick();
        assertStats(a, stats, 1, 40, 75);

        a.monthFragment.ivPreviousMonth.performClick();
        // The month before the previous one is empty. Both the stats and the day bars read 0.
        assertStats(a, stats, 0, 0, 0);
        assertEquals(0f, bar(chart, 1), 0f);
    }
}
