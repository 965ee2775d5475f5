/*
 * Follows a withdrawal through the account screens. The account opens from the 我的 tab with a
 * balance of ￥500.00 and an empty history. Then 100 is withdrawn to the default bank card, with
 * the pay password typed on its own screen, and the confirm dialog is accepted. Afterwards the
 * balance reads ￥400.00 and one history row shows the bank and 审核中. Each new screen is taken from
 * AppHost.next(). Each return goes through GiftPresentActivityTest.back, which hands the result to
 * the calling screen and resumes it.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account shows the balance, and after a withdrawal from it, the new balance and the history row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void balanceAndWithdrawalHistory() throws Exception {
        Activity account = GiftPresentActivityTest.fromPersonalTab(R.id.personal_item_wedding_sole);
        assertTrue(account instanceof AccountActivity);
        TextView balance = (TextView) account.findViewById(R.id.balance_value);
        assertTrue(AppHost.idleUntil(() -> "￥500.00".equals(balance.getText().toString())));
        ListView history = ((PullToRefreshListView) account.findViewById(R.id.mylistview)).getRefreshableView();
        assertEquals(1, history.getCount()); // the pull header only

        // 我要提现 100 to the default card, with the pay password
        account.findViewById(R.id.withdraw_btn).performClick();
        Activity withdraw = AppHost.next();
        // row_1 holds the withdrawal method; the amount is typed only after it shows 银行卡, so the
        // method is loaded before the form is posted.
        TextView method = (TextView) withdraw.findViewById(R.id.row_1).findViewById(R.id.item_label);
        assertTrue(AppHost.idleUntil(() -> "银行卡".equals(method.getText().toString())));
        ((EditText) withdraw.findViewById(R.id.row_2_input)).setText("100");
        withdraw.findViewById(R.id.post_btn).performClick();
        Activity password = AppHost.next();
        ((EditText) password.findViewById(R.id.pay_pass_word_input)).setText("666666");
        password.findViewById(R.id.confirm_btn).performClick();
        // The password screen is returned from first, so the withdrawal screen gets its result and
        // resumes before the test waits for the confirm dialog.
        GiftPresentActivityTest.back(withdraw, password);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_pos_button).performClick(); // 确定
        assertTrue(withdraw.isFinishing());
        GiftPresentActivityTest.back(account, withdraw);

        // 500.00 less the 100 withdrawn gives ￥400.00; the balance is read again only after the
        // account screen has been resumed by back.
        assertTrue(AppHost.idleUntil(() -> "￥400.00".equals(balance.getText().toString())));
        // Two children means the pull header plus the single new withdrawal row, which is why the
        // row is read at index 1.
        assertTrue(AppHost.idleUntil(() -> history.getChildCount() == 2));
        String row = AppHost.texts(history.getChildAt(1)).toString();
        assertTrue(row, row.contains("工商银行") && row.contains("审核中"));
    }
}
