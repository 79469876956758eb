/*
 * Exercises the launch path and the main screen end to end under Robolectric, moving time only by
 * running the main looper by hand. Small static helpers wrap the shadow calls: they idle or
 * advance the looper, read the next started activity, read a view's text and click a dialog's
 * positive button. launchSignedIn marks consent as given, initialises the SDK, lets the start
 * screen run for four seconds and builds MainActivity from the intent it started. Most tests reach
 * other screens by building the next activity from the intent the previous one started. Tests that
 * talk to the network point OkHttpUtils at a MockWebServer through a system property and clear it
 * in finally.
 */
package com.aliyun.iot.ilop.demo.page.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.PersonalDataActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SearchDeviceActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SecondSettingActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SetLanguageActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activitycb.ChildBluetoothBrushActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and the main screen: splash, consent, routing, home list, account tab, settings, language. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so a login from an earlier test cannot leak into checks such as
     * refusedConsentClosesTheApp, which expects nobody to be signed in.
     */
    @Before
    public void freshProcess() {
        LoginBusiness.init(app); // the sign-in stand-in's state, which lives on from an earlier test
    }

    /**
     * Runs only the tasks already due; the clock does not move, so delayed posts wait for runFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper's clock by whole seconds, firing every delayed task that falls due in
     * that window, such as the start screen's timers.
     */
    static void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The intent it reads is removed from the shadow, so a second call after one start gives null;
     * it also gives null when nothing was started.
     */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Casts without checking, so an id that is missing or is not a TextView fails the test with an
     * exception instead of an assertion.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Launches the app after the consent of an earlier run and follows it to the main screen. */
    static MainActivity launchSignedIn() {
        // Writing agree=1 before the start screen is built makes it skip the consent dialog, as on
        // a later run.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "agree", "1");
        DemoApplication.initSDK();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start screen starts the main screen only after its delay; these four seconds are
        // what the tests rely on for that intent to be recorded.
        runFor(4);
        Intent main = shadowOf(start).getNextStartedActivity();
        // Built from the captured intent, so MainActivity receives the extras the start screen
        // sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /**
     * Works only for AlertDialog; the idle afterwards lets the click's posted work, such as a
     * database delete, finish before the caller asserts.
     */
    static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstRunShowsConsentWhoseLinksOpenAndAgreeSignsInToMain() {
        // The controller is kept so the same activity can be paused and resumed later, as when the
        // linked page comes back.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // The consent dialog appears only after the start screen's delay, hence four seconds
        // before the latest dialog is read.
        runFor(4);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://www.vendor.example/app/privacy-right-pol-en-upgrade.html",
                shadowOf(start).getNextStartedActivity().getStringExtra("url"));
        // Pausing and resuming runs the start screen's resume path again, and the looper run
        // afterwards gives any delayed check a chance to open a second consent.
        controller.pause().resume(); // back from the linked page: the consent stays the only dialog
        runFor(4);
        // Counting every shown dialog catches a resume that stacks a second consent over the
        // first.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        consent.findViewById(R.id.btn_agree).performClick();
        idle();
        // Agreeing stores agree=1, signs in and starts MainActivity at once, but the start screen
        // finishes itself only after two more seconds of looper time.
        assertEquals("1", SharedPreferencesUtils.getParam(app, "agree", ""));
        assertTrue(LoginBusiness.isLogin());
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        assertFalse(start.isFinishing());
        runFor(2);
        assertTrue(start.isFinishing());
    }

    @Test
    public void refusedConsentClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        runFor(4);
        // Refusing must finish the start screen without signing in and without starting any
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        assertTrue(start.isFinishing());
        assertFalse(LoginBusiness.isLogin());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        launchSignedIn();
        // A second launch after launchSignedIn finds consent stored and a login active, so it
        // starts MainActivity and finishes itself.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        runFor(4);
        assertEquals(MainActivity.class.getName(), nextStarted(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeListsCloudAndBluetoothBrushesOpensRenamesAndDeletes() {
        // Consent and login come first, so the cloud binding below can carry the signed-in
        // account's userId as its identityId.
        SharedPreferencesUtils.setParam(app, "agree", "1");
        TestAccount.signIn();
        InflyDevices kid = new InflyDevices();
        kid.setMacAddress("AA:BB");
        // A locally stored Bluetooth brush, kept apart from the cloud binding added below; the
        // home count of 2 covers both.
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(kid);
        JSONObject cloud = new JSONObject();
        cloud.put("identityId", LoginBusiness.getUserInfo().userId);
        cloud.put("nickName", "Bathroom");
        cloud.put("iotId", "iot1");
        // The binding is keyed to this account's userId, and the list is expected to show it
        // first, ahead of the local brush.
        CloudState.table("bindings").add(cloud);
        MainActivity main = launchSignedIn();
        RecyclerView list = main.findViewById(R.id.rv_device_viewpager);
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "2"), text(main, R.id.tv_has_devices));
        assertEquals("Bathroom", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        // Position decides the screen: the cloud row opens ToothBrushActivity, and the Bluetooth
        // row opens ChildBluetoothBrushActivity.
        list.getChildAt(0).performClick();
        assertEquals(ToothBrushActivity.class.getName(), nextStarted(main));
        list.getChildAt(1).performClick();
        assertEquals(ChildBluetoothBrushActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.iv_add_device).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(main));

        kid.setNickName("Tom's brush");
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(kid);
        // The rename is written to the database first; the setNickName event only makes the home
        // list reload, which happens during the idle.
        EventBus.getDefault().post(new MessageEvent("setNickName", "renamed"));
        idle();
        assertEquals("Tom's brush", ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_name)).getText().toString());

        list.getChildAt(1).performLongClick();
        // A long press opens a popup window, not a dialog, so its delete row is reached through
        // the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cl_device_delete).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertEquals(0, DemoApplication.getContext().getDaoSession().getInflyDevicesDao().count());
        // Only the stored Bluetooth brush is removed; the cloud binding stays, leaving one adapter
        // item.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingABrushRecountsAndTheLastLeavesTheAddButton() {
        // One local brush and no cloud binding, so the count starts at 1.
        InflyDevices kid = new InflyDevices();
        kid.setMacAddress("EE:FF");
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(kid);
        MainActivity main = launchSignedIn();
        RecyclerView list = main.findViewById(R.id.rv_device_viewpager);
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "1"), text(main, R.id.tv_has_devices));
        list.getChildAt(0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cl_device_delete).performClick();
        positive(ShadowDialog.getLatestDialog());
        // One more second of looper time passes after the confirm's idle before the count label is
        // read.
        runFor(1);
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "0"), text(main, R.id.tv_has_devices));
        // With no brush left, item 0 is the add card, whose own iv_add_device opens the search.
        list.getChildAt(0).findViewById(R.id.iv_add_device).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void emptyHomeOffersAddAndPullToRefreshReloads() throws Exception {
        MainActivity main = launchSignedIn();
        RecyclerView list = main.findViewById(R.id.rv_device_viewpager);
        // Even with nothing stored the list has one child, the add card, which is what
        // getChildAt(0) reaches.
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "0"), text(main, R.id.tv_has_devices));
        list.getChildAt(0).findViewById(R.id.iv_add_device).performClick();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted(main));

        InflyDevices kid = new InflyDevices();
        kid.setMacAddress("CC:DD");
        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().insert(kid);
        // A pull ends in SwipeRefreshLayout's animation, which does not run here: call its listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection opens it before it is read.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.smartLayout))).onRefresh();
        idle();
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "1"), text(main, R.id.tv_has_devices));
    }

    @Test
    public void homeLeftBeforeTheListAnswersClosesQuietly() {
        TestAccount.signIn();
        // Built from a plain intent after signIn, not through the start screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().post(new MessageEvent("refresh")); // a pull; the answer comes later
        // The activity is destroyed while the refresh answer is still pending; the idle that
        // follows delivers that answer late, and the test passes only if this does not crash.
        main.pause().stop().destroy();
        idle();
        assertTrue(main.get().isDestroyed());
    }

    @Test
    public void accountTabShowsTheAccountAndOpensEachRow() throws Exception {
        MainActivity main = launchSignedIn();
        // Set after launch, so the account tab must read the user info when it is opened, not when
        // the activity is created.
        LoginBusiness.updateUserInfo("userPhone", "13800000000");
        main.findViewById(R.id.tv_tab_account).performClick();
        idle();
        assertEquals("13800000000", text(main, R.id.tv_user_nick_name));
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        Drawable before = avatar.getDrawable();
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 8x8 PNG in the cache directory gives the upSuccess event a file it can
            // decode; its path travels as the event's first argument.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EventBus.getDefault().post(new MessageEvent(picture.getPath(), "upSuccess"));
        // The new drawable arrives asynchronously, so the loop sleeps 20 ms and idles, up to 100
        // rounds or about two seconds, until the drawable object changes.
        for (int i = 0; i < 100 && avatar.getDrawable() == before; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotSame(before, avatar.getDrawable());
        // rows and screens are parallel arrays: row i must start an activity whose class name ends
        // with screens[i], and the assertion message names the screen that failed.
        int[] rows = {R.id.sb_about, R.id.sb_help, R.id.sb_language, R.id.sb_setting, R.id.sb_mode_info, R.id.sb_share,
                R.id.sb_service_agreement, R.id.sb_privacy, R.id.ll_user_login};
        String[] screens = {"InflyAboutActivity", "InflyHelpActivity", "SetLanguageActivity", "SecondSettingActivity",
                "BrushModeActivity", "ShareMessageActivity", "H5Activity", "H5Activity", "PersonalDataActivity"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertTrue(screens[i], nextStarted(main).endsWith("." + screens[i]));
        }
        // The banner's first child holds the pages; page 0 carries a title extra and page 1 a url
        // extra.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals("P50", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        pages.getChildAt(1).performClick();
        assertEquals("https://www.toothbrush.example/en/productDetail/detailP60-app.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // After logout, tapping the login row must sign in again and show the same phone number,
        // so the tab reloads the user info.
        LoginBusiness.logout(new ILogoutCallback() {
            public void onLogoutSuccess() {
            }

            public void onLogoutFailed(int code, String message) {
            }
        });
        idle();
        main.findViewById(R.id.ll_user_login).performClick();
        idle();
        assertTrue(LoginBusiness.isLogin());
        assertEquals("13800000000", text(main, R.id.tv_user_nick_name));
    }

    @Test
    public void accountTabShowsTheNicknameSetOnTheProfile() {
        // A second MainActivity is built from the first one's intent to get a controller whose
        // lifecycle the test can drive.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchSignedIn().getIntent()).setup();
        main.get().findViewById(R.id.tv_tab_account).performClick();
        idle();
        main.get().findViewById(R.id.ll_user_login).performClick();
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Paused and stopped while the profile is in front, so restart().resume() later replays a
        // return from it.
        main.pause().stop();
        profile.findViewById(R.id.sb_person_data_name).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(android.R.id.edit)).setText("Mia");
        positive(name);
        profile.finish();
        // The tab was loaded before the edit, so the new nickname can only appear through the
        // restart and resume path.
        main.restart().resume();
        idle();
        assertEquals("Mia", text(main.get(), R.id.tv_user_nick_name));
    }

    @Test
    public void settingsCheckUpdatesResetByMailAndClearTheCache() throws Exception {
        MockWebServer server = new MockWebServer();
        // The three queued answers are used in order: opening settings sees the newer version, the
        // first tap sees 1.0.0 and is answered as already the latest, and the second tap sees the
        // newer version marked as a must-update.
        String newer = "{\"versionName\":\"1.1.0\",\"content\":\"faster\",\"isMustUpdate\":\"1\"}";
        server.enqueue(new MockResponse().setBody(newer));
        server.enqueue(new MockResponse().setBody("{\"versionName\":\"1.0.0\",\"content\":\"\",\"isMustUpdate\":\"0\"}"));
        server.enqueue(new MockResponse().setBody(newer));
        server.start();
        // The system property routes OkHttpUtils requests to the mock server; finally clears it so
        // later tests do not inherit it.
        System.setProperty(OkHttpUtils.BASE_URL_PROPERTY, server.url("/").toString());
        try {
            MainActivity main = launchSignedIn();
            LoginBusiness.updateUserInfo("userEmail", "me@example.com");
            try (FileOutputStream junk = new FileOutputStream(new File(app.getCacheDir(), "junk"))) {
                // 300000 zero bytes in the cache make the shown cache size differ once it is
                // cleared.
                junk.write(new byte[300000]);
            }
            main.findViewById(R.id.tv_tab_account).performClick();
            idle();
            main.findViewById(R.id.sb_setting).performClick();
            SecondSettingActivity settings = Robolectric.buildActivity(SecondSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            View newVersion = settings.findViewById(R.id.sb_update).findViewById(R.id.iv_setting_bar_right);
            // The version check runs when settings opens; waitFor polls until the new-version
            // marker becomes visible.
            waitFor(() -> newVersion.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, newVersion.getVisibility());
            // Counts are taken before each tap, so each wait ends on the toast or dialog this tap
            // produced and not on an earlier one.
            int toasts = ShadowToast.shownToastCount();
            settings.findViewById(R.id.sb_update).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app.getString(R.string.already_the_latest_version), ShadowToast.getTextOfLatestToast());
            int dialogs = ShadowDialog.getShownDialogs().size();
            settings.findViewById(R.id.sb_update).performClick();
            waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            // The answer marked isMustUpdate 1 must give an update dialog that cannot be
            // dismissed.
            assertFalse(shadowOf(update).isCancelable());

            settings.findViewById(R.id.sb_reset_password).performClick();
            idle();
            // The mail route uses the userEmail set above and toasts that address followed by
            // already_send.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_register_email).performClick();
            idle();
            assertEquals("me@example.com" + app.getString(R.string.already_send), ShadowToast.getTextOfLatestToast());

            TextView size = settings.findViewById(R.id.sb_clean_catch).findViewById(R.id.tv_setting_bar_right);
            String before = size.getText().toString();
            settings.findViewById(R.id.sb_clean_catch).performClick();
            positive(ShadowDialog.getLatestDialog());
            // Only a change in the shown size is checked, since its exact text depends on how the
            // size is formatted.
            assertNotEquals(before, size.getText().toString());

            settings.findViewById(R.id.sb_reset_password).performClick();
            idle();
            // The phone route must finish the settings page.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_register_phone).performClick();
            idle();
            assertTrue(settings.isFinishing());
        } finally {
            System.clearProperty(OkHttpUtils.BASE_URL_PROPERTY);
            server.shutdown();
        }
    }

    /** Runs the main looper until the app has handled what the server answered. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds; on timeout it returns without failing
        // and leaves the caller's assertion to report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void logoutReturnsToStartAndAFailedOneStays() {
        MainActivity main = launchSignedIn();
        SecondSettingActivity settings = Robolectric.buildActivity(SecondSettingActivity.class).setup().get();
        // Setting unreachable makes the logout fail with that message, which the toast appends to
        // account_logout_failed; finally resets it so the second logout and later tests succeed.
        LoginBusiness.unreachable = "no network";
        try {
            settings.findViewById(R.id.tv_log_out).performClick();
            positive(ShadowDialog.getLatestDialog());
            assertEquals(app.getString(R.string.account_logout_failed) + "no network", ShadowToast.getTextOfLatestToast());
            assertFalse(settings.isFinishing());
            assertTrue(LoginBusiness.isLogin());
        } finally {
            LoginBusiness.unreachable = null;
        }
        settings.findViewById(R.id.tv_log_out).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertFalse(LoginBusiness.isLogin());
        assertEquals(StartActivity.class.getName(), nextStarted(settings));
        assertTrue(settings.isFinishing());
        // A successful logout must also finish the main screen built earlier, not only the
        // settings page.
        assertTrue(main.isFinishing());
    }

    @Test
    public void chosenLanguageRebuildsTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchSignedIn().getIntent()).setup();
        SetLanguageActivity language = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        // Picking Chinese finishes the language page and starts MainActivity; newIntent hands that
        // intent to the running main screen.
        language.findViewById(R.id.rb_cn).performClick();
        assertTrue(language.isFinishing());
        main.newIntent(shadowOf(language).getNextStartedActivity());
        assertTrue(main.get().isFinishing());
        // The old main screen finishes and starts a new one, which must show its tabs in Chinese
        // and register itself as MainActivity.mainActivity.
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("首页", text(rebuilt, R.id.tv_tab_home));
        assertSame(rebuilt, MainActivity.mainActivity);
    }
}
