/*
 * Shows a full-screen dialog of one device's stored brushing records, read from the local greenDAO
 * database, with a day view and a month view. onCreate binds the views and builds the per-day row
 * list, the calendar and a bar chart, then marks the calendar days that hold records. Picking a
 * calendar date runs onDateSelected, which loads that day's records into mData2 and listDayTime
 * and shows their averages and tooth-side overlays; tapping a row then shows that one record
 * instead. The month tab runs loadMonthData, which fills six parallel per-month lists that
 * setData2 charts and that the chart's selection listener reads by bar index. Record times are
 * kept in seconds, so every query divides milliseconds by 1000.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.DayTimeAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.infly.electrictoothbrush.sql.BrushItemDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Handles clicks on its own close button and tab headers, and date picks from the calendar; every
 * view field stays null until onCreate has run.
 */
public class KidBrushDataDialog extends Dialog implements View.OnClickListener, CalendarView.OnDateSelectedListener {

    public ImageView ivBrushDataDialogClose;
    public RecyclerView rvDayTime;
    public RelativeLayout llKidDayDate, llKidMonthDate, llKidDayData, llKidMonthData;
    public BarChart bcKidMonthDate;
    public ProgressBar pbPressureProgress, pbCleanProgress, pbLessonProgress;
    public TextView tvKidBrushTime, tvKidBrushCleanPercent, tvKidBrushPressurePercent, tvKidBrushScore, tvKidBrushDataType, tvKidBrushMode;
    public ImageView ivSide0, ivSide1, ivSide2, ivSide3, ivSide4, ivSide5, ivSide6, ivSide7, ivSide8, ivSide9, ivSide10, ivSide11, ivSide12;
    public TextView tvKidNotClean;
    public CalendarView mCalendarView;
    public DayTimeAdapter dayTimeAdapter;
    /**
     * Records of the selected day, in the same order as listDayTime; a row's adapter position is
     * used directly as an index into this list, so both lists must be rebuilt together.
     */
    public List<BrushItem> mData2 = new ArrayList<>();
    public String TAG = KidBrushDataDialog.class.getSimpleName();
    public Map<Integer, Boolean> itemStates = new HashMap<>();
    /**
     * Row labels 1..n shown by dayTimeAdapter; the adapter is built on this list instance, so it
     * is cleared and refilled rather than replaced.
     */
    public List<Integer> listDayTime = new ArrayList<>();
    public String deviceMac;
    /**
     * Formats a record's time for the heading when one row is picked; record times are in seconds,
     * so they are multiplied by 1000 before formatting.
     */
    public SimpleDateFormat kidBrushDate = new SimpleDateFormat("MM/dd HH:mm");
    public String format;
    /**
     * Six parallel per-month lists filled by loadMonthData, with index 0 for January through 11
     * for December; setData2 and its selection listener read index i of each list for the bar at x
     * = i, so each list needs at least twelve entries before a month bar is picked.
     */
    public List<Long> monthPJ = new ArrayList<>();
    public List<Long> monthPJClean = new ArrayList<>();
    public List<Long> monthPJDuration = new ArrayList<>();
    public List<String> monthPJDurationStr = new ArrayList<>();
    public List<Long> monthPJPressureCount = new ArrayList<>();
    public List<Long> monthPressureCount = new ArrayList<>();
    public int[] brushMode = new int[]{R.string.deciduous_teeth_mode_not_s, R.string.change_teeth_mode_not_s,
            R.string.permanent_teeth_mode_not_s};


