/*
 * Holds one paired brush as nullable boxed fields, each with a getter and setter. Unlike BrushItem
 * it is not Serializable.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/** A Bluetooth brush paired on this phone, one row of INFLY_DEVICES. */
public class InflyDevices {
    private Long id;
    private String deviceName;
    private String macAddress;
    private String nickName;
    /**
     * Boxed, so a device whose charge was never set gives null, and unboxing that into an int
     * throws NullPointerException.
     */
    private Integer power;
    private Integer cartonImageId;
    /**
     * Kept as two independent strings; nothing in this class compares or orders them.
     */
    private String currentOTAVersion;
    private String newOTAServerVersion;

    /**
     * Sets every column including the key; the no-argument form leaves every field null.
     */
    public InflyDevices(Long id, String deviceName, String macAddress, String nickName, Integer power,
            Integer cartonImageId, String currentOTAVersion, String newOTAServerVersion) {
        this.id = id;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.nickName = nickName;
        this.power = power;
        this.cartonImageId = cartonImageId;
        this.currentOTAVersion = currentOTAVersion;
        this.newOTAServerVersion = newOTAServerVersion;
    }

    public InflyDevices() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Stored as given, with no format check or case change.
     */
    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getPower() {
        return this.power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getCartonImageId() {
        return this.cartonImageId;
    }

    public void setCartonImageId(Integer cartonImageId) {
        this.cartonImageId = cartonImageId;
    }

    public String getCurrentOTAVersion() {
        return this.currentOTAVersion;
    }

    public void setCurrentOTAVersion(String currentOTAVersion) {
        this.currentOTAVersion = currentOTAVersion;
    }

    public String getNewOTAServerVersion() {
        return this.newOTAServerVersion;
    }

    public void setNewOTAServerVersion(String newOTAServerVersion) {
        this.newOTAServerVersion = newOTAServerVersion;
    }

    @Override
    public String toString() {
        // Prints only key, name and MAC address, so devices that differ only in other fields print
        // alike.
        return "InflyDevices{id=" + id + ", deviceName=" + deviceName + ", macAddress=" + macAddress + "}";
    }
}
