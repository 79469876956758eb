/*
 * Checks that KidUserSetDialog loads a brush's nickname from its InflyDevices row, ignores a blank
 * name and moves the avatar with the arrow buttons. On confirm it stores both, passes the image id
 * to setUserInfo and posts a setNickName event, which NicknameRecorder takes from EventBus.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activitycb.BrushModeActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidUserSetDialogTest {

    private static final String MAC = "AA:BB:CC:DD:EE:02";

    public static class NicknameRecorder {
        public String nickname;

        @Subscribe
        public void on(MessageEvent event) {
            if ("setNickName".equals(event.getId())) {
                nickname = event.getMessage();
            }
        }
    }

    @Test
    public void changesAvatarAndNicknameOfTheBrush() {
        InflyDevicesDao dao = DemoApplication.getContext().getDaoSession().getInflyDevicesDao();
        InflyDevices row = new InflyDevices();
        row.setMacAddress(MAC);
        row.setNickName("Tom");
        row.setCartonImageId(1);
        dao.insert(row);
        NicknameRecorder recorder = new NicknameRecorder();
        // Registered before the dialog so the confirm's event is caught, and unregistered at the
        // end since the default bus is one per process.
        EventBus.getDefault().register(recorder);
        int[] chosen = {-1};
        KidUserSetDialog dialog = new KidUserSetDialog(Robolectric.setupActivity(BrushModeActivity.class), MAC, 1);
        dialog.show();
        // Set before any click, so the confirm below reaches it.
        dialog.setChildSetCallback(new ChildSetCallback() {
            @Override
            public void setUserInfo(Context context, int imageId) {
                chosen[0] = imageId;
            }
        });
        EditText nickname = dialog.findViewById(R.id.et_input_nickname);
        assertEquals("Tom", nickname.getText().toString());

        nickname.setText("  ");
        dialog.findViewById(R.id.tv_kid_nickname_confirm).performClick();
        assertTrue(dialog.isShowing()); // a blank name changes nothing

        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.iv_kid_right).performClick(); // stops at the last avatar, 3
        }
        // Four right clicks from avatar 1 end at 3, and one left gives 2, which both the callback
        // and the row must show.
        dialog.findViewById(R.id.iv_kid_left).performClick();
        nickname.setText("Amy");
        dialog.findViewById(R.id.tv_kid_nickname_confirm).performClick();
        // Runs any work the confirm posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, chosen[0]);
        // Clears greenDAO's cached entities so the query reads the stored values rather than the
        // row object inserted above.
        dao.detachAll();
        InflyDevices stored = dao.queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).unique();
        assertEquals("Amy", stored.getNickName());
        assertEquals(2, (int) stored.getCartonImageId());
        assertEquals("Amy", recorder.nickname);
        EventBus.getDefault().unregister(recorder);
    }
}
