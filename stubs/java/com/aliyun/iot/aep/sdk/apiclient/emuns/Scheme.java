// Stand-in for the Aliyun IoT cloud API SDK's request scheme (see IoTAPIClient).
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTPS
}
