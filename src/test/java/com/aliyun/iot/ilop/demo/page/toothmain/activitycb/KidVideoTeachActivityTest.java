/*
 * Checks the brushing video page against the events the brush screen posts. startBrush ids move
 * the video to that second, stopBrush pauses it behind a countdown dialog, continueBrush resumes
 * it, and finishBrush ids show a score message. open() starts the page with a "time" extra and
 * waits until a pool thread has set the video's progress listener, which it reads by reflection.
 * post() delivers an event and runs what is due on the main looper, so the page's reaction is in
 * place before the asserts.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.EmptyControlVideo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidVideoTeachActivityTest {

    /**
     * Records what reaches the bus while registered. EventBus posts a SubscriberExceptionEvent
     * when a subscriber throws, and failed keeps the subscriber that threw.
     */
    public static class Recorder {
        public final List<String> messages = new ArrayList<>();
        public final List<Object> failed = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            messages.add(event.getMessage());
        }

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            failed.add(event.causingSubscriber);
        }
    }

    private KidVideoTeachActivity open() throws InterruptedException {
        KidVideoTeachActivity activity = Robolectric.buildActivity(KidVideoTeachActivity.class,
                new Intent().putExtra("time", "3")).setup().get();
        // the progress listener is set from the thread pool
        KidBrush.await(() -> ReflectionHelpers.getField(activity.findViewById(R.id.gsy_video), "progressListener") != null);
        return activity;
    }

    private static void post(String id, String message) {
        EventBus.getDefault().post(new MessageEvent(id, message));
        // idle runs only work that is already due, so countdowns and playback need idleFor
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoFollowsTheBrushPausesAndShowsTheScore() throws InterruptedException {
        KidVideoTeachActivity activity = open();
        EmptyControlVideo video = activity.findViewById(R.id.gsy_video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of simulated time the position is within 100 ms of 3000.
        assertEquals(3000, video.getPlayPosition(), 100);

        // A startBrush id is a time in seconds: 40 seeks the video to 40000 ms.
        post("40", "startBrush");
        assertEquals(40000, video.getPlayPosition(), 100);
        post("42", "startBrush"); // within 5 s: no seek
        assertEquals(40000, video.getPlayPosition(), 100);

        // stopBrush pauses the video and opens the stop dialog with its countdown.
        post(null, "stopBrush");
        Dialog stopDialog = ShadowDialog.getLatestDialog();
        assertTrue(stopDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(40000, video.getPlayPosition(), 100);
        // After 10 s the countdown reads 19 while the video stays at 40000 ms.
        assertEquals("19", ((TextView) stopDialog.findViewById(R.id.tv_stop_brush_timeout)).getText().toString());
        // tv_set_music closes the dialog and resumes the video: 2 s later it reads 42000 ms.
        stopDialog.findViewById(R.id.tv_set_music).performClick();
        assertFalse(stopDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(42000, video.getPlayPosition(), 100);

        TextView feedback = activity.findViewById(R.id.tv_kid_brush_end_fk);
        // A score of 70 shows no feedback, 55 the not-enough message and 85 the well-done message,
        // each with the score filled in.
        post("70", "finishBrush");
        assertEquals(View.GONE, feedback.getVisibility());
        post("55", "finishBrush");
        assertEquals(activity.getString(R.string.kid_brush_not_enouth_fk, "55"), feedback.getText().toString());
        post("85", "finishBrush");
        assertEquals(activity.getString(R.string.kid_brush_end_fk, "85"), feedback.getText().toString());
        assertEquals(View.VISIBLE, feedback.getVisibility());

        // From about 42 s, another 85 s reaches 127 s, past the video's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(85));
        assertTrue(activity.isFinishing()); // 124 s of video
    }

    @Test
    public void stopInThePauseDialogEndsBrushingAndTheCountdownClosesThePage() throws InterruptedException {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        KidVideoTeachActivity stopped = open();
        post(null, "stopBrush");
        // The stop button posts onPauseToStop and finishes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_stop_brush).performClick();
        assertTrue(stopped.isFinishing());
        assertTrue(recorder.messages.contains("onPauseToStop"));
        EventBus.getDefault().unregister(recorder);

        KidVideoTeachActivity waited = open();
        post(null, "stopBrush");
        // Left alone, the dialog's countdown closes the page within 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(waited.isFinishing());
    }

    @Test
    public void aResumeFrameWithNoPauseDialogOpenIsHandled() throws InterruptedException {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        KidVideoTeachActivity activity = open();
        // The first continueBrush closes the dialog; the second arrives with none open.
        post(null, "stopBrush");
        post(null, "continueBrush");
        post(null, "continueBrush");
        EventBus.getDefault().unregister(recorder);
        // No SubscriberExceptionEvent names the page, so neither event made its subscriber throw.
        assertFalse(recorder.failed.contains(activity));
    }
}
