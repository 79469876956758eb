/*
 * Wraps one scan result and tells from its capabilities text which WiFiCipherType secures the
 * network.
 */
package com.pelvenia.wifitool.lib.info;

import android.net.wifi.ScanResult;

import com.pelvenia.wifitool.lib.type.WiFiCipherType;

/**
 * One network found by a scan.
 */
public class WiFiScanInfo {

    public ScanResult scanResult;

    public WiFiScanInfo(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public WiFiCipherType getCipherType() {
        // Null capabilities count as empty and give NO_PASS; WEP is checked first, so
        // "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives NO_PASS.
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WEP")) {
            return WiFiCipherType.WIFI_CIPHER_WEP;
        }
        if (capabilities.contains("WPA") || capabilities.contains("PSK")
                || capabilities.contains("SAE") || capabilities.contains("EAP")) {
            return WiFiCipherType.WIFI_CIPHER_WPA;
        }
        return WiFiCipherType.WIFI_CIPHER_NO_PASS;
    }
}
