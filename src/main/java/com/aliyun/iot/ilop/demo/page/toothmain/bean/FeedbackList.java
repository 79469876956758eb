/*
 * Holds a page of feedback entries: the page size, the overall total and a list of DataBean items.
 * Each item carries the text of one feedback entry, the device and phone details it came with,
 * several status codes and four time values. Both classes are plain holders whose public fields
 * have matching getters and setters, and no method checks or converts a value. Unlike
 * AliBindingDevice, it carries no page number, so the caller must track which page it asked for.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

import java.util.List;

public class FeedbackList {

    /**
     * Nothing here ties the size of data to total or pageSize; each is stored independently as
     * given.
     */
    public int pageSize;
    public int total;
    /**
     * Null until set, so check it before iterating.
     */
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Not Serializable, unlike the device record in AliBindingDevice, so it cannot go through Java
     * serialization as is.
     */
    public static class DataBean {

        public String appVersion;
        public String contact;
        public String content;
        public String deviceIdentityName;
        /**
         * devicename and deviceIdentityName are separate fields; the lowercase n in devicename
         * fixes the accessor names as getDevicename and setDevicename.
         */
        public String devicename;
        /**
         * feedbackStatus, replyStatus and type are plain int codes whose meanings are not defined
         * here; each reads as zero when absent.
         */
        public int feedbackStatus;
        /**
         * The four gmt values are longs, whereas AliBindingDevice stores gmtModified as a String,
         * so values cannot be copied between the two without conversion; an unset value reads as
         * 0.
         */
        public long gmtCreate;
        public long gmtLastFeedback;
        public long gmtLastReply;
        public long gmtModified;
        public int id;
        public String iotId;
        public String isolationId;
        public String lastFeedback;
        public String mobileModel;
        public String mobileSystem;
        public String productKey;
        public int replyStatus;
        public String tenantId;
        public String topic;
        public int type;
        public String uid;

        public String getAppVersion() {
            return appVersion;
        }

        public String getContact() {
            return contact;
        }

        public String getContent() {
            return content;
        }

        public String getDeviceIdentityName() {
            return deviceIdentityName;
        }

        public String getDevicename() {
            return devicename;
        }

        public int getFeedbackStatus() {
            return feedbackStatus;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public long getGmtLastFeedback() {
            return gmtLastFeedback;
        }

        public long getGmtLastReply() {
            return gmtLastReply;
        }

        public long getGmtModified() {
            return gmtModified;
        }

        public int getId() {
            return id;
        }

        public String getIotId() {
            return iotId;
        }

        public String getIsolationId() {
            return isolationId;
        }

        public String getLastFeedback() {
            return lastFeedback;
        }

        public String getMobileModel() {
            return mobileModel;
        }

        public String getMobileSystem() {
            return mobileSystem;
        }

        public String getProductKey() {
            return productKey;
        }

        public int getReplyStatus() {
            return replyStatus;
        }

        public String getTenantId() {
            return tenantId;
        }

        public String getTopic() {
            return topic;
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

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDeviceIdentityName(String deviceIdentityName) {
            this.deviceIdentityName = deviceIdentityName;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }

        public void setFeedbackStatus(int feedbackStatus) {
            this.feedbackStatus = feedbackStatus;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public void setGmtLastFeedback(long gmtLastFeedback) {
            this.gmtLastFeedback = gmtLastFeedback;
        }

        public void setGmtLastReply(long gmtLastReply) {
            this.gmtLastReply = gmtLastReply;
        }

        public void setGmtModified(long gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setIsolationId(String isolationId) {
            this.isolationId = isolationId;
        }

        public void setLastFeedback(String lastFeedback) {
            this.lastFeedback = lastFeedback;
        }

        public void setMobileModel(String mobileModel) {
            this.mobileModel = mobileModel;
        }

        public void setMobileSystem(String mobileSystem) {
            this.mobileSystem = mobileSystem;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setReplyStatus(int replyStatus) {
            this.replyStatus = replyStatus;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
