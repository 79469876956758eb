/*
 * Holds one timeline entry made of strings and longs: an iotid, a property, its data as a String,
 * a batch id, a timestamp and a modify time, each public with a plain getter and setter.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

public class TimeLineBean {

    public String batchId;
    /**
     * data is kept as a String, and nothing here parses it.
     */
    public String data;
    public String iotid;
    /**
     * modifytime and timestamp read as 0 when unset.
     */
    public long modifytime;
    public String property;
    public long timestamp;

    public String getBatchId() {
        return batchId;
    }

    public String getData() {
        return data;
    }

    public String getIotid() {
        return iotid;
    }

    public long getModifytime() {
        return modifytime;
    }

    public String getProperty() {
        return property;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIotid(String iotid) {
        this.iotid = iotid;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
