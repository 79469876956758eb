package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidBrushConnectActivityTest {

    private final List<String> messages = new ArrayList<>();

    @Subscribe
    public void on(MessageEvent event) {
        messages.add(event.getMessage());
    }

    @Test
    public void asksForTheConnectionAndOpensTheVideoOnTheFirstBrushingFrame() throws InterruptedException {
        Context context = DemoApplication.getContext();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.toothbrush.example/kid-music-second.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, KidBrushConnectActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        EventBus.getDefault().register(this);

        KidBrushConnectActivity.mediaPlayer = null;
        ActivityController<KidBrushConnectActivity> controller = Robolectric.buildActivity(KidBrushConnectActivity.class,
                new Intent().putExtra("mac", "AA:BB:CC:DD:EE:04")).setup();
        KidBrushConnectActivity activity = controller.get();
        KidBrush.await(() -> KidBrushConnectActivity.mediaPlayer != null
                && shadowOf(KidBrushConnectActivity.mediaPlayer).getOnCompletionListener() != null);
        KidBrush.settle();
        assertTrue(messages.contains("UnConnected"));

        EventBus.getDefault().post(new MessageEvent("12", "startBrush"));
        KidBrush.settle();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(KidVideoTeachActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("12", video.getStringExtra("time"));
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }
}
