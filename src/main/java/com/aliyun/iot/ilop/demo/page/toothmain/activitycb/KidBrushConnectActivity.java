/*
 * Shows a child-facing waiting screen while the brush connects, with looping cloud and hand
 * animations, a bubble added every second, and background music. Music is loaded on a
 * LocalThreadPools thread into the static mediaPlayer, which the pause, stop, restart and destroy
 * callbacks stop, resume or release. Each onResume posts an "UnConnected" MessageEvent, restarts
 * the hand animation and fetches the latest OTA firmware description, storing it in the device row
 * and SharedPreferences. A "startBrush" event received while this screen is on top opens
 * KidVideoTeachActivity and finishes this one.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.other.CheckVersionResult;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalThreadPools;
import com.aliyun.iot.ilop.demo.page.toothmain.view.BubbleView;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class KidBrushConnectActivity extends BaseInflyActivity implements View.OnClickListener {

    /**
     * Simple class name, used as the log tag and by isTopActivity to recognise this screen in the
     * top activity's class name.
     */
    public static String TAG = KidBrushConnectActivity.class.getSimpleName();
    public ImageView mIvKidBack;//返回
    public TextView tvBluetoothConnectState;//蓝牙连接状态
    public AnimatorSet animatorSetHand;
    public ImageView mIvRightCloud;
    public ImageView mIvLeftCloud;
    public ImageView mIvKidHand;
    public ImageView mIvKidTip;
    public BubbleView bvBubble;
    /**
     * Bound to the same view id as mIvKidHand, so both fields refer to one ImageView.
     */
    public ImageView ivKidHand;
    /**
     * Created with the activity on the main thread; it drives the repeating bubble runnable.
     */
    public Handler handler = new Handler();
    public boolean connected;
    public String mac;//设备mac地址
    /**
     * Static, so one player is shared by every instance of this activity and by MusicPlayRunnable,
     * which holds no activity reference.
     */
    public static MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_brush_connect);
        initView();
        // First bubble appears after one second; the runnable then reposts itself until onDestroy
        // removes it.
        handler.postDelayed(runnable, 1000);
        mac = getIntent().getStringExtra("mac");

        // Music setup runs off the main thread because MusicPlayRunnable calls the blocking
        // prepare() on a network source.
        LocalThreadPools.getInstance(KidBrushConnectActivity.this).execute(new MusicPlayRunnable());
    }

    /**
     * 初始化控件并实现动画
     */
    private void initView() {
        mIvKidBack = findViewById(R.id.iv_kid_back);
        mIvKidBack.setOnClickListener(this);
        bvBubble = findViewById(R.id.bv_bubble);
        //手
        ivKidHand = findViewById(R.id.iv_kid_hand);
        ivKidHand.setOnClickListener(this);

        tvBluetoothConnectState = findViewById(R.id.tv_bluetooth_connect_state);
        mIvLeftCloud = findViewById(R.id.iv_left_cloud);
        mIvRightCloud = findViewById(R.id.iv_right_cloud);
        // Each cloud pulses from 1x to 1.2x and back on both axes; all four animators take the
        // set's 2000 ms duration and repeat forever.
        ObjectAnimator objectAnimatorLeftZoomX = ObjectAnimator.ofFloat(mIvLeftCloud, "scaleX", 1f, 1.2f, 1f);
        objectAnimatorLeftZoomX.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator objectAnimatorLeftZoomY = ObjectAnimator.ofFloat(mIvLeftCloud, "scaleY", 1f, 1.2f, 1f);
        objectAnimatorLeftZoomY.setRepeatCount(ObjectAnimator.INFINITE);


        ObjectAnimator objectAnimatorRightZoomX = ObjectAnimator.ofFloat(mIvRightCloud, "scaleX", 1f, 1.2f, 1f);
        objectAnimatorRightZoomX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator objectAnimatorRightZoomY = ObjectAnimator.ofFloat(mIvRightCloud, "scaleY", 1f, 1.2f, 1f);
        objectAnimatorRightZoomY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorLeftZoomX, objectAnimatorLeftZoomY, objectAnimatorRightZoomX, objectAnimatorRightZoomY);
        animatorSet.setDuration(2000);
        animatorSet.start();

        mIvKidHand = findViewById(R.id.iv_kid_hand);
        mIvKidHand.setOnClickListener(this);
        // The hand moves from translation (80, 50) to (10, 10) and back in pixels, linearly over
        // 1500 ms, repeating; this set is built here but started only in onResume.
        ObjectAnimator objectAnimatorHandMoveHorizontal = ObjectAnimator.ofFloat(mIvKidHand, "translationX", 80, 10, 80);
        objectAnimatorHandMoveHorizontal.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorHandMoveHorizontal.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimatorHandMoveVertical = ObjectAnimator.ofFloat(mIvKidHand, "translationY", 50, 10, 50);
        objectAnimatorHandMoveVertical.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorHandMoveVertical.setInterpolator(new LinearInterpolator());
        animatorSetHand = new AnimatorSet();
        animatorSetHand.playTogether(objectAnimatorHandMoveHorizontal, objectAnimatorHandMoveVertical);
        animatorSetHand.setDuration(1500);
        mIvKidTip = findViewById(R.id.iv_kid_tip);
        mIvKidTip.setOnClickListener(this);
    }

    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the most recent task and checks whether its top activity's class name
        // contains this class's simple name.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        ComponentName componentInfo = taskInfoList.get(0).topActivity;
        DebugLog.d(TAG, "isTopActivity = " + componentInfo.getClassName());
        boolean isTop = componentInfo.getClassName().contains(TAG);
        DebugLog.d(TAG, "isTop = " + isTop);
        return isTop;
    }

    //获取最新ota版本号
    private void getNewOTAServerVersion() {
        // The current time in the query string makes every request URL distinct, so a cache keyed
        // by URL cannot return an earlier copy of the JSON.
        String url = "https://cdn.toothbrush.example/T04X/BlueTooth/OTA/T04X-OTA.json?v=" + System.currentTimeMillis();
        OkHttpUtils.get()
                .url(url)
                .build().execute(new StringCallback() {
            // Network errors are ignored, so previously stored version data stays as it was.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                CheckVersionResult result = null;
                // A null or empty body leaves result null and ends the callback without touching
                // storage.
                if (null != response && !response.equals("")) {
                    result = JSON.parseObject(response, CheckVersionResult.class);
                }
                if (result == null) {
                    return;
                }
                // Looks up the stored device by the mac extra from the launching intent.
                InflyDevices inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                        .where(InflyDevicesDao.Properties.MacAddress.eq(mac))
                        .unique();
                // The server version goes both into this device's row, when there is one, and into
                // SharedPreferences. The download URL and MD5 are stored only in SharedPreferences.
                if (inflyDevices != null) {
                    inflyDevices.setNewOTAServerVersion(result.getVersionName());
                    DemoApplication.getContext().getDaoSession().getInflyDevicesDao()
                            .update(inflyDevices);
                }
                SharedPreferencesUtils.setParam(KidBrushConnectActivity.this, "firmware_version", result.getVersionName());
                SharedPreferencesUtils.setParam(KidBrushConnectActivity.this, "to4x_ota_url", result.getDownloadUrl());
                SharedPreferencesUtils.setParam(KidBrushConnectActivity.this, "t04x_ota_md5", result.getApkMd5());
            }
        });
    }

    /**
     * Adds one bubble, then reschedules itself on the same handler one second later, giving a
     * steady stream of one bubble per second.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            bvBubble.addLove();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Posts "UnConnected", shows the connecting text in the tip colour and stops the hand
     * animation.
     */
    private void getConnectState() {
        EventBus.getDefault().post(new MessageEvent("UnConnected"));
        tvBluetoothConnectState.setText("蓝牙连接中......");
        tvBluetoothConnectState.setTextColor(getResources().getColor(R.color.kid_text_tip));
        animatorSetHand.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_kid_back:
                finish();
                break;
            case R.id.iv_kid_hand:
                // A tap on the hand adds an extra bubble on top of the timed ones; the
                // top-activity check only logs.
                bvBubble.addLove();
                if (isTopActivity()) {
                    Log.e(TAG, "onClick: 在最上层");
                } else {
                    Log.e(TAG, "onClick: 不在最上层");
                }
                break;
        }

    }


    /**
     * Runs on the main thread. Only "startBrush" is acted on, and only while this screen is on
     * top, so a copy of this activity behind another screen ignores it; the event id is passed on
     * as the "time" extra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (isTopActivity()) {
            if (event.getMessage().equals("startBrush")) {
                Intent intent = new Intent(this, KidVideoTeachActivity.class);
                intent.putExtra("time", event.getId());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping again after onPause is allowed, because stop() on a player already in the
        // Stopped state does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Announces the unconnected state on every return to this screen, then restarts the hand
        // animation and the OTA check.
        EventBus.getDefault().post(new MessageEvent("UnConnected"));
        animatorSetHand.start();
        Log.e(TAG, "onResume: ");
        getNewOTAServerVersion();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: 停止播放吧");
        // Stops and releases the shared player; a released player cannot be started or prepared
        // again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
        // Removing the runnable ends its self-rescheduling loop, which would otherwise keep adding
        // bubbles after the screen is gone.
        handler.removeCallbacks(runnable);
    }


    //播放音乐
    public static class MusicPlayRunnable implements Runnable {
        /**
         * Private, so only the enclosing activity can create this runnable.
         */
        private MusicPlayRunnable() {
        }

        @Override
        public void run() {
            // The music switch defaults to "1"; the track is loaded either way but played only
            // when the switch is "1".
            String musicSwitch = (String) SharedPreferencesUtils.getParam(DemoApplication.getContext(), "musicSwitch", "1");
            // The new player replaces the static one at once, so lifecycle callbacks may see it
            // before prepare() has finished.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                //加载指定音乐
                mediaPlayer.setDataSource("http://cdn.toothbrush.example/kid-music-second.wav");
                //准备音乐
                mediaPlayer.prepare();
            } catch (Exception e) {
                // If loading fails, the player stays assigned but unprepared, and no completion
                // listener is set.
                e.printStackTrace();
                return;
            }
            //播放音乐
            if (musicSwitch.equals("1")) {
                mediaPlayer.start();
            }
            // After the first play ends, playback restarts with looping switched on, so later
            // plays repeat without another completion call.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop() leaves the player in the Stopped state. It must be prepared again before start(),
        // which onRestart does. The player is null until the pool thread has built it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Music resumes only if the switch is still "1"; otherwise the player stays stopped.
        String musicSwitch = (String) SharedPreferencesUtils.getParam(this, "musicSwitch", "1");
        if (musicSwitch.equals("1")) {
            //准备音乐, off the main thread: it plays once ready
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Static accessors for the shared player and for fields of a given activity instance.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static MediaPlayer setMediaPlayer(MediaPlayer mediaPlayer) {
        KidBrushConnectActivity.mediaPlayer = mediaPlayer;
        return mediaPlayer;
    }

    public static BubbleView getBvBubble(KidBrushConnectActivity kidBrushConnectActivity) {
        return kidBrushConnectActivity.bvBubble;
    }

    public static Handler getHandler(KidBrushConnectActivity kidBrushConnectActivity) {
        return kidBrushConnectActivity.handler;
    }

    /**
     * 获取mac
     */
    public static String getMac(KidBrushConnectActivity kidBrushConnectActivity) {
        return kidBrushConnectActivity.mac;
    }

}
