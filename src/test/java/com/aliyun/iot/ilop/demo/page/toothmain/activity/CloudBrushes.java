/*
 * Helpers for Robolectric tests of the brush pages. signInWithBrush signs the test account in and
 * appends a binding row owned by that user to the in-memory "bindings" cloud table. record builds
 * a brush record string with a chosen finish time. idle and confirm drive the main looper so that
 * posted work and dialog results settle before a test asserts.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Signs in and binds a cloud brush to the account, as the cloud would know it. */
final class CloudBrushes {

    /**
     * Sign-in has to come first, because identityId is read from the current user. The bean is
     * returned so a test can compare it with what a page later reads back.
     */
    static AliBindingDevice.DataBean signInWithBrush(String iotId, int status) {
        TestAccount.signIn();
        AliBindingDevice.DataBean device = new AliBindingDevice.DataBean();
        device.iotId = iotId;
        device.identityId = LoginBusiness.getUserInfo().userId;
        device.productName = "T04";
        device.owned = 1;
        device.status = status;
        // JSONObject.toJSON turns the bean into the row shape the fake cloud table stores.
        CloudState.table("bindings").add((JSONObject) JSONObject.toJSON(device));
        return device;
    }

    /** A brushing record of 95 s finished at this time (s): all zones in range, one stop. */
    static String record(long finishedSeconds) {
        return "[95,5,0,0,0,0,0,0,0,0,20,20,10,10,10,10,20,20," + finishedSeconds + ",1]";
    }

    /**
     * idleFor moves the main looper's clock forward by three seconds, so tasks posted with a delay
     * inside that window also run, not only those due now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Presses the shown dialog's positive button. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the button's handler finish its posted work.
        idle();
    }
}
