package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTestActivityTest {

    static final String MAC = "AA:BB:CC:DD:EE:01";

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void click(BlueToothTestActivity activity, int label) {
        View root = activity.findViewById(R.id.et_message).getRootView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((Button) view).getText().toString().equals(activity.getString(label))) {
                view.performClick();
            }
        }
        KidBrush.settle();
    }

    @Test
    public void buttonsWriteTheLockCommandsAndDeleteTheBrush() {
        InflyDevices row = new InflyDevices();
        row.setMacAddress(MAC);
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(row);
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, KidBrush.deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        KidBrush brush = new KidBrush(MAC);
        assertEquals("连接成功/n通知成功", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, brush.written());

        click(activity, R.string.bt_cancel_lock);
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x01, 0x55}, brush.written());
        click(activity, R.string.bt_set_mode);
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x04, 0x55}, brush.written());

        click(activity, R.string.bt_delete);
        assertEquals(0, DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrushThatDropsTheLinkShowsTheFailure() {
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, KidBrush.deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        KidBrush.settle();
        assertEquals("连接失败", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }
}
