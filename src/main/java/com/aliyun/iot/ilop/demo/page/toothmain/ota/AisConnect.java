/*
 * Keeps one BLE GATT link to a device and drives it from connect to Ready. The chain runs as
 * follows: the link comes up, services are discovered, notification on the receive characteristic
 * is enabled, and then indication on the indicate characteristic. Each descriptor write is started
 * only from the callback of the one before it. Each stage is reported through
 * IGlobalMsgCallback.statusChanged. send frames a command with AISUtil.packet, optionally
 * encrypted with a key derived from the device tuple, and records its 4-bit message id. Replies
 * and write confirmations with the same id go to the per-call callbacks, and every incoming
 * message also reaches aisMessage. Only one command is tracked at a time, because each send
 * overwrites the waiting fields.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class AisConnect {
    public static final String tag = "ais_connect";
    public BluetoothDevice device;
    public static final String aesKeyFormat = "arfiHgbsvomOceog";

    /**
     * SHA-256 output, 32 bytes, of which AISUtil's AES helpers use the first 16.
     */
    public byte[] aes_key;
    /**
     * Id for the next outgoing frame; it cycles 0..15 to fit the 4-bit field in byte 0.
     */
    public byte msg_id = 0;
    /**
     * Id of the most recent frame sent. Incoming replies and write confirmations are compared with
     * it.
     */
    public int waitMsgId = 0;
    public IWaitCallback waitCallback = null;
    public IWriteCallback waitWriteCallback = null;
    public BluetoothGatt bluetoothGatt;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic characteristic_cmd_tx;
    public BluetoothGattCharacteristic characteristic_cmd_rx;
    public BluetoothGattCharacteristic characteristic_indicate;

    public IGlobalMsgCallback globalMsgCallback = null;
    public Context context;

    public enum ConnectStatus {
        Started, Disconnected, Connected, Discovering, Discovered, Configuring, Ready, Error
    }

    public ConnectStatus connectStatus = ConnectStatus.Disconnected;

    public String errorMessage = null;

    /**
     * Time in milliseconds of the last connectGatt that returned a handle, used by checkConnect to
     * space out retries.
     */
    public long lastConnectTime = 0;

    /**
     * Set through close(true) to stop checkConnect from reconnecting. connect clears it again.
     */
    public boolean closed = false;

    public static final UUID uuid_service = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_cmd_tx = UUID.fromString("0000fed7-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_cmd_rx = UUID.fromString("0000fed8-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_indicate = UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb");

    public interface IWaitCallback {
        public void MsgCallback(byte[] msg);
    }

    public interface IWriteCallback {
        public void MsgWrite(byte[] msg);
    }

    public interface IGlobalMsgCallback {
        public void aisMessage(int op, byte[] msg);

        public void statusChanged(ConnectStatus status);
    }

    public byte[] getKey() {
        return aes_key;
    }

    public DeviceTuple tuple;

    public AisConnect(BluetoothDevice device, Context context, DeviceTuple tuple, IGlobalMsgCallback globalMsgCallback) {
        this.device = device;

        // Key material is the constant, the pid as eight lowercase hex digits, the mac and the
        // secret, joined by commas; for example pid 0x1234 contributes "00001234".
        String keystr = String.format("%s,%08x,%s,%s", aesKeyFormat, tuple.pid, tuple.mac, tuple.secret);

        aes_key = AISUtil.sha256(keystr);
        this.globalMsgCallback = globalMsgCallback;
        this.context = context;
        this.tuple = tuple;
    }

    private void doError(String msg) {
        errorMessage = msg;

        updateStatus(ConnectStatus.Error);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The status field changes before listeners are told, so statusChanged handlers reading
     * status() see the new value. globalMsgCallback must not be null here.
     */
    private void updateStatus(ConnectStatus status) {
        Log.i(tag, "connect status:" + status.toString());
        connectStatus = status;
        globalMsgCallback.statusChanged(status);
    }


    /**
     * 获取实时通知。
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(tag, "onConnectionStateChange status" + status + " newState:" + newState);

            if (newState == BluetoothGatt.STATE_CONNECTED) {
                updateStatus(ConnectStatus.Connected);

                // Discovery runs asynchronously; Discovering is reported only if it started,
                // otherwise the link is marked Error.
                boolean rst = gatt.discoverServices();

                if (rst == false) {
                    doError("无法启动探索服务");
                } else {
                    Log.i(tag, tuple.mac  + " start discover");
                    updateStatus(ConnectStatus.Discovering);
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                updateStatus(ConnectStatus.Disconnected);
            }

            super.onConnectionStateChange(gatt, status, newState);
        }

        // Starts the first of two chained descriptor writes. Enabling indication on the other
        // characteristic waits for onDescriptorWrite, since only one GATT descriptor write can be
        // pending.
        private void configureCharacteristic() {
            // 0x2902 is the standard Client Characteristic Configuration descriptor.
            BluetoothGattDescriptor descNotify = characteristic_cmd_rx.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descNotify == null) {
                doError("命令回传通道配置打开失败");
                return;
            }
            descNotify.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // Local notification is switched on only after the descriptor write has been queued,
            // and the state becomes Configuring until both writes are confirmed.
            if (bluetoothGatt.writeDescriptor(descNotify)) {
                bluetoothGatt.setCharacteristicNotification(characteristic_cmd_rx, true);
                updateStatus(ConnectStatus.Configuring);
            } else {
                doError("命令回传通道设置失败");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == gatt.GATT_SUCCESS) {

                updateStatus(ConnectStatus.Discovered);
                service = gatt.getService(uuid_service);


                if (service == null) {
                    doError("未发现升级服务");
                    return;
                }

                characteristic_cmd_tx = service.getCharacteristic(uuid_cmd_tx);
                if (characteristic_cmd_tx == null) {
                    doError("命令通道打开失败");
                    return;
                }
                // Commands are sent without write responses, so onCharacteristicWrite reports
                // local completion rather than acknowledgement by the device.
                characteristic_cmd_tx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                characteristic_indicate = service.getCharacteristic(uuid_indicate);
                // The indicate characteristic is not null-checked, unlike the other two.
                gatt.setCharacteristicNotification(characteristic_indicate, true);

                characteristic_cmd_rx = service.getCharacteristic(uuid_cmd_rx);
                if (characteristic_cmd_rx == null) {
                    doError("命令回传通道打开失败");
                    return;
                }

                configureCharacteristic();

                super.onServicesDiscovered(gatt, status);

            } else {
                doError("服务探索失败");
            }
        }

        // Decrypts the payload in place when the frame is marked encrypted, then gives the whole
        // frame to the waiting callback if the ids match, and always to aisMessage with byte 1 as
        // op.
        private void doOnResp(byte[] data) {
            int msg_id = data[0] & 0xf;
            boolean is_enc = (data[0] & 0x10) == 0x10;
            // Frames shorter than 20 bytes keep their payload as received, even if the encrypted
            // bit is set.
            if (is_enc == true && data.length >= 20) {
                byte[] nd = Arrays.copyOfRange(data, 4, data.length);
                nd = AISUtil.aesDecrypt(nd, aes_key);
                System.arraycopy(nd, 0, data, 4, nd.length);
            }
            // Matching is on the 4-bit id alone, so a late reply from 16 sends earlier would also
            // match.
            if (msg_id == waitMsgId) {
                if (waitCallback != null) {
                    waitCallback.MsgCallback(data);
                }
            }

            // Byte 1 is passed as a signed byte, so op values from 0x80 upward arrive negative.
            if (globalMsgCallback != null) {
                globalMsgCallback.aisMessage(data[1], data);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = null;
            if (characteristic.getUuid().equals(uuid_cmd_rx)) {
                data = characteristic.getValue();
                Log.e("TAG", "onCharacteristicChanged: 获取通知...." + data.length);
            } else if (characteristic.getUuid().equals(uuid_indicate)) {
                data = characteristic.getValue();
                Log.i(tag, "indicate:" + Arrays.toString(data));
            }
            if (data != null) {
                doOnResp(data);
            }

            super.onCharacteristicChanged(gatt, characteristic);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Confirms a local write of the frame whose id is being waited on. Because send sets
            // waitMsgId before writing, this matches the command just sent.
            if (status == gatt.GATT_SUCCESS) {
                byte[] val = characteristic.getValue();
                if (val.length > 1) {
                    if ((val[0] & 0x0f) == waitMsgId) {
                        if (waitWriteCallback != null) {
                            waitWriteCallback.MsgWrite(val);
                        }
                    }
                }
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // The receive characteristic's CCCD is written first; its success triggers the
                // indicate CCCD write.
                if (descriptor.getCharacteristic().getUuid().equals(uuid_cmd_rx)) {
                    BluetoothGattDescriptor descIndicate = characteristic_indicate.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descIndicate.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    if (!gatt.writeDescriptor(descIndicate)) {
                        doError("indicate通道设置失败");
                        return;
                    }
                } else if (descriptor.getCharacteristic().getUuid().equals(uuid_indicate)) {
                    // Ready is reached only after both descriptor writes succeed. A failed write
                    // status leaves the state at Configuring.
                    updateStatus(ConnectStatus.Ready);
                }
            }


            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

    };

    public ConnectStatus status() {
        return connectStatus;
    }


    /**
     * Shorthand that sends with sequence number 0 and version 0.
     */
    public void send(int op, boolean encrypt, byte[] data, IWaitCallback callback, IWriteCallback writeCallback) {

        send(op, 0, 0, encrypt, data, callback, writeCallback);
    }

    /**
     * Must be called only once discovery has set characteristic_cmd_tx and bluetoothGatt is
     * non-null. A new send replaces the callbacks of any earlier command that is still waiting.
     */
    public void send(int op, int sn, int v, boolean encrypt, byte[] data, IWaitCallback callback, IWriteCallback writeCallback) {
        byte[] cdata = AISUtil.packet(op, sn, v, (encrypt == true) ? aes_key : null, data, msg_id);

        // The wait state is recorded before the write starts, so a reply or write confirmation
        // arriving on the GATT thread already finds the matching id.
        waitMsgId = msg_id;
        waitWriteCallback = writeCallback;
        characteristic_cmd_tx.setValue(cdata);
        waitCallback = callback;

        // For example, after sending with id 15 the next frame uses 0.
        ++msg_id;
        if (msg_id > 15) msg_id = 0;
        if (bluetoothGatt.writeCharacteristic(characteristic_cmd_tx) == false) {
            Log.e(tag, "send error");
        }
    }

    /**
     * Reports Disconnected before releasing the GATT handle. close(false) still allows
     * checkConnect to reconnect later.
     */
    public void close(boolean closed) {
        this.closed = closed;
        updateStatus(ConnectStatus.Disconnected);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Meant to be polled: it reconnects when more than 5000 ms have passed since the last connect,
     * the link was not closed with close(true), and it is not Ready.
     */
    public void checkConnect() {

        if ((new Date().getTime() - lastConnectTime) > 5000 && closed == false && connectStatus != ConnectStatus.Ready) {
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
            connect();
        }
    }

    /**
     * Resets the closed flag and opens a fresh GATT link. Setup continues in gattCallback, so
     * Ready arrives later through statusChanged.
     */
    public void connect() {
        closed = false;
        updateStatus(ConnectStatus.Started);
        // 连接设备
        bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (bluetoothGatt == null) {
            doError("gatt连接失败");
            return;
        }
        // Only set on success, so after a failed connectGatt the next checkConnect retries if 5000
        // ms have passed since the last connect that returned a handle.
        lastConnectTime = new Date().getTime();
    }
}
