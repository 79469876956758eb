/*
 * Single-video screen. onCreate sets up the GSY player with a fixed address, passes true as
 * setUp's cache flag, gives it a title and starts playback at once. The lifecycle overrides then
 * pause, resume and release the player in step with the activity.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Plays the brushing guide video, opened from the dashboard's video tile.
 */
public class VideoPlayerActivity extends BaseInflyActivity {
    /**
     * This is a plain-http remote address, so playback needs network access, and on Android 9 and
     * later cleartext traffic must be permitted for this host.
     */
    public static final String VIDEO_URL = "http://media.example/brushing-guide.mp4";
    public StandardGSYVideoPlayer videoPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.brushing_video);
        findViewById(R.id.topbar_back_imageview).setOnClickListener(v -> finish());
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setUp(VIDEO_URL, true, getString(R.string.brushing_video));
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while another screen covers this one; onResume continues it.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released when the screen goes away, so it is not used after this.
        videoPlayer.release();
    }
}
