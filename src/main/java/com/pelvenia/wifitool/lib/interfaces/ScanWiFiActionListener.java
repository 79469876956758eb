/*
 * Callback pair for WiFiModule.startScan: onStart, then one onResult.
 */
package com.pelvenia.wifitool.lib.interfaces;

import android.support.annotation.Nullable;

import com.pelvenia.wifitool.lib.info.WiFiScanInfo;

import java.util.List;

/**
 * Hears how a Wi-Fi scan goes. Both calls come on the main thread.
 */
public interface ScanWiFiActionListener {

    /**
     * Called before the scan is requested, so it always comes before onResult.
     */
    void onStart();

    /**
     * @param code    one of WiFiModule's SCAN_* codes
     * @param results the networks found, one per SSID
     */
    void onResult(int code, @Nullable List<WiFiScanInfo> results);
}
