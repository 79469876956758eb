/*
 * Holds a connection time-out in milliseconds, 15000 by default. Instances come only from Builder,
 * whose setters change one config that build() returns.
 */
package com.pelvenia.wifitool.lib;

public class WiFiConfig {
    public static final long DEFAULT_TIME_OUT = 15 * 1000L;

    public long timeOut = DEFAULT_TIME_OUT;

    private WiFiConfig() {

    }

    public static class Builder {
        public WiFiConfig config;

        public Builder() {
            config = new WiFiConfig();
        }

        public Builder setTimeOut(long timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public WiFiConfig build() {
            return config;
        }
    }
}
