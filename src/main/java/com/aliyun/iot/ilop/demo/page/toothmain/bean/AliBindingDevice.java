/*
 * Holds one page of device records: the page number, the page size, the overall total and a list
 * of DataBean entries, each describing one device by name, product, identity, network and status
 * fields. Every field is public and also has a plain getter and setter, so values can change
 * without going through the setters. Unset numbers read as zero, the unset flag reads as false,
 * and unset strings and the list read as null, so callers must check getData before iterating.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Does not implement Serializable, so only DataBean items, not a whole page, can go through Java
 * serialization.
 */
public class AliBindingDevice {

    /**
     * pageId, pageSize and total are stored as given; nothing here checks that data holds at most
     * pageSize entries or that total is at least the list size.
     */
    public int pageId;
    public int pageSize;
    public int total;
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getPageId() {
        return pageId;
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

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Serializable so that one device record can be written and read back on its own; every field
     * is a String, int or boolean, so the whole record serializes with no extra work.
     */
    public static class DataBean implements Serializable{

        public String categoryImage;
        public String categoryKey;
        public String deviceName;
        public String gmtModified;
        public String identityAlias;
        public String identityId;
        public String iotId;
        public boolean isSubDevice;
        public String netType;
        public String nickName;
        public String nodeType;
        /**
         * owned, power and status are plain ints whose codes are not interpreted here; each reads
         * as zero when never set, which callers cannot tell apart from an explicit zero.
         */
        public int owned;
        public String panelPageRouterUrl;
        public int power;
        public String productImage;
        public String productKey;
        public String productModel;
        public String productName;
        public int status;
        public String thingType;
        /**
         * Fixed so that records serialized earlier still deserialize after this class changes;
         * altering the value makes those older serialized forms fail with an
         * InvalidClassException.
         */
        public static final long serialVersionUID = -2083503801443301446L;


        public String getCategoryImage() {
            return categoryImage;
        }

        public String getCategoryKey() {
            return categoryKey;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public String getIdentityAlias() {
            return identityAlias;
        }

        public String getIdentityId() {
            return identityId;
        }

        public String getIotId() {
            return iotId;
        }

        public String getNetType() {
            return netType;
        }

        public String getNickName() {
            return nickName;
        }

        public String getNodeType() {
            return nodeType;
        }

        public int getOwned() {
            return owned;
        }

        public String getPanelPageRouterUrl() {
            return panelPageRouterUrl;
        }

        public int getPower() {
            return power;
        }

        public String getProductImage() {
            return productImage;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getProductModel() {
            return productModel;
        }

        public String getProductName() {
            return productName;
        }

        public int getStatus() {
            return status;
        }

        public String getThingType() {
            return thingType;
        }

        /**
         * The getter is named isIsSubDevice while the setter is setIsSubDevice, and callers must
         * use these exact names.
         */
        public boolean isIsSubDevice() {
            return isSubDevice;
        }

        public void setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage;
        }

        public void setCategoryKey(String categoryKey) {
            this.categoryKey = categoryKey;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setIdentityAlias(String identityAlias) {
            this.identityAlias = identityAlias;
        }

        public void setIdentityId(String identityId) {
            this.identityId = identityId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setIsSubDevice(boolean isSubDevice) {
            this.isSubDevice = isSubDevice;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

        public void setOwned(int owned) {
            this.owned = owned;
        }

        public void setPanelPageRouterUrl(String panelPageRouterUrl) {
            this.panelPageRouterUrl = panelPageRouterUrl;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public void setProductImage(String productImage) {
            this.productImage = productImage;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setThingType(String thingType) {
            this.thingType = thingType;
        }
    }
}
