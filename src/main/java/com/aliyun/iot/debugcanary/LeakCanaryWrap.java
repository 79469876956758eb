/*
 * Two static entry points around LeakCanary. init installs the ref watcher once in the app's main
 * process, and refWatch later hands objects to that installed watcher, so refWatch only makes
 * sense after init has run.
 */
package com.aliyun.iot.debugcanary;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

/**
 * Installs LeakCanary with LeakService as its listener, so each analysed leak is also appended to
 * that day's log file.
 */
public class LeakCanaryWrap {

    public static void init(Application application) {
        // The heap analysis runs in LeakCanary's own process, which is not watched.
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return;
        }
        // buildAndInstall makes this watcher the installed one that refWatch later reaches.
        LeakCanary.refWatcher(application).listenerServiceClass(LeakService.class).buildAndInstall();
    }

    public static void refWatch(Object object) {
        // This uses whatever watcher init installed, so it belongs after init in this process.
        LeakCanary.installedRefWatcher().watch(object);
    }
}
