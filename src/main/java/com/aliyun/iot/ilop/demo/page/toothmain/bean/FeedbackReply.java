/*
 * Holds a single record of content text, a user id, app and phone details, an int type code, an
 * int topicid and two long time values, all as public fields with plain getters and setters and no
 * checks.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

public class FeedbackReply {

    public String appVersion;
    public String content;
    /**
     * gmtCreate and gmtModified are longs that read as 0 when never set, so a zero cannot be told
     * apart from a missing value.
     */
    public long gmtCreate;
    public long gmtModified;
    public int id;
    public String mobileModel;
    public String mobileSystem;
    /**
     * topicid is an int, and its lowercase i fixes the accessor names as getTopicid and
     * setTopicid; it reads as 0 when absent.
     */
    public int topicid;
    public int type;
    public String uid;

    public String getAppVersion() {
        return appVersion;
    }

    public String getContent() {
        return content;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public int getId() {
        return id;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public String getMobileSystem() {
        return mobileSystem;
    }

    public int getTopicid() {
        return topicid;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setMobileSystem(String mobileSystem) {
        this.mobileSystem = mobileSystem;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
