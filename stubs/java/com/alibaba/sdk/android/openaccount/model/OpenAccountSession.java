// Stand-in for the Aliyun OpenAccount SDK (not rebuilt): the session a successful call hands back.
// The app only passes it on, so it carries nothing.
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
}
