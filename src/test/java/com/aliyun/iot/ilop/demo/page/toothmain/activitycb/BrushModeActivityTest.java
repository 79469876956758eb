/*
 * Checks that the mode list and the mode "about" page agree. Each of the three rows starts the
 * about page with its row index as the string extra "mode". The about page picks its title and
 * first and last lines from that index. For any other value, the text that is already in the
 * layout stays unchanged.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.content.Intent;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushModeAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrushModeActivityTest {

    private static String text(ToothBrushModeAboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ToothBrushModeAboutActivity openAbout(Intent intent) {
        return Robolectric.buildActivity(ToothBrushModeAboutActivity.class, intent).setup().get();
    }

    @Test
    public void eachModeRowOpensItsAboutPage() {
        BrushModeActivity modes = Robolectric.buildActivity(BrushModeActivity.class).setup().get();
        int[] rows = {R.id.ll_mode1, R.id.ll_mode2, R.id.ll_mode3};
        int[] titles = {R.string.deciduous_teeth_mode_not_s, R.string.change_teeth_mode_not_s, R.string.permanent_teeth_mode_not_s};
        int[] firstLines = {R.string.ruya_introduce_one, R.string.huanya_introduce_one, R.string.hengya_introduce_one};
        int[] lastLines = {R.string.ruya_introduce_three, R.string.huanya_introduce_three, R.string.hengya_introduce_three};
        // Row i must send String.valueOf(i), and the page built from that very intent must show
        // the title and lines listed at index i of the arrays above.
        for (int i = 0; i < rows.length; i++) {
            modes.findViewById(rows[i]).performClick();
            Intent started = shadowOf(modes).getNextStartedActivity();
            assertEquals(String.valueOf(i), started.getStringExtra("mode"));
            ToothBrushModeAboutActivity about = openAbout(started);
            assertEquals(about.getString(titles[i]), text(about, R.id.topbar_title_textview));
            assertEquals(about.getString(firstLines[i]), text(about, R.id.tv_mode_about1));
            assertEquals(about.getString(lastLines[i]), text(about, R.id.tv_mode_about3));
        }
    }

    @Test
    public void unknownModeKeepsTheLayoutTexts() {
        // 7 matches none of the three modes, so the title stays empty and the first line keeps the
        // mode_about_default text.
        Intent intent = new Intent().putExtra("mode", "7");
        ToothBrushModeAboutActivity about = openAbout(intent);
        assertEquals("", text(about, R.id.topbar_title_textview));
        assertEquals(about.getString(R.string.mode_about_default), text(about, R.id.tv_mode_about1));
    }
}
