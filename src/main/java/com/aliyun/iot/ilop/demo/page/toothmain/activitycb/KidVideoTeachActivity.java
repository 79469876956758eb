/*
 * Plays a children's brushing video chosen by the app language and steers it from EventBus
 * brushing events. onCreate reads an optional "time" extra into the static videoProgress, sets up
 * and starts the player, then runs a VideoPlayRunnable on LocalThreadPools that returns to the UI
 * thread to attach a listener closing the page at 124000 ms of playback. Event seeks on
 * startBrush, pauses behind a 30-second countdown dialog on stopBrush, resumes on continueBrush
 * and shows a score text on finishBrush. onPauseBrush, onContinueBrush and onDestroy share
 * customDialog and countDownTimer; a null customDialog means no pause dialog is showing.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.EmptyControlVideo;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalThreadPools;
import com.kongzue.dialog.v2.CustomDialog;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 儿童播放教学视频
 */

public class KidVideoTeachActivity extends BaseInflyActivity {

    private static final String TAG = KidVideoTeachActivity.class.getClass().getSimpleName();
    /**
     * Intent extra key for a boolean that onCreate reads into isTransition; a missing extra gives
     * false.
     */
    public static final String TRANSITION = "TRANSITION";

    private boolean isTransition;
    private EmptyControlVideo videoPlayer;
    private Transition transition;
    private static final String IMG_TRANSITION = "IMG_TRANSITION";
    private CountDownTimer countDownTimer;
    private CustomDialog customDialog;

    private TextView tvKidBrushEnd;
    /**
     * Static, so it outlives a single activity instance; onCreate overwrites it only when the
     * "time" extra is present and non-empty.
     */
    static int videoProgress = 0;//存储视频播放到的秒数
    private int mDuration ;//当前总时长
    private int mCurrentPosition;//当前进度

    /**
     * try to avoid memory leak
     */
    private static class VideoPlayRunnable implements Runnable {
        /**
         * The activity is read from this reference when run() executes on the pool, not when the
         * runnable is built.
         */
        WeakReference<KidVideoTeachActivity> weakReference;

        public VideoPlayRunnable(KidVideoTeachActivity videoTeachActivity) {
            weakReference = new WeakReference<>(videoTeachActivity);
        }

        @Override
        public void run() {
            // Fetched on the pool thread and captured by the inner runnable, which attaches the
            // listener on the UI thread because the player is a view.
            final KidVideoTeachActivity activity = weakReference.get();
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //播放到124秒后关闭页面
                    activity.videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
                        @Override
                        public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                            // currentPosition is in milliseconds here, so 124000 matches the
                            // 124-second comment above; any tick at or past it, such as 124300,
                            // finishes the activity.
                            if(currentPosition >= 124000){
                                activity.finish();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_vedio_teach);
        String time = getIntent().getStringExtra("time");
        // A null or empty "time" keeps videoProgress as it was; otherwise it is parsed, so "45"
        // stores 45, and a non-numeric value throws NumberFormatException from parseInt.
        if (time != null&&!"".equals(time)){
            videoProgress = Integer.parseInt(time);
        }
        isTransition=getIntent().getBooleanExtra(TRANSITION,false);
        tvKidBrushEnd = findViewById(R.id.tv_kid_brush_end_fk);
        videoPlayer = findViewById(R.id.gsy_video);
        String URL1;
        // Only a locale language of exactly "zh" selects the first video; every other language
        // gets the second.
        if ("zh".equals(LocalManageUtil.getSetLanguageLocale(this).getLanguage())) {
            URL1 = "http://media.example/T04X-kid.mp4";
        } else {
            URL1 = "http://media.example/T04X-kid-en.mp4";
        }
        // The true flag has the player library cache while playing; the title is left empty.
        videoPlayer.setUp(URL1, true, "");

        // Playback starts here at once, without waiting for any shared-element transition.
        videoPlayer.startPlayLogic();

        // The 124-second close listener is attached only after the pool runs the task and the UI
        // thread runs its posted block, so it is installed some time after playback has started.
        LocalThreadPools.getInstance(this).execute(new VideoPlayRunnable(this));

    }

    /**
     * Returns true only if the window has a shared-element enter transition; the added listener
     * starts playback when that transition ends and then removes itself, so it fires once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            // There is an entering shared element transition so add a listener to it
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // As the transition has ended, we can now start playing the video
                    videoPlayer.startPlayLogic();
                    // Make sure we remove ourselves as a listener


                    transition.removeListener(this);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    // No-op
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    // No-op
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    // No-op
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    // No-op
                }
            });
            return true;
        }

        // If we reach here then we have not added a listener
        return false;
    }

    /**
     * 初始化转场效果
     */
    private void initTransition() {
        // Takes the transition path only when the TRANSITION extra was true and the device is at
        // API 21 or above; otherwise playback starts at once. The enter transition is held back
        // while the video view gets the IMG_TRANSITION name and the end listener is added, then
        // released.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Postpone the shared element enter transition.
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, IMG_TRANSITION);
            addTransitionListener();

