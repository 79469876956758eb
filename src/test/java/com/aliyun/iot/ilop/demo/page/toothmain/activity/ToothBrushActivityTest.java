/*
 * Drives the toothbrush dashboard and the pages it opens under Robolectric, feeding device reports
 * through DevicePaths and reading the cloud and the local BrushItem table back. Each test signs in
 * its own brush with signInWithBrush, queues reports, opens the dashboard with open(), and then
 * taps through to the result, brush-head, settings or video page with follow(). Assertions run
 * only after CloudBrushes.idle() has been called, so they see the page after queued work has run.
 * The brush-head test shows the order the dashboard needs: reset on the head page, then resume the
 * dashboard, then refresh.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.apiclient.cloud.DevicePaths;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DatesUtil;
import com.aliyun.iot.ilop.demo.view.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.confirm;
import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.idle;
import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.record;
import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.signInWithBrush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToothBrushActivityTest {

    /** Today at 07:00 (s), a good time to brush: the record scores 5 + 90 - 2 = 93. */
    private static final long SEVEN = DatesUtil.getDayBegin().getTime() / 1000 + 7 * 3600;

    /**
     * The device bean travels under the "device" extra. setup() takes the page to resumed, and
     * idle() is called before returning so that reports queued before opening are already shown.
     */
    private static ToothBrushActivity open(AliBindingDevice.DataBean device) {
        Intent intent = new Intent().putExtra("device", device);
        ToothBrushActivity dashboard = Robolectric.buildActivity(ToothBrushActivity.class, intent).setup().get();
        idle();
        return dashboard;
    }

    /** Opens the page that this tap on the activity starts. */
    private static <T extends Activity> T follow(Activity from, int id, Class<T> page) {
        // Taps the view, then builds the target page from the intent the tap recorded, which makes
        // it work like real navigation with the same extras.
        from.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a second follow() from the same
        // page reads the intent of the next tap.
        T opened = Robolectric.buildActivity(page, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return opened;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Counts every stored row of every device, not only the brush under test.
     */
    private static long stored() {
        return DemoApplication.getContext().getDaoSession().getBrushItemDao().count();
    }

    @Test
    public void dashboardShowsTodaysRecordsAndStoresEachOnce() {
        // The second argument is the brush's status: the mode test signs in with 3 for a brush the
        // page treats as offline, and these tests use 1.
        AliBindingDevice.DataBean device = signInWithBrush("dash-1", 1);
        DevicePaths.report("dash-1", "batpt", 42);
        // This record is from yesterday. It is stored but left out of today's list, and it still
        // counts toward the brush-head days.
        DevicePaths.report("dash-1", "BrushResults", record(SEVEN - 86400));
        DevicePaths.report("dash-1", "BrushResults", record(SEVEN));
        // A second record at the same second SEVEN. The assertions below show it is neither stored
        // nor listed, and the ring keeps the 93 of the first report.
        DevicePaths.report("dash-1", "BrushResults", "[20,5,0,0,0,0,0,0,0,0,2,2,2,2,2,2,2,2," + SEVEN + ",0]");
        ToothBrushActivity dashboard = open(device);

        assertEquals("T04", dashboard.textViewTitle.getText().toString());
        assertEquals(42, dashboard.bvPower.getPower());
        assertEquals(1, dashboard.mBrushItemList.size());
        // 93 is the score of record(SEVEN). Because the raw duplicate was dropped, its values
        // never reach the ring.
        assertEquals(93, dashboard.circleProgressView.currentProgress);
        // The banner shows the 95 s of record(SEVEN) split as 1 min 35 s.
        assertEquals(dashboard.getString(R.string.s_minutes_sec, 1, 35),
                ((TextView) dashboard.findViewById(R.id.banner_view_tooth).findViewById(R.id.tv_brush_duration)).getText().toString());
        assertEquals(2, stored());
        // The two stored brushings fall on two days, which takes the head count from 90 down to
        // 88.
        assertEquals(dashboard.getString(R.string.brush_head_days, 88L), text(dashboard, R.id.tv_brush_head_days));

        // One hour after SEVEN, still today. The refresh button fetches it without reopening the
        // page.
        DevicePaths.report("dash-1", "BrushResults", record(SEVEN + 3600));
        dashboard.findViewById(R.id.fab_data_refresh).performClick();
        idle();
        assertEquals(3, stored());
        assertEquals(2, dashboard.mBrushItemList.size());
        // The list is newest first, so the 08:00 record goes ahead of the 07:00 one.
        assertEquals(SEVEN + 3600, dashboard.mBrushItemList.get(0).getBrushTime());
    }

    @Test
    public void aRecordOpensItsResult() {
        ToothBrushActivity dashboard = open(signInWithBrush("result-1", 1));
        // This record is reported after the page is open, so it reaches the list only through the
        // refresh tap below.
        DevicePaths.report("result-1", "BrushResults", "[95,5,0,0,1,0,0,0,0,0,20,20,10,10,10,10,20,20," + SEVEN + ",1]");
        dashboard.findViewById(R.id.fab_data_refresh).performClick();
        idle();
        RecyclerView list = dashboard.findViewById(R.id.rv_day_data);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The result page gets exactly the intent that the tapped row started.
        ToothBrushResultActivity result = Robolectric.buildActivity(ToothBrushResultActivity.class, started).setup().get();

        assertEquals("93", text(result, R.id.tv_result_score));
        assertEquals(result.getString(R.string.change_teeth_mode_not_s), text(result, R.id.tv_brush_mode));
        assertEquals(result.getString(R.string.brushing_duration) + result.getString(R.string.s_minutes_sec, 1, 35),
                text(result, R.id.tv_brush_duration));
        // SEVEN is shown in local time as 07:00 after the label prefix.
        assertEquals(result.getString(R.string.brushing_time_m) + "07:00", text(result, R.id.tv_brush_time));
        // Switching to the pressure tab redraws the side images. The third side must come from the
        // tooth_pressure3 drawable.
        result.findViewById(R.id.tv_pressure).performClick();
        assertEquals(R.drawable.tooth_pressure3,
                shadowOf(((ImageView) result.findViewById(R.id.iv_side3)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aResultPageWithoutARecordStillSwitchesTabs() {
        // An empty bundle means no record at all. The page must still build and switch tabs
        // without one.
        ToothBrushResultActivity result = Robolectric.buildActivity(ToothBrushResultActivity.class,
                new Intent().putExtras(new Bundle())).setup().get();
        result.findViewById(R.id.tv_pressure).performClick();
        assertEquals(result.getString(R.string.too_big), text(result, R.id.tv_tooth_two));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theRingsTextSizeFromTheLayoutIsScaledOnce() {
        // At xhdpi one sp is two pixels, so 20sp must give a text size of about 40 px. A size that
        // was scaled twice would give about 80.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dwTextSize, "20sp").build();
        CircleProgressView ring = new CircleProgressView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(40f, ring.textPaint.getTextSize(), 0.5f);
    }

    @Test
    public void brushHeadResetStartsTheCountAgain() throws Exception {
        AliBindingDevice.DataBean device = signInWithBrush("head-1", 1);
        // The records are placed relative to the wall clock, not SEVEN: one day ago, two minutes
        // ago, and later one minute and one day ahead.
        long now = System.currentTimeMillis() / 1000;
        DevicePaths.report("head-1", "BrushResults", record(now - 86400));
        DevicePaths.report("head-1", "BrushResults", record(now - 120));
        // The controller is kept so the dashboard can be paused and resumed after returning from
        // the head page.
        ActivityController<ToothBrushActivity> shown = Robolectric.buildActivity(ToothBrushActivity.class, new Intent().putExtra("device", device)).setup();
        idle();
        ToothBrushActivity dashboard = shown.get();
        assertEquals(dashboard.getString(R.string.brush_head_days, 88L), text(dashboard, R.id.tv_brush_head_days));
        ToothBrushRemainingTimeActivity head = follow(dashboard, R.id.ll_brush_time, ToothBrushRemainingTimeActivity.class);
        assertEquals("2", text(head, R.id.tv_use_days));
        // Two brushings of 1 min 35 s add up to 190 s, which is shown in whole minutes as 3 Min.
        assertEquals("3 Min", text(head, R.id.tv_use_min));
        assertEquals("2", text(head, R.id.tv_use_count));

        // The reset button opens a dialog, and confirm() accepts it. Afterwards the used days go
        // to 0 and a ResetHead entry for this brush is written to the cloud timeline.
        head.findViewById(R.id.btn_reset).performClick();
        confirm();
        assertEquals("0", text(head, R.id.tv_use_days));
        assertTrue(CloudState.table("timeline").stream()
                .anyMatch(e -> "head-1".equals(e.get("iotid")) && "ResetHead".equals(e.get("property"))));

        // Resuming is what makes the dashboard read the count again. Without it the text would
        // keep 88.
        shown.pause().resume(); // back on the dashboard
        idle();
        // Records from before the reset no longer count, so the full 90 days are back.
        assertEquals(dashboard.getString(R.string.brush_head_days, 90L), text(dashboard, R.id.tv_brush_head_days));

        DevicePaths.report("head-1", "BrushResults", record(now + 60));
        dashboard.findViewById(R.id.fab_data_refresh).performClick();
        idle();
        // One brushing after the reset leaves 90 - 1 = 89, and the head page shows a single day
        // and a single use.
        assertEquals(dashboard.getString(R.string.brush_head_days, 89L), text(dashboard, R.id.tv_brush_head_days));
        head = follow(dashboard, R.id.ll_brush_time, ToothBrushRemainingTimeActivity.class);
        assertEquals("1", text(head, R.id.tv_use_days));
        assertEquals("1", text(head, R.id.tv_use_count));

        DevicePaths.report("head-1", "BrushResults", record(now + 86400));
        // A pull ends in SwipeRefreshLayout's animation, which does not run here: call its listener.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(dashboard.srlRefresh)).onRefresh();
        idle();
        // A record one day later adds a second day since the reset: 90 - 2 = 88. The pull refresh
        // reaches the same count as the refresh button.
        assertEquals(dashboard.getString(R.string.brush_head_days, 88L), text(dashboard, R.id.tv_brush_head_days));
    }

    @Test
    public void settingsRenameTheBrushAndOpenSharing() {
        ToothBrushActivity dashboard = open(signInWithBrush("set-1", 1));
        // The overflow icon in the top bar opens the settings list.
        ToothBrushSettingActivity settings = follow(dashboard, R.id.iv_topbar_menu_more, ToothBrushSettingActivity.class);
        RecyclerView rows = settings.findViewById(R.id.rv_setting);
        // The first row asks for a new name in a dialog. The text goes into its android.R.id.edit
        // field before confirm().
        rows.getChildAt(0).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(android.R.id.edit)).setText("Bathroom");
        confirm();
        // The new name shows on the dashboard that is still open, and it is written as nickName on
        // the cloud binding whose iotId is this brush.
        assertEquals("Bathroom", dashboard.textViewTitle.getText().toString());
        assertEquals("Bathroom", CloudState.table("bindings").stream()
                .filter(b -> "set-1".equals(b.get("iotId"))).findFirst().get().get("nickName"));

        // The second row starts the sharing page and passes the brush's iotId.
        rows.getChildAt(1).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(InflyShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("set-1", share.getStringExtra("iotId"));
    }

    @Test
    public void theBrushingVideoPlays() {
        ToothBrushActivity dashboard = open(signInWithBrush("video-1", 1));
        VideoPlayerActivity video = follow(dashboard, R.id.ll_brush_video, VideoPlayerActivity.class);
        // A position of at least 2000 ms shows that playback started and moved forward by the time
        // follow() returned.
        assertTrue(video.videoPlayer.getPlayPosition() >= 2000);
        assertEquals(View.VISIBLE, video.videoPlayer.getVisibility());
    }
}
