/*
 * Locks and unlocks the brush's work mode through the mode-change page, checking the cloud
 * property, the cached "mode" preference and the three check boxes. open() passes the brush under
 * the "iotId" extra and idles before returning. workMode() reads back what the page wrote to the
 * cloud. Every change goes through a dialog that confirm() accepts. For an offline brush, the box
 * ticked before that dialog is cleared again.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.apiclient.cloud.DevicePaths;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.confirm;
import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.idle;
import static com.aliyun.iot.ilop.demo.page.toothmain.activity.CloudBrushes.signInWithBrush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToothBrushModeChangeActivityTest {

    private static ToothBrushModeChangeActivity open(String iotId) {
        Intent intent = new Intent().putExtra("iotId", iotId);
        ToothBrushModeChangeActivity page = Robolectric.buildActivity(ToothBrushModeChangeActivity.class, intent).setup().get();
        idle();
        return page;
    }

    /**
     * findFirst().get() ends the test with an exception if the brush has no WorkMode property.
     * After sign-in it reads 0, as the offline test shows.
     */
    private static Object workMode(String iotId) {
        return CloudState.table("properties").stream()
                .filter(p -> iotId.equals(p.get("iotId")) && "WorkMode".equals(p.get("name")))
                .findFirst().get().get("value");
    }

    @Test
    public void locksAModeAndUnlocksThroughTheDevice() {
        signInWithBrush("mode-1", 1);
        // A reported WorkMode of 6 must show as the third box.
        DevicePaths.report("mode-1", "WorkMode", 6);
        ToothBrushModeChangeActivity page = open("mode-1");
        assertTrue(page.rcbSelectMode3.isChecked());

        page.findViewById(R.id.rcb_select_mode2).performClick();
        // Choosing the second box and confirming writes WorkMode 5, caches "5" under "mode", and
        // moves the tick off the third box.
        confirm();
        assertEquals(5, workMode("mode-1"));
        assertEquals("5", SharedPreferencesUtils.getParam(page, "mode", "0"));
        assertTrue(page.rcbSelectMode2.isChecked());
        assertFalse(page.rcbSelectMode3.isChecked());

        // Cancelling the lock also needs a confirmation. It writes 0 and leaves no box ticked.
        page.findViewById(R.id.btn_cancel_mode).performClick();
        confirm();
        assertEquals(0, workMode("mode-1"));
        assertFalse(page.rcbSelectMode.isChecked() || page.rcbSelectMode2.isChecked() || page.rcbSelectMode3.isChecked());
    }

    @Test
    public void aModeUnlockedElsewhereClearsTheCachedLock() {
        signInWithBrush("mode-unlocked", 1);
        // The cached "5" says locked, but the cloud value is still 0. The page follows the cloud:
        // no box is ticked and the cancel button stays hidden.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "mode", "5");
        ToothBrushModeChangeActivity page = open("mode-unlocked");
        assertFalse(page.rcbSelectMode2.isChecked());
        assertEquals(View.GONE, page.btnCancelMode.getVisibility());
    }

    @Test
    public void anOfflineBrushRefusesTheModeAndSaysSo() {
        signInWithBrush("mode-offline", 3);
        ToothBrushModeChangeActivity page = open("mode-offline");
        page.findViewById(R.id.rcb_select_mode).performClick();
        // The box is ticked as soon as it is tapped, before the dialog. After confirming, the
        // offline brush has it cleared again, writes nothing, and shows the not-online message.
        assertTrue(page.rcbSelectMode.isChecked());
        confirm();
        assertFalse(page.rcbSelectMode.isChecked());
        assertEquals(0, workMode("mode-offline"));
        assertEquals(page.getString(R.string.device_not_online),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
