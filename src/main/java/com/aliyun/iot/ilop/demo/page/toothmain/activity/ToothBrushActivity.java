/*
 * Shows the home screen for one bound toothbrush: its name, battery level, days left on the brush
 * head, and today's scored brushing records. On create and on each refresh it asks the IoT API for
 * device properties and for 90 days of BrushResults events. Each record's 20-value array is scored
 * on the UI thread from brushing time, duration and per-surface penalties. Each scored record is
 * stored in the local BrushItem table, and records from today go into mBrushItemList, which feeds
 * the list, the banner and the progress ring. ResetHead events are stored in RESET_BRUSH_HEAD, and
 * getData then counts the distinct brushing dates since the latest reset. intBrushResult, the
 * surface counters and maxResetTime are shared state that the methods write and read in a fixed
 * order.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.DayDataAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.TimeLineBean;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.ResetBrushHead;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.view.MyBatterView;
import com.aliyun.iot.ilop.demo.page.toothmain.viewholder.ToothBrushResultViewHolder;
import com.aliyun.iot.ilop.demo.view.BatteryView;
import com.aliyun.iot.ilop.demo.view.CircleProgressView;
import com.aliyun.iot.ilop.demo.view.FigureIndicatorView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.infly.electrictoothbrush.sql.BrushItemDao;
import com.kongzue.dialog.v2.WaitDialog;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.indicator.IIndicator;
import com.zhpan.bannerview.utils.BannerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.AbstractDao;

/**
 * Every request and view update reads myDeviceInfo, so onCreate must set it before initView or any
 * fetch runs.
 */
public class ToothBrushActivity extends BaseInflyActivity implements View.OnClickListener {
    public AliBindingDevice.DataBean myDeviceInfo;
    public DayDataAdapter adapter;


    public ImageView ivBack;
    public TextView textViewTitle;

    public ImageView ivMore;
    public LinearLayout llMoreData;
    public TextView tvSelectDate;
    public RecyclerView rvDayData;

    public LinearLayout llBrushMode;
    public LinearLayout llBrushTime;
    public LinearLayout llBrushVideo;
    public TextView tvBrushHeadDays;
    public BatteryView bvPower;

    public SwipeRefreshLayout srlRefresh;

    /**
     * Holds the values of the record being scored: index 0 is the duration in seconds, 2–9 are
     * pressure flags, 10–17 are per-surface seconds, 18 is the brush time in Unix seconds and 19
     * is the stop count. It is overwritten for each record.
     */
    public long[] intBrushResult = new long[20];

    /**
     * The adapter, the banner and the ring click all share this instance, so it is cleared and
     * refilled in place instead of being replaced. Because the timeline is requested in descending
     * order, index 0 is the newest record of today.
     */
    public List<BrushItem> mBrushItemList = new ArrayList<>();
    public BannerViewPager<BrushItem, ToothBrushResultViewHolder> mViewPagerTooth;
    public CircleProgressView circleProgressView;
    /**
     * Battery value as the string the property response returns; it is parsed to int before it
     * reaches the battery views.
     */
    public String batpt;
    /**
     * Value of the WorkMode property, or null when the response has no such entry.
     */
    public String workMode;
    public MyBatterView myBatterView;
    public TextView tvPower;
    /**
     * Unix seconds of the newest ResetHead row with VALUE 1 for this device. It stays 0 until
     * getResetHeadTimeline reads it, and getData uses it as the lower bound on BRUSH_TIME.
     */
    public long maxResetTime;
    /**
     * Number of distinct brushing dates since maxResetTime; getData subtracts it from 90.
     */
    public long sumDay;
    public TextView tvToday;
    /**
     * Per-surface limits in seconds, used by minusPoints: below lowDuration the surface counts as
     * not cleaned, above toLongDuration it counts as too long. Surfaces 10, 11, 16 and 17 use
     * twice these limits.
     */
    public int lowDuration = 3;
    public int toLongDuration = 15;
    public FloatingActionButton fabDataRefresh;
    /**
     * These three counts are reset and recomputed by minusPoints for each record, then copied into
     * that record's BrushItem, so they must be read right after the score is computed.
     */
    public int surfaceNoCleanNum ;
    public int surfaceTooLongNum ;
    public int surfaceOverloadNum ;

