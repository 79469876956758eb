/*
 * Runs the kids' brush firmware update end to end under Robolectric. A MockWebServer serves a
 * tuple CSV and a seeded 600-byte image, while shared preferences and the InflyDevices row hold
 * the target version, URL, MD5 and current version the dialog reads. The dialog downloads image
 * and tuples, the bound AisUpdateService scans, and the Brush class plays the device side of the
 * AIS exchange on the shadow GATT. waitFor pumps the main looper and the Brush's answers until a
 * condition holds, so every wait on the exchange must pass the brush; tearDown destroys any
 * service and clears the base URL property.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AisConnect;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AisDeviceStatus;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AisUpdateService;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.DeviceTuple;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.DeviceTupleList;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The kids' brush firmware update: the dialog's downloads, the update service and a scripted brush. */
@RunWith(RobolectricTestRunner.class)
public class KidOTADialogTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The same address lowercased without colons; it keys the tuple row and the device status.
     */
    private static final String TUPLE_MAC = "aabbccddee01";
    /**
     * Served in the CSV and written as eight hex digits into the key string the Brush derives.
     */
    private static final int PID = 4660;
    /**
     * Served as the tuple secret and mixed into the Brush's AES key, so phone and brush must see
     * the same value.
     */
    private static final String SECRET = "5f6d14a6877017262fe9499f4fbac468";
    /**
     * Stored as the OTA URL preference; only its path is matched by the dispatcher.
     */
    private static final String FIRMWARE_URL = "https://ota.example/T04X/BlueTooth/OTA/T04X_OTA.bin";

    /**
     * Filled in setUp from a fixed seed, so the served bytes and their MD5 are the same on every
     * run.
     */
    private final byte[] firmware = new byte[600];
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    /**
     * Set only by tests that create the service, which is why tearDown checks it for null.
     */
    private ServiceController<ParcelingAisUpdateService> service;
    private KidOTADialog dialog;
    /**
     * Set by the dialog's closeOTAButton callback; the success test waits on it.
     */
    private boolean otaButtonClosed;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(firmware);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the two OTA paths answer; any other request gets a 404, so a wrong path
                // fails instead of serving something.
                if (request.getPath().equals("/T04X/BlueTooth/OTA/tuples.csv")) {
                    // A header line, then the single tuple row for the brush.
                    return new MockResponse().setBody("PID,Secret,MAC\n" + PID + "," + SECRET + "," + TUPLE_MAC + "\n");
                }
                if (request.getPath().equals("/T04X/BlueTooth/OTA/T04X_OTA.bin")) {
                    return new MockResponse().setBody(new Buffer().write(firmware));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Points OkHttpUtils at the mock server; tearDown clears it so no later test inherits the
        // address.
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, server.url("/").toString());
        // What the wait screen stores from the OTA manifest, and the brush's row.
        SharedPreferencesUtils.setParam(app, "firmware_version", "3");
        SharedPreferencesUtils.setParam(app, "to4x_ota_url", FIRMWARE_URL);
        // The MD5 of the served image, so the download passes its check; the wrong-MD5 test
        // overwrites it.
        SharedPreferencesUtils.setParam(app, "t04x_ota_md5", DigestUtils.md5Hex(firmware));
        InflyDevices row = new InflyDevices();
        row.setMacAddress(MAC);
        // Version 2 against the stored firmware_version 3, so an update is due; the success test
        // expects both row versions at 3 afterwards.
        row.setCurrentOTAVersion("2");
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(row);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        System.clearProperty(OkHttpUtils.BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void updatesTheBrushThenHidesTheOtaButton() throws Exception {
        Brush brush = startUpdate(false);
        // Passing the brush lets each loop turn answer the phone's packets; without it the
        // exchange stalls.
        waitFor(brush, () -> otaButtonClosed);

        assertEquals(app.getString(R.string.ota_upgrade_success), ShadowToast.getTextOfLatestToast());
        // The whole image, byte for byte, shows every frame was taken once and in order.
        assertArrayEquals(firmware, brush.received.toByteArray());
        ProgressBar progress = dialog.findViewById(R.id.pb_ota_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
        InflyDevices row = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).unique();
        assertEquals("3", row.getCurrentOTAVersion());
        assertEquals("3", row.getNewOTAServerVersion());
        ShadowBluetoothGatt gatt = shadowOf(brush.gatt);
        // The brush is pumped again while waiting for the GATT to be closed.
        waitFor(brush, gatt::isClosed);
        // The tuple row carries an update time once the device has been marked as updated.
        assertNotNull(DemoApplication.getContext().getDaoSession().getDeviceTupleDao().load(TUPLE_MAC).getUpdateTime());

        // The next scan finds the updated brush again and leaves it alone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(brush.device, -50, new byte[0]);
        // Still one GATT: the rescan opened no second connection.
        assertEquals(1, shadowOf(brush.device).getBluetoothGatts().size());
    }

    @Test
    public void aBrushThatRefusesShowsTheRejectTip() throws Exception {
        // A refusing brush answers the update request with 0 as its first byte.
        Brush brush = startUpdate(true);
        TextView tip = dialog.findViewById(R.id.tv_ota_start_tip);
        waitFor(brush, () -> tip.getText().toString().equals(app.getString(R.string.device_reject_ota)));
        assertEquals(0, brush.received.size());
    }

    @Test
    public void aBrushThatDoesNotAnswerIsReportedAsTimedOut() throws Exception {
        // With refuse null the brush reads every packet and answers none, so the service must end
        // with its timeout message.
        Brush brush = startUpdate(null);
        waitFor(brush, () -> String.valueOf(AisUpdateService.getDeviceStatus(service.get(), TUPLE_MAC).getLastMessage()).startsWith("设备返回超时"));
        assertEquals(0, brush.received.size());
    }

    @Test
    public void aLostFrameIsSentAgainAndCountedOnce() throws Exception {
        Brush brush = startUpdate(false);
        // Set before waitFor, since no frame is answered until the brush is pumped; frame 3 is
        // dropped once and later frames are ignored until 3 comes again.
        brush.lost = 3;
        // The tuple's update time is the sign the update finished.
        waitFor(brush, () -> DemoApplication.getContext().getDaoSession().getDeviceTupleDao().load(TUPLE_MAC).getUpdateTime() != null);
        // Equal bytes show the resent frames were stored once, not twice.
        assertArrayEquals(firmware, brush.received.toByteArray());
    }

    @Test
    public void aStatusFromBeforeTheTransferIsNoSuccess() throws Exception {
        // Binds the service but never connects a brush, so no transfer runs.
        bindService();
        // A status carrying only a message, with no sizes or error, must not be read as success.
        AisDeviceStatus status = new AisDeviceStatus(TUPLE_MAC);
        status.lastMessage = "未连接";
        app.sendBroadcast(new Intent(AisUpdateService.ACTION_STATUS_CHANGED).putExtra(AisUpdateService.EXTRA_STATUS, status));
        // Delivers the broadcast to the dialog's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // The button stays and the row's version is still 2.
        assertFalse(otaButtonClosed);
        assertEquals("2", DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(MAC)).unique().getCurrentOTAVersion());
    }

    @Test
    public void closingTheDialogDropsItsReceiver() throws Exception {
        bindService();
        // Android calls no onServiceDisconnected on an unbind (Robolectric posts one): dismiss itself drops it.
        dialog.dismiss();
        // None of the receivers still registered may be the dialog's.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() == dialog.serviceReceiver);
        }
    }

    @Test
    public void aDialogClosedBeforeTheBindLeavesTheServiceAlone() {
        // Any bind to AisUpdateService would get a fresh service's binder, so a bind issued after
        // dismiss would show up as a bound connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AisUpdateService.class), new AisUpdateService().binder);
        openDialog();
        // Dismissed at once, before the downloads the bind waits for can finish.
        dialog.dismiss();
        // Three seconds of main-looper time let any delayed bind run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aScanResultBeforeTheBindIsPassedOver() throws Exception {
        // Created but never bound by a dialog.
        service = Robolectric.buildService(ParcelingAisUpdateService.class).create();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until the service has started its LE scan; there is no brush to pump yet.
        waitFor(null, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        // No GATT opened: the scan hit was passed over while nothing was bound.
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void anEncryptedCommandReportsItsWrite() {
        // Drives AisConnect on its own, without the service or a Brush, to see that send reports
        // its write.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        AisConnect connect = new AisConnect(device, app, new DeviceTuple(PID, SECRET, TUPLE_MAC), new AisConnect.IGlobalMsgCallback() {
            @Override
            public void aisMessage(int op, byte[] msg) {
            }

            @Override
            public void statusChanged(AisConnect.ConnectStatus status) {
            }
        });
        connect.connect();
        BluetoothGattService ais = new BluetoothGattService(uuid("feb3"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The command characteristic is set directly instead of through service discovery; adding
        // it to a service below gives it a parent service as discovery would.
        connect.characteristic_cmd_tx = characteristic("fed7", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        ais.addCharacteristic(connect.characteristic_cmd_tx);
        List<byte[]> written = new ArrayList<>();
        // The last argument receives each written packet; the single short command must report
        // exactly one write.
        connect.send(0x25, true, new byte[]{0x01}, null, written::add);
        assertEquals(1, written.size());
    }

    @Test
    public void aStatusParceledBelowAndroid10KeepsWhatItCarries() {
        AisDeviceStatus status = new AisDeviceStatus(TUPLE_MAC);
        status.downloadedSize = 256;
        status.firmwareSize = 600;
        status.setError("等待回包超时");
        // Keeps the real SDK level so the finally block can restore it for later tests.
        int sdk = Build.VERSION.SDK_INT;
        // Reports Android 9, below Android 10, while the status is written and read back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        Parcel parcel = Parcel.obtain();
        try {
            status.writeToParcel(parcel, 0);
            // Rewinds so CREATOR reads from the start of what was written.
            parcel.setDataPosition(0);
            AisDeviceStatus copy = AisDeviceStatus.CREATOR.createFromParcel(parcel);
            assertEquals(TUPLE_MAC, copy.getMac());
            assertEquals(256, copy.getDownloadedSize());
            assertEquals(600, copy.getFirmwareSize());
            assertEquals("等待回包超时", copy.getLastMessage());
            // setError must survive the round trip both as the message and as the error flag.
            assertTrue(copy.isError());
        } finally {
            parcel.recycle();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aMarkedTupleReadsBackTheTimeItWasMarked() throws Exception {
        File csv = new File(app.getCacheDir(), "tuples.csv");
        // A bare tuple row, without the header line the mock server sends.
        Files.write(csv.toPath(), (PID + "," + SECRET + "," + TUPLE_MAC + "\n").getBytes());
        TimeZone zone = TimeZone.getDefault();
        // A zone far from UTC makes a time stored in one zone and read in another miss by eight
        // hours instead of matching by chance.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            DeviceTupleList tuples = new DeviceTupleList(app);
            tuples.importCSV(csv);
            long marked = System.currentTimeMillis();
            tuples.setUpdateFlag(TUPLE_MAC);
            // datetime('now') keeps whole seconds
            assertEquals(marked, tuples.get(TUPLE_MAC).updateTime.getTime(), 2000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void firmwareWithTheWrongMd5IsNotUsed() throws Exception {
        // An MD5 that cannot match the served image.
        SharedPreferencesUtils.setParam(app, "t04x_ota_md5", DigestUtils.md5Hex("another image"));
        openDialog();
        // Where the downloaded image is expected on disk.
        File bin = new File(app.getExternalFilesDir("aos_update"), "T04T_0729_1552_OTA.bin");
        // Waits until the full image is on disk and the tuple row exists.
        waitFor(null, () -> bin.length() == firmware.length
                && DemoApplication.getContext().getDaoSession().getDeviceTupleDao().load(TUPLE_MAC) != null);
        // A further 300 ms of looper pumping gives a late step time to store the file path, had
        // the check passed.
        long end = System.currentTimeMillis() + 300;
        waitFor(null, () -> System.currentTimeMillis() > end);
        // The empty firmware_file preference shows the mismatched image was not taken.
        assertEquals("", SharedPreferencesUtils.getParam(app, "firmware_file", ""));
    }

    /**
     * Hosts the dialog in a plain Activity and records closeOTAButton; the tests wait for the
     * downloads right after show.
     */
    private void openDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new KidOTADialog(activity, MAC);
        dialog.setChildSetCallback(new ChildSetCallback() {
            @Override
            public void closeOTAButton() {
                otaButtonClosed = true;
            }
        });
        dialog.show();
    }

    /** Opens the dialog, lets it download and bind the service, and connects the brush the service finds. */
    private Brush startUpdate(Boolean refuse) throws Exception {
        bindService();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until the service has registered an LE scan callback to deliver the brush to.
        waitFor(null, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Brush brush = new Brush(adapter.getRemoteDevice(MAC), refuse);
        // The scan hit makes the service open a GATT, which connect below takes as the brush's.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(brush.device, -50, new byte[0]);
        brush.connect();
        return brush;
    }

    private void bindService() throws Exception {
        openDialog();
        // The image and the tuple list download side by side: the service needs both.
        waitFor(null, () -> !"".equals(SharedPreferencesUtils.getParam(app, "firmware_file", ""))
                && DemoApplication.getContext().getDaoSession().getDeviceTupleDao().load(TUPLE_MAC) != null);
        // Robolectric does not start bound services: start this one and hand its binder to the bind.
        Intent intent = new Intent(app, AisUpdateService.class).putExtra("mac", MAC);
        // The Parceling subclass, so broadcasts carry snapshots as on a device.
        service = Robolectric.buildService(ParcelingAisUpdateService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AisUpdateService.class), service.get().onBind(intent));
        // Advances the main looper three seconds so the dialog's bind and any delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void waitFor(Brush brush, BooleanSupplier done) throws Exception {
        // Twenty seconds of wall time, since downloads and GATT callbacks run on other threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // Answers the brush before idling so its replies reach the looper in the same turn.
            if (brush != null) brush.answer();
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep lets background threads progress between turns.
            Thread.sleep(2);
        }
    }

    /**
     * The update service as Android runs it: a device copies each broadcast's extras when it is sent,
     * Robolectric hands on the same status object, which the service goes on changing.
     */
    public static class ParcelingAisUpdateService extends AisUpdateService {
        @Override
        public void sendBroadcast(Intent intent) {
            // Round-trips the intent through a Parcel so receivers get a copy of the extras, not
            // the live status object the service keeps changing.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    /** Plays the brush's side of the AIS exchange on the shadow GATT. */
    private class Brush {
        final BluetoothDevice device;
        /** null: the brush does not answer. */
        final Boolean refuse;
        /**
         * Frame payloads accepted in order; its size is what the brush reports back to the phone.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        /**
         * The fed8 characteristic every reply is notified on.
         */
        final BluetoothGattCharacteristic notify = characteristic("fed8", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGatt gatt;
        /**
         * The callback the code under test gave connectGatt, kept before it is wrapped in connect.
         */
        BluetoothGattCallback app;
        /**
         * Packets the phone wrote, added from the writing thread and drained by waitFor on the
         * test thread.
         */
        final Queue<byte[]> written = new ConcurrentLinkedQueue<>();
        /**
         * AES-128 key: the first 16 bytes of the SHA-256 of the tuple string.
         */
        byte[] key;
        /**
         * Length and CRC from the update request, checked when the phone asks for the result.
         */
        int announcedLength;
        int announcedCrc;
        /** The frame of this number is lost once; the brush takes frames only in order. */
        int lost = -1;
        /**
         * The next frame number the brush will store.
         */
        int expected;

        Brush(BluetoothDevice device, Boolean refuse) throws Exception {
            this.device = device;
            this.refuse = refuse;
            key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(
                    String.format("arfiHgbsvomOceog,%08x,%s,%s", PID, TUPLE_MAC, SECRET).getBytes("UTF-8")), 16);
        }

        void connect() {
            // The one GATT the service opened for this device on the scan hit.
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            // The AIS service with write (fed7), notify (fed8) and indicate (fed6)
            // characteristics, each carrying a 2902 descriptor.
            BluetoothGattService ais = new BluetoothGattService(uuid("feb3"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ais.addCharacteristic(characteristic("fed7", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
            ais.addCharacteristic(notify);
            ais.addCharacteristic(characteristic("fed6", BluetoothGattCharacteristic.PROPERTY_INDICATE));
            shadowOf(gatt).addDiscoverableService(ais);
            // Saved so the wrapper below can forward to it.
            app = shadowOf(gatt).getGattCallback();
            // Android answers these requests later on its own thread; the shadow answers inside the request.
            ExecutorService stack = Executors.newSingleThreadExecutor();
            // The single executor thread keeps the forwarded callbacks in order.
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    stack.execute(() -> app.onConnectionStateChange(g, status, newState));
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    stack.execute(() -> app.onServicesDiscovered(g, status));
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                    stack.execute(() -> app.onDescriptorWrite(g, descriptor, status));
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                    // Writes are recorded and acknowledged inline; the brush answers them later
                    // from waitFor.
                    written.add(characteristic.getValue());
                    app.onCharacteristicWrite(g, characteristic, status);
                }
            });
            // Reports the link as connected, which goes to the wrapper and from there to the
            // phone's callback on the executor.
            shadowOf(gatt).notifyConnection(MAC);
        }

        /**
         * Takes in the packets the phone has written, at most a chunk's worth a call so that waitFor's
         * deadline holds, and answers those that ask for an answer.
         */
        void answer() throws Exception {
            // Takes at most 17 packets per call, sleeping 2 ms before each one.
            for (int n = Math.min(written.size(), 17); n > 0; n--) {
                Thread.sleep(2);
                answer(written.poll());
            }
        }

        private void answer(byte[] w) throws Exception {
            // Header: the low nibble of byte 0 is the message id, bit 0x10 marks encryption, byte
            // 1 is the op, byte 2 the frame numbers and byte 3 the plain data length.
            int msgId = w[0] & 0x0f;
            byte[] data = Arrays.copyOfRange(w, 4, 4 + w[3]);
            // An encrypted body is one 16-byte block, decrypted and cut back to the announced
            // length.
            if ((w[0] & 0x10) != 0) data = Arrays.copyOf(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(w, 4, 20)), w[3]);
            // A silent brush decodes each packet but answers none.
            if (refuse == null) return;
            switch (w[1]) {
                case 0x20: // version 2
                    reply(msgId, 0x21, false, 0x00, 0x02, 0x00, 0x00, 0x00);
                    break;
                case 0x10: // auth: the challenge encrypted with the device key
                    reply(msgId, 0x11, false, aes(Cipher.ENCRYPT_MODE, data));
                    break;
                case 0x12:
                    reply(msgId, 0x13, false, 0x01);
                    break;
                case 0x22: // update request: length at 5, CRC at 9
                    // Little-endian 24-bit length and 16-bit CRC; for 600 bytes, data[5] is 0x58
                    // and data[6] is 0x02, and 0x58 | 0x02 << 8 gives 600.
                    announcedLength = (data[5] & 0xff) | (data[6] & 0xff) << 8 | (data[7] & 0xff) << 16;
                    announcedCrc = (data[9] & 0xff) | (data[10] & 0xff) << 8;
                    // Encrypted answer whose first byte is 1 to accept or 0 to refuse.
                    reply(msgId, 0x23, true, refuse ? 0 : 1, 0, 0, 0, 0);
                    break;
                case 0x2f: // one frame: sn in the low nibble, last sn in the high one
                    // For a byte of 0x32, sn is 2 and last is 3; the mask drops any sign bits the
                    // byte shift brings in.
                    int sn = w[2] & 0x0f, last = w[2] >> 4 & 0x0f;
                    // The lost frame is ignored once, and expected stays at its number.
                    if (sn == lost) {
                        lost = -1;
                    } else if (sn == expected) {
                        received.write(data);
                        expected++;
                    }
                    if (sn == last) { // the last frame in order and the bytes so far
                        int size = received.size();
                        // Reply 0x24 carries a frame number and the stored byte count, low byte
                        // first. After frames 0 to 3 all arrive, expected is 4, the reply carries
                        // 3 and expected resets to 0; if frame 3 was lost, expected stays 3, the
                        // count lacks that frame, and the brush waits for it again.
                        reply(msgId, 0x24, false, Math.min(expected, last), size, size >> 8, size >> 16, size >> 24);
                        if (expected > last) expected = 0;
                    }
                    break;
                case 0x25:
                    // Success only if the stored bytes match both the announced length and the
                    // announced CRC.
                    boolean ok = received.size() == announcedLength && crc(received.toByteArray()) == announcedCrc;
                    reply(msgId, 0x26, true, ok ? 1 : 0);
                    break;
                default:
            }
        }

        private void reply(int msgId, int op, boolean encrypt, int... bytes) throws Exception {
            byte[] data = new byte[bytes.length];
            // The cast keeps the low 8 bits, so size >> 8 and the like send one byte each.
            for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
            reply(msgId, op, encrypt, data);
        }

        private void reply(int msgId, int op, boolean encrypt, byte[] data) throws Exception {
            // Encrypted replies are zero-padded to one block; byte 3 below still holds the
            // unpadded length.
            byte[] body = encrypt ? aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, 16)) : data;
            byte[] packet = new byte[4 + body.length];
            // Byte 2 stays 0: replies carry no frame numbers.
            packet[0] = (byte) (msgId | (encrypt ? 0x10 : 0));
            packet[1] = (byte) op;
            packet[3] = (byte) data.length;
            System.arraycopy(body, 0, packet, 4, body.length);
            notify.setValue(packet);
            // Delivered straight to the phone's callback on the calling thread.
            app.onCharacteristicChanged(gatt, notify);
        }

        private byte[] aes(int mode, byte[] block) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // The 16-byte key gives AES-128; ECB without padding needs whole 16-byte blocks.
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        }
    }

    /**
     * CRC-16/CCITT-FALSE, bit by bit: initial 0xFFFF, polynomial 0x1021, most significant bit
     * first, no final XOR; the brush compares it with the announced CRC.
     */
    private static int crc(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xffff;
    }

    private static UUID uuid(String shortId) {
        // Puts a 16-bit id into the Bluetooth base UUID: 2902 gives
        // 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(String shortId, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(shortId), property, 0);
        // Every characteristic gets a 2902 descriptor so enabling notifications or indications has
        // one to write.
        c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}