    /**
     * The context is cast to Activity for setOwnerActivity, so passing any other Context throws
     * ClassCastException. deviceMac is the Iotid value that every query here filters on.
     */
    public KidBrushDataDialog(Context context, String deviceMac) {
        super(context, R.style.CustomDialog);
        setOwnerActivity((Activity) context);
        this.deviceMac = deviceMac;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_bursh_data_dialog);
        setCanceledOnTouchOutside(false);
        // A transparent window background combined with a MATCH_PARENT layout lets the layout file
        // itself draw the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ivBrushDataDialogClose = findViewById(R.id.iv_brush_data_dialog_close);
        ivBrushDataDialogClose.setOnClickListener(this);
        rvDayTime = findViewById(R.id.rv_day_time);
        llKidDayDate = findViewById(R.id.ll_kid_day_date);
        llKidDayDate.setOnClickListener(this);
        llKidMonthDate = findViewById(R.id.ll_kid_month_date);
        llKidMonthDate.setOnClickListener(this);
        llKidDayData = findViewById(R.id.ll_kid_day_data);
        llKidDayData.setOnClickListener(this);
        llKidMonthData = findViewById(R.id.ll_kid_month_data);
        bcKidMonthDate = findViewById(R.id.bc_kid_month_date);
        pbPressureProgress = findViewById(R.id.pb_pressure_progress);
        pbCleanProgress = findViewById(R.id.pb_clean_progress);
        pbLessonProgress = findViewById(R.id.pb_lesson_progress);
        tvKidBrushTime = findViewById(R.id.tv_kid_brush_time);
        tvKidBrushCleanPercent = findViewById(R.id.tv_kid_brush_clean_percent);
        tvKidBrushPressurePercent = findViewById(R.id.tv_kid_brush_pressure_percent);
        tvKidBrushScore = findViewById(R.id.tv_kid_brush_score);
        tvKidBrushDataType = findViewById(R.id.tv_kid_brush_data_type);
        tvKidBrushMode = findViewById(R.id.tv_kid_brush_mode);
        ivSide0 = findViewById(R.id.iv_side0);
        ivSide1 = findViewById(R.id.iv_side1);
        ivSide2 = findViewById(R.id.iv_side2);
        ivSide3 = findViewById(R.id.iv_side3);
        ivSide4 = findViewById(R.id.iv_side4);
        ivSide5 = findViewById(R.id.iv_side5);
        ivSide6 = findViewById(R.id.iv_side6);
        ivSide7 = findViewById(R.id.iv_side7);
        ivSide8 = findViewById(R.id.iv_side8);
        ivSide9 = findViewById(R.id.iv_side9);
        ivSide10 = findViewById(R.id.iv_side10);
        ivSide11 = findViewById(R.id.iv_side11);
        ivSide12 = findViewById(R.id.iv_side12);
        tvKidNotClean = findViewById(R.id.tv_kid_not_clean);

        rvDayTime.setLayoutManager(new LinearLayoutManager(getContext()));
        dayTimeAdapter = new DayTimeAdapter(R.layout.dialog_day_time, listDayTime, getContext());
        rvDayTime.setAdapter(dayTimeAdapter);
        // Shows a single record. The position can index mData2 directly because listDayTime was
        // filled in the same loop, so row k always belongs to record k.
        dayTimeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrushItem item = mData2.get(position);
                brushTime = item.getBrushTime();
                // The stored time is in seconds, so it is multiplied by 1000 to build the Date.
                format = kidBrushDate.format(new Date(brushTime * 1000));
                tvKidBrushDataType.setText(format);
                // Converts seconds to minutes and multiplies by 50, which gives a percent of two
                // minutes: 90 s → 1.5 min → 75.
                pbLessonProgress.setProgress((int) (item.getBrushDuration() / 60f * 100 / 2f));
                pbCleanProgress.setProgress(item.getCleanPercent());
                // Each over-pressure event counts as 20 percent: 3 events → 60, and 5 or more
                // events reach or pass 100.
                pbPressureProgress.setProgress((int) (item.getOverPressureCount() / 5f * 100));
                // Shows one decimal place, so 95 s gives 95/60 = 1.58, shown as 1.6min.
                tvKidBrushTime.setText(String.format("%.1f", item.getBrushDuration() / 60f) + "min");
                tvKidBrushCleanPercent.setText(item.getCleanPercent() + "%");
                tvKidBrushPressurePercent.setText(String.format(getContext().getResources().getString(R.string.wm_times),item.getOverPressureCount()));
                tvKidBrushScore.setText(item.getBrushScore() + "");
                dayTimeAdapter.setSelectedIndex(position);
                tvKidNotClean.setVisibility(View.VISIBLE);