    /**
     * Binds views and listeners, fills both date labels with today's date and weekday, and builds
     * the banner with its first page.
     */
    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        // A nickname shown here is replaced later by the Event handler when the settings screen
        // renames the device.
        if (myDeviceInfo.getNickName() == null && TextUtils.isEmpty(myDeviceInfo.getNickName())) {
            textViewTitle.setText(myDeviceInfo.getProductName());
        } else {
            textViewTitle.setText(myDeviceInfo.getNickName());
        }

        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        ivMore = (ImageView) findViewById(R.id.iv_topbar_menu_more);
        ivMore.setImageResource(R.mipmap.more_read);
        ivMore.setOnClickListener(this);

        llMoreData = (LinearLayout) findViewById(R.id.ll_more_data);
        llMoreData.setOnClickListener(this);

        llBrushMode = (LinearLayout) findViewById(R.id.ll_brush_mode);
        llBrushMode.setOnClickListener(this);

        llBrushTime = (LinearLayout) findViewById(R.id.ll_brush_time);
        llBrushTime.setOnClickListener(this);

        llBrushVideo = (LinearLayout) findViewById(R.id.ll_brush_video);
        llBrushVideo.setOnClickListener(this);

        tvPower = (TextView) findViewById(R.id.tv_power);
        tvPower.setOnClickListener(this);

