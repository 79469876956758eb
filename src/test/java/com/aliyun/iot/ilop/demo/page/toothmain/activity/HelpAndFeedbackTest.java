/*
 * Robolectric tests that drive the help, feedback, feedback-history and thread screens through
 * their real views. Each test signs in first, builds activities with the intent extras they read,
 * clicks or dispatches touches, and then idles the main looper so posted cloud responses land.
 * Feedback submitted earlier in a test is what the history and thread later read back from the
 * fake cloud, so submit must run before openHistory or openThread. Lists built off-screen are
 * measured and laid out by laidOut before their rows are read or tapped.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.cloud.FeedbackPaths;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.page.mine.tripartite_platform.activity.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    /**
     * The help page is opened with this URL, and the first test checks that the web view loaded
     * exactly this URL.
     */
    private static final String URL = "https://www.toothbrush.example/app/help-en.html";

    @Before
    public void signIn() {
        // Runs before every test so LoginBusiness has a current user whose feedback the history
        // can list.
        TestAccount.signIn();
    }

    private static void idle() {
        // Runs only the tasks that are already due and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static InflyHelpActivity openHelp() {
        Intent intent = new Intent().putExtra("url", URL).putExtra("title", "Help");
        // setup takes the activity through create, start and resume, so its views exist when get
        // returns.
        return Robolectric.buildActivity(InflyHelpActivity.class, intent).setup().get();
    }

    /** Types text into the feedback screen for this issue kind and submits it. */
    private static FeedBackActivity submit(int code, String name, String text) {
        // The screen reads the issue kind from "code" and its label from "name". The history later
        // shows that name as the row's topic.
        Intent intent = new Intent().putExtra("code", code).putExtra("name", name);
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ((EditText) feedBack.findViewById(R.id.et_feedback)).setText(text);
        feedBack.findViewById(R.id.btn_feedback_commit).performClick();
        // Idling lets the submit callback post its toast and finish the screen before the caller
        // asserts.
        idle();
        return feedBack;
    }

    /** Opens the history from the help page's top bar, as the user does. */
    private static RecyclerView openHistory() {
        InflyHelpActivity help = openHelp();
        help.findViewById(R.id.iv_topbar_menu_more).performClick();
        // The shadow records the intent that the menu button passed to startActivity instead of
        // launching it, so the list is built here from that same intent.
        Intent started = shadowOf(help).getNextStartedActivity();
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class, started).setup().get();
        idle();
        // Until it is measured and laid out at 1080 x 1920, the list has no child views, and
        // getChildAt would return null.
        return laidOut((RecyclerView) list.findViewById(R.id.rv_feedback_list));
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the row's centre to the list itself, so
     * the touch goes through the list's own handling as a finger press would.
     */
    private static View tap(RecyclerView rv, int row) {
        View child = rv.getChildAt(row);
        // getX and getY are relative to the RecyclerView, which matches the coordinates that
        // rv.dispatchTouchEvent expects.
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return child;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void helpPageShowsItsUrlAndOffersTheThreeIssueKinds() {
        InflyHelpActivity help = openHelp();
        // The shadow records the last URL passed to loadUrl.
        assertEquals(URL, shadowOf(help.wvHelp).getLastLoadedUrl());

        help.findViewById(R.id.btn_help_feedback).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        String[] kinds = {help.getString(R.string.device_issue), help.getString(R.string.network_con_issue),
                help.getString(R.string.other_issue)};
        assertArrayEquals(kinds, menu.getItems());
        // Item 2 is the third kind. The test expects it to start the feedback screen with code 103
        // and that kind's label as the name.
        menu.clickOnItem(2);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(103, started.getIntExtra("code", 0));
        assertEquals(kinds[2], started.getStringExtra("name"));
    }

    @Test
    public void anAuthRedirectHandsItsCodeBackAndCloses() {
        InflyHelpActivity help = openHelp();
        // A true return means the page handled the redirect itself. The value after "code=" must
        // come back as the AuthCode result, and the activity must finish.
        assertTrue(shadowOf(help.wvHelp).getWebViewClient().shouldOverrideUrlLoading(help.wvHelp, "https://www.toothbrush.example/cb?code=ab12"));
        assertTrue(help.isFinishing());
        assertEquals("ab12", shadowOf(help).getResultIntent().getStringExtra("AuthCode"));
    }

    @Test
    public void submittedFeedbackClosesTheScreen() {
        FeedBackActivity feedBack = submit(2, "Network connection issue", "It will not join my Wi-Fi");
        assertEquals(feedBack.getString(R.string.submi_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedBack.isFinishing());
    }

    @Test
    public void emptyFeedbackShowsPleaseInputAndSendsNothing() {
        FeedBackActivity feedBack = submit(1, "Device issue", "");
        assertEquals(feedBack.getString(R.string.please_inpunt), ShadowToast.getTextOfLatestToast());
        // The screen stays open, and the empty history shows that nothing was stored in the cloud.
        assertFalse(feedBack.isFinishing());
        assertEquals(0, openHistory().getAdapter().getItemCount());
    }

    @Test
    public void historyListsTheAccountsTopicsAndATapOpensTheThread() {
        submit(1, "Device issue", "The brush will not charge");
        RecyclerView history = openHistory();
        assertEquals(1, history.getAdapter().getItemCount());
        View row = tap(history, 0);
        assertEquals("Device issue", text(row, R.id.tv_feedback_topic));
        assertEquals("The brush will not charge", text(row, R.id.tv_feedback_content));
        // The row date is compared with today's date formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.tv_feedback_date));

        Intent started = shadowOf((FeedbackListActivity) history.getContext()).getNextStartedActivity();
        assertEquals(FeedbackProjectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Device issue", started.getStringExtra("topic"));
        // The type extra is the issue code that was submitted as the int 1, passed on here as the
        // string "1".
        assertEquals("1", started.getStringExtra("type"));
    }

    /** Submits feedback, then opens its thread from the history. */
    private static FeedbackProjectActivity openThread() {
        // Only one topic is submitted, so the history holds a single row at index 0.
        submit(1, "Device issue", "The brush will not charge");
        RecyclerView history = openHistory();
        tap(history, 0);
        Intent started = shadowOf((FeedbackListActivity) history.getContext()).getNextStartedActivity();
        FeedbackProjectActivity thread = Robolectric.buildActivity(FeedbackProjectActivity.class, started).setup().get();
        idle();
        return thread;
    }

    @Test
    public void threadShowsTheOfficialReplyAndTheReplySent() {
        FeedbackProjectActivity thread = openThread();
        assertEquals("Device issue", ((TextView) thread.findViewById(R.id.topbar_title_textview)).getText().toString());

        // Adds a type-2 reply to the topic in the fake cloud before the user sends their own. The
        // reload after sending therefore shows three items: the original text, the official reply,
        // then the user's reply.
        FeedbackPaths.reply(Integer.parseInt(thread.topicId), 2, "Charge it overnight");
        thread.etFeedbackSend.setText("Still not charging");
        thread.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(thread.getString(R.string.submi_success), ShadowToast.getTextOfLatestToast());
        // An emptied input field shows the send succeeded and the field was reset.
        assertEquals("", thread.etFeedbackSend.getText().toString());

        RecyclerView replies = laidOut(thread.rvFeedbackReply);
        assertEquals(3, replies.getAdapter().getItemCount());
        assertEquals("The brush will not charge", text(replies.getChildAt(0), R.id.tv_feedback_reply_content));
        View official = replies.getChildAt(1);
        assertEquals("Charge it overnight", text(official, R.id.tv_feedback_reply_g));
        // Official rows show tv_gf_reply and hide the user text with INVISIBLE rather than GONE.
        // User rows do the reverse.
        assertEquals(View.VISIBLE, official.findViewById(R.id.tv_gf_reply).getVisibility());
        assertEquals(View.INVISIBLE, official.findViewById(R.id.tv_feedback_reply_content).getVisibility());
        View sent = replies.getChildAt(2);
        assertEquals("Still not charging", text(sent, R.id.tv_feedback_reply_content));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.tv_feedback_reply_content).getVisibility());
        assertEquals(View.INVISIBLE, sent.findViewById(R.id.tv_gf_reply).getVisibility());
    }

    @Test
    public void scrolledRowsOfALongThreadKeepTheirOwnKind() {
        FeedbackProjectActivity thread = openThread();
        // Adds thirty replies that alternate in kind: even i gives type 2, odd i gives type 1.
        // This mixes both row kinds through the list's recycled views.
        for (int i = 0; i < 30; i++) {
            FeedbackPaths.reply(Integer.parseInt(thread.topicId), i % 2 == 0 ? 2 : 1, "m" + i);
        }
        thread.etFeedbackSend.setText("last");
        thread.findViewById(R.id.btn_send).performClick();
        idle();
        RecyclerView replies = laidOut(thread.rvFeedbackReply);
        // Scrolling 1500 px moves early rows off-screen, so their views are reused for later
        // positions. Each visible row is then checked against the adapter data at its own
        // position, which catches a view that kept the previous row's kind.
        replies.scrollBy(0, 1500);
        for (int i = 0; i < replies.getChildCount(); i++) {
            View row = replies.getChildAt(i);
            boolean official = thread.feedbackAdapter.getData().get(replies.getChildAdapterPosition(row)).getType() == 2;
            assertEquals(official ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.tv_feedback_reply_content).getVisibility());
        }
    }

    @Test
    public void webPageShowsTheGivenUrlAndTitle() {
        // H5Activity reads the same "url" and "title" extras as the help page.
        Intent intent = new Intent().putExtra("url", "https://www.toothbrush.example/app/privacy-right-pol-en-upgrade.html")
                .putExtra("title", "Privacy");
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertEquals("Privacy", ((TextView) page.findViewById(R.id.topbar_title_textview)).getText().toString());
        assertEquals("https://www.toothbrush.example/app/privacy-right-pol-en-upgrade.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_h5)).getLastLoadedUrl());
    }
}