                //  设置刷牙模式
                tvKidBrushMode.setVisibility(View.VISIBLE);
                // The day view uses this base drawable, while setInvisible restores the plain one
                // for the month view and for days without records.
                ivSide0.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_yg));
                //  设置牙齿状态
                String strings = item.getIntBrushResult();
                // The result string is comma separated. Field 1 picks the mode text, and fields 10
                // to 17 each drive one or two overlay images. A field that does not parse as an
                // int throws NumberFormatException, and overlays for fields beyond the string's
                // length keep whatever state they had before.
                String[] split = strings.split(",");
                for (int i = 0; i < split.length; i++) {
                    switch (i) {
                        case 1:
                            // The values 1 or 4, 2 or 5, and 3 or 6 each share one text; any other
                            // value falls back to the first mode text.
                            switch (Integer.parseInt(split[i])) {
                                case 1:
                                case 4:
                                    tvKidBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
                                    break;
                                case 2:
                                case 5:
                                    tvKidBrushMode.setText(R.string.change_teeth_mode_not_s);
                                    break;
                                case 3:
                                case 6:
                                    tvKidBrushMode.setText(R.string.permanent_teeth_mode_not_s);
                                    break;
                                default:
                                    tvKidBrushMode.setText(R.string.deciduous_teeth_mode_not_s);
                                    break;
                            }
                            break;
                        case 10:
                            // A value below 3 shows the overlay, while 3 or more hides it with
                            // INVISIBLE, so it keeps its layout space. Fields 12, 13, 16 and 17
                            // each control two images.
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide5.setVisibility(View.VISIBLE);
                                ivSide5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c1));
                            } else {
                                ivSide5.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 11:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide7.setVisibility(View.VISIBLE);
                                ivSide7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c5));
                            } else {
                                ivSide7.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 12:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide12.setVisibility(View.VISIBLE);
                                ivSide1.setVisibility(View.VISIBLE);
                                ivSide12.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c12));
                                ivSide1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c7));

                            } else {
                                ivSide12.setVisibility(View.INVISIBLE);
                                ivSide1.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 13:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide2.setVisibility(View.VISIBLE);
                                ivSide3.setVisibility(View.VISIBLE);
                                ivSide2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c4));
                                ivSide3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c3));
                            } else {
                                ivSide2.setVisibility(View.INVISIBLE);
                                ivSide3.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 14:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide4.setVisibility(View.VISIBLE);
                                ivSide4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c8));
                            } else {
                                ivSide4.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 15:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide6.setVisibility(View.VISIBLE);
                                ivSide6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c11));
                            } else {
                                ivSide6.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 16:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide8.setVisibility(View.VISIBLE);
                                ivSide9.setVisibility(View.VISIBLE);
                                ivSide8.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c2));
                                ivSide9.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c9));

                            } else {
                                ivSide8.setVisibility(View.INVISIBLE);
                                ivSide9.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 17:
                            if (Integer.parseInt(split[i]) < 3) {
                                ivSide10.setVisibility(View.VISIBLE);
                                ivSide11.setVisibility(View.VISIBLE);
                                ivSide10.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c6));
                                ivSide11.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c10));
                            } else {
                                ivSide10.setVisibility(View.INVISIBLE);
                                ivSide11.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mCalendarView = findViewById(R.id.calendarView_kid);
        // Allows browsing from January 2020 up to the current month. scrollToCurrent is posted so
        // that it runs after the view has been laid out.
        mCalendarView.setRange(2020, 1, mCalendarView.getCurYear(), mCalendarView.getCurMonth());
        mCalendarView.post(new Runnable() {
            @Override
            public void run() {
                mCalendarView.scrollToCurrent();
            }
        });
        mCalendarView.setOnDateSelectedListener(this);
        bcKidMonthDate.getDescription().setEnabled(false);
        bcKidMonthDate.setExtraOffsets(20, 20, 20, 20);
        // Zooming x by 2.4 shows about five of the twelve month bars at once. Scaling is switched
        // off only after the data is set, so the user can scroll but not zoom.
        bcKidMonthDate.moveViewToX(1);
        bcKidMonthDate.zoom(2.4f, 1, 0, 0);
        setAxis();
        setLegend();
        // monthPJ is still empty at this point, so only the full-height background bars are drawn
        // until the month tab is opened.
        setData2();
        bcKidMonthDate.setScaleEnabled(false);
        // Marks the calendar days that have records; this needs mCalendarView, which is bound
        // above.
        loadData();
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        Log.e(TAG, "onDateSelected: 点击日期" + calendar.getDay());
        mData2.clear();
        listDayTime.clear();
        tvKidBrushDataType.setText(R.string.today_average);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The string is built without zero padding. SimpleDateFormat's numeric fields accept
            // fewer digits, so single-digit months and days still parse.
            Date date = sdf.parse(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay() + " 00:00:00");
            Date date1 = sdf.parse(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay() + " 23:59:59");
            // Both bounds are divided by 1000 because BrushTime is compared in seconds.
            mData2 = DemoApplication.getContext().getDaoSession().getBrushItemDao().queryBuilder()
                    .where(BrushItemDao.Properties.BrushTime.ge(date.getTime() / 1000), BrushItemDao.Properties.BrushTime.le(date1.getTime() / 1000), BrushItemDao.Properties.Iotid.eq(deviceMac))
                    .list();
            Log.e(TAG, "onDateSelected: " + mData2.size());
            // Reverses the query's order, so row 1 shows the record that the query returned last.
            Collections.reverse(mData2);
            long duration = 0;
            long brushScore = 0;
            long cleanCount = 0;
            long pressCount = 0;
            // The sums are taken before the size check. With no records the loop leaves every sum
            // at zero and listDayTime empty.
            for (int i = 0; i < mData2.size(); i++) {
                duration += mData2.get(i).getBrushDuration();
                brushScore += mData2.get(i).getBrushScore();
                pressCount += mData2.get(i).getOverPressureCount();
                cleanCount += mData2.get(i).getCleanPercent();
                listDayTime.add(i + 1);
            }
            //  平均值计算
            if (mData2.size() > 0) {
                //   设置进度
                long min = (duration / 60) / mData2.size();
                brushScore = brushScore / mData2.size();
                pbLessonProgress.setProgress((int) min * 100 / 2);
                pbCleanProgress.setProgress((int) cleanCount / mData2.size());
                // Gives the average events as a percent of 5 per record: 3 events over 2 records →
                // 3/10*100 = 30.
                pbPressureProgress.setProgress((int) (pressCount / (float) (mData2.size() * 5) * 100));
                tvKidBrushTime.setText(min + "min");
                tvKidBrushCleanPercent.setText(cleanCount / mData2.size() + "%");
                tvKidBrushPressurePercent.setText(String.format(getContext().getResources().getString(R.string.wm_times),pressCount / mData2.size()));
                tvKidBrushScore.setText(brushScore + "");
                // base[k] sums field 10+k of every record's result string. Each sum is later
                // divided by the record count, and the integer average is compared with 3, the
                // same way a single row is.
                int[] base = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                //  牙齿设置
                for (int i = 0; i < mData2.size(); i++) {
                    String[] split = mData2.get(i).getIntBrushResult().split(",");
                    for (int j = 0; j < split.length; j++) {
                        switch (j) {
                            case 10:
                                base[0] += Integer.parseInt(split[j]);
                                break;
                            case 11:
                                base[1] += Integer.parseInt(split[j]);
                                break;
                            case 12:
                                base[2] += Integer.parseInt(split[j]);
                                break;
                            case 13:
                                base[3] += Integer.parseInt(split[j]);
                                break;
                            case 14:
                                base[4] += Integer.parseInt(split[j]);
                                break;
                            case 15:
                                base[5] += Integer.parseInt(split[j]);
                                break;
                            case 16:
                                base[6] += Integer.parseInt(split[j]);
                                break;
                            case 17:
                                base[7] += Integer.parseInt(split[j]);
                                break;
                            default:
                                break;
                        }
                    }
                }
                ivSide0.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_yg));
                for (int i = 0; i < base.length; i++) {
                    switch (i) {
                        case 0:
                            // Example: the values 2 and 3 over two records give 5/2 = 2, which is
                            // below 3, so the overlay shows.
                            if (base[i] / mData2.size() < 3) {
                                ivSide5.setVisibility(View.VISIBLE);
                                ivSide5.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c1));
                            } else {
                                ivSide5.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 1:
                            if (base[i] / mData2.size() < 3) {
                                ivSide7.setVisibility(View.VISIBLE);
                                ivSide7.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c5));
                            } else {
                                ivSide7.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            if (base[i] / mData2.size() < 3) {
                                ivSide12.setVisibility(View.VISIBLE);
                                ivSide1.setVisibility(View.VISIBLE);
                                ivSide12.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c12));
                                ivSide1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c7));
                            } else {
                                ivSide12.setVisibility(View.INVISIBLE);
                                ivSide1.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            if (base[i] / mData2.size() < 3) {
                                ivSide2.setVisibility(View.VISIBLE);
                                ivSide3.setVisibility(View.VISIBLE);
                                ivSide2.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c4));
                                ivSide3.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c3));
                            } else {
                                ivSide2.setVisibility(View.INVISIBLE);
                                ivSide3.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 4:
                            if (base[i] / mData2.size() < 3) {
                                ivSide4.setVisibility(View.VISIBLE);
                                ivSide4.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c8));
                            } else {
                                ivSide4.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 5:
                            if (base[i] / mData2.size() < 3) {
                                ivSide6.setVisibility(View.VISIBLE);
                                ivSide6.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c11));
                            } else {
                                ivSide6.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 6:
                            if (base[i] / mData2.size() < 3) {
                                ivSide8.setVisibility(View.VISIBLE);
                                ivSide9.setVisibility(View.VISIBLE);
                                ivSide8.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c2));
                                ivSide9.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c9));
                            } else {
                                ivSide8.setVisibility(View.INVISIBLE);
                                ivSide9.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 7:
                            if (base[i] / mData2.size() < 3) {
                                ivSide10.setVisibility(View.VISIBLE);
                                ivSide11.setVisibility(View.VISIBLE);
                                ivSide10.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c6));
                                ivSide11.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth_c10));
                            } else {
                                ivSide10.setVisibility(View.INVISIBLE);
                                ivSide11.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // With no records, restores the plain tooth image, hides every overlay and shows
                // zeros.
                setInvisible();
                pbLessonProgress.setProgress(0);
                pbCleanProgress.setProgress(0);
                pbPressureProgress.setProgress(0);
                tvKidBrushTime.setText("0min");
                tvKidBrushCleanPercent.setText("0%");
                tvKidBrushPressurePercent.setText(String.format(getContext().getResources().getString(R.string.wm_times),0));
                tvKidBrushScore.setText("0");
            }
            //  设置刷牙模式
            tvKidBrushMode.setVisibility(View.GONE);
            // Hands the refilled list back to the adapter so the rows redraw; this runs on both
            // the empty and the non-empty path.
            dayTimeAdapter.setNewData(listDayTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses GONE rather than the INVISIBLE used by the per-record logic, so hidden overlays take no
     * layout space. It also hides the not-clean note and the mode text.
     */
    private void setInvisible() {
        ivSide0.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_kid_tooth));
        ivSide1.setVisibility(View.GONE);
        ivSide2.setVisibility(View.GONE);
        ivSide3.setVisibility(View.GONE);
        ivSide4.setVisibility(View.GONE);
        ivSide5.setVisibility(View.GONE);
        ivSide6.setVisibility(View.GONE);
        ivSide7.setVisibility(View.GONE);
        ivSide8.setVisibility(View.GONE);
        ivSide9.setVisibility(View.GONE);
        ivSide10.setVisibility(View.GONE);
        ivSide11.setVisibility(View.GONE);
        ivSide12.setVisibility(View.GONE);
        tvKidNotClean.setVisibility(View.GONE);
        tvKidBrushMode.setVisibility(View.GONE);
    }

    /**
     * Takes the date that DatesUtil.getFrontDay returns for 60, formats it and passes it through
     * DatesUtil.date2TimeStamp to get the lower bound. The current time is the upper bound for
     * getLocalSqlData.
     */
    private void loadData() {
        Date date = new Date();
        Date date1 = DatesUtil.getFrontDay(date, 60);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = sdf.format(date1);
        long oldTime = Long.valueOf(DatesUtil.date2TimeStamp(s, "yyyy-MM-dd HH:mm:ss"));
        long nowTime = System.currentTimeMillis();
        getLocalSqlData(oldTime, nowTime);
    }

    /**
     * Time, in seconds, of the record last tapped in the day list.
     */
    public long brushTime;

    /**
     * Switches between the day and month tabs by swapping the selected background and changing
     * which data panel and row list are visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_brush_data_dialog_close:
                dismiss();
                break;
            // 日视图
            case R.id.ll_kid_day_date:
                llKidMonthDate.setBackground(getContext().getResources().getDrawable(R.drawable.ic_kid_data_unselected));
                llKidDayDate.setBackground(getContext().getResources().getDrawable(R.drawable.ic_kid_data_selected));
                llKidMonthData.setVisibility(View.GONE);
                llKidDayData.setVisibility(View.VISIBLE);
                // Returns the calendar to today whenever the day tab is reopened.
                mCalendarView.scrollToCurrent();
                rvDayTime.setVisibility(View.VISIBLE);
                break;
            // 月视图
            case R.id.ll_kid_month_date:
                llKidDayDate.setBackground(getContext().getResources().getDrawable(R.drawable.ic_kid_data_unselected));
                llKidMonthDate.setBackground(getContext().getResources().getDrawable(R.drawable.ic_kid_data_selected));
                llKidDayData.setVisibility(View.GONE);
                llKidMonthData.setVisibility(View.VISIBLE);
                tvKidBrushDataType.setText(R.string.month_averge);
                rvDayTime.setVisibility(View.GONE);
                // Clears the day figures before the month load, so no value from a picked day
                // remains shown until a month bar is selected.
                tvKidBrushScore.setText("0");
                pbPressureProgress.setProgress(0);
                pbCleanProgress.setProgress(0);
                pbLessonProgress.setProgress(0);
                loadMonthData();
                // Runs after loadMonthData and hides the tooth overlays, which have no month
                // equivalent.
                setInvisible();
                break;
            default:
                break;
        }
    }

    /**
     * 设置底下选项
     */
    private void setLegend() {
        // Drawing no legend form hides the colour boxes for both unlabelled data sets.
        Legend legend = bcKidMonthDate.getLegend();
        legend.setForm(Legend.LegendForm.NONE);
    }

    /**
     * 设置底部显示
     */
    private void setAxis() {
        // Configures both chart axes; it runs once in onCreate and again after each month load.
        final XAxis xAxis = bcKidMonthDate.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);//是否绘制纵向网格线
        xAxis.setLabelCount(5);//X轴下部数值轴的数量
        xAxis.setTextSize(15);//字体大小
        xAxis.setTextColor(getContext().getResources().getColor(R.color.kid_text));//字体颜色
        //        使用数组
        final String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        //        格式化X轴
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x values 0 to 11 map to the labels 01 to 12; any value of 12 or higher gets
                // an empty label.
                if ((int) value < months.length) {
                    return months[(int) value];
                }
                return "";
            }
        });
        xAxis.setYOffset(5f);
        xAxis.setDrawAxisLine(false);
        YAxis rightAxis = bcKidMonthDate.getAxisRight();
        // Both y axes are fixed to the range 0..100 and hidden, so the background bars at 100
        // always reach the top.
        rightAxis.setAxisMaximum(100);
        rightAxis.setAxisMinimum(0);
        rightAxis.setEnabled(false);//右侧文字隐藏
        YAxis leftAxis = bcKidMonthDate.getAxisLeft();
        leftAxis.setAxisMaximum(100);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(5f);
        leftAxis.setEnabled(false);
    }

    /**
     * Draws two overlapping data sets at x 0 to 11: twelve bars fixed at 100 that form a track,
     * and, once monthPJ has values, the month average scores drawn over them.
     */
    private void setData2() {
        List<IBarDataSet> sets = new ArrayList<>();
        List<BarEntry> entries;
        BarDataSet bar;
        entries = new ArrayList<>();
        entries.add(new BarEntry(0f, 100));
        entries.add(new BarEntry(1f, 100));
        entries.add(new BarEntry(2f, 100));
        entries.add(new BarEntry(3f, 100));
        entries.add(new BarEntry(4f, 100));
        entries.add(new BarEntry(5f, 100));
        entries.add(new BarEntry(6f, 100));
        entries.add(new BarEntry(7f, 100));
        entries.add(new BarEntry(8f, 100));
        entries.add(new BarEntry(9f, 100));
        entries.add(new BarEntry(10f, 100));
        entries.add(new BarEntry(11f, 100));
        bar = new BarDataSet(entries, "");
        bar.setValueTextColor(Color.RED);
        bar.setValueTextSize(15f);
        bar.setColor(Color.parseColor("#FFE9BF"));
        bar.setDrawValues(false);
        sets.add(bar);
        // Reads indexes 0 to 11, so monthPJ must hold at least twelve values whenever it is
        // non-empty; loadMonthData adds one value per month.
        if (monthPJ.size() > 0) {
            entries = new ArrayList<>();
            entries.add(new BarEntry(0f, monthPJ.get(0)));
            entries.add(new BarEntry(1f, monthPJ.get(1)));
            entries.add(new BarEntry(2f, monthPJ.get(2)));
            entries.add(new BarEntry(3f, monthPJ.get(3)));
            entries.add(new BarEntry(4f, monthPJ.get(4)));
            entries.add(new BarEntry(5f, monthPJ.get(5)));
            entries.add(new BarEntry(6f, monthPJ.get(6)));
            entries.add(new BarEntry(7f, monthPJ.get(7)));
            entries.add(new BarEntry(8f, monthPJ.get(8)));
            entries.add(new BarEntry(9f, monthPJ.get(9)));
            entries.add(new BarEntry(10f, monthPJ.get(10)));
            entries.add(new BarEntry(11f, monthPJ.get(11)));
            bar = new BarDataSet(entries, "");
            bar.setValueTextColor(Color.RED);
            bar.setValueTextSize(15f);
            bar.setColor(Color.parseColor("#DB8010"));
            bar.setDrawValues(false);
            sets.add(bar);
        }
        BarData data = new BarData(sets);
        data.setBarWidth(0.4f); // set custom bar width
        bcKidMonthDate.setData(data);
        // Scrolls so the bar of the month before the current one sits at the left edge.
        // Calendar.MONTH is 0 for January, so January gives -1, which is clamped to 0.
        int val = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) - 1;
        if (val < 0) {
            val = 0;
        }
        bcKidMonthDate.moveViewToX(val);
        bcKidMonthDate.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.e(TAG, "onValueSelected: " + e.getX() + " / " + monthPJ.toString());
                // e.getX() is the bar's month index in either data set, so tapping a background
                // bar or a score bar reads the same month from the six lists.
                tvKidBrushScore.setText(monthPJ.get((int) e.getX()) + "");
                // The Long is turned into a string and parsed back to get the int the progress bar
                // needs.
                pbLessonProgress.setProgress(Integer.parseInt(monthPJDuration.get((int) e.getX()) + ""));
                tvKidBrushTime.setText(monthPJDurationStr.get((int) e.getX()));
                pbCleanProgress.setProgress(Integer.parseInt(monthPJClean.get((int) e.getX()) + ""));
                tvKidBrushCleanPercent.setText(monthPJClean.get((int) e.getX()) + "%");
                pbPressureProgress.setProgress(Integer.parseInt(monthPJPressureCount.get((int) e.getX()) + ""));
                tvKidBrushPressurePercent.setText(String.format(getContext().getResources().getString(R.string.wm_times),monthPressureCount.get((int) e.getX())));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Puts a scheme mark on the calendar for the day of each record in the range; records that
     * share a day add duplicate marks for that day.
     */
    private void getLocalSqlData(long brushTime, long nowDate) {
        QueryBuilder<BrushItem> queryBuilder = DemoApplication.getContext().getDaoSession().getBrushItemDao()
                .queryBuilder();
        List<BrushItem> list = queryBuilder.where(BrushItemDao.Properties.BrushTime.ge(brushTime), BrushItemDao.Properties.BrushTime.le(nowDate), BrushItemDao.Properties.Iotid.eq(deviceMac)).list();
        List<Calendar> calendarList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            try {
                // If brushDate does not parse, calendar keeps the current time from getInstance,
                // so today is marked for that record.
                calendar.setTime(simpleDateFormat.parse(list.get(i).getBrushDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // java.util.Calendar months start at 0, so MONTH + 1 is passed to match the 1-based
            // months used with setRange.
            calendarList.add(getSchemeCalendar(calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), 0xFF40db25, "记"));
        }
        mCalendarView.setSchemeDate(calendarList);
    }

    /**
     * Builds a calendar-view day that carries a mark colour and text, for use with setSchemeDate.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

    /**
     * For each month of the current year, queries this device's records from the 1st at 00:00:00
     * to the last day at 23:59:59. It appends the averages to the six month lists, then rebuilds
     * the chart with setData2.
     */
    private void loadMonthData() {
        bcKidMonthDate.clear();
        AbstractDao abstractDao = DemoApplication.getContext().getDaoSession().getBrushItemDao();
        for (int i = 0; i < 12; i++) {
            java.util.Calendar startCalendar = java.util.Calendar.getInstance();
            startCalendar.set(DatesUtil.getNowYear(), i, 1, 0, 0, 0);
            java.util.Calendar endCalendar = java.util.Calendar.getInstance();
            // 先定位到该月，再取该月最后一天
            endCalendar.set(DatesUtil.getNowYear(), i, 1);
            // Setting day 1 first matters because getActualMaximum reads the calendar's current
            // month. Setting only the year and month on a date such as the 31st could roll over
            // into the following month before the maximum is read.
            endCalendar.set(DatesUtil.getNowYear(), i, endCalendar.getActualMaximum(java.util.Calendar.DATE), 23, 59, 59);
            //  按月查
            List list = abstractDao.queryBuilder().where(BrushItemDao.Properties.BrushTime.ge(startCalendar.getTimeInMillis() / 1000),
                    BrushItemDao.Properties.BrushTime.le(endCalendar.getTimeInMillis() / 1000), BrushItemDao.Properties.Iotid.eq(deviceMac)).list();
            //  原生查询
            abstractDao.queryBuilder().where(new WhereCondition.StringCondition(" BRUSH_TIME >=" + (startCalendar.getTimeInMillis() / 1000) + " and BRUSH_TIME <=" + (endCalendar.getTimeInMillis() / 1000) + " and IOTID = ? GROUP BY BRUSH_DATE", deviceMac)).list();
            // Sums the score, seconds, over-pressure events and clean percent over the month's
            // records; the averages are taken only when the list is non-empty.
            Long pingjun = 0l;
            long duration = 0;
            long pressCount = 0;
            long cleanPercent = 0;
            for (int j = 0; j < list.size(); j++) {
                pingjun += ((BrushItem) list.get(j)).getBrushScore();
                duration += ((BrushItem) list.get(j)).getBrushDuration();
                pressCount += ((BrushItem) list.get(j)).getOverPressureCount();
                cleanPercent += ((BrushItem) list.get(j)).getCleanPercent();
            }
            if (list.size() > 0) {
                //            monthPJ 平均分、monthPJClean  刷牙干净度平均值  monthPJDuration  平均时长占两分钟的百分比 monthPJDurationStr 时长拼接分 秒
                //            monthPJPressureCount 用力过度百分比  monthPressureCount  用力过度次数
                monthPJ.add(i, pingjun / list.size());
                monthPJClean.add(i, cleanPercent / list.size());
                // Gives the average seconds as a percent of 120: an average of 90 s gives 75. The
                // average is integer-divided first, so 95 s and 96 s over two records give 95.
                monthPJDuration.add(i, (long) ((float) (duration / list.size()) / 120f * 100f));
                // Splits the average seconds into minutes and remaining seconds, so 95 gives 1 and
                // 35.
                monthPJDurationStr.add(i, String.format(getContext().getResources().getString(R.string.s_minutes_sec), duration / list.size() / 60, duration / list.size() % 60));
                // Gives the over-pressure events as a percent of 5 per record: 4 events over 2
                // records → 400/10 = 40.
                monthPJPressureCount.add(i, (long) ((pressCount * 100f) / (list.size() * 5)));
                Log.e(TAG, "loadMonthData: " + "总次数" + pressCount + " /总条数 " + list.size() + " / " + ((long) ((pressCount * 100f) / (list.size() * 5))));
                // Unlike the percent above, this stores the month's total event count, not an
                // average.
                monthPressureCount.add(i, pressCount);
            } else {
                // Months without records get zeros, so every index from 0 to 11 still holds a
                // value.
                monthPJ.add(i, 0l);
                monthPJClean.add(i, 0l);
                monthPJDuration.add(i, 0l);
                monthPJPressureCount.add(i, 0l);
                monthPressureCount.add(i, 0l);
                monthPJDurationStr.add(i, "0min");
            }
        }
        Log.e(TAG, "loadMonthData: " + monthPJ.toString());
        // Reruns the chart setup after clear(), then setData2 builds the bars from the now-filled
        // lists.
        setAxis();
        setLegend();
        setData2();
    }
}
