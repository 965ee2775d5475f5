/*
 * Checks the sending of feedback. The first test logs in and opens the feedback screen from the 我的
 * tab of MainFrameActivity. It types six characters and posts them, then closes the thank-you
 * dialog and finds one entry with the user id and the text in the backend store. The second test
 * opens the screen directly, posts nothing and expects a toast and an empty store.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivityTest;
import com.ralvovia.sgframelibrary.frame.SgDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback from the 我的 tab: the text is sent, a thank-you dialog closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        LoginActivityTest.freshProcess();
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Inside bottomMenu, the view with id 3 is the tab whose page holds the
        // personal_item_feedback row, which appears only after a wait.
        main.findViewById(R.id.bottomMenu).findViewById(3).performClick();
        AppHost.idleUntil(() -> main.<View>findViewById(R.id.personal_item_feedback)).performClick();
        Activity feedback = AppHost.next();
        assertTrue(feedback instanceof FeedbackActivity);

        ((EditText) feedback.findViewById(R.id.edit_remarks)).setText("希望多些礼物");
        // The counter shows the typed length over a 200 limit: 希望多些礼物 is six characters, hence
        // 6/200.
        assertEquals("6/200", ((TextView) feedback.findViewById(R.id.count_text)).getText().toString());
        feedback.findViewById(R.id.btn_post).performClick();
        SgDialog thanks = AppHost.idleUntil(() -> (SgDialog) ShadowDialog.getLatestDialog());
        assertEquals("感谢您对我们的支持！", thanks.mMessage.getText().toString());
        thanks.mPosBtn.performClick();
        // Confirming the thank-you dialog finishes the screen at once, with no wait needed.
        assertTrue(feedback.isFinishing());
        assertEquals("[{\"userId\":1,\"content\":\"希望多些礼物\"}]", backend.store.feedback.toString());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_post).performClick();
        assertTrue(LoginActivityTest.toasted("提点意见吧!"));
        // An empty post only shows the toast; no entry reaches the store.
        assertTrue(backend.store.feedback.isEmpty());
    }
}
