// Part of the Aliyun IoT cloud stand-in (see IoTAPIClient): the feedback paths. A topic row keeps
// the params it was added with, its first message as "content", and "feedBackReplyList", newest
// first; a reply's type is 1 from the account and 2 from the support team.
package com.aliyun.iot.aep.sdk.apiclient.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedbackPaths {

    private static final String TOPICS = "feedback";

    public static void register(Map<String, PathHandler> paths) {
        paths.put("/feedback/add", FeedbackPaths::add);
        paths.put("/feedbacklist/querybyuid", FeedbackPaths::list);
        paths.put("/feedback/getbytopicId", FeedbackPaths::topic);
    }

    /** A new topic, or a reply when "topic" is the id of one of the account's topics. */
    private static IoTResponse add(String userId, Map<String, Object> params) {
        String content = (String) params.get("content");
        JSONObject topic = find(userId, params.get("topic"));
        if (topic != null) {
            reply(topic.getIntValue("id"), 1, content);
            return new IoTResponse(200, topic.get("id"));
        }
        topic = new JSONObject();
        topic.putAll(params);
        topic.put("id", CloudState.nextId());
        topic.put("uid", userId);
        topic.put("gmtCreate", System.currentTimeMillis());
        topic.put("lastFeedback", content);
        topic.put("feedBackReplyList", new JSONArray());
        CloudState.table(TOPICS).add(topic);
        return new IoTResponse(200, topic.get("id"));
    }

    /** The account's topics, newest first, each with its newest message as "lastFeedback". */
    private static IoTResponse list(String userId, Map<String, Object> params) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject topic : CloudState.table(TOPICS)) {
            if (userId.equals(topic.getString("uid"))) {
                mine.add(0, topic);
            }
        }
        return new IoTResponse(200, CloudState.page(mine, params));
    }

    /** One of the account's topics with its replies; 400 for a topic that is not the account's. */
    private static IoTResponse topic(String userId, Map<String, Object> params) {
        JSONObject topic = find(userId, params.get("feedbackTopicId"));
        return topic == null ? new IoTResponse(400, null) : new IoTResponse(200, topic);
    }

    /** Adds a message to the topic of this id: type 1 from its account, 2 from the support team. */
    public static void reply(int topicId, int type, String content) {
        for (JSONObject topic : CloudState.table(TOPICS)) {
            if (topic.getIntValue("id") == topicId) {
                JSONObject reply = new JSONObject();
                reply.put("id", CloudState.nextId());
                reply.put("topicid", topicId);
                reply.put("type", type);
                reply.put("content", content);
                reply.put("gmtCreate", System.currentTimeMillis());
                topic.getJSONArray("feedBackReplyList").add(0, reply);
                topic.put("lastFeedback", content);
            }
        }
    }

    private static JSONObject find(String userId, Object topicId) {
        for (JSONObject topic : CloudState.table(TOPICS)) {
            if (userId.equals(topic.getString("uid")) && String.valueOf(topic.get("id")).equals(String.valueOf(topicId))) {
                return topic;
            }
        }
        return null;
    }
}
