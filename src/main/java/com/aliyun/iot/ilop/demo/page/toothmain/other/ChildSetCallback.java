/*
 * Defines two empty hook methods; KidOTADialog calls closeOTAButton after a successful firmware
 * update.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.content.Context;

/**
 * 儿童模式设置页面回调
 */
public class ChildSetCallback {
    public void setUserInfo(Context context,int imageId){};
    public void closeOTAButton(){};
}
