/*
 * Drives the kids' brush home screen under Robolectric. Each test opens the screen for one stored
 * or missing device row and waits for its music player to be built on a background pool. It then
 * taps views, opens dialogs or plays brush frames through KidBrush, and checks the device and
 * brushing tables, shared preferences, toasts and the events the screen posts on the default
 * EventBus. setUp registers this test as a subscriber, so every MessageEvent lands in events.
 * Every controller made in a test is kept in opened, so tearDown can destroy it.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.other.NoDoubleClickUtils;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.infly.electrictoothbrush.sql.BrushItemDao;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildBluetoothBrushActivityTest {

    /**
     * Used both as the stored row's key and as the product key in the intent, so the screen's
     * connection and the row it updates refer to the same brush.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:03";
    /**
     * Source the shadow media player is told about in setUp and in the music tests; the screen's
     * player is prepared from it.
     */
    private static final String MUSIC = "http://music.example/kid-music-first.mp3";
    /**
     * Every MessageEvent posted on the default bus during a test, in order; the last one is read
     * for the running time and for the finish score.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    /**
     * Filled by open() and by the failing-music test, and emptied of live pages by tearDown.
     */
    private final List<ActivityController<ChildBluetoothBrushActivity>> opened = new ArrayList<>();
    /**
     * Device table of the app's DAO session, looked up afresh in setUp.
     */
    private InflyDevicesDao devices;

    /**
     * Registered in setUp; with EventBus's default thread mode it runs on the posting thread, so
     * events are recorded before post returns.
     */
    @Subscribe
    public void on(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        Context context = DemoApplication.getContext();
        ShadowChoreographer.setPaused(true); // the endless animations run only as the clock moves: see KidBrush.settle
        // Turns the shadow adapter on before any screen opens, so the screen sees Bluetooth as
        // enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // MediaInfo(60000, 0) is a 60 s track whose preparation takes no simulated time, so the
        // player is ready as soon as the pool has run it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // ActivityManager now reports the screen as the top activity of the only running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, ChildBluetoothBrushActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        devices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao();
        // Registered before any screen opens, so events posted while it starts are recorded too.
        EventBus.getDefault().register(this);
        NoDoubleClickUtils.isDoubleClick(); // the clock restarts with each test: no tap is left from another one
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<ChildBluetoothBrushActivity> controller : opened) {
            controller.destroy(); // a page left open would go on answering the bus in later tests
        }
    }

    /**
     * A null nickname stands for a brush never named, which the first test shows opens the
     * first-visit layout.
     */
    private InflyDevices storeBrush(String nickName) {
        InflyDevices row = new InflyDevices();
        row.setMacAddress(MAC);
        row.setNickName(nickName);
        devices.insert(row);
        return row;
    }

    /**
     * detachAll clears the DAO's identity scope, so the query reads the row as the screen last
     * wrote it rather than the entity this test inserted; unique() gives null when no row matches.
     */
    private InflyDevices stored() {
        devices.detachAll();
        return devices.queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).unique();
    }

    private ChildBluetoothBrushActivity open() throws InterruptedException {
        // Cleared so the wait below cannot be met by the player of a screen opened earlier in the
        // same test.
        ChildBluetoothBrushActivity.mediaPlayer = null;
        ActivityController<ChildBluetoothBrushActivity> controller = Robolectric.buildActivity(ChildBluetoothBrushActivity.class,
                KidBrush.deviceIntent(ChildBluetoothBrushActivity.class, MAC)).setup();
        opened.add(controller);
        ChildBluetoothBrushActivity activity = controller.get();
        // await polls the main looper for up to 10 s and returns quietly on timeout, so a player
        // that was never built shows up only in later asserts.
        KidBrush.await(() -> ChildBluetoothBrushActivity.mediaPlayer != null
                && shadowOf(ChildBluetoothBrushActivity.mediaPlayer).getOnCompletionListener() != null);
        KidBrush.settle();
        return activity;
    }

    private static void tap(ChildBluetoothBrushActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 0.5 s count as one
        // Clicks the view directly; a missing id would fail here with a NullPointerException.
        activity.findViewById(id).performClick();
        KidBrush.settle();
    }

    /**
     * KidBrush answers the latest GATT opened for MAC, so the UnConnected event must first make
     * the screen open one.
     */
    private static KidBrush connect() {
        EventBus.getDefault().post(new MessageEvent("UnConnected"));
        return new KidBrush(MAC);
    }

    /**
     * Narrows each int to a byte, so 0xD1 becomes (byte) -47, which is how it appears in the
     * written bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void firstVisitStoresAvatarAndNicknameAndLaterVisitsGoStraightHome() throws InterruptedException {
        // With no nickname, the avatar chooser and the nickname form are shown.
        storeBrush(null);
        ChildBluetoothBrushActivity activity = open();
        // Two steps right and one left leave the avatar whose id is stored as 1 below; each tap
        // waits 1 s, so none is dropped as a double click.
        tap(activity, R.id.iv_kid_right);
        tap(activity, R.id.iv_kid_right);
        tap(activity, R.id.iv_kid_left);
        tap(activity, R.id.iv_kid_cartoon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_set_nickname).getVisibility());
        ((EditText) activity.findViewById(R.id.et_input_nickname)).setText(" Lily ");
        // Confirming trims the input: " Lily " is stored as "Lily".
        tap(activity, R.id.tv_kid_nickname_confirm);
        assertEquals("Lily", stored().getNickName());
        assertEquals(1, (int) stored().getCartonImageId());
        assertEquals(View.GONE, activity.findViewById(R.id.cl_first_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_kid_ota).getVisibility());
        // Start brushing opens the next page with the MAC as its "mac" extra.
        tap(activity, R.id.iv_start_brush);
        assertEquals(MAC, shadowOf(activity).getNextStartedActivity().getStringExtra("mac"));

        // Stored firmware 1 against a latest version of 2 makes the second visit show the update
        // badge; the nickname is now set, so the first-visit layout stays hidden.
        InflyDevices row = stored();
        row.setCurrentOTAVersion("1");
        devices.update(row);
        SharedPreferencesUtils.setParam(activity, "firmware_version", "2");
        ChildBluetoothBrushActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.cl_first_main).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_kid_ota).getVisibility());
    }

    @Test
    public void aBrushWithNoStoredRowOpensItsHomeAndReportsItsStatus() throws InterruptedException {
        // No row is stored for MAC; entering a nickname still closes the first-visit layout.
        ChildBluetoothBrushActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_input_nickname)).setText("Lily");
        tap(activity, R.id.tv_kid_nickname_confirm);
        assertEquals(View.GONE, activity.findViewById(R.id.cl_first_main).getVisibility());
        connect().send(0xC1, 0xC2, 0x01, 80, 2, 0x55);
        // brushMode reads 2, not the default 1, so the status frame was handled even without a
        // device row.
        assertEquals("2", SharedPreferencesUtils.getParam(activity, "brushMode", "1"));
    }

    @Test
    public void musicIsPreparedOffTheMainThreadOnReturnAndWhenSwitchedOn() throws InterruptedException {
        storeBrush("Lily");
        // This time preparation takes 1000 ms of simulated time, so the player is still silent
        // right after the return and plays only once the main looper has moved 1 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ChildBluetoothBrushActivity activity = open();
        // A round trip through the background makes the screen prepare its music again on return.
        opened.get(0).pause().stop().restart().resume();
        assertFalse(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());

        // The second settings icon opens the settings dialog, whose music switch is then turned
        // off and back on.
        tap(activity, R.id.iv_kid_set_second);
        View musicSwitch = ShadowDialog.getLatestDialog().findViewById(R.id.iv_music_switch);
        musicSwitch.performClick();
        // Switching back on prepares the music anew, so it again takes 1 s before it plays.
        musicSwitch.performClick();
        assertFalse(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void musicSavedOffIsSwitchedOnFromThePreparedAndTheStoppedPlayer() throws InterruptedException {
        storeBrush("Lily");
        // Music saved as off: the screen prepares the player but does not start it.
        SharedPreferencesUtils.setParam(DemoApplication.getContext(), "musicSwitch", "0");
        ChildBluetoothBrushActivity activity = open();
        // EMULATE makes a call in the wrong player state behave as on a device (an error or
        // exception) instead of being ignored, so playback succeeds only if the screen first
        // brings the player into a valid state.
        shadowOf(ChildBluetoothBrushActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(activity, R.id.iv_kid_set_second);
        View musicSwitch = ShadowDialog.getLatestDialog().findViewById(R.id.iv_music_switch);
        musicSwitch.performClick(); // prepared, never started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
        // Off, then on again below, starting from the player the off branch stopped.
        musicSwitch.performClick();
        musicSwitch.performClick(); // stopped by the off branch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void musicThatFailsToLoadIsNotStarted() throws InterruptedException {
        storeBrush("Lily");
        // The override turns the screen's printStackTrace call into this flag, the test's only
        // sign that the failure was reached.
        AtomicBoolean failed = new AtomicBoolean();
        // The shadow throws this IOException when the player is given the MUSIC source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MUSIC), new IOException("offline") {
            @Override
            public void printStackTrace() {
                failed.set(true);
            }
        });
        // Opened by hand rather than with open(), because here the wait is on the failure flag
        // instead of on the completion listener.
        ChildBluetoothBrushActivity.mediaPlayer = null;
        opened.add(Robolectric.buildActivity(ChildBluetoothBrushActivity.class,
                KidBrush.deviceIntent(ChildBluetoothBrushActivity.class, MAC)).setup());
        KidBrush.await(failed::get);
        KidBrush.settle();
        // The player object exists after the failure but was never started.
        assertFalse(ChildBluetoothBrushActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void settingsKeepTheSwitchesAndLockTheConnectedBrush() throws InterruptedException {
        storeBrush("Lily");
        ChildBluetoothBrushActivity activity = open();
        tap(activity, R.id.iv_kid_set_second);
        Dialog settings = ShadowDialog.getLatestDialog();
        // With no brush connected, the lock button only shows the not-connected toast.
        settings.findViewById(R.id.iv_mode_lock).performClick();
        assertEquals(activity.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.iv_music_switch).performClick();
        settings.findViewById(R.id.iv_sound_switch).performClick();
        // One click on each switch stores it as "0"; the getParam default "1" would be returned
        // only if nothing was saved.
        assertEquals("0", SharedPreferencesUtils.getParam(activity, "musicSwitch", "1"));
        assertEquals("0", SharedPreferencesUtils.getParam(activity, "soundSwitch", "1"));

        KidBrush brush = new KidBrush(MAC); // the dialog started the connection
        ((Spinner) settings.findViewById(R.id.sp_lock_mode)).setSelection(2);
        // With the third spinner entry selected, pressing lock writes one frame to the brush and
        // saves brushLock as 6, the value also carried in the frame's fourth byte.
        settings.findViewById(R.id.iv_mode_lock).performClick();
        KidBrush.settle();
        assertArrayEquals(bytes(0xD1, 0xD2, 0x01, 0x06, 0x55), brush.written());
        assertEquals("6", SharedPreferencesUtils.getParam(activity, "brushLock", "1"));
        // A second press unlocks: the frame carries 1 and brushLock goes back to 1.
        settings.findViewById(R.id.iv_mode_lock).performClick();
        KidBrush.settle();
        assertArrayEquals(bytes(0xD1, 0xD2, 0x01, 0x01, 0x55), brush.written());
        assertEquals("1", SharedPreferencesUtils.getParam(activity, "brushLock", "6"));
    }

    @Test
    public void liveBrushingSyncsTheClockScoresAndStops() throws InterruptedException {
        storeBrush("Lily");
        open();
        // connect posts UnConnected and then answers the GATT the screen opens in response.
        KidBrush brush = connect();
        brush.send(0xC1, 0xC2, 0x01, 80, 2, 0x55);
        // After the status frame, the row's power reads 80.
        assertEquals(80, (int) stored().getPower());

        brush.send(0xC1, 0xC2, 0x02, 0x01, 0x55);
        // 100 s brushed well, running time 144 s (low byte above 0x7F), faces 7 and 8 short, 3 over-pressures
        brush.send(0xC1, 0xA0, 0x01, 100, 0x90, 0x00, 5, 5, 5, 5, 5, 5, 2, 1, 3, 0x55);
        // The screen reports the running time as the id of its last event; a sign-extended 0x90
        // would have given -112 here instead of 144.
        assertEquals("144", events.get(events.size() - 1).getId());
        // In answer to the data frame, the screen writes a 10-byte frame to set the brush's clock;
        // only its 3-byte header is fixed, because the rest depends on the current time.
        byte[] clock = brush.written();
        assertEquals(10, clock.length);
        assertArrayEquals(bytes(0xD1, 0xD2, 0x04), java.util.Arrays.copyOf(clock, 3));

        brush.send(0xC1, 0xC2, 0x02, 0x02, 60, 0x55); // paused after 60 s, then finished: one session
        brush.send(0xC1, 0xC2, 0x02, 0x04, 100, 0x55);
        List<BrushItem> items = DemoApplication.getContext().getDaoSession().getBrushItemDao().queryBuilder()
                .where(BrushItemDao.Properties.Iotid.eq(MAC)).list();
        assertEquals(1, items.size());
        BrushItem item = items.get(0);
        assertEquals(100, item.getBrushDuration());
        assertEquals(75, (int) item.getCleanPercent());
        assertEquals("100,100,0,0,0,0,0,0,0,0,5,5,5,5,5,5,2,1", item.getIntBrushResult());
        long rest = item.getBrushScore() - (80 - 8 - 6); // what remains is the time-of-day bonus
        // The bonus depends on the hour at which the test runs, so all three possible values (0, 5
        // and 10) are accepted.
        assertTrue(rest == 0 || rest == 5 || rest == 10);
        MessageEvent finish = events.get(events.size() - 1);
        assertEquals("finishBrush", finish.getMessage());
        // The finish event carries the score as its id, the form in which the video page reads it
        // (see KidVideoTeachActivityTest).
        assertEquals(String.valueOf(item.getBrushScore()), finish.getId());

        // onPauseToStop, which the video page's stop button posts, makes the screen write a stop
        // frame to the brush.
        EventBus.getDefault().post(new MessageEvent("onPauseToStop"));
        KidBrush.settle();
        assertArrayEquals(bytes(0xD1, 0xD2, 0x02, 0x01, 0x55), brush.written());
    }

    @Test
    public void offlineRecordsAreScoredByTimeOfDayDurationFacesAndPressure() throws InterruptedException {
        storeBrush("Lily");
        open();
        KidBrush brush = connect();
        // year 2024, March, day, hour (+8 on the phone), minute 30, mode 1, duration, 8 faces, over-pressures
        brush.send(0xC1, 0xA1, 24, 3, 1, 0, 30, 0, 1, 100, 5, 5, 5, 5, 5, 5, 2, 1, 3, 0x55);  // 08:30
        brush.send(0xC1, 0xA1, 24, 3, 2, 4, 30, 0, 1, 30, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0x55);   // 12:30
        brush.send(0xC1, 0xA1, 24, 3, 3, 12, 30, 0, 1, 60, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0x55);  // 20:30
        brush.send(0xC1, 0xA1, 24, 3, 4, 7, 30, 0, 1, 45, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0x55);   // 15:30
        brush.send(0xC1, 0xA1, 24, 3, 5, 15, 30, 0, 1, 120, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0x55); // 23:30
        brush.send(0xC1, 0xA1, 24, 3, 6, 0, 30, 0, 1, 29, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0x55);   // too short
        // Sorted by brush time, so the scores line up with the frames in the order they were sent.
        List<BrushItem> items = DemoApplication.getContext().getDaoSession().getBrushItemDao().queryBuilder()
                .where(BrushItemDao.Properties.Iotid.eq(MAC)).orderAsc(BrushItemDao.Properties.BrushTime).list();
        long[] scores = new long[items.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = items.get(i).getBrushScore();
        }
        // Only five rows exist because the record marked too short is not stored. The expected
        // scores are spelled out as bonus plus base minus deductions: 08:30 and 20:30 earn 10,
        // 12:30 earns 5, and 15:30 and 23:30 are written with no bonus.
        assertArrayEquals(new long[]{10 + 80 - 8 - 6, 5 + 50 - 32 - 10, 10 + 70, 60, 90}, scores);
        // The date comes from the record's own year, month and day, not from the time the frame
        // arrived.
        assertEquals("2024-03-01", items.get(0).getBrushDate());
        // The offline result string differs from the live one only in its second field: 1 here,
        // 100 in the live test.
        assertEquals("100,1,0,0,0,0,0,0,0,0,5,5,5,5,5,5,2,1", items.get(0).getIntBrushResult());
    }

    @Test
    public void reportMarksTheDaysListsADaysSessionsAndChartsTheMonths() throws InterruptedException {
        storeBrush("Lily");
        // One hour past the start of today, in epoch seconds; the second record is one hour later,
        // so both fall on today.
        long morning = DatesUtil.getDayBegin().getTime() / 1000 + 3600;
        String today = DatesUtil.timeStamp2Date(morning + "", "yyyy-MM-dd");
        BrushItemDao records = DemoApplication.getContext().getDaoSession().getBrushItemDao();
        records.insert(new BrushItem(MAC, "100,100,0,0,0,0,0,0,0,0,5,5,5,5,5,5,5,5", morning, 80, 120, today, 0, 0, 0));
        records.insert(new BrushItem(MAC, "60,60,0,0,0,0,0,0,0,0,0,5,5,5,5,5,5,5", morning + 3600, 60, 60, today, 0, 0, 0));
        // The data book icon opens the report dialog on today.
        tap(open(), R.id.iv_kid_data_book);
        Dialog report = ShadowDialog.getLatestDialog();

        // texts walks the calendar's whole view tree; today's day number followed by the marker
        // suffix marks a day with records.
        assertTrue(texts(report.findViewById(R.id.calendarView_kid)).contains(Integer.parseInt(today.substring(8)) + "记"));
        // The day view shows one score and one time for the two sessions, and lists both in
        // rv_day_time.
        assertEquals("70", ((TextView) report.findViewById(R.id.tv_kid_brush_score)).getText().toString());
        assertEquals("1min", ((TextView) report.findViewById(R.id.tv_kid_brush_time)).getText().toString());
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.rv_day_time)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.iv_side5).getVisibility()); // face 10 averages 2, below 3
        // A face whose average is not low keeps its marker INVISIBLE, so it still takes its space.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.iv_side6).getVisibility());
        View calendar = report.findViewById(R.id.calendarView_kid);
        // "<" moves the calendar to the previous month; GONE below, rather than INVISIBLE, shows
        // that markers are hidden on a day with no records.
        tapText(calendar, "<");
        tapText(calendar, "1"); // the first of last month: no records, so no markers
        assertEquals(View.GONE, report.findViewById(R.id.iv_side5).getVisibility());

        // Switches to the month chart; its second data set holds one value per month, index 0 for
        // January, and today's month reads 70.
        report.findViewById(R.id.ll_kid_month_date).performClick();
        BarChart months = report.findViewById(R.id.bc_kid_month_date);
        int month = Integer.parseInt(today.substring(5, 7)) - 1;
        assertEquals(70f, months.getData().getDataSets().get(1).getEntryForIndex(month).getY(), 0);
        report.dismiss();
    }

    /**
     * findViewsWithText matches case-insensitive substrings, so "1" also finds 10 to 19, 21 and
     * 31; the exact-text check clicks only the day-1 cell, and nothing is clicked when no view
     * matches.
     */
    private static void tapText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View each : found) {
            if (((TextView) each).getText().toString().equals(text)) {
                each.performClick();
                return;
            }
        }
    }

    /**
     * Depth-first in child order; a TextView's text is taken without looking further down, and any
     * other view that is not a ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
