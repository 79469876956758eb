/*
 * Holds one reset record: a nullable key, the iotid string, a long time and an int value, each
 * with a getter and setter.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/** One brush-head reset, one row of RESET_BRUSH_HEAD. */
public class ResetBrushHead {
    private Long id;
    private String iotid;
    /**
     * Primitives, so a record built with the no-argument constructor reads 0 for both until set;
     * no unit is fixed here.
     */
    private long time;
    private int value;

    public ResetBrushHead(Long id, String iotid, long time, int value) {
        this.id = id;
        this.iotid = iotid;
        this.time = time;
        this.value = value;
    }

    public ResetBrushHead() {
    }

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

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
