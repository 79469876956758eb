/*
 * Shows one calendar month of brushing records for the device id taken from the host activity. It
 * shows a summary of record count, mean score and mean duration, and a bar chart with one bar per
 * day holding that day's mean score. The lifecycle and visibility callbacks set three flags, and
 * lazyLoad queries only when all three allow it, then clears needsDataLoad so later visibility
 * changes do not reload. The arrow buttons change the month offset in previous and reload
 * directly. Month bounds are built in milliseconds and divided by 1000 before querying, so brush
 * time is compared in seconds.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushDataActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.hjq.toast.ToastUtils;
import com.infly.electrictoothbrush.sql.BrushItemDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class MonthTabFragment extends Fragment implements View.OnClickListener{
    /**
     * The three flags together gate lazyLoad: the view must exist, the fragment must be visible,
     * and the shown month must not be loaded yet.
     */
    public boolean viewCreated = false;
    public boolean visibleToUser = false;
    public boolean needsDataLoad = true;

    public BarChart barChart;
    public BarChart barChart2;
    public TextView tvDataMonth;
    public TextView tvMonthTime;
    public TextView tvMonthScore;
    public TextView tvMonthDuration;
    public ImageView ivPreviousMonth;
    public ImageView ivNextMonth;

    public String iotID;
    /**
     * Formats the month title in tvDataMonth as four-digit year, dash, two-digit month.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    /**
     * Created only in lazyLoad and reused by onClick, which resets its time to now before applying
     * the offset.
     */
    public Calendar calendar;
    /**
     * Months back from the current month: 0 is the current month, and onClick never lets it go
     * below 0.
     */
    public int previous = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ToothBrushDataActivity; any other host makes this cast throw
        // ClassCastException.
        iotID = ((ToothBrushDataActivity)context).getIotID();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.month_fragment_layout, null);
        initView(view);
        viewCreated = true;
        // Handles the case where the fragment became visible before its view existed, which the
        // visibility callbacks alone would miss.
        lazyLoad();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a newly created view loads its data again instead of showing empty
        // widgets.
        needsDataLoad = true;
        viewCreated = false;
        visibleToUser = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visibleToUser = true;
            // Data load, lazy load, Fragment became visible
            lazyLoad();
        } else {
            // it became invisible.
            visibleToUser = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            visibleToUser = true;
            // Fragment is visible, data can be loaded lazy loading
            lazyLoad();
        } else {
            visibleToUser = false;
        }
    }
    private void lazyLoad(){

        if(viewCreated && visibleToUser && needsDataLoad) {
            // Counts back from today, e.g. previous = 2 on a day in May moves the calendar into
            // March, and the whole of March is queried.
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH, -previous);
            Date convertedDate = calendar.getTime();
            String s = format.format(convertedDate);
            tvDataMonth.setText(s);
            loadData(getMonthBegin(convertedDate), getMonthEnd(convertedDate));
            needsDataLoad = false;
        }
    }

    /**
     * Moves to day 1 at 00:00:00.000 of the date's month in the default time zone and returns
     * epoch milliseconds, used as the inclusive lower bound.
     */
    private Long getMonthBegin(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    private Long getMonthEnd(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum allows for month length and leap years, e.g. 29 for a leap-year
        // February, so the result is the last millisecond of the month.
        int num = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, num);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    private void initView(View view){
        barChart2 = view.findViewById(R.id.barChart2);
        ivPreviousMonth = view.findViewById(R.id.iv_month_left);
        ivNextMonth = view.findViewById(R.id.iv_month_right);
        ivNextMonth.setOnClickListener(this);
        ivPreviousMonth.setOnClickListener(this);
        tvDataMonth = view.findViewById(R.id.tv_data_month);

        barChart2.getDescription().setEnabled(false);
        barChart2.setDrawBorders(false);
        barChart2.setScaleEnabled(false);
        tvMonthTime = view.findViewById(R.id.tv_month_time);
        tvMonthScore = view.findViewById(R.id.tv_month_score);
        tvMonthDuration = view.findViewById(R.id.tv_month_duration);
        // Axis and legend are set up once per view; loadData later replaces the x-axis formatter
        // with one holding that month's day labels.
        setAxis();
        setLegend();
    }

    private void loadData(Long start, Long end){
        // Drops the previous month's data so the chart is rebuilt from scratch.
        barChart2.clear();
        BrushItemDao brushItemDao = DemoApplication.getContext().getDaoSession().getBrushItemDao();
        // Brush time is compared in seconds, so both millisecond bounds are divided by 1000, and
        // both ends are inclusive.
        List<BrushItem> list = brushItemDao.queryBuilder().where(BrushItemDao.Properties.BrushTime.ge(start / 1000), BrushItemDao.Properties.BrushTime.le(end / 1000), BrushItemDao.Properties.Iotid.eq(this.iotID)).list();
        // The GROUP BY on BRUSH_DATE in the raw condition gives one row per distinct date in the
        // range, which marks the days that get a bar; only the device id is bound as a parameter.
        List<BrushItem> listForScoreSum = brushItemDao.queryBuilder()
                .where(new WhereCondition.StringCondition(" BRUSH_TIME >=" +  start/1000
                        + " and BRUSH_TIME <=" + end/1000
                        + " and IOTID = ?"
                        + " GROUP BY BRUSH_DATE", this.iotID))
                .list()
                ;
        tvMonthTime.setText(String.format(getResources().getString(R.string.wm_times), list.size()));
        long sum = 0;
        long durationSum = 0;
        for(int i = 0; i < list.size(); i++){
            sum += list.get(i).getBrushScore();
            durationSum += list.get(i).getBrushDuration();
        }
        // Averages use integer division and truncate, e.g. scores 90, 85 and 80 give 255 / 3 = 85,
        // and durations of 125 and 130 seconds give 127, shown as 2 minutes 7 seconds.
        if(list.size() > 0){
            tvMonthScore.setText(String.format(getResources().getString(R.string.s_point), (sum / list.size())));
            durationSum = durationSum / list.size();
            tvMonthDuration.setText(String.format(getResources().getString(R.string.s_minutes_sec), durationSum / 60, durationSum % 60));
        } else{
            // With no records, all three summary fields show zero.
            tvMonthTime.setText(String.format(getResources().getString(R.string.wm_times), 0));
            tvMonthScore.setText(String.format(getResources().getString(R.string.s_point), 0));
            tvMonthDuration.setText(String.format(getResources().getString(R.string.s_minutes_sec), 0, 0));
        }
        List<Date> dateList = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // A date that fails to parse is skipped with a stack trace, so that day keeps a zero bar
        // and no label.
        for(int i = 0; i < listForScoreSum.size(); i++){
            try {
                dateList.add(df.parse(listForScoreSum.get(i).getBrushDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // indexed by day of month, 1..31
        final String[] labels = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""};

        Calendar c = Calendar.getInstance();
        // 格式化标注
        for(int i = 0; i < dateList.size(); i++){
            // Only days with records get a label, their own day number, e.g. "12"; all other slots
            // stay empty, so the axis shows only active days.
            c.setTime(dateList.get(i));
            labels[c.get(Calendar.DAY_OF_MONTH)] = "" + c.get(Calendar.DAY_OF_MONTH);
        }
        // Replaces the formatter from setAxis so each x value shows this month's label for that
        // day; values past the array's end show nothing.
        barChart2.getXAxis().setValueFormatter(new ValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                if((int)value < labels.length){
                    return labels[(int)value];
                }else {
                    return "";
                }
            }
        });
        List<IBarDataSet> sets = new ArrayList<>();

        List<BarEntry> lineEntries = new ArrayList<>();
        // Thirty-two zero entries at x = 0 to 31 make the list index equal the day of month; slot
        // 0 is never a day and stays zero, and days without records keep a zero bar.
        lineEntries.add(new BarEntry(0, 0));
        lineEntries.add(new BarEntry(1, 0));
        lineEntries.add(new BarEntry(2, 0));
        lineEntries.add(new BarEntry(3, 0));
        lineEntries.add(new BarEntry(4, 0));
        lineEntries.add(new BarEntry(5, 0));
        lineEntries.add(new BarEntry(6, 0));
        lineEntries.add(new BarEntry(7, 0));
        lineEntries.add(new BarEntry(8, 0));;
        lineEntries.add(new BarEntry(9, 0));;
        lineEntries.add(new BarEntry(10, 0));;
        lineEntries.add(new BarEntry(11, 0));;
        lineEntries.add(new BarEntry(12, 0));;
        lineEntries.add(new BarEntry(13, 0));;
        lineEntries.add(new BarEntry(14, 0));;
        lineEntries.add(new BarEntry(15, 0));;
        lineEntries.add(new BarEntry(16, 0));;
        lineEntries.add(new BarEntry(17, 0));
        lineEntries.add(new BarEntry(18, 0));
        lineEntries.add(new BarEntry(19, 0));
        lineEntries.add(new BarEntry(20, 0));
        lineEntries.add(new BarEntry(21, 0));
        lineEntries.add(new BarEntry(22, 0));
        lineEntries.add(new BarEntry(23, 0));
        lineEntries.add(new BarEntry(24, 0));
        lineEntries.add(new BarEntry(25, 0));
        lineEntries.add(new BarEntry(26, 0));
        lineEntries.add(new BarEntry(27, 0));
        lineEntries.add(new BarEntry(28, 0));
        lineEntries.add(new BarEntry(29, 0));
        lineEntries.add(new BarEntry(30, 0));
        lineEntries.add(new BarEntry(31, 0));

        for(int i = 0; i < dateList.size(); i++){
            c.setTime(dateList.get(i));
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Replaces that day's zero bar with the mean score of that date's records.
            long dayScore = 0, dayCount = 0;
            for (BrushItem item : list) {
                // Collects every record whose date string equals the grouped row's date; that row
                // comes from the same range and device, so at least one record matches and
                // dayCount is not zero.
                if (item.getBrushDate().equals(listForScoreSum.get(i).getBrushDate())) {
                    dayScore += item.getBrushScore();
                    dayCount++;
                }
            }
            // Float division keeps fractions, e.g. scores 80 and 91 on day 12 give a bar of 85.5
            // at x = 12.
            lineEntries.set(day, new BarEntry(day, (float) dayScore / dayCount));
        }

        BarDataSet barDataSet = new BarDataSet(lineEntries, "");
        barDataSet.setValueTextColor(Color.RED);
        barDataSet.setValueTextSize(15f);
        barDataSet.setColor(Color.parseColor("#00DCBD"));
        // Values are not drawn on the bars, so the text color, size and formatter set here are not
        // shown.
        barDataSet.setDrawValues(false);
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value + "斤";
            }
        });
        sets.add(barDataSet);
        BarData barData = new BarData(sets);
        // Each bar takes 0.4 of one x unit, leaving gaps between adjacent days.
        barData.setBarWidth(0.4f);
        barChart2.setData(barData);
    }



    private void setAxis(){
        XAxis xAxis = barChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // One label slot per possible day of the month.
        xAxis.setLabelCount(31);
        xAxis.setTextSize(8f);
        final String[] labels = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""};
        xAxis.setValueFormatter(new ValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                if((int)value < labels.length){
                    return labels[(int)value];
                }else {
                    return "";
                }
            }
        });


        // 设置柱状图的右轴
        YAxis rightAxis = barChart2.getAxisRight();
        // Both y axes are fixed to 0..100, the range used for scores; the right axis is shown
        // without its line and the left axis is hidden.
        rightAxis.setAxisMaximum(100);
        rightAxis.setAxisMinimum(0);

        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(false);
        YAxis yAxis = barChart2.getAxisLeft();
        yAxis.setAxisMaximum(100);
        yAxis.setAxisMinimum(0);
        yAxis.setTextSize(15f);
        yAxis.setEnabled(false);
    }

    private void setLegend(){
        // With no legend form there is no color marker, and the data set's label is empty.
        barChart2.getLegend().setForm(Legend.LegendForm.NONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_month_left:
                // Going back has no limit; each click moves one more month before the current
                // month.
                previous++;
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, -previous);

                Date convertedDate = calendar.getTime();
                String s = format.format(convertedDate);
                tvDataMonth.setText(s);
                loadData(getMonthBegin(convertedDate), getMonthEnd(convertedDate));
                break;
            case R.id.iv_month_right:
                // Moving past the current month is refused: previous goes back to 0, a toast is
                // shown, and nothing reloads.
                previous--;
                if(previous < 0){
                    previous = 0;
                    ToastUtils.show(getString(R.string.no_more_data));
                    return;
                }
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, -previous);

                convertedDate = calendar.getTime();
                s = format.format(convertedDate);
                tvDataMonth.setText(s);
                loadData(getMonthBegin(convertedDate), getMonthEnd(convertedDate));
                break;
            default:
                break;
        }

    }
}
