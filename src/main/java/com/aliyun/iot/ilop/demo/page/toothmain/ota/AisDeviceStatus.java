/*
 * Holds one device's OTA progress (sizes, last message, completion and error flags), keyed by MAC,
 * and passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * the same order writeToParcel writes them, with booleans stored as a byte of 1 or 0, so the two
 * must change together.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.os.Parcel;
import android.os.Parcelable;

public class AisDeviceStatus implements Parcelable {
	public String mac;
	public int downloadedSize;
	public int firmwareSize;
	public String lastMessage;
	public boolean complete = false;
	public boolean error = false;
	
	
	public AisDeviceStatus( String mac) {
		this.mac = mac;
	}
	
	public AisDeviceStatus(Parcel in) {
		mac = in.readString();
		downloadedSize = in.readInt();
		firmwareSize = in.readInt();
		lastMessage = in.readString();
		complete = in.readByte() != 0;
		error = in.readByte() != 0;
	}
	
	/**
	 * Clears the outcome flags and message and takes the size from AISUtil.firmwareLength, but
	 * leaves downloadedSize unchanged.
	 */
	public void reset(){
		complete = false;
		error = false;
		lastMessage=null;
		firmwareSize = AISUtil.firmwareLength;
	}
	
	/**
	 * Copies every field except mac, then calls update(), which is empty here.
	 */
	public void copy( AisDeviceStatus other){
		downloadedSize = other.downloadedSize;
		firmwareSize = other.firmwareSize;
		lastMessage = other.lastMessage;
		complete = other.complete;
		error = other.error;
		update();
	}
	
	public static final Creator<AisDeviceStatus> CREATOR = new Creator<AisDeviceStatus>() {
		@Override
		public AisDeviceStatus createFromParcel(Parcel in) {
			return new AisDeviceStatus(in);
		}
		
		@Override
		public AisDeviceStatus[] newArray(int size) {
			return new AisDeviceStatus[size];
		}
	};
	
	public void update() {
	
	}
	
	public void doComplete() {
		complete = true;
		lastMessage = "升级完成";
		error = false;
	}
	
	public int getDownloadedSize() {
		return downloadedSize;
	}
	
	public int getFirmwareSize() {
		return firmwareSize;
	}
	
	public String getLastMessage() {
		return lastMessage;
	}
	
	public String getMac() {
		return mac;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	public boolean isError() {
		return error;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mac);
		dest.writeInt(downloadedSize);
		dest.writeInt(firmwareSize);
		dest.writeString(lastMessage);
		dest.writeByte((byte) (complete ? 1 : 0));
		dest.writeByte((byte) (error ? 1 : 0));
	}
	
	/**
	 * Marks the error but leaves complete unchanged.
	 */
	public void setError(String s) {
		error=true;
		lastMessage = s;
	}
}
