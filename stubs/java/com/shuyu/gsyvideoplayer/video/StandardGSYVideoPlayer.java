// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (a player, not rebuilt): it decodes
// nothing and shows a plain black panel. It keeps the url it is given and a play position in
// milliseconds that moves with the clock while it plays, reporting it each second to the progress
// listener.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final long TICK = 1000;

    protected String url;
    private long position;
    private long playingSince = -1;
    private GSYVideoProgressListener progressListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null) {
                // This stub always reports zero for progress, buffered progress and duration,
                // where the real player reports the actual figures.
                progressListener.onProgress(0, 0, getPlayPosition(), 0);
            }
            postDelayed(this, TICK);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * cacheWithPlay and title are ignored here; the real player uses them to cache the video while
     * playing it and to show a title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        position = 0;
        return true;
    }

    public void startPlayLogic() {
        position = 0;
        playingSince = -1;
        onVideoResume();
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
    }

    /** The play position in milliseconds. */
    public int getPlayPosition() {
        return (int) (playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince);
    }

    public void seekTo(long msec) {
        position = msec;
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public void onVideoPause() {
        position = getPlayPosition();
        playingSince = -1;
        removeCallbacks(tick);
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        if (url == null || playingSince >= 0) {
            return;
        }
        playingSince = SystemClock.uptimeMillis();
        removeCallbacks(tick);
        postDelayed(tick, TICK);
    }

    public void release() {
        onVideoPause();
        url = null;
    }
}
