/*
 * Holds one brushing record as plain fields, each with a getter and setter. It is Serializable and
 * not Parcelable, so ObjectSaveUtils.saveObject would write it through its ObjectOutputStream
 * branch. The long constructor fills every column, including the key; the short one is for a
 * record with no key yet and leaves the later columns at their defaults.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/** One brushing record, one row of BRUSH_ITEM. */
public class BrushItem implements java.io.Serializable {
    /**
     * Boxed, so a record not yet stored can have no key; getId() then returns null.
     */
    private Long id;
    private String iotid;
    private String intBrushResult;
    private long brushTime;
    /**
     * Primitive longs, like the surface counts below, read as 0 when never set, so 0 cannot be
     * told apart from missing.
     */
    private long brushScore;
    private long brushDuration;
    private String brushDate;
    private long surfaceNoCleanNum;
    private long surfaceTooLongNum;
    private long surfaceOverloadNum;
    private long overPressureCount;
    /**
     * An int, unlike the long counters around it; setCleanPercent stores any value without
     * checking a range.
     */
    private int cleanPercent;
    private String deviceType;

    /**
     * Leaves id and deviceType null and overPressureCount and cleanPercent at 0, so a caller that
     * needs those must set them afterwards.
     */
    public BrushItem(String iotid, String intBrushResult, long brushTime, long brushScore, long brushDuration,
            String brushDate, long surfaceNoCleanNum, long surfaceTooLongNum, long surfaceOverloadNum) {
        this.iotid = iotid;
        this.intBrushResult = intBrushResult;
        this.brushTime = brushTime;
        this.brushScore = brushScore;
        this.brushDuration = brushDuration;
        this.brushDate = brushDate;
        this.surfaceNoCleanNum = surfaceNoCleanNum;
        this.surfaceTooLongNum = surfaceTooLongNum;
        this.surfaceOverloadNum = surfaceOverloadNum;
    }

    /**
     * Sets every field in declaration order. Argument order matters here: most neighbouring
     * arguments share a type, so swapping two long counts still compiles.
     */
    public BrushItem(Long id, String iotid, String intBrushResult, long brushTime, long brushScore,
            long brushDuration, String brushDate, long surfaceNoCleanNum, long surfaceTooLongNum,
            long surfaceOverloadNum, long overPressureCount, int cleanPercent, String deviceType) {
        this.id = id;
        this.iotid = iotid;
        this.intBrushResult = intBrushResult;
        this.brushTime = brushTime;
        this.brushScore = brushScore;
        this.brushDuration = brushDuration;
        this.brushDate = brushDate;
        this.surfaceNoCleanNum = surfaceNoCleanNum;
        this.surfaceTooLongNum = surfaceTooLongNum;
        this.surfaceOverloadNum = surfaceOverloadNum;
        this.overPressureCount = overPressureCount;
        this.cleanPercent = cleanPercent;
        this.deviceType = deviceType;
    }

    /**
     * Lets code create an empty record and fill it through the setters.
     */
    public BrushItem() {
    }

    /**
     * Returns the boxed key; unboxing it into a long throws NullPointerException while it is still
     * null.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIotid() {
        return this.iotid;
    }

    public void setIotid(String iotid) {
        this.iotid = iotid;
    }

    public String getIntBrushResult() {
        return this.intBrushResult;
    }

    public void setIntBrushResult(String intBrushResult) {
        this.intBrushResult = intBrushResult;
    }

    public long getBrushTime() {
        return this.brushTime;
    }

    public void setBrushTime(long brushTime) {
        this.brushTime = brushTime;
    }

    public long getBrushScore() {
        return this.brushScore;
    }

    public void setBrushScore(long brushScore) {
        this.brushScore = brushScore;
    }

    public long getBrushDuration() {
        return this.brushDuration;
    }

    public void setBrushDuration(long brushDuration) {
        this.brushDuration = brushDuration;
    }

    public String getBrushDate() {
        return this.brushDate;
    }

    public void setBrushDate(String brushDate) {
        this.brushDate = brushDate;
    }

    public long getSurfaceNoCleanNum() {
        return this.surfaceNoCleanNum;
    }

    public void setSurfaceNoCleanNum(long surfaceNoCleanNum) {
        this.surfaceNoCleanNum = surfaceNoCleanNum;
    }

    public long getSurfaceTooLongNum() {
        return this.surfaceTooLongNum;
    }

    public void setSurfaceTooLongNum(long surfaceTooLongNum) {
        this.surfaceTooLongNum = surfaceTooLongNum;
    }

    public long getSurfaceOverloadNum() {
        return this.surfaceOverloadNum;
    }

    public void setSurfaceOverloadNum(long surfaceOverloadNum) {
        this.surfaceOverloadNum = surfaceOverloadNum;
    }

    public long getOverPressureCount() {
        return this.overPressureCount;
    }

    public void setOverPressureCount(long overPressureCount) {
        this.overPressureCount = overPressureCount;
    }

    public int getCleanPercent() {
        return this.cleanPercent;
    }

    public void setCleanPercent(int cleanPercent) {
        this.cleanPercent = cleanPercent;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
