// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the answer to one path.
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import java.util.Map;

public interface PathHandler {

    /** Answers a request with these params from the signed-in account userId. */
    IoTResponse answer(String userId, Map<String, Object> params);
}
