/*
 * Declares an empty class with no fields, methods or data.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.bean;

public class InflyTestJson {
}
