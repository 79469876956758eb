// Stand-in for the Aliyun IoT cloud API SDK's client factory: hands out the one client of the
// cloud stand-in (see IoTAPIClient).
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {

    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}
