/*
 * Drives an over-the-air firmware update of one Bluetooth device over an AisConnect link. The
 * connection reports status changes and incoming messages through msgCallback. Reaching Ready
 * starts a worker thread running startUpdate, which runs these steps in order: version check,
 * challenge authentication, update request, chunked firmware transfer and completion check. Each
 * step blocks on a WaitObject until its reply arrives or a timeout passes. Progress reports
 * (message 0x24) arrive on the callback and are handed to the sending thread through
 * recvPacketObjectWaitObject, while results and text go to the IAISServiceCallback given to
 * start().
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public class AisDevice {
	public static final String tag = "ais";
	public static final int TIMEOUT = 3000;
	public Context context;
	public AisConnect connect;
	public DeviceTuple tuple;
	public IAISServiceCallback serviceCallback = null;
	public byte[] firmware;
	public int firmware_crc;
	public boolean started = false;
	public Thread updateThread = null;
	/**
	 * Shared by two threads: the message callback fills it on each 0x24 report, and sendFirmware
	 * resets it and waits on it once per chunk.
	 */
	public WaitObject<RecvPacketObject> recvPacketObjectWaitObject = new WaitObject<>();
	public AisConnect.IGlobalMsgCallback msgCallback = new AisConnect.IGlobalMsgCallback() {
		@Override
		public void aisMessage(int mid, byte[] data) {
			switch (mid) {
				case 0x24:
					// A 0x24 report needs at least 9 bytes. The frame index is the low 4 bits of
					// byte 4, so 0 to 15, which matches the 16 frames of a 256-byte chunk. The
					// received size is read from byte 5.
					if (data == null || data.length < 9) {
						break;
					}
					RecvPacketObject packet = new RecvPacketObject();
					packet.frame = data[4] & 0x0f;
					packet.size = AISUtil.readIntLE(data, 5);
					Log.i(AisDevice.tag, String.format("recvFrame:%d recvSize:%d", packet.frame, packet.size));
					if (recvPacketObjectWaitObject != null) {
						recvPacketObjectWaitObject.readly(packet);
					}
					if(serviceCallback!=null){
						// Progress is reported as the received size out of the whole firmware
						// length.
						serviceCallback.onUpdateProgress(AisDevice.this, packet.size, firmware.length);
					}
					break;
				default:
					break;
			}
		}
		
		@Override
		public void statusChanged(AisConnect.ConnectStatus connectStatus) {
			switch (connectStatus) {
				case Started:
					serviceCallback.onUpdateStart(AisDevice.this);
					break;
				case Disconnected:
					// The join is skipped when the disconnect is reported on the update thread
					// itself, since a thread joining itself would block forever.
					if (updateThread != null && updateThread != Thread.currentThread()) {
						try {
							updateThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						updateThread = null;
					}
					break;
				case Ready:
					// Each Ready state starts a fresh update attempt and interrupts any worker
					// still running.
					if (updateThread != null && updateThread.isAlive()) {
						updateThread.interrupt();
					}
					updateThread = new Thread(() -> startUpdate());
					updateThread.start();
					break;
				default:
					break;
			}
		}
	};
	
	public AisDevice(Context context, BluetoothDevice device, DeviceTuple tuple) {
		this.tuple = tuple;
		connect = new AisConnect(device, context, tuple, msgCallback);
		this.context = context;
	}
	
	/**
	 * Sends the challenge bytes as message 0x10. The reply must have byte 1 equal to 0x11 and byte
	 * 3 equal to 0x10, and its payload after byte 4 must match the first 16 bytes of the challenge
	 * AES-encrypted with the connection key. The two are compared by Arrays.hashCode.
	 */
	private boolean auth() {
		byte[] challenge = "arfiHgbsvomOceog".getBytes();
		WaitObject<byte[]> waitObject = new WaitObject<>();
		//发送请求
		connect.send(0x10, false, challenge, (resp) -> waitObject.readly(resp), null);
		//等待回包
		byte[] dres = waitObject.waitNotify(AisDevice.TIMEOUT);
		if (dres == null) {
			doError("设备响应超时");
			return false;
		}
		if (dres.length >= 4 && dres[1] == 0x11 && dres[3] == 0x10) {
			byte[] cres = Arrays.copyOfRange(dres, 4, dres.length);
			
			byte[] token = AISUtil.aesEncrypt("arfiHgbsvomOceog".getBytes(), connect.getKey());
			if (token == null) {
				doError("解密错误");
				return false;
			}
			if (Arrays.hashCode(Arrays.copyOf(token, 16)) != Arrays.hashCode(cres)) {
				doError("解密错误");
				return false;
			}
			doMessage("认证验证成功");
			// Any reply to 0x12 within the timeout counts as success, because its content is not
			// checked.
			connect.send(0x12, false, new byte[]{0x02}, (res) -> waitObject.readly(res), null);
			byte[] ares = waitObject.waitNotify(AisDevice.TIMEOUT);
			if (ares == null) {
				doError("认证响应超时");
				return false;
			}
			return true;
		}else{
			doMessage("错误的返回");
		}
		
		return false;
	}
	
	private void doError(String msg) {
		if (serviceCallback != null) {
			serviceCallback.onServiceError(this, msg);
		}
		Log.e(tag, msg);
	}
	
	private void doMessage(String msg) {
		if (serviceCallback != null) {
			serviceCallback.onServiceText(this, msg);
		}
		Log.i(tag, msg);
	}
	
	/**
	 * Reads the firmware from startOffset in 256-byte chunks and splits each chunk into 16-byte
	 * frames. It waits for a send acknowledgement per frame, then for one 0x24 report per chunk.
	 * It returns false on too many timeouts, a missing report or a connection that leaves Ready.
	 */
	private boolean sendFirmware(int startOffset) {
		doMessage("正在发送固件");
		try (ByteArrayInputStream bin = new ByteArrayInputStream(firmware)) {
			bin.skip(startOffset);
			byte[]              buffer = new byte[256];
			WaitObject<Boolean> wo     = new WaitObject<>();
			int total = 0;
			int sendCount = 0;
			nextChunk:
			while (bin.available() > 0) {
				int subLength = bin.read(buffer);
				// For example, a 40-byte last chunk gives ceil(2.5) = 3 frames of 16, 16 and 8
				// bytes.
				int toSend = (int) Math.ceil(subLength / 16.0f);
				recvPacketObjectWaitObject.reset();
				int num = 0;
				while(connect.status() == AisConnect.ConnectStatus.Ready) {
					while (num < toSend) {
						// sendCount counts consecutive send timeouts and resets after each
						// delivered frame, so the sixth timeout in a row aborts the transfer.
						if (sendCount > 5) {
							doError("错误次数太多");
							return false;
						}
						byte[] data = Arrays.copyOfRange(buffer, num * 0x10, Math.min(num * 0x10 + 0x10, subLength));
						wo.reset();
						// Each frame carries its own index and the chunk's last index, so a full
						// chunk goes out as frames 0 to 15.
						connect.send(0x2f, num, toSend-1, false, data, null, (v)-> {
							wo.readly(true);
						});
						Boolean ret = wo.waitNotify(2000);
						if (ret == null) {
							Log.w(AisDevice.tag, "发送等待超时");
							sendCount++;
							continue;
						}
						total += data.length;
						num++;
						sendCount = 0;
					}
					// A chunk is accepted only when the reported size equals the bytes sent by
					// this call and the reported frame is the chunk's last index.
					RecvPacketObject packet = recvPacketObjectWaitObject.waitNotify(AisDevice.TIMEOUT);
					if (packet == null) {
						doError("等待回包超时");
						return false;
					}
					if (packet.size != total || packet.frame != (num - 1)) {
						// the frames from packet.frame on are sent again: take them off the total and wait for a new reply
						total -= subLength - packet.frame * 0x10;
						num = packet.frame;
						recvPacketObjectWaitObject.reset();
					} else {
						continue nextChunk;
					}
				}
				// the connection is no longer ready
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends 0x25 with 0x01. Success needs a reply of at least 5 bytes with byte 1 equal to 0x26
	 * and byte 4 equal to 0x01.
	 */
	private boolean sendOTAComplete() {
		WaitObject<byte[]> wo = new WaitObject<>();
		connect.send(0x25, true, new byte[]{0x01}, (d) -> wo.readly(d), null);
		byte[] data = wo.waitNotify(TIMEOUT);
		if (data == null) {
			doError("等待验证超时");
			return false;
		}
		if (data.length >= 5 && data[1] == 0x26) {
			if (data[4] == 0x01) {
				doMessage("验证检查成功");
				return true;
			} else {
				doError("验证检查失败");
				return false;
			}
		} else {
			doError("错误的验证返回");
			return false;
		}
	}
	
	/**
	 * Builds a 16-byte request: byte 0 is zero, bytes 1-4 come from 0x7FFFFFFF, bytes 5-8 hold the
	 * firmware length, bytes 9-10 hold AISUtil.firmwareCrc, and the rest are zero. A reply of at
	 * least 9 bytes with byte 1 equal to 0x23 either refuses (byte 4 zero) or gives the resume
	 * offset at byte 5. A result of -1 means failure.
	 */
	private int sendUpdReq() {
		byte[] updData = new byte[16];
		updData[0] = 0x00;
		System.arraycopy(AISUtil.intToBytes(0x7FFFFFFF), 0, updData, 1, 4);
		System.arraycopy(AISUtil.intToBytes(firmware.length), 0, updData, 5, 4);
		System.arraycopy(AISUtil.shortToBytes(AISUtil.firmwareCrc), 0, updData, 9, 2);
		updData[11] = 0;
		WaitObject<byte[]> wo = new WaitObject<>();
		connect.send(0x22, true, updData, (d) -> wo.readly(d), null);
		byte[] ackData = wo.waitNotify(TIMEOUT);
		if (ackData == null) {
			doError("升级命令等待超时");
			return -1;
		}
		if (ackData.length >= 9 && ackData[1] == 0x23) {
			if (ackData[4] == 0x00) {
				doError("设备不允许固件升级");
				return -1;
			} else {
				int offset = AISUtil.readIntLE(ackData, 5);
				doMessage("准备升级,包位置:" + offset);
				return offset;
			}
		}
		doError("返回错误");
		return -1;
	}
	
	/**
	 * Stops at the first failed step. When verifyVersion returns false the run ends with no error
	 * of its own. The finally block always closes the connection and commits only when isFinish
	 * was set by a verified completion.
	 */
	private void startUpdate() {
		boolean isFinish = false;
		try {
			if (connect.status() == AisConnect.ConnectStatus.Ready) {
				firmware = AISUtil.getFirmware();
				if(firmware==null){
					doError("未设置固件");
				}else {
					firmware_crc = AISUtil.firmwareCrc;
					if (verifyVersion()) {
						if (auth()) {
							doMessage("开始准备升级");
							int startOffset = sendUpdReq();
							if (startOffset >= 0) {
								if (sendFirmware(startOffset)) {
									if (sendOTAComplete()) {
										doMessage("OTA升级成功");
										if (serviceCallback != null) {
											serviceCallback.onUpdateComplete(this);
										}
										isFinish = true;
									} else {
										doError("固件检查错误");
									}
								} else {
									doError("固件发送失败");
								}
							} else {
								doError("发送升级请求失败");
							}
						} else {
							doError("升级失败");
						}
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			connect.close(isFinish);
		}
	}
	
	private boolean verifyVersion() {
		doMessage("验证版本");
		WaitObject<byte[]> wo = new WaitObject<>();
		connect.send(0x20, false, new byte[]{0x00}, (d) -> wo.readly(d), null);
		byte[] ackData = wo.waitNotify(AisDevice.TIMEOUT);
		if(ackData!=null){
			Log.e("TAG", "verifyVersion: 版本信息"+ackData.length+"  ");
		}else {
			Log.e("TAG", "verifyVersion: 版本信息null");
		}
		if (ackData == null) {
			doError("设备返回超时"+AISUtil.getRequestUpdateVersion(context));
			return false;
		}
		if (ackData.length >= 8 && ackData[1] == 0x21 && ackData[3] == 0x05) {
			// The version is three little-endian bytes, 5 to 7; for example 0x03, 0x02, 0x01 gives
			// 0x010203 = 66051.
			int version = (ackData[5] & 0xff) + ((ackData[6] & 0xff) << 8) +
					((ackData[7] & 0xff) << 16);
			Log.i(AisDevice.tag, "device version:" + version);
			Log.e("TAG", "verifyVersion: " + version);
			boolean needUpdate;
			// An update is needed when the device version is at or below the stored
			// firmware_version, parsed as decimal with a default of 0. With no stored value, only
			// version 0 qualifies.
			if (version <= Integer.parseInt((String) SharedPreferencesUtils.getParam(context, "firmware_version", "0"))) {
				doMessage(version + "版,需要升级");
				doMessage("开始认证");
				needUpdate = true;
			} else {
				doMessage(String.format("%x 版,不需要升级", version));
				needUpdate = false;
			}
			// onCheckVersion is sent whether or not an update follows.
			if (serviceCallback != null) {
				serviceCallback.onCheckVersion(this, version);
			}
			return needUpdate;
		}
		doError("返回结果错误");
		return false;
	}
	
	/**
	 * Does nothing until start() has been called.
	 */
	public void checkConnect(){
		if(started){
			connect.checkConnect();
		}
	}
	
	public void close(boolean commit) {
		connect.close(commit);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || AisDevice.class != o.getClass()) return false;
		AisDevice aisDevice = (AisDevice) o;
		return Objects.equals(tuple.mac, aisDevice.tuple.mac);
	}
	
	public String getDeviceName(){
		return tuple.mac;
	}
	
	@Override
	public int hashCode() {
		return tuple.mac != null ? tuple.mac.hashCode() : 0;
	}
	
	public void start(IAISServiceCallback callback) {
		this.serviceCallback = callback;
		// The callback is stored before connecting so that status and message events from the
		// connection can reach it.
		connect.connect();
		started = true;
	}
	
	/**
	 * Holds one 0x24 progress report, which only msgCallback can create.
	 */
	public class RecvPacketObject {
		public int frame;
		public int size;

		private RecvPacketObject() {}
	}
}
