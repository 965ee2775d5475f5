/*
 * Exercises the order screens against the backend rule's store. listsOrdersAndRunsEachAction walks
 * three orders through their actions: it confirms receipt of the shipped order and deletes it,
 * cancels the unpaid one, then applies for a refund of the paid one and fills in its return
 * shipment. At the end it reads the store through held. The other tests check that the detail
 * screen leaves when login is cancelled, and the input checks of the refund and return-shipment
 * forms. The helpers find a shown TextView by its text, tap it, send a raw touch pair and confirm
 * the latest dialog.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgHorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The order list, an order's details and its actions (receipt, cancel, delete, refund, return shipment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyOrderListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void listsOrdersAndRunsEachAction() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview_real_order)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 4)); // the pull header and three orders
        // Row 1, the first order, shows its shop name and the shipped state.
        assertTrue(AppHost.texts(rows.getChildAt(1)).containsAll(Arrays.asList("默认商铺", "已发货")));
        // The product strip sits inside row 1; its adapter holds the order's two products.
        SgHorizontalListView strip = (SgHorizontalListView) rows.getChildAt(1).findViewById(R.id.product_horizontal_listview);
        assertEquals(2, strip.getAdapter().getCount()); // two products: the thumbnail strip
        assertTrue(AppHost.texts(rows.getChildAt(3)).contains("待付款"));

        // shipped: confirm the receipt, then delete the finished order
        tapByTouch(strip); // the strip takes taps through its gesture detector
        Activity detail = AppHost.next();
        // The details are polled until the shipped state shows, because the screen fills in after
        // loading.
        assertTrue(AppHost.idleUntil(() -> texts(detail).contains("已发货")));
        tap(detail, "确认收货");
        // The action button only opens a dialog; confirm waits for it and accepts.
        confirm();
        assertTrue(AppHost.idleUntil(() -> texts(detail).contains("已完成")));
        assertTrue(AppHost.idleUntil(() -> "收货成功".equals(AppHost.toast())));
        // Once the order is finished, 删除订单 is shown; deleting it closes the details screen.
        tap(detail, "删除订单");
        confirm();
        assertTrue(AppHost.idleUntil(detail::isFinishing));

        // unpaid: cancel
        rows.getChildAt(3).findViewById(R.id.order_list_entity_item_order_product_rl).performClick();
        Activity unpaid = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> texts(unpaid).contains("待付款")));
        tap(unpaid, "取消订单");
        confirm();
        assertTrue(AppHost.idleUntil(() -> texts(unpaid).contains("已取消")));

        // paid: apply for a refund, then fill in the return shipment
        rows.getChildAt(2).findViewById(R.id.order_list_entity_item_order_product_rl).performClick();
        Activity paid = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> texts(paid).contains("待发货")));
        tap(paid, "申请退款");
        Activity refund = AppHost.next();
        ((EditText) refund.findViewById(R.id.edit_remarks)).setText("尺寸不合适");
        refund.findViewById(R.id.btn_post).performClick();
        // The refund form finishes after posting; row 2 is opened again so that a new details
        // screen shows the 退款中 state.
        assertTrue(AppHost.idleUntil(refund::isFinishing));
        rows.getChildAt(2).findViewById(R.id.order_list_entity_item_order_product_rl).performClick();
        Activity refunding = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> texts(refunding).contains("退款中")));
        tap(refunding, "填写退货物流");
        Activity shipment = AppHost.next();
        ((EditText) shipment.findViewById(R.id.row_1_input)).setText("顺丰速运");
        ((EditText) shipment.findViewById(R.id.row_2_input)).setText("SF3000000001");
        shipment.findViewById(R.id.btn_post).performClick();
        assertTrue(AppHost.idleUntil(shipment::isFinishing));
        assertTrue(AppHost.idleUntil(() -> "提交成功".equals(AppHost.toast())));

        // the stand-in now holds two orders: returned goods on the way, and cancelled; the receipt earned credits
        JSONArray held = held("JsonOrderList", "1").getJSONObject("data").getJSONArray("nodes");
        assertEquals(2, held.length());
        assertEquals("20261204802", held.getJSONObject(0).getString("orderNo"));
        assertEquals(6, held.getJSONObject(0).getInt("orderState"));
        assertEquals("20261203803", held.getJSONObject(1).getString("orderNo"));
        assertEquals(4, held.getJSONObject(1).getInt("orderState"));
        // The receipt adds 556 credits to the account's 1250, so act 12 of JsonUserPersonal must
        // report 1806.
        assertEquals(1250 + 556, held("JsonUserPersonal", "12").getJSONObject("data").getInt("credits"));
    }

    @Test
    public void cancellingTheLoginGoesBackToTheMainFrame() throws Exception {
        LoginUserBase.getInstance().clear().save(); // logged out
        ActivityController<MyOrderDetailActivity> detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
                new Intent().putExtra("orderNo", "20261205801")).setup();
        // With no login, the screen toasts 未登录 on setup.
        assertTrue(AppHost.idleUntil(() -> "未登录".equals(AppHost.toast())));
        // A cancelled result is fed back with request code 1103, then the activity is paused and
        // resumed before the checks.
        shadowOf(detail.get()).callOnActivityResult(1103, Activity.RESULT_CANCELED, null);
        detail.pause().resume();
        assertTrue(detail.get().isFinishing());
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundChecksItsReason() throws Exception {
        Activity refund = Robolectric.buildActivity(ApplyRefundActivity.class, new Intent().putExtra("orderNo", "20261204802")).setup().get();
        EditText reason = (EditText) refund.findViewById(R.id.edit_remarks);
        // Spaces alone still count as a missing reason.
        reason.setText("   ");
        refund.findViewById(R.id.btn_post).performClick();
        assertTrue(AppHost.idleUntil(() -> "请收入退货原因.".equals(AppHost.toast())));
        // A char array starts as all '\0'; replacing it gives 201 copies of one character, so the
        // counter reads 201/200 and the post is refused over the 200 limit.
        reason.setText(new String(new char[201]).replace('\0', '长'));
        assertEquals("201/200", ((TextView) refund.findViewById(R.id.count_text)).getText().toString());
        refund.findViewById(R.id.btn_post).performClick();
        assertTrue(AppHost.idleUntil(() -> "退货原因不能大于200个字符.".equals(AppHost.toast())));
    }

    @Test
    public void returnShipmentChecksCompanyAndBill() throws Exception {
        Activity shipment = Robolectric.buildActivity(FillInReturnReportActivity.class, new Intent().putExtra("orderNo", "20261204802"))
                .setup().get();
        EditText company = (EditText) shipment.findViewById(R.id.row_1_input);
        EditText bill = (EditText) shipment.findViewById(R.id.row_2_input);
        // Each row holds company, bill number and expected toast: an empty company, a 52-character
        // company (50 + 2), a bill of one space, and a 51-character bill (50 + 1).
        String[][] checks = {{"", "SF1", "请输入物流公司."}, {fifty() + "公司", "SF1", "物流公司名称太长."},
                {"顺丰速运", " ", "请输入物流单号."}, {"顺丰速运", fifty() + "1", "物流单号太长."}};
        for (String[] check : checks) {
            company.setText(check[0]);
            bill.setText(check[1]);
            shipment.findViewById(R.id.btn_post).performClick();
            // check[2] serves as the failure message, so a failed assertion names its case.
            assertTrue(check[2], AppHost.idleUntil(() -> check[2].equals(AppHost.toast())));
        }
    }

    private static String fifty() {
        // Fifty '1' characters: each '\0' of the new array is replaced by the digit.
        return new String(new char[50]).replace('\0', '1');
    }

    /** What the stand-in answers to the seeded user's act: what it holds. */
    private JSONObject held(String api, String act) throws Exception {
        // The token of the store's first user and the act code are passed straight to
        // store.answer, and its JSON reply is returned.
        Map<String, String> p = new HashMap<>();
        p.put("token", backend.store.users.get(0).getString("token"));
        p.put("act", act);
        return backend.store.answer(api, p);
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** Taps the shown view with that text. */
    private static void tap(Activity activity, String text) {
        // When no shown view has the text, the assertion fails with that text as its message.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        view.performClick();
    }

    /**
     * Depth first, each view is checked before its children; only shown TextViews whose whole text
     * equals the given text match, so a hidden view with the same label is skipped.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapByTouch(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at (5, 5), 50 ms apart, form a short tap inside the strip's first item
        // area.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the confirm button of the dialog the screen shows. */
    private static void confirm() throws Exception {
        // The dialog may appear after the tap that opens it, so the wait requires one that exists
        // and is showing; sg_dialog_neg_button is its confirm button here.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_neg_button).performClick();
    }

}
