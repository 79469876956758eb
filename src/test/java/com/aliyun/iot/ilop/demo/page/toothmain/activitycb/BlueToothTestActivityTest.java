package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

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

    /** The kids' brush as the phone sees it: service ffe0 with notify ffe1 (and its CCCD) and write ffe2. */
    static ShadowBluetoothGatt playBrush(String mac) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt brush = shadowOf(gatt);
        brush.addDiscoverableService(service);
        brush.allowCharacteristicNotification(notify);
        return brush;
    }

    static Intent deviceIntent(Class<?> screen, String mac) {
        AliBindingDevice.DataBean device = new AliBindingDevice.DataBean();
        device.setProductKey(mac);
        return new Intent(DemoApplication.getContext(), screen).putExtra("device", device);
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsWriteTheLockCommandsAndDeleteTheBrush() {
        InflyDevices row = new InflyDevices();
        row.setMacAddress(MAC);
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(row);
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        ShadowBluetoothGatt brush = playBrush(MAC);
        brush.notifyConnection(MAC);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接成功/n通知成功", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, brush.getLatestWrittenBytes());

        click(activity, R.string.bt_cancel_lock);
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x01, 0x55}, brush.getLatestWrittenBytes());
        click(activity, R.string.bt_set_mode);
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x04, 0x55}, brush.getLatestWrittenBytes());

        click(activity, R.string.bt_delete);
        assertEquals(0, DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrushThatDropsTheLinkShowsTheFailure() {
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接失败", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }
}
