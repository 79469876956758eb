/*
 * Shows one week of toothbrush records for the device ID taken from the host activity. It draws a
 * bar chart of the mean score per weekday, along with the week's record count, mean score and mean
 * duration. The view is built once in onCreateView. The first load waits until the view exists and
 * the fragment is visible, then takes the current week's bounds from DatesUtil. The arrow buttons
 * shift a day offset in steps of seven and reload the shifted range. Each load clears the chart,
 * queries the database twice for the range, and rebuilds the axis labels and the seven bars.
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
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DateRangeUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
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

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class WeekTabFragment extends Fragment implements View.OnClickListener {
    public BarChart barChart;
    public BarChart barChart2;
    public ImageView ivWeekLeft, ivWeekRight;

    public TextView tvFirstDayWeek, tvEndDayWeek;
    public TextView tvWeekDuration, tvWeekTime, tvWeekScore;

    public String iotID;

    /**
     * The first load needs all three flags: view inflated, fragment shown, and no load done since
     * the view was created; dataPending is cleared after loading and set again in onDestroyView.
     */
    public boolean viewCreated = false, visible = false, dataPending = true;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Bounds of the current week, set by lazyLoad; the arrows never change them and instead pass
     * them with the offset in previous to DatesUtil.getFrontDay.
     */
    public Date currentWeekEndDate;
    public Date currentWeekFirsDate;
    /**
     * Offset in days handed to DatesUtil.getFrontDay, changed only in steps of seven and reset to
     * 0 when it would go negative, so 14 means the week two left-clicks away from the current one.
     */
    public int previous = 0;

    private void initView(View v) {
        // setAxis and setLegend below read barChart2, so it is assigned before they run.
        barChart2 = (BarChart) v.findViewById(R.id.barChart_week);

        ivWeekLeft = v.findViewById(R.id.iv_week_left);
        ivWeekRight = v.findViewById(R.id.iv_week_right);
        ivWeekRight.setOnClickListener(this);
        ivWeekLeft.setOnClickListener(this);

        tvFirstDayWeek = v.findViewById(R.id.tv_first_day_week);
        tvEndDayWeek = v.findViewById(R.id.tv_end_day_week);

        tvWeekDuration = v.findViewById(R.id.tv_week_duration);
        tvWeekTime = v.findViewById(R.id.tv_week_time);
        tvWeekScore = v.findViewById(R.id.tv_week_score);

        barChart2.getDescription().setEnabled(false);
        barChart2.setDrawBorders(false);
        barChart2.setScaleEnabled(false);
        // Fixes both y axes to 0..100 so bars of different weeks share one scale; the x-axis label
        // formatter installed here is replaced on every loadData.
        setAxis(null);
        setLegend();
    }

    private void lazyLoad() {
        if (viewCreated && visible && dataPending) {
            // The week is taken when the data first loads, so a view recreated later uses the week
            // that is current at that time.
            currentWeekFirsDate = DatesUtil.getBeginDayOfWeek();
            currentWeekEndDate = DatesUtil.getEndDayOfWeek();
            //设置数据
            loadData(currentWeekFirsDate, currentWeekEndDate);
            // Cleared only after loading, so repeated visibility callbacks for the same view do
            // not query again.
            dataPending = false;
        }
    }

    private void loadData(Date mDateStart, Date mDateEnd) {
        barChart2.clear();
        tvFirstDayWeek.setText(dateFormat.format(mDateStart));
        tvEndDayWeek.setText(dateFormat.format(mDateEnd));
        // 查询一周的记录
        AbstractDao<BrushItem, Long> dao = DemoApplication.getContext().getDaoSession().getBrushItemDao();
        // All records of this device in the range, with Date milliseconds divided by 1000 so the
        // bounds are compared against BrushTime in seconds; both ends are inclusive.
        List<BrushItem> brushItemList = dao.queryBuilder().where(BrushItemDao.Properties.BrushTime.ge(mDateStart.getTime() / 1000), BrushItemDao.Properties.BrushTime.le(mDateEnd.getTime() / 1000), BrushItemDao.Properties.Iotid.eq(iotID)).list();
        // Same range grouped by BRUSH_DATE, so one row comes back per distinct date; only each
        // row's BrushDate is used below, to list the days that have records.
        List<BrushItem> brushItemListDay = dao.queryBuilder().where(new WhereCondition.StringCondition(" BRUSH_TIME >=" + mDateStart.getTime() / 1000 + " and BRUSH_TIME <=" + mDateEnd.getTime() / 1000 + " and IOTID = ?" + " GROUP BY BRUSH_DATE", iotID)).list();

        tvWeekTime.setText(String.format(getResources().getString(R.string.wm_times), brushItemList.size()));
        long score = 0, duration = 0;
        for (int i = 0; i < brushItemList.size(); i++) {
            score += brushItemList.get(i).getBrushScore();
            duration += brushItemList.get(i).getBrushDuration();
        }
        // With no records the averages would divide by zero, so zeros are shown instead; otherwise
        // integer division applies, e.g. scores 80 and 91 give 85, and durations 100 and 170 give
        // 135, shown as 2 and 15.
        if (brushItemList.size() > 0) {
            tvWeekScore.setText(String.format(getResources().getString(R.string.s_point), score / brushItemList.size()));
            long bd = (duration / brushItemList.size()); //duration
            tvWeekDuration.setText(String.format(getResources().getString(R.string.s_minutes_sec), (bd / 60), (bd % 60)));
        }else{
            tvWeekTime.setText(String.format(getResources().getString(R.string.wm_times), 0));
            tvWeekScore.setText(String.format(getResources().getString(R.string.s_point), 0));
            tvWeekDuration.setText(String.format(getResources().getString(R.string.s_minutes_sec), 0, 0));
        }

        SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");

        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < brushItemListDay.size(); i++) {
            try {
                // Each grouped row contributes its yyyy-MM-dd date; a row whose text fails to
                // parse is logged and left out.
                Date date = f2.parse(brushItemListDay.get(i).getBrushDate());
                dates.add(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // One label slot per weekday, Monday first; days without records keep an empty label.
        final String[] weekDays = {"", "", "", "", "", "", ""};
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            calendar.setTime(date);
//            返回的是一周中的第几天，英美是周日为开头的，这里换算成周一为0、周日为6
            int weekDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The label is the day of month without padding, e.g. the 5th gives "5".
            weekDays[weekDay] = day + "";
        }

        // Replaces the formatter set in setAxis so axis positions 0..6 show this week's day
        // numbers; any index from 7 up gets an empty label.
        barChart2.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;
                if (index < weekDays.length) {
                    return weekDays[index];
                }
                return "";
            }
        });

        DemoApplication.getContext().getDaoSession().getBrushItemDao();
        dao.queryBuilder().where(BrushItemDao.Properties.BrushTime.ge(mDateStart.getTime() / 1000), BrushItemDao.Properties.BrushTime.le(mDateEnd.getTime() / 1000)).list();
        //设置数据
        List<IBarDataSet> bars = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();

        // Seven zero-height entries at x 0..6 keep a slot for every weekday, so days without
        // records still hold a position and days with records are overwritten by index.
        entries.add(new BarEntry(0f, 0));
        entries.add(new BarEntry(1f, 0));
        entries.add(new BarEntry(2f, 0));
        entries.add(new BarEntry(3f, 0));
        entries.add(new BarEntry(4f, 0));
        entries.add(new BarEntry(5f, 0));
        entries.add(new BarEntry(6f, 0));

        //补全数据
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            calendar.setTime(date);
            // Same mapping as the label loop, e.g. a Wednesday has DAY_OF_WEEK 4, giving (4 + 5) %
            // 7 = 2.
            int weekDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Bar height is the mean score of that date's records. The y axes are fixed to 0..100.
            long dayScore = 0, dayCount = 0;
            for (BrushItem item : brushItemList) {
                // Gathers the records sharing this row's date string; two records scoring 80 and
                // 91 give a bar of 85.5, since the division is done in float.
                if (item.getBrushDate().equals(brushItemListDay.get(i).getBrushDate())) {
                    dayScore += item.getBrushScore();
                    dayCount++;
                }
            }
            entries.set(weekDay, new BarEntry((float) weekDay, (float) dayScore / dayCount));
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setValueTextColor(Color.RED);
        dataSet.setValueTextSize(15f);
        dataSet.setColor(Color.parseColor("#00DCBD"));
