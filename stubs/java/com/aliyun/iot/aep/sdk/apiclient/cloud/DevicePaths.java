// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the device paths. The cloud knows a
// device through the account's row in "bindings" (the rows of AliBindingDevice.DataBean, keyed by
// identityId = the account's userId); one with status 3 is offline. Its properties sit in
// "properties" as {iotId, name, value, time}; a new device starts with a full battery (batpt 100)
// and no locked mode (WorkMode 0). Every value set or reported also lands in "timeline" as an
// event of its identifier, with the fields of TimeLineBean.
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class DevicePaths {

    private static final int OFFLINE = 3;
    /** The answer for a device that is offline. */
    private static final int DEVICE_OFFLINE = 9201;

    public static void register(Map<String, PathHandler> paths) {
        paths.put("/thing/properties/get", DevicePaths::get);
        paths.put("/thing/properties/set", DevicePaths::set);
        paths.put("/living/device/property/timeline/get", DevicePaths::timeline);
        paths.put("/uc/setDeviceNickName", DevicePaths::setNickName);
    }

    /** A device's report, e.g. a brushing record: identifier "BrushResults" with its 20-value text. */
    public static void report(String iotId, String identifier, Object value) {
        long now = System.currentTimeMillis();
        JSONObject property = property(iotId, identifier);
        if (property == null) {
            property = new JSONObject();
            property.put("iotId", iotId);
            property.put("name", identifier);
            CloudState.table("properties").add(property);
        }
        property.put("value", value);
        property.put("time", now);
        JSONObject event = new JSONObject();
        event.put("batchId", String.valueOf(CloudState.nextId()));
        event.put("iotid", iotId);
        event.put("property", identifier);
        event.put("data", String.valueOf(value));
        event.put("timestamp", now);
        event.put("modifytime", now);
        CloudState.table("timeline").add(event);
    }

    /** All properties of "iotId": {name: {value, time}}. */
    private static IoTResponse get(String userId, Map<String, Object> params) {
        String iotId = (String) params.get("iotId");
        if (binding(userId, iotId) == null) {
            return new IoTResponse(400, null);
        }
        if (property(iotId, "batpt") == null) {
            report(iotId, "batpt", 100);
        }
        if (property(iotId, "WorkMode") == null) {
            report(iotId, "WorkMode", 0);
        }
        JSONObject data = new JSONObject();
        for (JSONObject property : CloudState.table("properties")) {
            if (iotId.equals(property.getString("iotId"))) {
                JSONObject answer = new JSONObject();
                answer.put("value", property.get("value"));
                answer.put("time", property.get("time"));
                data.put(property.getString("name"), answer);
            }
        }
        return new IoTResponse(200, data);
    }

    /** Sets the "items" of an online device "iotId". */
    private static IoTResponse set(String userId, Map<String, Object> params) {
        String iotId = (String) params.get("iotId");
        JSONObject device = binding(userId, iotId);
        if (device == null) {
            return new IoTResponse(400, null);
        }
        if (device.getIntValue("status") == OFFLINE) {
            return new IoTResponse(DEVICE_OFFLINE, null);
        }
        for (Map.Entry<String, Object> item : new JSONObject(params).getJSONObject("items").entrySet()) {
            report(iotId, item.getKey(), item.getValue());
        }
        return new IoTResponse(200, null);
    }

    /** {items}: up to "limit" events of "identifier" between "start" and "end", in "order" asc or desc. */
    private static IoTResponse timeline(String userId, Map<String, Object> params) {
        JSONObject asked = new JSONObject(params);
        if (binding(userId, asked.getString("iotId")) == null) {
            return new IoTResponse(400, null);
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject event : CloudState.table("timeline")) {
            long time = event.getLongValue("timestamp");
            if (asked.getString("iotId").equals(event.getString("iotid"))
                    && asked.getString("identifier").equals(event.getString("property"))
                    && time >= asked.getLongValue("start") && time <= asked.getLongValue("end")) {
                items.add(event);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(event -> event.getLongValue("timestamp"));
        if ("desc".equals(asked.getString("order"))) {
            Collections.reverse(items);
            byTime = byTime.reversed();
        }
        items.sort(byTime);
        JSONObject data = new JSONObject();
        data.put("items", items.subList(0, Math.min(items.size(), asked.getIntValue("limit"))));
        return new IoTResponse(200, data);
    }

    /** Renames the account's device "iotId" to "nickName". */
    private static IoTResponse setNickName(String userId, Map<String, Object> params) {
        JSONObject device = binding(userId, (String) params.get("iotId"));
        if (device == null) {
            return new IoTResponse(400, null);
        }
        device.put("nickName", params.get("nickName"));
        return new IoTResponse(200, null);
    }

    private static JSONObject binding(String userId, String iotId) {
        for (JSONObject row : CloudState.table("bindings")) {
            if (userId.equals(row.getString("identityId")) && row.getString("iotId").equals(iotId)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject property(String iotId, String name) {
        for (JSONObject row : CloudState.table("properties")) {
            if (iotId.equals(row.getString("iotId")) && name.equals(row.getString("name"))) {
                return row;
            }
        }
        return null;
    }
}
