/*
 * Contract for objects that can reach Android resources. Implementers supply a Context and
 * Resources, plus lookups for strings (optionally formatted with arguments), colors and drawables
 * by resource id, and system services by class.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public interface ResourcesAction {

    /**
     * 获取 Context 对象
     */
    Context getContext();

    /**
     * 获取当前 Application Resources 对象
     */
    Resources getResources();

    /**
     * 获取字符串
     */
    String getString(@StringRes int id);

    /**
     * 获取字符串
     */
    String getString(@StringRes int id, Object... args);

    /**
     * 获取颜色对象
     */
    @ColorInt
    int getColor(@ColorRes int id);

    /**
     * 获取 drawable 对象
     */
    Drawable getDrawable(@DrawableRes int id);

    /**
     * 获取系统服务
     */
    <S> S getSystemService(@NonNull Class<S> serviceClass);

}
