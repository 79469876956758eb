/*
 * Holds one device row: its MAC, pid, secret and the time its firmware update finished, with
 * getters and setters for the DAO and the service. A null updateTime means the device has not been
 * updated yet, and both scan paths in AisUpdateService check this before starting an update.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import java.util.Date;

public class DeviceTuple {
    public String mac;
    public int pid;
    public String secret;
    //更新完成时设置的时间
    public Date updateTime = null;

    /**
     * Leaves updateTime null, so a tuple built this way counts as not yet updated.
     */
    public DeviceTuple(int pid, String secret, String mac) {
        this.pid = pid;
        this.secret = secret;
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public int getPid() {
        return this.pid;
    }

    public String getSecret() {
        return this.secret;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public DeviceTuple(){

    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public DeviceTuple(int pid, String secret, String mac, Date updateTime) {
        this.pid = pid;
        this.secret = secret;
        this.mac = mac;
        this.updateTime = updateTime;
    }
}
