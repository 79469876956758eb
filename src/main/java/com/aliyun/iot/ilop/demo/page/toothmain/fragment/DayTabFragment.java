/*
 * Loads today's brushing records for one device from greenDAO and fills a summary and a list, once
 * per created view. Three flags gate lazyLoad: onCreateView, onHiddenChanged and
 * setUserVisibleHint each update one flag and retry. loadData runs only when the view exists, the
 * tab is shown and this view has not loaded yet. onDestroyView resets the flags so the next view
 * loads again. The device id comes from the host activity, which must be ToothBrushDataActivity.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushDataActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.DayDataAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.infly.electrictoothbrush.sql.BrushItemDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The day tab beside WeekTabFragment and MonthTabFragment: the host device's brushing records of
 * today, newest first, with their count, average score and average duration. Like them it loads
 * once its view exists and it is shown.
 */
public class DayTabFragment extends Fragment {
    public TextView tvDataDay, tvDayTime, tvDayScore, tvDayDuration;
    public RecyclerView rvDayData;
    public DayDataAdapter dayDataAdapter;

    /**
     * This is set in onAttach, which runs before onCreateView, so it is ready when loadData
     * queries.
     */
    public String iotID;

    /**
     * dataPending starts true and is cleared only after a load, so hiding and showing the tab
     * again does not requery; only a new view does.
     */
    public boolean viewCreated = false, visible = false, dataPending = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        iotID = ((ToothBrushDataActivity) context).getIotID();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_fragment_layout, container, false);
        tvDataDay = view.findViewById(R.id.tv_data_day);
        tvDayTime = view.findViewById(R.id.tv_day_time);
        tvDayScore = view.findViewById(R.id.tv_day_score);
        tvDayDuration = view.findViewById(R.id.tv_day_duration);
        rvDayData = view.findViewById(R.id.rv_day_data);
        rvDayData.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; loadData supplies the list through setNewData.
        dayDataAdapter = new DayDataAdapter(R.layout.data_day_recycle_item, null, getContext());
        rvDayData.setAdapter(dayDataAdapter);
        viewCreated = true;
        // The first tab is shown from the start, and a fragment that was never hidden gets no
        // onHiddenChanged.
        visible = !isHidden();
        lazyLoad();
        return view;
    }

    private void lazyLoad() {
        if (viewCreated && visible && dataPending) {
            loadData();
            // The flag is cleared only after loadData returns, so if the load throws it stays set
            // and the next show retries.
            dataPending = false;
        }
    }

    private void loadData() {
        // Today is the half-open range from dayBegin up to nextDayBegin, so a record at exactly
        // the next midnight belongs to tomorrow.
        Date dayBegin = DatesUtil.getDayBegin();
        Date nextDayBegin = DatesUtil.getNextDay(dayBegin, 1);
        tvDataDay.setText(new SimpleDateFormat("yyyy-MM-dd").format(dayBegin));
        // BRUSH_TIME holds seconds.
        List<BrushItem> list = DemoApplication.getContext().getDaoSession().getBrushItemDao().queryBuilder()
                .where(BrushItemDao.Properties.BrushTime.ge(dayBegin.getTime() / 1000),
                        BrushItemDao.Properties.BrushTime.lt(nextDayBegin.getTime() / 1000),
                        BrushItemDao.Properties.Iotid.eq(iotID))
                .orderDesc(BrushItemDao.Properties.BrushTime).list();
        // The sums are longs so that adding many records cannot overflow an int total.
        long score = 0, duration = 0;
        for (BrushItem item : list) {
            score += item.getBrushScore();
            duration += item.getBrushDuration();
        }
        // Integer averages, 0 for a day without records.
        int count = Math.max(list.size(), 1);
        // The text shows the real record count; only the divisors below use the clamped count.
        tvDayTime.setText(getString(R.string.wm_times, list.size()));
        // Example: three records with scores 80, 90 and 95 and durations 120, 150 and 130 s give
        // 265 / 3 = 88 points and 400 / 3 = 133 s, shown as 2 min 13 s. With no records, count is
        // 1 and the sums are 0.
        tvDayScore.setText(getString(R.string.s_point, score / count));
        tvDayDuration.setText(getString(R.string.s_minutes_sec, duration / count / 60, duration / count % 60));
        dayDataAdapter.setNewData(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting dataPending makes the next view load again, and visible is cleared because the
        // next onCreateView recomputes it.
        dataPending = true;
        viewCreated = false;
        visible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This covers pager-style hosts that report visibility through the hint instead of hide
        // and show; before the view exists, lazyLoad only records the flag.
        visible = isVisibleToUser;
        lazyLoad();
    }
}
