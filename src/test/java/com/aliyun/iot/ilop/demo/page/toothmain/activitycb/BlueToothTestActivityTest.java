/*
 * Runs the Bluetooth test page against Robolectric's Bluetooth shadows, with KidBrush as the brush
 * on the other end. A page opened with KidBrush.deviceIntent connects to MAC and enables
 * notifications, and its buttons then write commands that KidBrush records. Every test starts with
 * the adapter enabled. click() finds a button by its label and waits through KidBrush.settle().
 * The tests cover the connect result, the lock commands, deleting the stored brush, the scan time
 * limit and turning Bluetooth on with no brush given.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTestActivityTest {

    static final String MAC = "AA:BB:CC:DD:EE:01";

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * findViewsWithText matches by case-insensitive substring, so the exact comparison keeps only
     * buttons whose whole label is the string. settle() then lets the write or callback finish
     * before the caller asserts.
     */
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
        // A stored row for MAC lets the delete button be checked by the row disappearing.
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(row);
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, KidBrush.deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        KidBrush brush = new KidBrush(MAC);
        assertEquals("连接成功/n通知成功", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
        // Connecting enables notifications first, so the first value the brush receives is the
        // notification descriptor value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, brush.written());

        click(activity, R.string.bt_cancel_lock);
        // Each button writes a five-byte command. The two shown differ only in their fourth byte.
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x01, 0x55}, brush.written());
        click(activity, R.string.bt_set_mode);
        assertArrayEquals(new byte[]{(byte) 0xD1, (byte) 0xD2, 0x01, 0x04, 0x55}, brush.written());

        // Delete removes the stored row with this MAC and closes the page.
        click(activity, R.string.bt_delete);
        assertEquals(0, DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrushThatDropsTheLinkShowsTheFailure() {
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class, KidBrush.deviceIntent(BlueToothTestActivity.class, MAC)).setup().get();
        // The link fails with GATT_FAILURE while disconnected, and the page must show its failure
        // message.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        KidBrush.settle();
        assertEquals("连接失败", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void searchScansSixSeconds() {
        // Opened without a device intent, so only the search button does anything.
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class).setup().get();
        click(activity, R.string.bt_search);
        ShadowBluetoothLeScanner scanner = shadowOf(BlueToothTestActivity.getBluetoothLeScanner(activity));
        assertEquals(1, scanner.getScanCallbacks().size());
        // One scan callback is registered right after the tap. Once six seconds have passed on the
        // looper none is left, so the scan stops by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothTurnedOnWithoutABrushConnectsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BlueToothTestActivity activity = Robolectric.buildActivity(BlueToothTestActivity.class).setup().get();
        // With the adapter off, setup asks to enable Bluetooth through a started-for-result
        // activity. The test answers RESULT_OK after turning the adapter on.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // With no MAC to connect to, the message stays empty and the page stays open.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
