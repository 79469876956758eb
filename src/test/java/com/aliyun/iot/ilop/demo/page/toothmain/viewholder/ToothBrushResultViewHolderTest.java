/*
 * Checks what ToothBrushResultViewHolder shows for one brushing record. The test builds a real
 * Activity under Robolectric and puts a single BrushItem into a BannerViewPager whose page comes
 * from the holder. It then reads the bound views back. It first checks the summary texts, the wave
 * progress and the clean-tab tooth overlays. Then it clicks the pressure and duration tabs and
 * checks that each click replaces the overlays of the tab before. The two helpers read a
 * TextView's text and the resource id that an ImageView's drawable was loaded from.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.viewholder;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.view.WaveProgressView;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToothBrushResultViewHolderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource an overlay shows, or 0 when it is cleared. */
    private static int overlay(View root, int id) {
        ImageView view = root.findViewById(id);
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, so
        // overlays are compared by id rather than by pixels.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bannerPageShowsTheRecordAndItsToothTabs() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept in seconds: the expected time string below multiplies it by 1000 because Date takes
        // milliseconds.
        long time = 1700000000L;
        // Mode 5; pressure on zone 2; zone durations 2,30,2,15,16,3,31,40; one stop.
        BrushItem item = new BrushItem("iot-1", "[95,5,0,0,1,0,0,0,0,0,2,30,2,15,16,3,31,40," + time + ",1]",
                time, 91, 95, "2023-11-14", 3, 3, 1);
        BannerViewPager<BrushItem, ToothBrushResultViewHolder> banner = new BannerViewPager<>(context);
        banner.setHolderCreator(() -> new ToothBrushResultViewHolder(context)).create(Collections.singletonList(item));
        context.setContentView(banner);
        // Runs the tasks queued on the main looper, so the pager has created its page and bound
        // the item before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.change_teeth_mode_not_s), text(banner, R.id.tv_brush_mode));
        // The expected 1 and 35 are 95 seconds split into minutes and seconds (95 = 60 + 35).
        assertEquals(context.getString(R.string.s_minutes_sec, 1, 35), text(banner, R.id.tv_brush_duration));
        // The expected string is built with the default time zone at run time, so the assertion
        // does not tie itself to one zone.
        assertEquals(new SimpleDateFormat("MM/dd HH:mm").format(new Date(time * 1000)), text(banner, R.id.tv_brush_time));
        // A delta of 0 demands exactly the 91 given to the record.
        assertEquals(91f, ((WaveProgressView) banner.findViewById(R.id.wpv_wave)).getProgressNum(), 0);

        // Clean tab: zone 0 (2 < 6) on both halves, zone 2 (2 < 3); zones 1 and 3 are clean.
        assertEquals(R.drawable.tooth_clean1, overlay(banner, R.id.iv_side1));
        assertEquals(R.drawable.tooth_clean11, overlay(banner, R.id.iv_side2));
        assertEquals(R.drawable.tooth_clean3, overlay(banner, R.id.iv_side3));
        assertEquals(0, overlay(banner, R.id.iv_side4));
        assertEquals(0, overlay(banner, R.id.iv_side7));
        // The count 3 matches the three overlays the clean tab set above.
        assertEquals("3" + context.getString(R.string.surface) + context.getString(R.string.not_clean),
                text(banner, R.id.tv_brush_description));

        banner.findViewById(R.id.tv_pressure).performClick();
        assertEquals(R.drawable.tooth_pressure3, overlay(banner, R.id.iv_side3));
        // The clean overlay set on this view before the click must be gone, so a tab switch that
        // left the previous tab's drawables would fail here.
        assertEquals(0, overlay(banner, R.id.iv_side1));
        assertEquals(context.getString(R.string.s_times, 1, 1), text(banner, R.id.tv_pressure_time));

        // Duration tab: zone 4 (16 > 15), zones 6 and 7 (31, 40 > 30); zone 1 (30) is not over.
        banner.findViewById(R.id.tv_tooth_duration).performClick();
        assertEquals(R.drawable.tooth_duration5, overlay(banner, R.id.iv_side5));
        assertEquals(R.drawable.tooth_duration77, overlay(banner, R.id.iv_side10));
        assertEquals(R.drawable.tooth_duration88, overlay(banner, R.id.iv_side12));
        // Read directly rather than through overlay; no drawable here is what overlay would report
        // as 0.
        assertNull(((ImageView) banner.findViewById(R.id.iv_side7)).getDrawable());
    }
}
