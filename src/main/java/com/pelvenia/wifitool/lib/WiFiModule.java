/*
 * Runs one Wi-Fi scan per request and reports the named networks to a listener. startScan calls
 * onStart. A new Scan then registers for the results broadcast, posts a time-out on the main
 * thread and asks WifiManager to scan. Whichever ends it first, the broadcast, the time-out or a
 * refused request, calls finish. finish cancels the other paths, drops unnamed and repeated SSIDs
 * and calls onResult once.
 */
package com.pelvenia.wifitool.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.pelvenia.wifitool.lib.info.WiFiScanInfo;
import com.pelvenia.wifitool.lib.interfaces.ScanWiFiActionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans for Wi-Fi networks through WifiManager.
 */
public class WiFiModule {

    /** The system finished the scan: the results are fresh. */
    public static final int SCAN_SUCCESS = 0;
    /** The system refused to scan now, or gave nothing within the time-out: its last results come. */
    public static final int SCAN_OLD_RESULTS = 1;

    private static WiFiModule instance;

    private final WiFiConfig config = new WiFiConfig.Builder().build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WiFiModule() {
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized WiFiModule getInstance() {
        if (instance == null) {
            instance = new WiFiModule();
        }
        return instance;
    }

    public void startScan(ScanWiFiActionListener listener) {
        listener.onStart();
        new Scan(DemoApplication.getContext(), listener).start();
    }

    /**
     * One object is both the receiver and the time-out Runnable, so finish can pass itself to
     * unregisterReceiver and removeCallbacks.
     */
    private class Scan extends BroadcastReceiver implements Runnable {
        private final Context context;
        private final WifiManager wifiManager;
        private final ScanWiFiActionListener listener;

        Scan(Context context, ScanWiFiActionListener listener) {
            this.context = context;
            this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            this.listener = listener;
        }

        void start() {
            // Registered before startScan so a broadcast that comes at once is not missed.
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            handler.postDelayed(this, config.timeOut);
            // A refused request ends the scan at once with the results the system already holds.
            if (!wifiManager.startScan()) {
                finish(SCAN_OLD_RESULTS);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            finish(SCAN_SUCCESS);
        }

        /** The time-out. */
        @Override
        public void run() {
            finish(SCAN_OLD_RESULTS);
        }

        private void finish(int code) {
            // Cancelling the time-out and unregistering first keeps the other trigger from calling
            // finish a second time.
            handler.removeCallbacks(this);
            context.unregisterReceiver(this);
            List<WiFiScanInfo> networks = new ArrayList<>();
            Set<String> ssids = new HashSet<>();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    // Hidden networks have no name to show; other access points of a known SSID add nothing.
                    if (!TextUtils.isEmpty(result.SSID) && ssids.add(result.SSID)) {
                        // For results Home, Home, an unnamed one and Cafe, the list holds the
                        // first Home and Cafe.
                        networks.add(new WiFiScanInfo(result));
                    }
                }
            }
            listener.onResult(code, networks);
        }
    }
}
