/*
 * Starts one upload per call with a new UploadManager and reports only through EventBus; callers
 * get nothing back from the call itself.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.utils;

import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Uploads a file to the object store, overwriting what its key held, and tells the result on
 * EventBus: MessageEvent(path of the uploaded file, "avatar"), or "avatar_fail". The store keeps
 * one address per key, so the event names the uploaded file: each upload shows its own picture.
 */
public class OverrideUpload {

    public void overrideUpload(String localPath, String bucket, String key) {
        new UploadManager(DemoApplication.getContext()).put(localPath, bucket, key, new UpCompletionHandler() {
            @Override
            public void complete(String key, String address, IOException error) {
                // The store's key and address are not passed on. localPath is captured from the
                // call, and this callback's key hides the method's.
                if (error == null) {
                    EventBus.getDefault().post(new MessageEvent(localPath, "avatar"));
                } else {
                    // Single-argument form, so the failure event's getId() is null.
                    EventBus.getDefault().post(new MessageEvent("avatar_fail"));
                }
            }
        });
    }
}