//        不显示值
        dataSet.setDrawValues(false);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value + "斤";
            }
        });
        bars.add(dataSet);

        BarData data = new BarData(bars);
        // Bar width is in x-axis units, so each bar fills 0.4 of the one-unit gap between
        // weekdays.
        data.setBarWidth(0.4f);
        barChart2.setData(data);
        // Makes the chart recompute its ranges from the new data; the clear() at the top of
        // loadData already removed the previous week's bars.
        barChart2.notifyDataSetChanged();
    }

    private void setAxis(final String[] labels) {
        //设置X轴
        XAxis xAxis = barChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(7);
        xAxis.setTextSize(12f);
        AbstractDao dao = DemoApplication.getContext().getDaoSession().getBrushItemDao();
        String[] strings = {"31", "01", "02", "03", "04", "05", "06"};

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int) value;
                if (index < labels.length) {
                    return labels[index];
                }
                return "";
            }
        });

        //设置右边的y轴
        YAxis yAxisRight = barChart2.getAxisRight();
        // Both y axes span 0..100, the range the mean scores are drawn in; the left axis is
        // disabled, so only the right one is shown.
        yAxisRight.setAxisMaximum(100f);
        yAxisRight.setAxisMinimum(0);
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawAxisLine(false);

        //不使用左边y轴
        YAxis yAxisLeft = barChart2.getAxisLeft();
        yAxisLeft.setAxisMaximum(100f);
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setTextSize(15f);
        yAxisLeft.setEnabled(false);
    }

    private void setLegend() {
        Legend legend = barChart2.getLegend();
        //不显示图例说明
        legend.setForm(Legend.LegendForm.NONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a ToothBrushDataActivity or this cast throws; iotID is read
        // here, before onCreateView, so the first query already filters by device.
        iotID = ((ToothBrushDataActivity)context).getIotID();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_week_left:
                Date thisWeekStart = DateRangeUtil.getThisWeekStart();
                // Each left click moves one week further from the current week; the offset is
                // applied to the stored current-week bounds, not to the week on screen.
                previous += 7;
                Date frontDay_l = DatesUtil.getFrontDay(currentWeekFirsDate, previous);
                Date frontDayEnd_l = DatesUtil.getFrontDay(currentWeekEndDate, previous);

                tvFirstDayWeek.setText(dateFormat.format(frontDay_l));
                tvEndDayWeek.setText(dateFormat.format(frontDayEnd_l));

                String[] days_l = {"01", "02", "03", "04", "05", "06", "07"};

                loadData(frontDay_l, frontDayEnd_l);
                break;
            case R.id.iv_week_right:
                // From offset 7 this returns to 0, the current week; at 0 it would go negative, so
                // the offset is restored, a toast is shown and nothing reloads.
                previous -= 7;
                if (previous < 0) {
                    previous = 0;
                    ToastUtils.show(getString(R.string.no_more_data));
                    return;
                }
                Date frontDayStart = DatesUtil.getFrontDay(currentWeekFirsDate, previous);
                Date frontDayEnd = DatesUtil.getFrontDay(currentWeekEndDate, previous);

                tvFirstDayWeek.setText(dateFormat.format(frontDayStart));
                tvEndDayWeek.setText(dateFormat.format(frontDayEnd));

                loadData(frontDayStart, frontDayEnd);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_fragment_layout, null);
        initView(view);
        // Set before lazyLoad, so a fragment that was already marked visible loads at once.
        viewCreated = true;
        lazyLoad();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts empty, so the current week must be loaded again.
        dataPending = true;
        // Resetting the offset keeps the arrows in step with the week that the next lazyLoad
        // stores; clearing visible makes the next load wait for a visibility callback.
        previous = 0;
        viewCreated = false;
        visible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown and hidden through fragment transactions; a show that arrives before the view
        // exists only sets the flag, and onCreateView then performs the load.
        if (!hidden) {
            visible = true;
            lazyLoad();
        } else {
            visible = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same flag handling as onHiddenChanged, for visibility reported through the user-visible
        // hint.
        if (isVisibleToUser) {
            visible = true;
            lazyLoad();
        } else {
            visible = false;
        }
    }
}
