/*
 * Security classes that WiFiScanInfo.getCipherType chooses between.
 */
package com.pelvenia.wifitool.lib.type;

/**
 * How a Wi-Fi network is secured, as its scan result's capabilities tell.
 */
public enum WiFiCipherType {
    WIFI_CIPHER_WEP,
    /** WPA, WPA2 or WPA3, personal or enterprise: a password is needed. */
    WIFI_CIPHER_WPA,
    /**
     * No security marker found: an open network.
     */
    WIFI_CIPHER_NO_PASS
}
