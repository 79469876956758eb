/*
 * Events an AisDevice reports during an update; AisUpdateService implements them to keep
 * per-device status and broadcast changes.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

public interface IAISServiceCallback{
    //重要提示
    public void onServiceError(AisDevice dev, String message);
    //进度文本提示
    public void onServiceText(AisDevice dev,String message);
    public void onUpdateProgress(AisDevice dev,int progress,int total);
    //开始更新提示
    public void onUpdateStart(AisDevice dev);
    //更新完成的提示
    public void onUpdateComplete(AisDevice dev);
    public void onCheckVersion(AisDevice dev,int version);
}
