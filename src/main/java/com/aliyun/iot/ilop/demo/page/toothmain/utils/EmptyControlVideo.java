/*
 * Adds nothing to StandardGSYVideoPlayer but its two constructors; the one taking an AttributeSet
 * is the one layout inflation calls.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The video player without its controls: the kids' teaching video plays by itself.
 */
public class EmptyControlVideo extends StandardGSYVideoPlayer {

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
