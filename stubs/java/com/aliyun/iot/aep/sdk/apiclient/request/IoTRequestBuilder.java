// Stand-in for the Aliyun IoT cloud API SDK's request builder (see IoTAPIClient). The cloud
// stand-in answers every scheme, API version and auth type alike, so only path and params are kept.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;

public class IoTRequestBuilder {

    private String path;
    private Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setScheme(Scheme scheme) {
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest(path, params);
    }
}
