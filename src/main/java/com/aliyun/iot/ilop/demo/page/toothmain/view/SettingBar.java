/*
 * Builds a settings row by inflating a fixed child layout into itself, then fills the left label
 * and the right text and icon from the layout's attributes; the setters let code change the right
 * side later. Height, padding and background defaults are applied before the children are added.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * A settings row: a label on the left, and a text and an icon on the right. Layouts set them with
 * sbLeftText, sbRightText, sbRightColor and sbRightIcon.
 */
public class SettingBar extends LinearLayout {

    /**
     * Kept so the setters can reach the right-hand views without looking them up again.
     */
    private final TextView rightText;
    private final ImageView rightIcon;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A minimum height of 56dp converted to pixels; at density 2.0 this is 112px.
        setMinimumHeight(Math.round(56 * getResources().getDisplayMetrics().density));
        // Defaults for rows whose layout sets no padding or background of its own.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = Math.round(16 * getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);
        }
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_white);
        }
        // Attaching to this view adds the row's children straight into it, so the ids below are
        // found among them.
        LayoutInflater.from(context).inflate(R.layout.layout_setting_bar, this, true);
        rightText = findViewById(R.id.tv_setting_bar_right);
        rightIcon = findViewById(R.id.iv_setting_bar_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        ((TextView) findViewById(R.id.tv_setting_bar_left)).setText(a.getString(R.styleable.SettingBar_sbLeftText));
        rightText.setText(a.getString(R.styleable.SettingBar_sbRightText));
        // Color and icon are applied only when the layout gives them, so the inflated views keep
        // their own look otherwise.
        if (a.hasValue(R.styleable.SettingBar_sbRightColor)) {
            setRightColor(a.getColor(R.styleable.SettingBar_sbRightColor, 0));
        }
        if (a.hasValue(R.styleable.SettingBar_sbRightIcon)) {
            setRightIcon(a.getResourceId(R.styleable.SettingBar_sbRightIcon, 0));
        }
        a.recycle();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }
}
