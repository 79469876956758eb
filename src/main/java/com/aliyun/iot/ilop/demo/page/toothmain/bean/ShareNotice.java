/*
 * Holds one sharing record: batch and record ids, initiator and receiver aliases, the shared
 * target's id and type, device and product names, product and category images, a node type, a
 * status code, a receiver flag and two time values. Every field is public and mirrored by a plain
 * getter and setter with no validation, so the object only carries values set elsewhere.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

public class ShareNotice {

    public String batchId;
    public String categoryImage;
    public String description;
    public String deviceName;
    /**
     * gmtCreate and gmtModified are longs here, while AliBindingDevice keeps gmtModified as a
     * String, so convert them when moving values between the two.
     */
    public long gmtCreate;
    public long gmtModified;
    public String initiatorAlias;
    /**
     * isReceiver is an int rather than a boolean, so callers compare it against a number; its
     * values are not defined here, and it reads as 0 when absent.
     */
    public int isReceiver;
    public String nodeType;
    public String productImage;
    public String productName;
    public String receiverAlias;
    /**
     * recordId and batchId are independent strings, and nothing here links one record to others in
     * the same batch.
     */
    public String recordId;
    /**
     * status is a plain int code with no meaning defined in this class.
     */
    public int status;
    public String targetId;
    public String targetType;

    public String getBatchId() {
        return batchId;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
