/*
 * Holds only a nullable boxed key with a getter and setter; the no-argument form leaves it null.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/** A device row of MY_DEVICE_INFO; only its key is stored. */
public class MyDeviceInfo {
    private Long id;

    public MyDeviceInfo(Long id) {
        this.id = id;
    }

    public MyDeviceInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
