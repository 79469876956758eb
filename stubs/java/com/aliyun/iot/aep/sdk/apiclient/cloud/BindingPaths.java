// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the account's bound devices, the rows of
// table "bindings" (the fields of AliBindingDevice.DataBean, keyed by identityId = the account's
// userId). A brush binds with the token it got from the device center, and its row takes the name
// of its product from table "products" (productKey, productName), which the maker registers.
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.NearbyDevices;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BindingPaths {

    private static final String BINDINGS = "bindings";

    public static void register(Map<String, PathHandler> paths) {
        paths.put("/awss/token/user/bind", BindingPaths::bindByToken);
        paths.put("/uc/listBindingByAccount", BindingPaths::list);
    }

    /** Binds the device that holds the token to the account; 400 if the token is not that device's. */
    private static IoTResponse bindByToken(String userId, Map<String, Object> params) {
        DeviceInfo device = NearbyDevices.deviceOfToken((String) params.get("token"));
        if (device == null || !TextUtils.equals(device.productKey, (String) params.get("productKey"))
                || !TextUtils.equals(device.deviceName, (String) params.get("deviceName"))) {
            return new IoTResponse(400, null);
        }
        for (JSONObject row : CloudState.table(BINDINGS)) {
            if (userId.equals(row.getString("identityId")) && device.productKey.equals(row.getString("productKey"))
                    && device.deviceName.equals(row.getString("deviceName"))) {
                return new IoTResponse(200, row.getString("iotId"));
            }
        }
        JSONObject row = new JSONObject();
        row.put("identityId", userId);
        row.put("iotId", "iot" + CloudState.nextId());
        row.put("productKey", device.productKey);
        row.put("deviceName", device.deviceName);
        row.put("productName", productName(device.productKey));
        row.put("thingType", "DEVICE");
        row.put("owned", 1);
        row.put("status", 1);
        CloudState.table(BINDINGS).add(row);
        return new IoTResponse(200, row.getString("iotId"));
    }

    /** The name that the cloud holds for the product, or null for a product it does not know. */
    private static String productName(String productKey) {
        for (JSONObject product : CloudState.table("products")) {
            if (productKey.equals(product.getString("productKey"))) {
                return product.getString("productName");
            }
        }
        return null;
    }

    /** The page of the account's bindings that pageNo and pageSize ask for. */
    private static IoTResponse list(String userId, Map<String, Object> params) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject row : CloudState.table(BINDINGS)) {
            if (userId.equals(row.getString("identityId"))) {
                mine.add(row);
            }
        }
        return new IoTResponse(200, CloudState.page(mine, params));
    }
}
