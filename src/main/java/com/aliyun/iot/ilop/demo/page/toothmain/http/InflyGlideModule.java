package com.aliyun.iot.ilop.demo.page.toothmain.http;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's compiler generates GlideApp from it.
 */
@GlideModule
public final class InflyGlideModule extends AppGlideModule {
}
