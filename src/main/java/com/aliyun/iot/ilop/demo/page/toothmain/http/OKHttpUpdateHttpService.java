/*
 * Declares OKHttpUpdateHttpService as an empty public class, with no fields or methods.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.http;

public class OKHttpUpdateHttpService {}
