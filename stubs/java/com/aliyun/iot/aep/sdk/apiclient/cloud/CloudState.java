// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the cloud's in-memory state, one
// table of JSON rows per name. The paths keep what the app writes here, and what another party
// makes (a device's report, another account's share, a support reply) is put in here too.
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CloudState {

    private static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
    private static int lastId;

    /** The rows of the table of this name, oldest first. */
    public static List<JSONObject> table(String name) {
        List<JSONObject> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** A new id, unique in the whole cloud. */
    public static int nextId() {
        return ++lastId;
    }

    /** The page that params "pageNo" (from 1) and "pageSize" ask for: {data, pageNo, pageSize, total}. */
    public static JSONObject page(List<JSONObject> rows, Map<String, Object> params) {
        JSONObject asked = new JSONObject(params);
        int pageSize = asked.getIntValue("pageSize");
        int from = Math.min(rows.size(), (asked.getIntValue("pageNo") - 1) * pageSize);
        JSONObject page = new JSONObject();
        page.put("data", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
        page.put("pageNo", asked.getIntValue("pageNo"));
        page.put("pageSize", pageSize);
        page.put("total", rows.size());
        return page;
    }
}
