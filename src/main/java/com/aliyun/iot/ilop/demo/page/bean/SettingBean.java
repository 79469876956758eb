/*
 * Plain data holder for one settings entry: an int leftDrawable, leftText, rightText and a
 * blSelect flag, each a public field also reachable through getters and setters. The constructors
 * fill different subsets of these fields.
 */
package com.aliyun.iot.ilop.demo.page.bean;

/**
 * 设置的bean类
 */
public class SettingBean {

    public int leftDrawable;
    public String leftText;
    public String rightText;

    public boolean isBlSelect() {
        return blSelect;
    }

    public void setBlSelect(boolean blSelect) {
        this.blSelect = blSelect;
    }

    /**
     * Public like the other fields, so callers can bypass setBlSelect; it stays false unless the
     * three-argument String constructor or the setter sets it.
     */
    public boolean blSelect;

    /**
     * Leaves every field at its default: 0, null, null and false.
     */
    public SettingBean(){

    }

    public int getLeftDrawable() {
        return leftDrawable;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setLeftDrawable(int leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    @Override
    public String toString() {
        // blSelect is left out, so two beans differing only in selection print the same.
        return "SettingBean{" +
                "leftDrawable=" + leftDrawable +
                ", leftText='" + leftText + '\'' +
                ", rightText='" + rightText + '\'' +
                '}';
    }

    public SettingBean(int leftDrawable, String leftText) {
        this.leftDrawable = leftDrawable;
        this.leftText = leftText;
    }

    public SettingBean(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public SettingBean(String leftText, String rightText,boolean blSelect) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.blSelect = blSelect;
    }

    public SettingBean(int leftDrawable, String leftText, String rightText) {
        this.leftDrawable = leftDrawable;
        this.leftText = leftText;
        this.rightText = rightText;
    }
}
