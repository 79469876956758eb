/*
 * Robolectric tests of device sharing. They cover the share page, which offers a device to another
 * account by phone or email, and the notices page, where shared devices are accepted or declined.
 * Tests seed the fake cloud directly, with binding rows in the "bindings" table and registered
 * accounts through SharePaths. They then click views or dispatch touches at the window's decor
 * view, idling the main looper after each step so cloud responses land. The account signed in by
 * @Before owns the shared brush and also receives the friend's shares.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.apiclient.cloud.SharePaths;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * User id of the signed-in test account, as returned by TestAccount.signIn.
     */
    private String me;

    @Before
    public void signIn() {
        me = TestAccount.signIn();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds a device to an account in the cloud, as adding it would. */
    private static void bind(String userId, String iotId, String productName) {
        JSONObject row = new JSONObject();
        row.put("iotId", iotId);
        row.put("identityId", userId);
        row.put("owned", 1);
        row.put("productName", productName);
        // The product key is derived from the iotId, so every bound device gets its own.
        row.put("productKey", "pk-" + iotId);
        CloudState.table("bindings").add(row);
    }

    private InflyShareActivity openShare() {
        // The brush's iotId is "brush-" plus the user id, and the share page is opened for it
        // through the "iotId" extra.
        bind(me, "brush-" + me, "Sonic brush");
        Intent intent = new Intent().putExtra("iotId", "brush-" + me);
        return Robolectric.buildActivity(InflyShareActivity.class, intent).setup().get();
    }

    private static TextView commit(InflyShareActivity share, String account) {
        ((TextView) share.findViewById(R.id.et_input_account)).setText(account);
        // The top bar's menu text works as the submit button. Idling lets the share response show
        // its toast or error.
        share.findViewById(R.id.topbar_menu_textview).performClick();
        idle();
        // Returns the inline error label, whose visibility and text the tests check.
        return (TextView) share.findViewById(R.id.tv_account_ip);
    }

    @Test
    public void sharesByPhoneWithTheCountryCodePickedFromTheList() {
        // Registers an account under code 852 and this number, so a share sent to it is found.
        SharePaths.addAccount("friend-hk", "852", "61234567", null);
        InflyShareActivity share = openShare();
        share.findViewById(R.id.tv_country_num).performClick();
        ShadowActivity shadow = shadowOf(share);
        Intent asked = shadow.getNextStartedActivity();
        assertEquals("num", asked.getStringExtra("type"));
        // The country picker is started in "num" mode with the current code, which is 86 by
        // default.
        assertEquals("86", asked.getStringExtra("accountCode"));

        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, asked).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.lv_country);
        // The picker opens with the passed code already checked.
        assertTrue(list.getItemAtPosition(list.getCheckedItemPosition()).toString().endsWith("+86"));
        // Position 1 is expected to be the entry with code 852, as the label check below shows.
        list.performItemClick(null, 1, 1);
        assertEquals(2021, shadowOf(countries).getResultCode());
        // The picker finishes with result code 2021 and the chosen code. Feeding that result back
        // to the share page updates its code label.
        shadow.receiveResult(asked, 2021, shadowOf(countries).getResultIntent());
        assertEquals("+852", ((TextView) share.findViewById(R.id.tv_country_num)).getText().toString());

        // A successful share hides the error label with INVISIBLE and shows the success toast.
        assertEquals(View.INVISIBLE, commit(share, "61234567").getVisibility());
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesByEmailAndAnUnknownAccountShowsBothFailures() {
        SharePaths.addAccount("friend-mail", null, null, "pal@mail-x.com");
        InflyShareActivity share = openShare();
        share.findViewById(R.id.tv_email_account).performClick();
        // Choosing email hides the country code and switches the input to email text.
        assertEquals(View.GONE, share.findViewById(R.id.tv_country_num).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextView) share.findViewById(R.id.et_input_account)).getInputType());

        commit(share, "nobody@mail-x.com");
        // An unknown account shows two toasts, fail_one and then fail_two. Both the count and the
        // order are checked.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(share.getString(R.string.share_fail_one)));
        assertEquals(share.getString(R.string.share_fail_two), ShadowToast.getTextOfLatestToast());

        commit(share, "pal@mail-x.com");
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPhoneNumberAndBadEmailShowTheirErrorAndSendNothing() {
        InflyShareActivity share = openShare();
        // An 11-digit number is expected to fail the page's own phone check, so the error label
        // shows and nothing is sent.
        TextView error = commit(share, "12345678901");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(share.getString(R.string.input_ok_phone_account), error.getText().toString());

        share.findViewById(R.id.tv_email_account).performClick();
        assertEquals(share.getString(R.string.input_ok_email_account), commit(share, "pal@mail").getText().toString());
        // No toast appeared, so neither bad input got as far as a cloud call.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Another account shares its device with this one, as it would from its own share page. */
    private void sharedByFriend(String iotId, String productName) {
        bind("friend", iotId, productName);
        Map<String, Object> params = new HashMap<>();
        params.put("iotIdList", Arrays.asList(iotId));
        params.put("accountAttr", "13912345678");
        params.put("accountAttrType", "MOBILE");
        params.put("mobileLocationCode", "86");
        // The friend shares to mobile 13912345678 at code 86, the number the notices test
        // registers for this account, so the share arrives as a notice here. The fake cloud must
        // answer 200.
        assertEquals(200, SharePaths.share("friend", params).getCode());
    }

    /**
     * Uses window coordinates and dispatches at the root, so the whole view tree routes the touch
     * to the target.
     */
    private static void tap(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String state(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        TextView state = (TextView) item.findViewById(R.id.tv_share_device_state);
        // Returns the state label's text when it is visible, otherwise the marker "buttons" for a
        // row still showing its choice buttons.
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "buttons";
    }

    /** Drags the list down and lets go, as the user pulls to refresh. */
    private static void pull(View root, View refresh) throws Exception {
        int[] at = new int[2];
        refresh.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The drag starts 10 px inside the refresh layout and moves in 20 px steps down to 400 px
        // over 500 ms before it is released.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, at[1] + 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, at[1] + y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, at[1] + 400, 0));
        idle();
        // The support library's SwipeRefreshLayout starts the refresh when its spinner reports the
        // end of its animation to the spinner view, which Robolectric's animation runner never
        // does: report it as the last drawn frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup layout = (ViewGroup) refresh;
        // This takes the layout's last child to be the spinner view. If the child order changes,
        // the wrong view receives the call.
        end.invoke(layout.getChildAt(layout.getChildCount() - 1));
        idle();
    }

    @Test
    public void noticesListTheirStateAcceptBindsTheDeviceAndPullReloads() throws Exception {
        // Registers this account's phone number, so shares sent to that number reach it.
        SharePaths.addAccount(me, "86", "13912345678", null);
        sharedByFriend("gift-1", "Sonic brush");
        sharedByFriend("gift-2", "Kids brush");
        ShareMessageActivity notices = Robolectric.buildActivity(ShareMessageActivity.class).setup().get();
        idle();
        View root = notices.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.rv_device_share_list);
        // Both notices are listed, and each starts with its choice buttons shown.
        assertEquals(2, list.getChildCount());
        assertEquals("Sonic brush", ((TextView) list.getChildAt(0).findViewById(R.id.tv_share_device_name)).getText());
        assertEquals("buttons", state(list, 0));

        // The first notice is answered with btn_share_state_one and the second with
        // btn_share_device_state, so each row should show a different result label.
        tap(root, list.getChildAt(0).findViewById(R.id.btn_share_state_one));
        tap(root, list.getChildAt(1).findViewById(R.id.btn_share_device_state));
        assertEquals(notices.getString(R.string.share_result), state(list, 0));
        assertEquals(notices.getString(R.string.share_result_j), state(list, 1));
        // Accepting appends a binding for this account, so the last row of "bindings" must be
        // gift-1 with owned 0.
        JSONObject bound = CloudState.table("bindings").get(CloudState.table("bindings").size() - 1);
        assertEquals(me, bound.getString("identityId"));
        assertEquals("gift-1", bound.getString("iotId"));
        assertEquals(0, bound.getIntValue("owned"));

        sharedByFriend("gift-3", "Travel brush");
        pull(root, notices.findViewById(R.id.srl_share));
        // After the pull-to-refresh reload, the notice shared in the meantime appears third with
        // its choice buttons still shown.
        assertEquals(3, list.getChildCount());
        assertEquals("buttons", state(list, 2));
    }
}
