// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the sharing paths. The cloud knows an
// account by its phone number (with country code) or e-mail, from the "accounts" table. A share
// leaves one notice per device for the receiving account, status -1 until it answers; agreeing
// binds the device to it: a copy of the owner's row in "bindings" with its own identityId and
// owned 0 (the rows of AliBindingDevice.DataBean, keyed by identityId = the account's userId).
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SharePaths {

    private static final String NOTICES = "shareNotices";
    /** The answer for an account that the cloud does not know. */
    private static final int UNKNOWN_ACCOUNT = 2063;

    public static void register(Map<String, PathHandler> paths) {
        paths.put("/uc/shareDevicesAndScenes", SharePaths::share);
        paths.put("/uc/getShareNoticeList", SharePaths::notices);
        paths.put("/uc/confirmShare", SharePaths::confirm);
    }

    /** Makes an account known to the cloud by its phone number and country code, or its e-mail. */
    public static void addAccount(String userId, String mobileLocationCode, String phone, String email) {
        JSONObject account = new JSONObject();
        account.put("userId", userId);
        account.put("mobileLocationCode", mobileLocationCode);
        account.put("phone", phone);
        account.put("email", email);
        CloudState.table("accounts").add(account);
    }

    /**
     * Shares the devices of "iotIdList" that account userId owns with the account given by
     * "accountAttr" ("accountAttrType" MOBILE with "mobileLocationCode", or EMAIL). Another
     * account's share is put in by calling this with its userId.
     */
    public static IoTResponse share(String userId, Map<String, Object> params) {
        JSONObject asked = new JSONObject(params);
        String receiver = findAccount(asked);
        if (receiver == null) {
            return new IoTResponse(UNKNOWN_ACCOUNT, null);
        }
        List<JSONObject> notices = new ArrayList<>();
        for (Object iotId : asked.getJSONArray("iotIdList")) {
            JSONObject device = binding(userId, String.valueOf(iotId));
            if (device == null || device.getIntValue("owned") != 1) {
                return new IoTResponse(400, null);
            }
            JSONObject notice = new JSONObject();
            notice.put("recordId", String.valueOf(CloudState.nextId()));
            notice.put("targetId", iotId);
            notice.put("targetType", "DEVICE");
            notice.put("productName", device.get("productName"));
            notice.put("deviceName", device.get("deviceName"));
            notice.put("initiatorId", userId);
            notice.put("receiverId", receiver);
            notice.put("receiverAlias", asked.getString("accountAttr"));
            notice.put("isReceiver", 1);
            notice.put("status", -1);
            notice.put("gmtCreate", System.currentTimeMillis());
            notices.add(notice);
        }
        CloudState.table(NOTICES).addAll(notices);
        return new IoTResponse(200, null);
    }

    /** The notices addressed to the account, oldest first. */
    private static IoTResponse notices(String userId, Map<String, Object> params) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject notice : CloudState.table(NOTICES)) {
            if (userId.equals(notice.getString("receiverId"))) {
                mine.add(notice);
            }
        }
        return new IoTResponse(200, CloudState.page(mine, params));
    }

    /** Answers the account's open notices of "recordIdList": "agree" 1 accepts (status 0), 0 refuses (status 1). */
    private static IoTResponse confirm(String userId, Map<String, Object> params) {
        JSONObject asked = new JSONObject(params);
        List<String> recordIds = asked.getJSONArray("recordIdList").toJavaList(String.class);
        for (JSONObject notice : CloudState.table(NOTICES)) {
            if (!userId.equals(notice.getString("receiverId")) || !recordIds.contains(notice.getString("recordId"))
                    || notice.getIntValue("status") != -1) {
                continue;
            }
            if (asked.getIntValue("agree") == 1) {
                JSONObject owned = binding(notice.getString("initiatorId"), notice.getString("targetId"));
                if (owned == null) {
                    return new IoTResponse(400, null);
                }
                JSONObject shared = new JSONObject(new HashMap<>(owned));
                shared.put("identityId", userId);
                shared.put("owned", 0);
                CloudState.table("bindings").add(shared);
            }
            notice.put("status", asked.getIntValue("agree") == 1 ? 0 : 1);
            notice.put("gmtModified", System.currentTimeMillis());
        }
        return new IoTResponse(200, null);
    }

    /** The userId of the newest account known by the asked phone and country code, or e-mail. */
    private static String findAccount(JSONObject asked) {
        List<JSONObject> accounts = CloudState.table("accounts");
        boolean mobile = "MOBILE".equals(asked.getString("accountAttrType"));
        for (int i = accounts.size() - 1; i >= 0; i--) {
            JSONObject account = accounts.get(i);
            boolean same = mobile
                    ? asked.getString("accountAttr").equals(account.getString("phone"))
                    && asked.getString("mobileLocationCode").equals(account.getString("mobileLocationCode"))
                    : asked.getString("accountAttr").equalsIgnoreCase(account.getString("email"));
            if (same) {
                return account.getString("userId");
            }
        }
        return null;
    }

    /** The "bindings" row of this device for this account, or null. */
    private static JSONObject binding(String userId, String iotId) {
        for (JSONObject row : CloudState.table("bindings")) {
            if (userId.equals(row.getString("identityId")) && iotId.equals(row.getString("iotId"))) {
                return row;
            }
        }
        return null;
    }
}