        tvBrushHeadDays = (TextView) findViewById(R.id.tv_brush_head_days);
        tvToday = (TextView) findViewById(R.id.tv_today);
        fabDataRefresh = (FloatingActionButton) findViewById(R.id.fab_data_refresh);
        fabDataRefresh.setOnClickListener(this);

        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srlRefresh.setColorSchemeResources(R.color.color_1FC88B, R.color.red, R.color.blue);
        // The swipe indicator is cleared at once while the requests keep running. The wait dialog
        // from getBrushResultsTimeline shows the progress.
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWorkMode();
                getBrushResultsTimeline();
                getResetHeadTimeline();
                srlRefresh.setRefreshing(false);
            }
        });

        circleProgressView = (CircleProgressView) findViewById(R.id.cp_view);
        // Tapping the ring opens the result screen for the newest record of today. Nothing happens
        // while the list is empty.
        circleProgressView.setListen(new CircleProgressView.OnClickLIsten() {
            @Override
            public void onclick() {

                if (mBrushItemList != null && mBrushItemList.size() > 0) {
                    Intent intent = new Intent(ToothBrushActivity.this, ToothBrushResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("brushItem", mBrushItemList.get(0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        bvPower = (BatteryView) findViewById(R.id.bv_power);

        myBatterView = (MyBatterView) findViewById(R.id.MyBatterView);

        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);

        rvDayData = (RecyclerView) findViewById(R.id.rv_day_data);
        rvDayData.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mBrushItemList itself, so notifyDataSetChanged after a refill is
        // enough to show new rows.
        adapter = new DayDataAdapter(R.layout.data_day_recycle_item, mBrushItemList, this);
        if (mBrushItemList == null || mBrushItemList.size() == 0) {
            adapter.setEmptyView(getEmptyDataView());
        }
        rvDayData.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ToothBrushActivity.this, ToothBrushResultActivity.class);
                Bundle bundle = new Bundle();
                // The position maps straight into mBrushItemList because the adapter was built on
                // that same list.
                bundle.putSerializable("brushItem", mBrushItemList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // a 7-entry array that starts with Sunday. For example, Wednesday gives 4 - 1 = 3.
        String[] week_string_array = getResources().getStringArray(R.array.week_string_array);
        Date date = DatesUtil.getDayBegin();
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = s2.format(date);
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;

        tvSelectDate.setText(dateStr + " " + week_string_array[day]);
        tvToday.setText(dateStr + " " + week_string_array[day]);

        // The holder creator is set both here and in setupToothBrushBanner, and each page is drawn
        // by ToothBrushResultViewHolder.
        mViewPagerTooth = (BannerViewPager) findViewById(R.id.banner_view_tooth);
        mViewPagerTooth.setIndicatorSliderGap(BannerUtils.dp2px(6));
        mViewPagerTooth.setRoundCorner(BannerUtils.dp2px(6));
        mViewPagerTooth.setIndicatorSliderColor(getResources().getColor(R.color.red_normal_color),
                getResources().getColor(R.color.red_checked_color));
        mViewPagerTooth.setHolderCreator(() -> new ToothBrushResultViewHolder(ToothBrushActivity.this));

        setupToothBrushBanner(2);

    }

    /**
     * Configures a looping banner that does not auto-play and uses a figure indicator, then
     * creates it with one initial page. getBrushResultsTimeline later calls create again with
     * today's records.
     */
    private void setupToothBrushBanner(int currentPager) {
        mViewPagerTooth.setAutoPlay(false)
                .setCanLoop(true)
                .setIndicatorSlideMode(0)
                .setIndicatorVisibility(View.VISIBLE)
                .setPageMargin(BannerUtils.dp2px(20))
                .setIndicatorGravity(1 << 2)
                .setIndicatorView(setupIndicatorView())
                .setHolderCreator(() -> new ToothBrushResultViewHolder(ToothBrushActivity.this))
                .create(getBrushItemList());
    }

    /**
     * Builds one BrushItem whose data array has 20 values, with the current Unix seconds at index
     * 18, so the banner has a page to show before any timeline data arrives.
     */
    private List<BrushItem> getBrushItemList() {
        List<BrushItem> list = new ArrayList<>();
        BrushItem a = new BrushItem("0000000000000",
                "["
                        + "0," + "0," + "0," + "0,"
                        + "0," + "0," + "0," + "0,"
                        + "0," + "0," + "30," + "30,"
                        + "15," + "15," + "15," + "15,"
                        + "30," + "30," + System.currentTimeMillis() / 1000 + ","
                        + "0"
                        + "]",
                System.currentTimeMillis() / 1000,
                0,
                0,
                "2021-02-23",
                0,
                0,
                0);

        list.add(a);

        return list;
    }

    /**
     * Radius and text size are given in dp and converted to pixels with BannerUtils.
     */
    private IIndicator setupIndicatorView() {
        FigureIndicatorView vIndicatorView = new FigureIndicatorView(this);
        vIndicatorView.setRadius(BannerUtils.dp2px(18));
        vIndicatorView.setTextSize(BannerUtils.dp2px(13));
        vIndicatorView.setBackgroundColor(Color.parseColor("#aa118EEA"));
        return vIndicatorView;
    }

    /**
     * The view is inflated against rvDayData with attachToRoot false, so it takes the parent's
     * layout params while the adapter attaches it.
     */
    private View getEmptyDataView() {
        return getLayoutInflater().inflate(R.layout.empty_brush_view, rvDayData, false);
    }

    /**
     * getData writes to a TextView, so callbacks from the IoT client reach it through the UI
     * thread.
     */
    private void runOnUiGetData() {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    /**
     * Counts the distinct BRUSH_DATE values for this device with BRUSH_TIME at or after
     * maxResetTime, and shows 90 minus that count, floored at 0. For example, 12 dates leaves 78
     * days and 95 dates shows 0. maxResetTime goes into the SQL text as a number, and the device
     * id is bound as a parameter.
     */
    private void getData() {
        String sqlDays = "SELECT count(DISTINCT BRUSH_DATE) days " +
                " FROM BRUSH_ITEM" + " where BRUSH_TIME >=" + maxResetTime
                + " and IOTID = ?";
        Cursor cursorDays = DemoApplication.getContext().getDaoSession().getDatabase()
                .rawQuery(sqlDays, new String[]{myDeviceInfo.getIotId()});
        // An aggregate count always returns one row, so sumDay is replaced on every call.
        if (cursorDays.moveToFirst()) {
            sumDay = cursorDays.getLong(cursorDays.getColumnIndex("days"));
        }
        cursorDays.close();

        long days = 90 - sumDay;
        if (days < 0) {
            days = 0;
        }
        tvBrushHeadDays.setText(String.format(getResources().getString(R.string.brush_head_days), days));
    }

    /**
     * Reads the device properties over HTTPS. When the code is 200, it takes the value field of
     * batpt and of WorkMode and pushes the battery level to both battery views. On failure or any
     * other code, the views keep their previous level.
     */
    private void getWorkMode() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", myDeviceInfo.getIotId());
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/properties/get").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.4").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            //请求失败
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }


            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                // Each property in the response is an object whose value field holds the reading.
                batpt = JSON.parseObject(jsonObject.get("batpt").toString()).get("value").toString();
                workMode = jsonObject.get("WorkMode") == null ? null : JSON.parseObject(jsonObject.get("WorkMode").toString()).get("value").toString();
                // The parse runs in the callback, and only the view updates are posted to the UI
                // thread.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bvPower.setPower(Integer.parseInt(batpt));
                        myBatterView.setPro(Integer.parseInt(batpt));
                    }
                });
            }
        });
    }


    /**
     * Reads the latest stored reset time, fetches up to 1000 ResetHead events from the last 90
     * days, stores each one, and then calls getData on every path: failure, parse error, non-200
     * code or success. maxResetTime is read here before this response's events are stored, so
     * those events count from the next call, for example the next onResume.
     */
    private void getResetHeadTimeline() {

        String sqlHeadReset = "select max(TIME) as maxResetTime from RESET_BRUSH_HEAD " +
                "where VALUE = 1 " + " and IOTID = ?";

        Cursor cursorWeeks = DemoApplication.getContext().getDaoSession().getDatabase()
                .rawQuery(sqlHeadReset, new String[]{myDeviceInfo.getIotId()});
        if (cursorWeeks.moveToFirst()) {
            maxResetTime = cursorWeeks.getLong(cursorWeeks.getColumnIndex("maxResetTime"));
        }
        cursorWeeks.close();

        // start is the instant 90 days back, round-tripped through a formatted string into Unix
        // seconds and multiplied by 1000. The timeline API works in milliseconds, like end.
        Date date = new Date();
        Date frontDay = DatesUtil.getFrontDay(date, 90);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = Long.valueOf(DatesUtil.date2TimeStamp(s.format(frontDay), "yyyy-MM-dd HH:mm:ss")) * 1000;

        long end = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("iotId", myDeviceInfo.getIotId());
        params.put("identifier", "ResetHead");
        params.put("start", start);
        params.put("end", end);
        params.put("limit", 1000);
        params.put("order", "asc");
        IoTRequest request = new IoTRequestBuilder().setPath("/living/device/property/timeline/get")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.0").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {

            //请求失败
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                runOnUiGetData();

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                List<TimeLineBean> list;
                if (200 == ioTResponse.getCode()) {
                    JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                    try {
                        list = JSON.parseArray(jsonObject.getJSONArray("items").toString(), TimeLineBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiGetData();
                        return;
                    }

                    for (int m = 0; m < list.size(); m++) {
                        ResetBrushHead resetBrushHead = new ResetBrushHead();
                        resetBrushHead.setIotid(myDeviceInfo.getIotId());
                        // The API timestamps are in milliseconds. They are stored in seconds to
                        // match BRUSH_TIME, which getData compares against maxResetTime.
                        resetBrushHead.setTime(list.get(m).getTimestamp() / 1000);
                        // Every stored event is given VALUE 1, which is the only value the
                        // maxResetTime query selects.
                        resetBrushHead.setValue(1);
                        DemoApplication.getContext().getDaoSession().getResetBrushHeadDao().insertOrReplace(resetBrushHead);
                    }

                    runOnUiGetData();

                } else {
                    runOnUiGetData();
                }
            }
        });
    }

    /**
     * Shows a cancelable wait dialog and fetches up to 1000 BrushResults events from the last 90
     * days, newest first. Every outcome dismisses the dialog on the UI thread: failure, parse
     * error, non-200 code, or the end of a successful parse.
     */
    private void getBrushResultsTimeline() {

        String sqlWeeks = "select max(BRUSH_TIME) as maxBrushTime" +
                " from BRUSH_ITEM";
        Cursor cursorWeeks = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sqlWeeks, null);
        if (cursorWeeks.moveToFirst()) {
            long maxTime = cursorWeeks.getLong(cursorWeeks.getColumnIndex("maxBrushTime"));
        }
        cursorWeeks.close();

        // onBackPressed also dismisses this dialog, so it does not outlive the screen.
        WaitDialog.show(ToothBrushActivity.this, getString(R.string.my_loading)).setCanCancel(true);

        Date date = new Date();
        Date frontDay = DatesUtil.getFrontDay(date, 90);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = Long.valueOf(DatesUtil.date2TimeStamp(s.format(frontDay), "yyyy-MM-dd HH:mm:ss")) * 1000;

        long end = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("iotId", myDeviceInfo.getIotId());
        params.put("identifier", "BrushResults");
        params.put("start", start);
        params.put("end", end);
        params.put("limit", 1000);
        params.put("order", "desc");
        IoTRequest request = new IoTRequestBuilder().setPath("/living/device/property/timeline/get")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.0").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {

            //请求失败
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                List<TimeLineBean> list;
                if (200 == ioTResponse.getCode()) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                        jsonObject.getJSONArray("items");
                        list = JSON.parseArray(jsonObject.getJSONArray("items").toString(), TimeLineBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismiss();
                            }
                        });
                        return;
                    }

                    // The records are parsed on the UI thread: it reads mBrushItemList, and
                    // overlapping refreshes share intBrushResult and the surface counters.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so the list holds only today's records from this
                            // response, in the newest-first order of the request.
                            mBrushItemList.clear();
                            for (int m = 0; m < list.size(); m++) {
                                String data2 = list.get(m).getData();
                                // Each record's data is a bracketed, comma-separated list.
                                // Removing the first and last characters and splitting on commas
                                // gives the raw values.
                                long[] intResultList = new long[data2.length()];
                                String substring = data2.substring(1, data2.length() - 1);
                                String[] split = substring.split(",");
                                // A record is used only if it has exactly 20 values and its
                                // duration at index 0 is between 25 and 120 seconds inclusive. For
                                // example, a 20-second or 130-second record is neither shown nor
                                // stored.
                                if (split.length != 20 || Long.valueOf(split[0]) > 120 || Long.valueOf(split[0]) < 25) {
                                    continue;
                                }

                                try {
                                    for (int i = 0; i < split.length; i++) {
                                        intBrushResult[i] = Long.valueOf(split[i]);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                boolean goodTime;
                                long score;
                                // Index 18 holds Unix seconds, and Date needs milliseconds, so it
                                // is multiplied by 1000.
                                if (goodTime(intBrushResult[18] * 1000)) {
                                    goodTime = true;
                                } else {
                                    goodTime = false;
                                }

                                // The score is 5 for a good time of day, plus the duration band,
                                // plus a penalty between -10 and 0. For example, brushing for 95 s
                                // at 08:00 with no stops and every surface in range gives 5 + 90 +
                                // 0 = 95, and the highest possible score is 5 + 95 = 100.
                                score = (goodTime ? 5 : 0) + durationScore(intBrushResult[0]) + minusPoints(intBrushResult);

                                // The three surface counts passed here were just set by the
                                // minusPoints call in the score line above, so that call must come
                                // first.
                                BrushItem brushItem = new BrushItem(
                                        myDeviceInfo.getIotId(),                                    //iotid		AliBindingDevice.DataBean
                                        data2,                                                      //data			原始数据data
                                        intBrushResult[18],                                         //BrushTime		最后一次完成刷牙的 utc 时间戳
                                        score,                                                      //BrushScore			总刷牙分数
                                        intBrushResult[0],                                          //Duration		刷牙时长
                                        DatesUtil.timeStamp2Date(intBrushResult[18] + "", "yyyy-MM-dd"),       //BrushDate        刷牙日期
                                        surfaceNoCleanNum,                           //SurfaceNoClean	未刷到界面数量
                                        surfaceTooLongNum,                           //SurfaceTooLong	刷牙过久界面数量
                                        surfaceOverloadNum                           //SurfaceOverload	压力过大界面数量
                                );
                                // Only records whose calendar date equals today's go into the
                                // on-screen list. Every record that passes the filter can still be
                                // stored below.
                                String dateStr = DatesUtil.timeStamp2Date(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
                                String brushDate = DatesUtil.timeStamp2Date(intBrushResult[18] + "", "yyyy-MM-dd");
                                if (dateStr.equals(brushDate)) {
                                    mBrushItemList.add(brushItem);
                                }



                                // The BrushItem is inserted only when no row already has the same
                                // BrushTime and Iotid, so records fetched again on later refreshes
                                // are not written twice.
                                AbstractDao brushItemDao = DemoApplication.getContext().getDaoSession().getBrushItemDao();
                                BrushItem unique = (BrushItem) brushItemDao.queryBuilder().where(BrushItemDao.Properties.BrushTime.eq(brushItem.getBrushTime())).where(BrushItemDao.Properties.Iotid.eq(brushItem.getIotid())).unique();
                                if (unique == null) {
                                    brushItemDao.insertOrReplace(brushItem);
                                }
                            }

                            // When today has no records, the ring and the banner keep whatever
                            // they showed before. Only the list is refreshed.
                            WaitDialog.dismiss();
                            adapter.notifyDataSetChanged();
                            if(mBrushItemList.size()>0) {
                                // Index 0 is the newest record of today. Its score drives the ring
                                // and its HH:mm time becomes the ring's tip text.
                                String s = DatesUtil.timeStamp2Date(mBrushItemList.get(0).getBrushTime() + "", "HH:mm");
                                setAnimation(mBrushItemList.get(0).getBrushScore(), s + " >");
                                mViewPagerTooth.create(mBrushItemList);

                            }
                        }
                    });


                } else {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps the duration in seconds to a band score: 25–30 gives 50, 31–59 gives 60, 60–90 gives
     * 80, 91–119 gives 90, and 120 or more gives 95. For example, 45 s gives 60. Records reaching
     * here are already limited to 25–120 s, so the fallthrough 0 only applies to other callers.
     */
    private int durationScore(long duration) {
        if (duration >= 25 && duration <= 30) {
            return 50;
        }

        if (duration >= 31 && duration <= 59) {
            return 60;
        }

        if (duration >= 60 && duration <= 90) {
            return 80;
        }

        if (duration >= 91 && duration <= 119) {
            return 90;
        }

        if (duration >= 120) {
            return 95;
        }
        return 0;
    }

    /**
     * Formats the time in local time as an HHmm integer, so 07:45 becomes 745. It returns true for
     * 05:30–09:00 inclusive, from just after 11:30 to 13:00, and from just after 18:00 to 21:30.
     * For example, 11:30 gives 1130, which is not above 1130, so the result is false.
     */
    private boolean goodTime(long time) {
        SimpleDateFormat s = new SimpleDateFormat("HHmm");
        Date da = new Date(time);
        int wz = Integer.parseInt(s.format(da));
        if (wz >= 530 && wz <= 900) {
            return true;
        }
        if (wz > 1130 && wz <= 1300) {
            return true;
        }
        if (wz > 1800 && wz <= 2130) {
            return true;
        }

        return false;
    }

    /**
     * Resets the three surface counters, then builds the penalty. Each stop at index 19 costs 2
     * points. Each of indices 2–9 equal to 1 adds an overload count but no points. Each surface at
     * 10–17 outside its limits costs 2 points and adds to the not-cleaned or too-long count.
     * Indices 18 and 19 fall in neither band branch.
     */
    private int minusPoints(long[] brushItem) {
        int points = 0;

        surfaceNoCleanNum = 0;
        surfaceTooLongNum = 0;
        surfaceOverloadNum = 0;


        //刷牙过程中停止次数
        points -= (brushItem[19] * 2);

        int maxCount = 8;
        for (int i = 2; i < brushItem.length; i++) {
            if (i >= 2 && i <= 9) {
                if (brushItem[i] == 1) {
                    //3D区域压力超限次数
                    if (surfaceOverloadNum > maxCount) {
                        surfaceOverloadNum = maxCount;
                    } else {
                        surfaceOverloadNum++;
                    }
                }
            }

            // For example, with the defaults, surface 13 at 2 s is below 3, so it costs 2 points
            // and counts as not cleaned. Surface 16 at 40 s is above 30, so it costs 2 points and
            // counts as too long.
            if (i >= 10 && i <= 17) {
                switch (i) {
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (brushItem[i] < (lowDuration) || brushItem[i] > (toLongDuration)) {
                            points -= 2;
                        }

                        //未清洁次数
                        if (brushItem[i] < (lowDuration)) {
                            if (surfaceNoCleanNum > maxCount) {
                                surfaceNoCleanNum = maxCount;
                            } else {
                                surfaceNoCleanNum++;
                            }
                        }

                        //时间过长
                        if (brushItem[i] > (toLongDuration)) {
                            if (surfaceTooLongNum > maxCount) {
                                surfaceTooLongNum = maxCount;
                            } else {
                                surfaceTooLongNum++;
                            }
                        }
                        break;

                    // 这些区域的时长阈值加倍
                    case 10:
                    case 11:
                    case 16:
                    case 17:
                        if (brushItem[i] < (lowDuration * 2) || brushItem[i] > (toLongDuration * 2)) {
                            points -= 2;
                        }

                        //未清洁次数
                        if (brushItem[i] < (lowDuration * 2)) {
                            if (surfaceNoCleanNum > maxCount) {
                                surfaceNoCleanNum = maxCount;
                            } else {
                                surfaceNoCleanNum++;
                            }
                        }

                        //时间过长
                        if (brushItem[i] > (toLongDuration * 2)) {
                            if (surfaceTooLongNum > maxCount) {
                                surfaceTooLongNum = maxCount;
                            } else {
                                surfaceTooLongNum++;
                            }
                        }
                        break;
                }
            }

        }
        // The penalty is floored at -10. For example, 4 stops (-8) plus two surfaces out of range
        // (-4) gives -12, which is returned as -10.
        return points < -10 ? -10 : points;
    }

    /**
     * Runs on the main thread for events posted while the activity is registered, which is between
     * onCreate and onDestroy. Only the setNickName id is handled: it updates the title and the
     * cached device info, so screens opened later get the new name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getId().equals("setNickName")) {
            textViewTitle.setText(event.getMessage());
            myDeviceInfo.setNickName(event.getMessage());
        }
    }


    /**
     * The extras must be present. The device comes from the serializable "device" extra, or else
     * from the "SHORTCUT_BEAN" JSON string. initView runs before the fetches because their
     * callbacks write to the views and the adapter it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush);

        // The check keeps a second register call from being made for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle bundle = getIntent().getExtras();
        myDeviceInfo = (AliBindingDevice.DataBean) bundle.getSerializable("device");
        if (myDeviceInfo == null) {
            String shortcut = bundle.getString("SHORTCUT_BEAN");
            myDeviceInfo = JSON.parseObject(shortcut, AliBindingDevice.DataBean.class);
        }
        initView();
        getWorkMode();
        getBrushResultsTimeline();
    }

    /** The days left are counted again on each return, after a brush-head reset for example. */
    @Override
    protected void onResume() {
        super.onResume();
        getResetHeadTimeline();
    }

    /**
     * The refresh button repeats the swipe-refresh sequence. Each target screen receives the
     * device id under its own key ("iotID", "iotId", "IotId" or the whole device under "device"),
     * and those keys must match what each screen reads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.fab_data_refresh:
                getWorkMode();
                getBrushResultsTimeline();
                getResetHeadTimeline();
                break;
            case R.id.iv_topbar_menu_more:
                Intent intent = new Intent(ToothBrushActivity.this, ToothBrushSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", myDeviceInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_more_data:
                Intent data = new Intent(ToothBrushActivity.this, ToothBrushDataActivity.class);
                data.putExtra("iotID", myDeviceInfo.getIotId());
                startActivity(data);
                break;

            case R.id.ll_brush_mode:
                Intent mode = new Intent(ToothBrushActivity.this, ToothBrushModeChangeActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("iotId", myDeviceInfo.getIotId());
                mode.putExtras(bundle1);
                startActivity(mode);
                break;

            case R.id.ll_brush_time:
                Intent time = new Intent(ToothBrushActivity.this, ToothBrushRemainingTimeActivity.class);
                time.putExtra("IotId", myDeviceInfo.getIotId());
                startActivity(time);
                break;
            case R.id.ll_brush_video:
                Intent video = new Intent(ToothBrushActivity.this, VideoPlayerActivity.class);
                startActivity(video);
                break;

            default:
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A fetch may still be running when the user leaves, so its wait dialog is closed here as
     * well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WaitDialog.dismiss();
    }

    /**
     * Sets the ring's maximum to 100, which matches the highest score, and shows the tip text. It
     * then animates a float from 0 to the score over 2 s with deceleration, truncating each frame
     * to an int step.
     */
    private void setAnimation(long num, String string) {
        circleProgressView.setStepMax(100);
        circleProgressView.setCurrentTipText(string);
        ValueAnimator set = ObjectAnimator.ofFloat(0, num);
        set.setDuration(2000);
        set.setInterpolator(new DecelerateInterpolator());
        set.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获得改变后的值
                float currentValue = (float) animation.getAnimatedValue();
                circleProgressView.setCurrentStep((int) currentValue);
            }
        });
        set.start();
    }
}
