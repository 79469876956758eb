/*
 * Plain bean with three string properties, each with a getter and setter and no checks. A field
 * that is never set stays null, so callers must handle a missing value.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

/**
 * The kids' brush firmware manifest on the server: the newest version, where to download it and
 * its MD5.
 */
public class CheckVersionResult {

    private String versionName;
    private String downloadUrl;
    /**
     * The file's expected MD5, held as a string in whatever form it was supplied.
     */
    private String apkMd5;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }
}
