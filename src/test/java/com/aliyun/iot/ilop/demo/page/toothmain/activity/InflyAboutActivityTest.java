/*
 * Robolectric test that opens the about screen with no extras and checks its title, app name and
 * version text, then checks that the top bar's back button finishes the screen.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.widget.TextView;

import com.aliyun.iot.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InflyAboutActivityTest {

    @Test
    public void showsAppNameAndVersion() {
        InflyAboutActivity about = Robolectric.buildActivity(InflyAboutActivity.class).setup().get();

        assertEquals(about.getString(R.string.infly_about_title), ((TextView) about.findViewById(R.id.topbar_title_textview)).getText().toString());
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_app_name)).getText().toString());
        // The version is compared with a fixed string, so this line has to follow any change to
        // the shown version.
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        about.findViewById(R.id.topbar_back_imageview).performClick();
        assertTrue(about.isFinishing());
    }
}
