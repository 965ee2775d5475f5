/*
 * Tests the feedback screen. A logged-in user reaches it from the fourth tab, and a counter tracks
 * typed characters against a limit of 300. A sent text lands in the backend's feedback list under
 * that user's id. The second test builds the screen on its own and shows that both refusals leave
 * the store empty.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the "my" tab, with its n/300 counter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OpinionActivityTest {
    /**
     * A new backend per test instance, whose store the assertions read directly.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Types the text, taps "确定" and waits for that toast. */
    private static void send(Activity opinion, String text, String toast) throws Exception {
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText(text);
        // The title's right-hand action submits. The wait polls the latest toast text, so only a
        // toast matching the expected text ends it.
        opinion.findViewById(R.id.fl_right).performClick();
        assertTrue(toast, AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void sentFeedbackIsStored() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_four).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.layout_opinion) != null));
        main.findViewById(R.id.layout_opinion).performClick();
        Activity opinion = AppHost.next();
        assertTrue(opinion instanceof OpinionActivity);
        assertTrue(AppHost.idleUntil(() -> opinion.findViewById(R.id.et_opinion) != null));
        ((EditText) opinion.findViewById(R.id.et_opinion)).setText("包装很漂亮");
        // The counter is the text's length over the limit: five characters give 5/300.
        assertEquals("5/300", ((TextView) opinion.findViewById(R.id.tv_num)).getText().toString());
        send(opinion, "包装很漂亮", "提交成功，感谢您的反馈!");
        // A successful send also closes the screen.
        assertTrue(opinion.isFinishing());
        assertEquals("包装很漂亮", backend.store.feedback.get(0).getString("content"));
        // The first logged-in user's id, 1, is stored with the text.
        assertEquals(1, backend.store.feedback.get(0).getInt("userId"));
    }

    @Test
    public void emptyOrTooLongIsRefused() throws Exception {
        Activity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> opinion.findViewById(R.id.et_opinion) != null));
        send(opinion, "", "请输入内容");
        // Replacing the 301 null chars gives 301 copies of one character, one over the limit. The
        // field keeps all 301, so the length is checked on submit rather than capped while typing.
        send(opinion, new String(new char[301]).replace('\0', '好'), "内容过长，请重新输入");
        assertEquals("301/300", ((TextView) opinion.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(backend.store.feedback.isEmpty());
    }
}
