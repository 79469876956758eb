/*
 * A one-call setup for BlockCanary's main-thread stall detection. init builds an anonymous
 * BlockCanaryContext that closes over the caller's threshold, installs it and starts it in the
 * same statement. Monitoring therefore begins as soon as init returns; DemoApplication calls it
 * from onCreate with 1000 ms.
 */
package com.aliyun.iot.debugcanary;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Starts BlockCanary on the main looper: each message that takes longer than blockMilli is
 * written to BlockCanary's block log.
 */
public class BlockCanaryWrap {

    public static void init(Context context, final int blockMilli) {
        BlockCanary.install(context, new BlockCanaryContext() {
            @Override
            public int provideBlockThreshold() {
                // The value is taken from init's final parameter, so it cannot change after this
                // context is built.
                return blockMilli;
            }

            // BlockCanary's notification makes a PendingIntent without the mutability flag that
            // Android 12 and later require, so blocks are only logged.
            @Override
            public boolean displayNotification() {
                return false;
            }
        }).start();
    }
}
