// Stand-in for FastBle's BleScanRuleConfig: which devices a scan reports, how long it runs, and
// the autoConnect flag of later connects.
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    String[] deviceNames;
    boolean fuzzy;
    String deviceMac;
    boolean autoConnect;
    long scanTimeOut = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        /**
         * Every call returns the builder's single object, so later setters also change configs
         * already built, whereas FastBle builds a fresh config on each call.
         */
        public BleScanRuleConfig build() {
            return config;
        }
    }
}
