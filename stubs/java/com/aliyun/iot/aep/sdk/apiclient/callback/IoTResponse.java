// Stand-in for the Aliyun IoT cloud API SDK's response (see IoTAPIClient): a code, 200 on success,
// and the data, whose toString() is its JSON.
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {

    private final int code;
    private final Object data;

    public IoTResponse(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
