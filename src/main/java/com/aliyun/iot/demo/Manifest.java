/*
 * Holds three custom permission names as string constants, so code can refer to them without
 * repeating the literal strings.
 */
package com.aliyun.iot.demo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.toothbrushapp.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.example.toothbrushapp.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.example.toothbrushapp.permission.MIPUSH_RECEIVE";
  }
}
