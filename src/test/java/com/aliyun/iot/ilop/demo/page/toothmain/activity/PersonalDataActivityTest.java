/*
 * Robolectric tests of the profile screen. Before each test the account signs in and the screen is
 * built. Nickname tests go through the name dialog and read the result back from both
 * LoginBusiness and the row. Avatar tests hand an image path back as the selector's result, then
 * repeatedly sleep and idle the main looper until the toast or the new picture arrives, because a
 * single idle does not bring the result. An EventBus subscriber stands in for the account tab to
 * capture what the screen publishes.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.donkingliang.imageselector.utils.ImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDataActivityTest {

    private PersonalDataActivity activity;

    /** Receives what the profile screen tells the account tab. */
    public static class AccountTab {
        /**
         * Only an event whose message is "upSuccess" is kept, and a later one overwrites an
         * earlier one. The field stays null if no such event arrives.
         */
        public MessageEvent upSuccess;

        @Subscribe
        public void onEvent(MessageEvent event) {
            if ("upSuccess".equals(event.getMessage())) {
                upSuccess = event;
            }
        }
    }

    @Before
    public void signIn() {
        TestAccount.signIn();
        activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
    }

    private void enterNickname(String name) {
        activity.findViewById(R.id.sb_person_data_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.set_nickname), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must also dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    private String nicknameRow() {
        return ((TextView) activity.findViewById(R.id.tv_setting_bar_right)).getText().toString();
    }

    @Test
    public void newNicknameIsStoredAndShown() {
        enterNickname("Mia");
        assertEquals("Mia", LoginBusiness.getUserInfo().userNick);
        assertEquals("Mia", nicknameRow());
        assertEquals(activity.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileOpenedAfterSignOutShowsThePlaceholder() {
        // Both callbacks are empty because the test only needs the signed-out state, which is
        // reached after the idle.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
            }

            @Override
            public void onLogoutFailed(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        PersonalDataActivity signedOut = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // Only checks that some drawable is shown when no user is signed in.
        assertNotNull(((ImageView) signedOut.findViewById(R.id.iv_person_data_avatar)).getDrawable());
    }

    @Test
    public void emptyNicknameChangesNothing() {
        enterNickname("");
        // The test account starts with an empty nickname. An unchanged "" and the absence of any
        // toast show that nothing was set.
        assertEquals("", LoginBusiness.getUserInfo().userNick);
        assertEquals("", nicknameRow());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Taps the avatar, checks that the image selector opens, and answers with the given path. */
    private void pickImage(String path) {
        activity.findViewById(R.id.iv_person_data_avatar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        // The selector must be started with request code 257. receiveResult then delivers the
        // "select_result" path list to the screen as if the selector had returned it.
        assertEquals(257, started.requestCode);
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    private static void waitForToast() throws InterruptedException {
        // Tries up to 1000 times at 10 ms intervals, about ten seconds in all, and stops as soon
        // as any toast exists. It never fails by itself; the assertion that follows it does.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A 600 x 600 photo of noise over the colour base, too large to go up uncompressed. */
    private File photo(String name, int base, int noise) throws IOException {
        File photo = new File(activity.getCacheDir(), name);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes every run draw the same pixels.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                // Because & binds tighter than |, each pixel is opaque, with base OR (random AND
                // noise). For base 0xC00000 and noise 0x3F3F3F, red lies between 0xC0 and 0xFF
                // while green and blue stay at or below 0x3F, so the centre stays clearly red even
                // after recompression.
                picture.setPixel(x, y, 0xFF000000 | base | random.nextInt(0xFFFFFF) & noise);
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Random noise compresses badly as PNG, which keeps the file large.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** Runs the main looper until the avatar view shows a loaded picture other than before. */
    private Bitmap avatarAfter(Drawable before) throws InterruptedException {
        ImageView avatar = activity.findViewById(R.id.iv_person_data_avatar);
        // Waits up to 500 times at 10 ms until the view holds a drawable other than before and
        // that drawable is a BitmapDrawable. A non-bitmap drawable keeps it waiting.
        for (int i = 0; i < 500 && (avatar.getDrawable() == before || !(avatar.getDrawable() instanceof BitmapDrawable)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if no new picture arrived within the wait.
        assertNotSame(before, avatar.getDrawable());
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap();
    }

    @Test
    public void pickedAvatarIsCompressedUploadedAndShown() throws Exception {
        // With base 0 and full noise every channel is random, which gives the largest file of
        // these tests.
        File photo = photo("photo.png", 0, 0xFFFFFF);
        AccountTab accountTab = new AccountTab();
        EventBus.getDefault().register(accountTab);
        String userId = LoginBusiness.getUserInfo().userId;

        pickImage(photo.getPath());
        waitForToast();

        assertEquals(activity.getString(R.string.upload_avatar_success), ShadowToast.getTextOfLatestToast());
        // The fake object store keeps the upload under the files directory, keyed by user id. The
        // stored file must be smaller than the PNG yet still decode at 600 wide, so it was
        // recompressed rather than scaled down.
        File stored = new File(activity.getFilesDir(), "object-store/avatar-bucket/" + userId);
        assertTrue(stored.length() > 0 && stored.length() < photo.length());
        try (FileInputStream in = new FileInputStream(stored)) {
            assertEquals(600, BitmapFactory.decodeStream(in).getWidth());
        }
        // The event's id carries the path of the compressed file, whose length must match the
        // stored object.
        assertEquals(stored.length(), new File(accountTab.upSuccess.getId()).length());
        // The stored URL must begin with the avatar host and the user id, followed by a "?v="
        // query.
        assertTrue(LoginBusiness.getUserInfo().userAvatarUrl.startsWith("http://avatar-cdn.example/" + userId + "?v="));
        avatarAfter(null);
        // EventBus.getDefault is a single shared instance, so the subscriber is removed here to
        // keep it out of later tests.
        EventBus.getDefault().unregister(accountTab);
    }

    @Test
    public void aSecondAvatarTakesThePlaceOfTheFirst() throws Exception {
        pickImage(photo("red.png", 0xC00000, 0x3F3F3F).getPath());
        Bitmap red = avatarAfter(null);
        assertTrue(Color.red(red.getPixel(red.getWidth() / 2, red.getHeight() / 2)) > 0x80);
        pickImage(photo("blue.png", 0x0000C0, 0x3F3F3F).getPath());
        // Passing in the current drawable makes avatarAfter wait for a different one. The second
        // upload must therefore replace the red picture, not leave it in place.
        Bitmap blue = avatarAfter(((ImageView) activity.findViewById(R.id.iv_person_data_avatar)).getDrawable());
        assertTrue(Color.blue(blue.getPixel(blue.getWidth() / 2, blue.getHeight() / 2)) > 0x80);
    }

    @Test
    public void failedUploadLeavesTheProfileAlone() throws InterruptedException {
        // A file that is gone by the time it is sent: too small to compress, so it goes straight to the upload.
        pickImage(new File(activity.getCacheDir(), "gone.jpg").getPath());
        waitForToast();

        assertEquals(activity.getString(R.string.upload_avatar_fail), ShadowToast.getTextOfLatestToast());
        // The signed-in account has no avatar URL, and it must still have none.
        assertNull(LoginBusiness.getUserInfo().userAvatarUrl);
    }
}
