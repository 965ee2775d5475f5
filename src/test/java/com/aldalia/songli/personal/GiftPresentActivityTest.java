/*
 * Tests the gift-present flow and its input checks, and provides two helpers that the other
 * personal tests reuse. fromPersonalTab resets the tab singletons, logs in and opens a row of the
 * 我的 tab. back hands a finished screen's result to its caller and resumes the caller. Contacts is
 * registered under com.android.contacts before each test, so the address book screen reads four
 * fixed rows. The main test picks a bank gift, a typed recipient, a contact, a wish and a giver,
 * then checks the order saved in the backend store; the other tests check each screen's toasts for
 * missing or bad input.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Present gifts from the gift bank to a typed recipient and one from the phone's contacts, with a listed wish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftPresentActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The host's contacts (the phone's contacts app), as the address book queries them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and each row gives four
            // values by position, so the projection must have exactly four columns or addRow
            // throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The rows cover what the address book test expects: a +86-prefixed mobile shown as
            // 13500135000, a plain mobile, a landline left out, and 13900139000, which the test
            // also types by hand.
            cursor.addRow(new Object[]{1, "李四", "+8613500135000", "LI 李 SI 四"});
            cursor.addRow(new Object[]{2, "王五", "13700137000", "WANG 王 WU 五"});
            cursor.addRow(new Object[]{3, "公司座机", "02088886666", "GONG 公 SI 司"});
            cursor.addRow(new Object[]{4, "小明", "13900139000", "XIAO 小 MING 明"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before each test so that queries to the com.android.contacts authority reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** A fresh start (the tab pages' singletons gone), logged in; MainFrameActivity's 我的 tab, then that row tapped. */
    static Activity fromPersonalTab(int row) throws Exception {
        // Each tab page's static s_instance is cleared so that no page object from an earlier test
        // is kept for this one.
        com.aldalia.songli.home.HomeFragment.s_instance = null;
        com.aldalia.songli.mall.CategoryFragment.s_instance = null;
        com.aldalia.songli.server.ServiceFragment.s_instance = null;
        PersonalFragment.s_instance = null;
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // View id 3 is the 我的 tab; its rows exist only once the page has been created, hence the
        // wait before the tap.
        main.findViewById(3).performClick();
        AppHost.idleUntil(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return AppHost.next();
    }

    /** Back from a finished screen: its result goes to the screen that started it, which resumes. */
    static void back(Activity caller, Activity callee) {
        // The callee's own intent is passed as the request, together with the result code and
        // result intent the callee set; the caller is then resumed as it would be after a real
        // return.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
    }

    @Test
    public void presentsBankGiftsToTypedAndContactRecipients() throws Exception {
        Activity present = fromPersonalTab(R.id.gift_present_btn);
        assertTrue(present instanceof GiftPresentActivity);

        // a gift from the gift bank, chosen in its pick mode
        present.findViewById(R.id.select_from_bank).performClick();
        Activity bank = AppHost.next();
        ListView bankList = ((PullToRefreshListView) bank.findViewById(R.id.mylistview)).getRefreshableView();
        // At least four children means the header and the three gifts.
        assertTrue(AppHost.idleUntil(() -> bankList.getChildCount() >= 4));
        TextView choose = (TextView) bankList.getChildAt(1).findViewById(R.id.btn_1);
        assertEquals("选择", choose.getText().toString());
        choose.performClick();
        // In pick mode the button toggles on each tap: 选择 becomes 已选.
        assertEquals("已选", choose.getText().toString());
        // The bank screen is finished by the test itself before its result is handed to the
        // present screen.
        bank.finish();
        back(present, bank);

        // a recipient typed by hand
        present.findViewById(R.id.recipient_name_layout).performClick();
        Activity select = AppHost.next();
        select.findViewById(R.id.recipoent_add_btn).performClick();
        Activity edit = AppHost.next();
        ((EditText) edit.findViewById(R.id.name_input)).setText("小明");
        ((EditText) edit.findViewById(R.id.mobile_input)).setText("13900139000");
        // Confirming adds 小明 to the select screen once its result is handed back on the next line.
        edit.findViewById(R.id.confirm_btn).performClick();
        back(select, edit);

        // one from the contacts: the landline is left out, the typed one shows as chosen, the letter index jumps
        select.findViewById(R.id.recipoent_contacts_btn).performClick();
        Activity book = AppHost.next();
        ExpandableListView contacts = (ExpandableListView) book.findViewById(R.id.list_view);
        // Three groups, L, W and X, with six children: a header and one contact each; the landline
        // 公司座机 forms no group.
        assertTrue(AppHost.idleUntil(() -> contacts.getExpandableListAdapter().getGroupCount() == 3 && contacts.getChildCount() == 6));
        // The +86 prefix is dropped from 李四's number, and 小明 shows 已选 because the same mobile was
        // already typed by hand.
        assertEquals("[L, 13500135000(李四), 未选, W, 13700137000(王五), 未选, X, 13900139000(小明), 已选]",
                AppHost.texts(contacts).toString());
        View letters = book.findViewById(R.id.my_list_view);
        // The letter strip is split into 28 equal cells; a touch at cell × 23.5 lands in the
        // middle of cell 23, counting from 0, which the assertion below expects to select W's
        // header.
        float cell = letters.getHeight() / 28f;
        letters.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, cell * 23.5f, 0));
        // The always-true condition only lets queued work on the UI run before the selection is
        // read.
        AppHost.idleUntil(() -> true);
        assertEquals(2, contacts.getSelectedItemPosition()); // W's header
        // Child 1 is 李四 under the L header; the tap turns its 未选 into 已选, the third text in the
        // list.
        contacts.performItemClick(contacts.getChildAt(1), 1, 0);
        AppHost.idleUntil(() -> true);
        assertEquals("已选", AppHost.texts(contacts).get(2));
        // The title's right text view closes the book; its result adds 李四 after 小明, as the next
        // assertion shows.
        book.findViewById(R.id.common_title_tight_textView).performClick();
        back(select, book);
        AppHost.idleUntil(() -> true);
        // Each recipient row yields its label and an empty text, so two recipients give four
        // entries, with the typed one first.
        assertEquals("[13900139000(小明), , 13500135000(李四), ]", AppHost.texts(select.findViewById(R.id.listview)).toString());
        select.findViewById(R.id.common_title_tight_textView).performClick();
        assertTrue(select.isFinishing());

        // a listed wish
        present.findViewById(R.id.select_wishes).performClick();
        Activity wishes = AppHost.next();
        ListView wishList = (ListView) wishes.findViewById(R.id.listview);
        assertTrue(AppHost.idleUntil(() -> wishList.getChildCount() == 3));
        shadowOf(wishList).performItemClick(1);
        back(present, wishes);

        // one of the two teas each, for the giver 小礼
        View bankRow = ((android.view.ViewGroup) present.findViewById(R.id.bank_item_list)).getChildAt(0);
        bankRow.findViewById(R.id.cart_single_product_num_reduce).performClick();
        ((EditText) present.findViewById(R.id.giver_name)).setText("小礼");
        present.findViewById(R.id.confirm_btn).performClick();
        Activity result = AppHost.next();
        assertTrue(result instanceof OrderResultActivity);
        assertEquals("送礼成功", ((TextView) result.findViewById(R.id.sg_tip_text)).getText().toString());

        // nothing to pay for gifts from the bank: the order is given, each recipient has the gift, the bank's tea is used up
        JSONObject order = backend.store.giftOrders.get(backend.store.giftOrders.size() - 1);
        assertEquals(1, order.getInt("orderState"));
        assertEquals("万事如意", order.getString("wishes"));
        // Recipients appear in circulate in the select list's order: the typed 小明 first, then 李四
        // from the contacts.
        JSONArray circulate = order.getJSONArray("circulate");
        assertEquals("13900139000", circulate.getJSONObject(0).getString("recipientMobile"));
        assertEquals("13500135000", circulate.getJSONObject(1).getString("recipientMobile"));
        assertFalse(circulate.getJSONObject(1).getString("trackingNumber").isEmpty());
        // Gift 901 is the tea chosen from the bank, and it must no longer be in the gift box.
        for (JSONObject gift : backend.store.giftBox) {
            assertTrue(gift.getInt("id") != 901);
        }
    }

    @Test
    public void presentChecks() throws Exception {
        Activity present = fromPersonalTab(R.id.gift_present_btn);
        // Posting with nothing filled stops at the recipient; the later checks are gift, giver and
        // wish, each reached by filling the one before it.
        present.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择收礼人".equals(AppHost.toast())));

        present.findViewById(R.id.recipient_name_layout).performClick();
        Activity select = AppHost.next();
        select.findViewById(R.id.recipoent_add_btn).performClick();
        Activity edit = AppHost.next();
        ((EditText) edit.findViewById(R.id.name_input)).setText("小明");
        ((EditText) edit.findViewById(R.id.mobile_input)).setText("13900139000");
        edit.findViewById(R.id.confirm_btn).performClick();
        back(select, edit);
        // No back call follows this confirm, yet the next toast moves on to the gift, so the
        // recipient is already counted.
        select.findViewById(R.id.confirm_btn).performClick();
        present.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择礼物".equals(AppHost.toast())));

        present.findViewById(R.id.select_from_bank).performClick();
        Activity bank = AppHost.next();
        ListView bankList = ((PullToRefreshListView) bank.findViewById(R.id.mylistview)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> bankList.getChildCount() >= 4));
        // Child 3 is the last of the three gifts; its btn_1 picks it for this check.
        bankList.getChildAt(3).findViewById(R.id.btn_1).performClick();
        bank.finish();
        back(present, bank);
        present.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请输入送礼人".equals(AppHost.toast())));

        ((EditText) present.findViewById(R.id.giver_name)).setText("小礼");
        present.findViewById(R.id.confirm_btn).performClick();
        // A giver alone is not enough: no wish was picked, so the wish toast comes last.
        assertTrue(AppHost.idleUntil(() -> "请选择祝福语".equals(AppHost.toast())));
    }

    @Test
    public void recipientChecks() throws Exception {
        Activity edit = Robolectric.buildActivity(GiftEditRecipientActivity.class).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.name_input);
        EditText mobile = (EditText) edit.findViewById(R.id.mobile_input);
        // Spaces alone count as an empty name.
        name.setText("  ");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "姓名不能为空.".equals(AppHost.toast())));
        name.setText("小明");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "手机号码不能为空.".equals(AppHost.toast())));
        // 14700147000 is rejected with the format message even though a number is present.
        mobile.setText("14700147000");
        edit.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "手机号码不能正确.".equals(AppHost.toast())));
        // Each failed check leaves the editor open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void wishChecks() throws Exception {
        Activity edit = Robolectric.buildActivity(GiftWishesEditActivity.class).setup().get();
        // Pressing 完成 with no wish typed only shows a toast, and the editor stays open.
        edit.findViewById(R.id.titleRightButton).performClick(); // 完成
        assertTrue(AppHost.idleUntil(() -> "请输入祝福语".equals(AppHost.toast())));
        assertFalse(edit.isFinishing());
    }
}
