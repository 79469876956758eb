/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

public class DefaultUpdateParser{
}