            startPostponedEnterTransition();
        } else {
            videoPlayer.startPlayLogic();
        }

    }

    @Override
    protected void onDestroy() {
        // Releasing the player, then cancelling the countdown and dismissing the dialog, keeps a
        // pending onFinish from dismissing the dialog and calling finish after the page is gone.
        super.onDestroy();
        videoPlayer.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (customDialog != null) {
            customDialog.doDismiss();
        }

    }

    /**
     * This and the three handlers below take a View, the shape Android uses for layout onClick
     * handlers, and each posts a MessageEvent with a fixed code and "mode" for other subscribers.
     */
    public void lockModeThree(View view) {
        EventBus.getDefault().post(new MessageEvent("06", "mode"));
    }

    public void lockModeTwo(View view) {
        EventBus.getDefault().post(new MessageEvent("05", "mode"));
    }

    //cancel lock
    public void cancelLock(View view) {
        EventBus.getDefault().post(new MessageEvent("01", "mode"));
    }

    //check position
    public void getPosition(View view) {
        EventBus.getDefault().post(new MessageEvent("04", "mode"));
    }

    /**
     * Runs on the main thread and branches on the message text; the id carries the payload,
     * seconds for startBrush and a score for finishBrush. Messages matching no branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("StringFormatInvalid")
    public void Event(MessageEvent messageEvent) {

        if (messageEvent.getMessage().equals("startBrush")) {
            String position = messageEvent.getId();
            // Seconds become milliseconds, and the player only jumps when it has drifted more than
            // 5 seconds: id "30" gives 30000, so at position 33000 the gap of 3000 is left alone,
            // while at 40000 the gap of 10000 seeks back to 30000 and resumes.
            int pos = Integer.parseInt(position) * 1000;
            int curProgress = videoPlayer.getPlayPosition();
            if (Math.abs(pos - curProgress) > 5000) {
                videoPlayer.seekTo(pos);
                videoPlayer.onVideoResume(true);
            }
        } else if (messageEvent.getMessage().equals("stopBrush")) {
            //pause brush
            if (customDialog == null) {

                // Skipped while a pause dialog already exists, so repeated stopBrush events do not
                // stack dialogs or timers.
                onPauseBrush();
            }

        } else if (messageEvent.getMessage().equals("continueBrush")) {
            //continue brush
            onContinueBrush();
        } else if (messageEvent.getMessage().equals("finishBrush")) {
            //finished brush
            String score = messageEvent.getId();
            // Scores above 70 show the finished text, 1 to 69 the not-enough text, and 70 or
            // anything at or below 0 changes nothing; the text is formatted with the original
            // string, so "85" appears as 85.
            int scoreInt = Integer.parseInt(score);
            if (scoreInt > 70) {
                tvKidBrushEnd.setText(String.format(getResources().getString(R.string.kid_brush_end_fk), score));
                tvKidBrushEnd.setVisibility(View.VISIBLE);
            } else if (scoreInt < 70 && scoreInt > 0) {
                tvKidBrushEnd.setText(String.format(getResources().getString(R.string.kid_brush_not_enouth_fk), score));
                tvKidBrushEnd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 暂停刷牙
     */
    private void onPauseBrush() {
        // Pauses first, then stores the dialog in customDialog, which makes Event skip later
        // stopBrush messages until onContinueBrush clears it.
        videoPlayer.onVideoPause();
        customDialog = CustomDialog.show(KidVideoTeachActivity.this, R.layout.layout_stop_brush_dialog, new CustomDialog.BindView() {
            @Override
            public void onBind(View baseView) {
                final TextView tvStopBrushTimeout = baseView.findViewById(R.id.tv_stop_brush_timeout);
                ImageView ivStopBrush = baseView.findViewById(R.id.iv_stop_brush);
                TextView tvSetMusic = baseView.findViewById(R.id.tv_set_music);

                // Thirty-second countdown ticking each second; the label shows the whole seconds
                // left by integer division, so 12500 ms remaining shows 12.
                countDownTimer = new CountDownTimer(30000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvStopBrushTimeout.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        // If nobody resumes or stops within the countdown, the dialog closes and
                        // the page finishes.
                        customDialog.doDismiss();
                        finish();//结束刷牙
                    }
                };
                countDownTimer.start();

                ivStopBrush.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling first keeps onFinish from running after the page closes; the
                        // posted onPauseToStop tells other subscribers that the pause ended in a
                        // stop.
                        countDownTimer.cancel();
                        finish();//结束刷牙
                        EventBus.getDefault().post(new MessageEvent("onPauseToStop"));
                    }
                });

                tvSetMusic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the same path as a continueBrush event: cancel the countdown,
                        // dismiss the dialog and resume.
                        onContinueBrush();

                    }
                });


            }
        });
    }

    /**
     * 继续刷牙
     */
    private void onContinueBrush() {
        // Works even when no pause dialog was shown, since both steps are null-checked; clearing
        // customDialog re-arms stopBrush handling, while countDownTimer keeps its cancelled
        // instance.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (customDialog != null) {
            customDialog.doDismiss();
        }
        customDialog = null;
        videoPlayer.onVideoResume();
    }
}
