/*
 * Checks the connect page that waits for the brush. It posts UnConnected to ask for a connection,
 * and moves to the video page on the first startBrush event. It also survives being left while its
 * player is still being built, handles an empty firmware-version answer from a mock HTTP server,
 * and prepares its music off the main thread or leaves it silent when loading fails. open() pauses
 * the choreographer and clears the static player, so each wait sees the new one; every test
 * destroys its controller at the end.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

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

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidBrushConnectActivityTest {

    /**
     * Source registered with the shadow player in the music tests; the page's player is prepared
     * from it.
     */
    private static final String MUSIC = "http://cdn.toothbrush.example/kid-music-second.wav";
    /**
     * Messages of every MessageEvent seen while the test is registered, in order.
     */
    private final List<String> messages = new ArrayList<>();

    @Subscribe
    public void on(MessageEvent event) {
        messages.add(event.getMessage());
    }

    @Test
    public void asksForTheConnectionAndOpensTheVideoOnTheFirstBrushingFrame() throws InterruptedException {
        Context context = DemoApplication.getContext();
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, KidBrushConnectActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Registered before the page opens, so the UnConnected event posted during start-up is
        // caught.
        EventBus.getDefault().register(this);

        KidBrushConnectActivity.mediaPlayer = null;
        ActivityController<KidBrushConnectActivity> controller = Robolectric.buildActivity(KidBrushConnectActivity.class,
                new Intent().putExtra("mac", "AA:BB:CC:DD:EE:04")).setup();
        KidBrushConnectActivity activity = controller.get();
        KidBrush.await(() -> KidBrushConnectActivity.mediaPlayer != null
                && shadowOf(KidBrushConnectActivity.mediaPlayer).getOnCompletionListener() != null);
        KidBrush.settle();
        // The page asks for the connection on start-up by posting UnConnected.
        assertTrue(messages.contains("UnConnected"));

        // The first startBrush event carries the running time as its id; the page passes it on as
        // the video's "time" extra and finishes itself.
        EventBus.getDefault().post(new MessageEvent("12", "startBrush"));
        KidBrush.settle();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(KidVideoTeachActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("12", video.getStringExtra("time"));
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    private static ActivityController<KidBrushConnectActivity> open() {
        ShadowChoreographer.setPaused(true);
        KidBrushConnectActivity.mediaPlayer = null;
        return Robolectric.buildActivity(KidBrushConnectActivity.class, new Intent().putExtra("mac", "AA:BB:CC:DD:EE:04")).setup();
    }

    @Test
    public void thePageCanBeLeftBeforeItsMusicPlayerIsBuilt() throws InterruptedException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Holds the pool thread inside the player's creation until the page has been paused and
        // stopped, so those calls run before any player exists.
        CountDownLatch left = new CountDownLatch(1);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<KidBrushConnectActivity> controller = open();
        try {
            controller.pause().stop();
        } finally {
            // Released in finally so that a failing pause or stop cannot leave the pool thread
            // blocked; the listener is removed so that later players are created freely.
            left.countDown();
            ShadowMediaPlayer.setCreateListener(null);
        }
        // Once released, the player is still built and wired even though the page has stopped.
        KidBrush.await(() -> KidBrushConnectActivity.mediaPlayer != null
                && shadowOf(KidBrushConnectActivity.mediaPlayer).getOnCompletionListener() != null);
        controller.destroy();
    }

    @Test
    public void anEmptyVersionAnswerOrOneForABrushWithNoRowIsHandled() throws Exception {
        MockWebServer server = new MockWebServer();
        // The mock server answers in queue order: first an empty body, then a version with its
        // download URL and checksum.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody("{\"versionName\":\"3\",\"downloadUrl\":\"https://ota.example/T04X_OTA.bin\",\"apkMd5\":\"0f\"}"));
        // Points the HTTP client's base URL at the mock server through the system property that
        // OkHttpUtils reads.
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, server.url("/").toString());
        try {
            ActivityController<KidBrushConnectActivity> controller = open();
            // Waits for the page's first request, which gets the empty body, and lets the page
            // handle it.
            KidBrush.await(() -> server.getRequestCount() == 1);
            KidBrush.settle();
            // A pause and resume makes the page ask again and receive the filled answer.
            controller.pause().resume();
            // Each poll also moves the looper 100 ms, so that answers held until a frame runs are
            // delivered.
            KidBrush.await(() -> { // the page's layout holds posted answers until frames run
                KidBrush.settle();
                return "3".equals(SharedPreferencesUtils.getParam(controller.get(), "firmware_version", "0"));
            });
            // The download URL is saved under to4x_ota_url alongside the version.
            assertEquals("https://ota.example/T04X_OTA.bin", SharedPreferencesUtils.getParam(controller.get(), "to4x_ota_url", ""));
            controller.destroy();
        } finally {
            // Cleared, and the server shut down, even on failure, so later tests use the normal
            // base URL.
            System.clearProperty(OkHttpUtils.BASE_URL_PROPERTY);
            server.shutdown();
        }
    }

    @Test
    public void musicIsPreparedOffTheMainThreadOnReturn() throws InterruptedException {
        // Preparation takes 1000 ms of simulated time, so playback begins 1 s after preparation
        // starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ActivityController<KidBrushConnectActivity> controller = open();
        KidBrush.await(() -> KidBrushConnectActivity.mediaPlayer != null
                && shadowOf(KidBrushConnectActivity.mediaPlayer).getOnCompletionListener() != null);
        // Coming back prepares the music again; it plays only after the main looper moves 1 s.
        controller.pause().stop().restart().resume();
        assertFalse(KidBrushConnectActivity.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(KidBrushConnectActivity.mediaPlayer.isPlaying());
        controller.destroy();
    }

    @Test
    public void musicThatFailsToLoadIsNotStarted() throws InterruptedException {
        AtomicBoolean failed = new AtomicBoolean();
        // The shadow throws this IOException for the source; the overridden printStackTrace marks
        // that the page reached its failure handling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MUSIC), new IOException("offline") {
            @Override
            public void printStackTrace() {
                failed.set(true);
            }
        });
        ActivityController<KidBrushConnectActivity> controller = open();
        KidBrush.await(failed::get);
        KidBrush.settle();
        // The player object exists but was never started.
        assertFalse(KidBrushConnectActivity.mediaPlayer.isPlaying());
        controller.destroy();
    }
}
