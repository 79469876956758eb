/*
 * Shows how long the current brush head of one device has been in use, and lets the user record
 * that the head was replaced. On creation the activity reads the device id, shows a wait dialog
 * and calls getResetHeadTimeline. That method first reads the latest reset time stored locally. It
 * then asks the cloud timeline service for ResetHead events from the last 90 days and stores each
 * one as a local reset row. Every outcome of that request ends in runOnUiGetData, which runs
 * getData on the UI thread to total the brushing records since the reset time and animate the
 * ring. The reset button asks for confirmation, writes the property to the device, and on success
 * stores a new reset row and clears the display.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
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
import com.aliyun.iot.ilop.demo.page.toothmain.bean.TimeLineBean;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.ResetBrushHead;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.view.BrushHeaderCircleProgressView;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 牙刷剩余时间模块
 */
public class ToothBrushRemainingTimeActivity extends BaseInflyActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public ImageView ivBack;
    public Button btnReset;
    /**
     * Device id taken from the intent extra "IotId". It is bound as the IOTID parameter in the
     * queries of getResetHeadTimeline and getData, and sent as iotId in the reset-related cloud
     * requests.
     */
    public String IotId;
    /**
     * Latest reset time, read once in getResetHeadTimeline before the cloud request is sent. Rows
     * that the request inserts therefore do not change the value that getData uses on this screen.
     * Times written by this class are in seconds.
     */
    public long maxResetTime;
    /**
     * Number of brushing records since the reset, counted by getData.
     */
    public long sumCount;
    /**
     * Number of distinct BRUSH_DATE values since the reset, so it counts days with at least one
     * record rather than calendar days elapsed.
     */
    public long sumDay;
    /**
     * Summed BRUSH_DURATION divided by 60 with integer division, so a sum of 250 is shown as 4
     * Min.
     */
    public long sumDuration;
    public TextView tvUseDays;
    public TextView tvUseMin;
    public TextView tvUseCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush_remaining_time);

        // Must be set before getResetHeadTimeline runs, because its query and request both use it.
        IotId = this.getIntent().getStringExtra("IotId");
        initView();

        // The dialog is dismissed only in getData, which every branch of the reset-timeline
        // callback eventually reaches.
        WaitDialog.show(ToothBrushRemainingTimeActivity.this, getString(R.string.sy_data)).setCanCancel(true);

        getResetHeadTimeline();
    }

    /**
     * Animates the ring from 0 to count remaining days over 2 seconds with deceleration, against a
     * fixed maximum of 90. For example, count 60 fills 60 of the 90 steps.
     */
    private void animation(final int count) {
        final BrushHeaderCircleProgressView progressView = (BrushHeaderCircleProgressView) findViewById(R.id.cp_view);
        progressView.setStepMax(90);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, count);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float step = (float) animation.getAnimatedValue();
                // The cast truncates each frame's value, but the last frame is exactly count, so
                // the ring ends on the target.
                progressView.setCurrentStep((int) step);
            }
        });
        valueAnimator.start();
    }


    /**
     * Runs on the UI thread through runOnUiGetData. It fills the three counters from BRUSH_ITEM
     * rows with BRUSH_TIME at or after maxResetTime for this device, then updates the labels and
     * the ring.
     */
    private void getData() {
        //总刷牙时长（分钟）
        final String sql3 = "select sum(BRUSH_DURATION) as sumDuration from BRUSH_ITEM where BRUSH_TIME >=" + maxResetTime + " and IOTID = ?";
        final Cursor cursor3 = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sql3, new String[]{String.valueOf(IotId)});
        if (cursor3.moveToFirst()) {
            sumDuration = cursor3.getLong(cursor3.getColumnIndex("sumDuration"));
            sumDuration = sumDuration / 60;
        }
        cursor3.close();


        //刷牙次数
        final String sql4 = "select count(BRUSH_DURATION) as sumCount from BRUSH_ITEM where BRUSH_TIME >=" + maxResetTime + " and IOTID = ?";
        final Cursor cursor4 = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sql4, new String[]{String.valueOf(IotId)});
        if (cursor4.moveToFirst()) {
            sumCount = cursor4.getLong(cursor4.getColumnIndex("sumCount"));
        }
        cursor4.close();


        // DISTINCT collapses several brushings on one date. For example, five records spread over
        // two dates give days = 2.
        final String sql5 = "SELECT count(DISTINCT BRUSH_DATE) days  FROM BRUSH_ITEM where BRUSH_TIME >=" + maxResetTime + " and IOTID = ?";
        final Cursor cursor5 = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sql5, new String[]{String.valueOf(IotId)});
        if (cursor5.moveToFirst()) {
            sumDay = cursor5.getLong(cursor5.getColumnIndex("days"));
        }
        cursor5.close();


        tvUseDays.setText(sumDay + "");
        tvUseMin.setText(sumDuration + " Min");
        tvUseCount.setText(sumCount + "");

        // Ends the wait dialog that onCreate opened.
        WaitDialog.dismiss();

        // Remaining days are 90 minus the days used. For example, 30 days used animates to 60.
        if (sumDay >= 0 && sumDay <= 90) {
            animation(90 - (int) sumDay);
        }

        // Usage past 90 days clamps the ring to empty instead of passing a negative count.
        if (sumDay > 90) {
            animation(0);
        }
    }


    /**
     * Reads the local reset time first, then syncs reset events from the cloud into
     * RESET_BRUSH_HEAD, and finally hands off to getData on every path.
     */
    private void getResetHeadTimeline() {
        //找到最近一次的重置时间
        final String sql1 = "select max(TIME) as maxResetTime from RESET_BRUSH_HEAD where VALUE = 1 " + " and IOTID = ?";
        final Cursor cursor1 = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sql1, new String[]{String.valueOf(IotId)});
        if (cursor1.moveToFirst()) {
            maxResetTime = cursor1.getLong(cursor1.getColumnIndex("maxResetTime"));
        }

        cursor1.close();


        // The window start is now minus 90 days. It is formatted to a string and parsed back
        // through DatesUtil to get the numeric start value, while the end is the current time in
        // milliseconds.
        Date date = new Date();
        Date date_begin = DatesUtil.getFrontDay(date, 90);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data = simpleDateFormat.format(date_begin);
        long start = Long.valueOf(DatesUtil.date2TimeStamp(data, "yyyy-MM-dd HH:mm:ss"));
        long end = System.currentTimeMillis();
        Map<String, Object> m2 = new HashMap<>();

        m2.put("iotId", IotId);
        m2.put("identifier", "ResetHead");
        m2.put("start", start);
        m2.put("end", end);
        // At most 1000 events, oldest first.
        m2.put("limit", 1000);
        m2.put("order", "asc");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/device/property/timeline/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(m2)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                runOnUiGetData();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // A non-200 code skips the sync but still shows local data.
                if (200 != ioTResponse.getCode()) {
                    runOnUiGetData();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                List<TimeLineBean> timeLineBeanList;
                try {
                    // If items is missing or cannot be parsed, the exception is caught and local
                    // data is shown instead.
                    timeLineBeanList = JSON.parseArray(jsonObject.getJSONArray("items").toString(), TimeLineBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiGetData();
                    return;
                }

                if (!timeLineBeanList.isEmpty()) {
                    timeLineBeanList.get(0).getData();
                }
                // Each returned event is stored with value 1, whatever its payload. Its
                // millisecond timestamp is divided by 1000 so it is in seconds, the same unit
                // setResetHead writes.
                for (int i = 0; i < timeLineBeanList.size(); i++) {
                    ResetBrushHead resetBrushHead = new ResetBrushHead();
                    resetBrushHead.setIotid(IotId);
                    resetBrushHead.setTime(timeLineBeanList.get(i).getTimestamp() / 1000);

                    resetBrushHead.setValue(1);

                    DemoApplication.getContext().getDaoSession().getResetBrushHeadDao().insertOrReplace(resetBrushHead);
                }
                // Called after the inserts, so the rows exist in the database by the time getData
                // runs.
                runOnUiGetData();
            }
        });
    }


    /**
     * Finds the latest BRUSH_TIME across all devices, since the query has no IOTID filter. It then
     * requests up to two LocalTimer events, oldest first, starting from that time, and logs each
     * event's timestamp.
     */
    private void getTimeline() {
        //找到最近一次的历史记录时间
        final String sql7 = "select max(BRUSH_TIME) as maxBrushTime from BRUSH_ITEM";
        final Cursor cursor7 = DemoApplication.getContext().getDaoSession().getDatabase().rawQuery(sql7, null);
        long maxBrushTime = 0;
        if (cursor7.moveToFirst()) {
            maxBrushTime = cursor7.getLong(cursor7.getColumnIndex("maxBrushTime"));
        }

        cursor7.close();

        WaitDialog.show(ToothBrushRemainingTimeActivity.this, getString(R.string.sy_data)).setCanCancel(true);

        Date date = new Date();
        // Used as the window start only when no brushing time was found.
        Date date_begin = DatesUtil.getFrontDay(date, 180);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data = simpleDateFormat.format(date_begin);
        long start = Long.valueOf(DatesUtil.date2TimeStamp(data, "yyyy-MM-dd HH:mm:ss"));
        long end = System.currentTimeMillis();
        Map<String, Object> m2 = new HashMap<>();

        m2.put("iotId", "YOUR_IOT_ID");
        m2.put("identifier", "LocalTimer");
        // A maximum of 0, such as one left from the initial value, falls back to the 180-day
        // start.
        m2.put("start", maxBrushTime != 0 ? maxBrushTime : start);
        m2.put("end", end);
        m2.put("limit", 2);
        m2.put("order", "asc");

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/device/property/timeline/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(m2)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Dismisses the dialog on the UI thread, because the failure callback is not
                // assumed to run there.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    WaitDialog.dismiss();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(ioTResponse.getData().toString());
                jsonObject.getJSONArray("items");
                // Parses the items array into timeline beans.
                List<TimeLineBean> timeLineBeanList = JSON.parseArray(jsonObject.getJSONArray("items").toString(), TimeLineBean.class);

                for (int i = 0; i < timeLineBeanList.size(); i++) {
                    // Logs each timestamp both raw and, after dividing by 1000, converted to a
                    // date string.
                    Log.e("TAG", "onResponse: " + timeLineBeanList.get(i).getTimestamp() + "  " + DatesUtil.timeStamp2Date(timeLineBeanList.get(i).getTimestamp() / 1000 + "", null));
                }


                Object is_on_additional = timeLineBeanList.get(0).getData();
                for (int i = 0; i < timeLineBeanList.size(); i++) {

                }


                // Closes the wait dialog opened at the start of this method.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * Binds the title, the back and reset controls, and the three counter labels. This must run
     * before getData, which writes to those labels.
     */
    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.s_yu_time);

        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        btnReset = (Button) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);

        tvUseDays = findViewById(R.id.tv_use_days);
        tvUseMin = findViewById(R.id.tv_use_min);
        tvUseCount = findViewById(R.id.tv_use_count);


    }

    /**
     * Posts getData to the UI thread, so it touches views there whichever thread the IoT callback
     * runs on.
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
     * Sets the device property ResetHead to 1 through the properties-set API. A new reset row is
     * stored locally only after a 200 response.
     */
    private void setResetHead() {
        Map<String, Object> m2 = new HashMap<>();

        m2.put("iotId", IotId);

        Map<String, Object> items = new HashMap<>();
        items.put("ResetHead", 1);

        m2.put("items", items);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.5")
                .setAuthType("iotAuth")
                .setParams(m2)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows only a toast, and nothing is stored.
                        ToastUtils.show(ToothBrushRemainingTimeActivity.this.getString(R.string.set_fail));
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any non-200 code is shown as a failure dialog whose message says the device is
                // not online.
                if (200 != ioTResponse.getCode()) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.show(ToothBrushRemainingTimeActivity.this, ToothBrushRemainingTimeActivity.this.getString(R.string.set_fail), ToothBrushRemainingTimeActivity.this.getString(R.string.device_not_online));
                        }
                    });
                } else {

                    //保存到本地
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ToothBrushRemainingTimeActivity.this.getString(R.string.set_success));

                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Records the reset at the current time in seconds, the same
                                    // unit used for the rows synced from the cloud.
                                    ResetBrushHead resetBrushHead = new ResetBrushHead();
                                    resetBrushHead.setIotid(IotId);
                                    resetBrushHead.setTime(System.currentTimeMillis() / 1000);
                                    resetBrushHead.setValue(1);

                                    DemoApplication.getContext().getDaoSession().getResetBrushHeadDao().insertOrReplace(resetBrushHead);
                                    // Fills the ring to the full 90 days and zeroes the labels
                                    // directly, without querying the database again.
                                    animation(90);
                                    tvUseDays.setText("0");
                                    tvUseMin.setText("0 Min");
                                    tvUseCount.setText("0");
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back control closes the screen. The reset button opens a confirmation dialog first.
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;

            case R.id.btn_reset:
                SelectDialog.show(this, getString(R.string.reset), getString(R.string.ask_reset_brush_head), getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button sends the reset. The negative button's listener
                        // is empty.
                        setResetHead();
                    }
                }, getString(R.string.fou), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
        }
    }
}
