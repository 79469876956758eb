/*
 * Carries an EventBus payload that cannot change after construction; OverrideUpload posts both
 * forms.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

/**
 * An EventBus message: what happened, and the value it carries (null when there is none).
 */
public class MessageEvent {

    private String id;
    private String message;

    /**
     * Leaves id null, so subscribers must check getId() before using it.
     */
    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
