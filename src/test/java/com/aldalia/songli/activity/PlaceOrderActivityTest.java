/*
 * Tests giving gifts from the order screen and the pickers it starts: cart, gift box, recipients
 * typed or taken from the phone book, wish and giver name. started takes the next intent the app
 * fired and builds that activity. returnResult hands a finished picker's result back by hand,
 * since activities built on their own exchange no results. The long test places one order that
 * must be paid and one made only of gift box gifts, which needs no payment. The short tests cover
 * the order screen's four refusals, the add-recipient checks and the wish length limit.
 */
package com.aldalia.songli.activity;

import static com.aldalia.songli.activity.CarListActivityTest.row;
import static com.aldalia.songli.activity.CarListActivityTest.text;
import static com.aldalia.songli.activity.CarListActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.entity.CarListEntity;
import com.aldalia.songli.entity.ContactBean;
import com.aldalia.songli.widget.QuickAlphabeticBar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** Giving a gift from the "my" tab's 我要送礼: gifts, recipients, wish, giver; and the input checks of its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlaceOrderActivityTest {
    /**
     * A new backend per test instance, read directly for orders, cart and gift box.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The host's phone book: two contacts, sorted by their sort key as the contacts provider sorts. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true reports the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Li Lei", "139-0013-9000", "li lei"});
            cursor.addRow(new Object[]{"Wang Fang", "137 0013 7000", "wang fang"});
            return cursor;
        }

        /**
         * Only query is served; type, insert, delete and update return null or zero.
         */
        @Override
        public String getType(Uri uri) {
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

    /** The next screen the app started, built as Android builds it, with its controller. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        // Polls until the app has fired a start intent, checks its target, then builds and sets up
        // that activity with the same intent so its extras arrive as sent. Each intent is taken
        // once, so calls must follow the order in which screens are started.
        Intent intent = AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A screen started for a result has finished: its result goes back to the screen that started it. */
    static void returnResult(Activity from, Activity to) throws Exception {
        // The finishing screen's result code and data are delivered to the caller under the intent
        // that started it.
        assertTrue(AppHost.idleUntil(from::isFinishing));
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHost.idleUntil(() -> true);
    }

    /** Runs the looper until the value shows, else fails showing what is there. */
    static void showsSoon(Object expected, java.util.concurrent.Callable<Object> actual) throws Exception {
        // idleUntil gives null when the value never matched; asserting again then reports the
        // value actually shown.
        if (AppHost.idleUntil(() -> expected.equals(actual.call())) == null) {
            assertEquals(expected, actual.call());
        }
    }

    /**
     * Returns the view once it exists and is visible. Screens that fill in their layout late need
     * this before typing or clicking.
     */
    static View shown(Activity activity, int id) throws Exception {
        return AppHost.idleUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown()
                ? activity.findViewById(id) : null);
    }

    static void type(Activity activity, int id, String text) throws Exception {
        ((EditText) shown(activity, id)).setText(text);
    }

    /** Adds a recipient by hand from the recipient list. */
    private static void addByHand(ActivityController<ChoosePeopleActivity> people, String name, String phone) throws Exception {
        shown(people.get(), R.id.tv_add).performClick();
        Activity add = started(AddPeopleActivity.class).get();
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, phone);
        add.findViewById(R.id.fl_right).performClick();
        assertTrue(add.isFinishing());
        // The chooser is paused and resumed so it shows the recipient added on the other screen.
        people.pause().resume();
    }

    /** Picks the first preset wish. */
    private static void pickWish(Activity order) throws Exception {
        order.findViewById(R.id.layout_choose_wish).performClick();
        Activity wish = started(WishActivity.class).get();
        row(AppHost.idleUntil(() -> (RecyclerView) wish.findViewById(R.id.recyclerView)), 0, 3).performClick();
        // Tapping a preset row finishes the wish screen, and its result then goes to the order
        // screen.
        returnResult(wish, order);
    }

    /** Picks the gift box's gift in that row. */
    private static void pickFromGiftBox(ActivityController<PlaceOrderActivity> order, int position) throws Exception {
        shown(order.get(), R.id.layout_choose_in_present).performClick();
        Activity box = started(ChooseInPresentActivity.class).get();
        row(AppHost.idleUntil(() -> (RecyclerView) box.findViewById(R.id.recyclerView)), position, position + 1)
                .findViewById(R.id.tv_choose).performClick();
        // The box picker is closed by the test rather than through a result; the order screen
        // takes the picked gift on its pause and resume.
        box.finish();
        order.pause().resume();
    }

    private static String recipient(JSONObject order, int i) throws Exception {
        // Recipient entries keep the order in which recipients were added, as the later assertions
        // rely on.
        return order.getJSONArray("circulate").getJSONObject(i).getString("recipientMobile");
    }

    @Test
    public void giveGiftsFromCartAndGiftBoxToTypedAndPhoneBookRecipients() throws Exception {
        Activity main = CarListActivityTest.mainLoggedIn();
        CarListActivityTest.inCart(backend, 503, 5031, 50311, 1); // 中秋月饼礼盒 88
        main.findViewById(R.id.rl_tab_four).performClick();
        shown(main, R.id.tv_to_send).performClick();
        ActivityController<PlaceOrderActivity> order = started(PlaceOrderActivity.class);
        Activity po = order.get();
        // Counts are taken before submitting, so the new orders sit at these indexes and the gift
        // box change can be measured.
        int orders = backend.store.giftOrders.size();
        int inBox = backend.store.giftBox.size();

        // a gift from the cart, chosen in the cart picker
        shown(po, R.id.layout_choose_in_car).performClick();
        Activity inCar = started(ChooseInCarActivity.class).get();
        // The first cart row's choose mark is tapped, then the give button returns the chosen
        // lines.
        row(AppHost.idleUntil(() -> (RecyclerView) inCar.findViewById(R.id.recyclerView)), 0, 1)
                .findViewById(R.id.img_choose).performClick();
        inCar.findViewById(R.id.tv_give_present).performClick();
        returnResult(inCar, po);
        showsSoon(Arrays.asList("中秋月饼礼盒 SL-503 红色 6枚装"), () -> texts(po.findViewById(R.id.lv_choose_in_car), R.id.tv_name));

        // a gift from the gift box (西湖龙井礼盒 x2 there), given one to each
        pickFromGiftBox(order, 0);
        View boxed = po.findViewById(R.id.lv_choose_in_present);
        showsSoon(Arrays.asList("西湖龙井礼盒 SL-501 绿色 250克"), () -> texts(boxed, R.id.tv_name));
        ((ListView) boxed).getChildAt(0).findViewById(R.id.img_sub_num).performClick();
        showsSoon(Arrays.asList("1"), () -> texts(boxed, R.id.tv_num));

        // recipients: one typed, one from the phone book through its letter bar
        po.findViewById(R.id.layout_choose_people).performClick();
        ActivityController<ChoosePeopleActivity> people = started(ChoosePeopleActivity.class);
        addByHand(people, "王小明", "13600136000");
        // The phone book is registered under the contacts authority, and read permission granted,
        // just before the phone book screen opens.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        people.get().findViewById(R.id.tv_choose).performClick();
        Activity book = started(ChoosePeopleInPhoneActivity.class).get();
        ListView contacts = (ListView) shown(book, R.id.listView);
        // Each contact row shows its letter header, the name with the number's separators removed,
        // and an unselected mark.
        assertEquals(Arrays.asList("L", "Li Lei  13900139000", "未选", "W", "Wang Fang  13700137000", "未选"), AppHost.texts(contacts));
        QuickAlphabeticBar bar = (QuickAlphabeticBar) book.findViewById(R.id.alphabeticBar);
        float letter = bar.getHeight() / 27f; // "#", then A-Z: W is the 24th
        // The bar has 27 equal slots; a touch at 23.5 slot heights hits the middle of slot 24, and
        // the list selects the second contact, position 1.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letter * 23.5f, 0));
        assertEquals(1, contacts.getSelectedItemPosition());
        // The first visible row is still the first contact's, and tapping it marks it as chosen.
        contacts.getChildAt(0).findViewById(R.id.layout_layout).performClick();
        showsSoon("已选", () -> text(contacts.getChildAt(0), R.id.tv_add));
        book.finish();
        people.pause().resume();
        // The typed recipient comes first, then the contact picked from the book.
        showsSoon(Arrays.asList("王小明", "Li Lei"), () -> texts(people.get().findViewById(R.id.listView), R.id.tv_name));
        people.get().findViewById(R.id.btn_finish).performClick();
        returnResult(people.get(), po);
        // Names are joined by commas, and the count shows as x2.
        assertEquals(Arrays.asList("王小明,Li Lei", "x2"), Arrays.asList(text(po, R.id.tv_people), text(po, R.id.tv_people_num)));

        // a preset wish, the giver's name; the total is the gifts' sum times the recipients
        pickWish(po);
        assertEquals("生日快乐", text(po, R.id.tv_wish));
        type(po, R.id.et_giver_name, "小礼");
        // Per recipient the gifts cost 256.00, the cart's 88 plus 168 for one boxed gift; with two
        // recipients the total is 512.00.
        assertEquals(Arrays.asList("256.00", "2", "512.00"), Arrays.asList(text(po, R.id.tv_price),
                text(po, R.id.tv_present_num), text(po, R.id.tv_price_all)));

        // the order takes the cart line and the boxed gifts; the cart's part is to be paid
        po.findViewById(R.id.btn_submit).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof PayActivity);
        JSONObject placed = backend.store.giftOrders.get(orders);
        assertEquals(pay.getIntent().getStringExtra("orderNo"), placed.getString("orderNo"));
        // Only the cart part is charged: 88 for each of two recipients makes 176.00.
        assertEquals("176.00", placed.getString("payMoney"));
        assertEquals(Arrays.asList("小礼", "生日快乐", "13600136000", "13900139000"), Arrays.asList(placed.getString("giverName"),
                placed.getString("wishes"), recipient(placed, 0), recipient(placed, 1)));
        assertTrue(backend.store.cart.isEmpty());
        // The gift box counts entries, so two pieces of one entry leaving shrink it by one.
        assertEquals(inBox - 1, backend.store.giftBox.size()); // both 西湖龙井礼盒 went

        // gifts from the gift box alone cost nothing: the order is given at once and ShareGive opens
        shown(main, R.id.tv_to_send).performClick();
        ActivityController<PlaceOrderActivity> again = started(PlaceOrderActivity.class);
        pickFromGiftBox(again, 0);
        again.get().findViewById(R.id.layout_choose_people).performClick();
        ActivityController<ChoosePeopleActivity> one = started(ChoosePeopleActivity.class);
        addByHand(one, "李雷", "13900139000");
        one.get().findViewById(R.id.btn_finish).performClick();
        returnResult(one.get(), again.get());
        pickWish(again.get());
        type(again.get(), R.id.et_giver_name, "小礼");
        again.get().findViewById(R.id.btn_submit).performClick();
        // With nothing to pay, submit goes straight to the share screen instead of PayActivity.
        assertTrue(AppHost.next() instanceof ShareGiveActivity);
        JSONObject given = backend.store.giftOrders.get(orders + 1);
        // This order and its single recipient entry are already at state 1, and the box loses a
        // second entry.
        assertEquals(1, given.getInt("orderState"));
        assertEquals(1, given.getJSONArray("circulate").getJSONObject(0).getInt("state"));
        assertEquals(inBox - 2, backend.store.giftBox.size());
    }

    @Test
    public void placeOrderMakesItsFourChecksInOrder() throws Exception {
        int orders = backend.store.giftOrders.size();
        // With nothing chosen the first check fails. Each later step satisfies one more check, and
        // each toast is read at once since every check fires on the click.
        Activity empty = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        shown(empty, R.id.btn_submit).performClick();
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());

        // as the cart sends it: one chosen line
        CarListEntity.NodesBean.ManifestBean line = new CarListEntity.NodesBean.ManifestBean();
        line.id = 1;
        line.price = "88";
        line.quantity = 1;
        line.isChoose = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
                .putExtra("present_in_car", (Serializable) new ArrayList<>(Arrays.asList(line)));
        Activity po = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
        shown(po, R.id.btn_submit).performClick();
        assertEquals("请选择收礼人", ShadowToast.getTextOfLatestToast());

        ContactBean someone = new ContactBean();
        someone.setDisplayName("王小明");
        someone.setPhoneNum("13600136000");
        po.findViewById(R.id.layout_choose_people).performClick();
        Activity people = started(ChoosePeopleActivity.class).get();
        // The chooser is opened so its start intent exists, but one recipient is handed back
        // directly under RESULT_OK without using its screens.
        shadowOf(po).receiveResult(people.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("people", (Serializable) new ArrayList<>(Arrays.asList(someone))));
        po.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入送礼人姓名", ShadowToast.getTextOfLatestToast());

        type(po, R.id.et_giver_name, "小礼");
        po.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入祝福语", ShadowToast.getTextOfLatestToast());
        // None of the refusals placed an order.
        assertEquals(orders, backend.store.giftOrders.size());
    }

    @Test
    public void addPeopleChecksNamePhoneAndDuplicates() throws Exception {
        // The recipient list is static and outlives a single test, so it is reset first.
        ChoosePeopleActivity.mDataPeopleTemp = new ArrayList<>();
        Activity add = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        shown(add, R.id.et_name);
        add.findViewById(R.id.fl_right).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "王小明");
        // Ten digits are refused as a mobile number.
        type(add, R.id.et_phone, "1360013600");
        add.findViewById(R.id.fl_right).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "13600136000");
        add.findViewById(R.id.fl_right).performClick();
        assertTrue(add.isFinishing());

        // A second entry with a different name but the same number is refused, so the number alone
        // marks a duplicate; the list keeps one entry.
        Activity again = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        type(again, R.id.et_name, "小明");
        type(again, R.id.et_phone, "13600136000");
        again.findViewById(R.id.fl_right).performClick();
        assertEquals("该联系人已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ChoosePeopleActivity.mDataPeopleTemp.size());
    }

    @Test
    public void wishChecksItsTypedText() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Activity wish = Robolectric.buildActivity(WishActivity.class).setup().get();
        shown(wish, R.id.et_wish);
        wish.findViewById(R.id.fl_right).performClick();
        assertEquals("请输入祝福语", ShadowToast.getTextOfLatestToast());
        // Thirty characters are the limit: one more is refused, and exactly thirty comes back in
        // the result's wish extra.
        String thirty = "祝你生日快乐天天开心万事如意身体健康心想事成学业进步工作顺利";
        type(wish, R.id.et_wish, thirty + "美");
        wish.findViewById(R.id.fl_right).performClick();
        assertEquals("祝福语长度不能大于30个字符", ShadowToast.getTextOfLatestToast());
        type(wish, R.id.et_wish, thirty);
        wish.findViewById(R.id.fl_right).performClick();
        assertEquals(thirty, shadowOf(wish).getResultIntent().getStringExtra("wish"));
    }
}
