/*
 * Loads each banner image through Glide into the given ImageView.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 使用glide图片加载框架加载图片
 */

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
