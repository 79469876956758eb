/*
 * Lazily creates one shared instance under a class lock and hands tasks to its cached pool.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one pool of background threads, for work that must stay off the main thread
 * (preparing media players, downloading the OTA files).
 */
public class LocalThreadPools {

    private static LocalThreadPools instance;

    /**
     * A cached pool starts threads as needed and reuses idle ones, with no upper bound on their
     * number.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized LocalThreadPools getInstance(Context context) {
        if (instance == null) {
            instance = new LocalThreadPools();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
