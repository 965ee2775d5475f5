/*
 * Takes one cart line through the normal checkout. A line is added with the library's cart
 * service, the fill-order screen is opened on its id, and its default payment and delivery are
 * changed on the per-store chooser before the order is submitted. The chooser's result is fed back
 * to the fill screen by hand through its Robolectric shadow. Afterwards the order list must show
 * the new order first, and it must open by the number the submit toast showed.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartResultModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The normal checkout of cart lines: fill in the order, choose payment and delivery per store, make the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NewFillOrderActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void makesAnOrderOfTheCartLinesThatThenLists() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // The returned line id becomes the ids extra, the same key the cart's checkout sets for
        // the gift screen.
        String line = addToCart("505", "5051", "50511", "2"); // two white mugs, as the product screen adds them
        Activity fill = Robolectric.buildActivity(NewFillOrderActivity.class, new Intent().putExtra("ids", line)).setup().get();
        TextView pay = (TextView) fill.findViewById(R.id.textview_payment_type_content);
        TextView delivery = (TextView) fill.findViewById(R.id.textview_shipment_type_content);
        // The payment label fills in only after the screen's reply has arrived, so it is awaited;
        // delivery is read once payment is there.
        assertTrue(AppHost.idleUntil(() -> "在线支付".equals(pay.getText().toString())));
        assertEquals("快递", delivery.getText().toString());
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(fill.getWindow().getDecorView()).containsAll(Arrays.asList(
                "张三", "陶瓷马克杯/白色/350毫升/SL-505", "×2"))));

        // per store: pay on delivery, fetch it oneself
        fill.findViewById(R.id.fill_order_layout_payment_info).performClick();
        Activity choose = AppHost.next();
        android.view.View shown = choose.getWindow().getDecorView();
        // find yields null until a view with that text exists, so the wait ends once the store's
        // options have loaded, and the store's name must be on the same screen.
        assertTrue(AppHost.idleUntil(() -> MyOrderListActivityTest.find(shown, "货到付款") != null));
        assertTrue(AppHost.texts(shown).contains("默认商铺"));
        MyOrderListActivityTest.find(shown, "货到付款").performClick();
        // The delivery option is awaited separately, after the payment tap has been handled.
        assertTrue(AppHost.idleUntil(() -> MyOrderListActivityTest.find(shown, "上门自提") != null));
        MyOrderListActivityTest.find(shown, "上门自提").performClick();
        choose.findViewById(R.id.comfirm_btn).performClick();
        // The chooser's own Intent, result code and result data are passed to the fill screen's
        // result handling; without this step the labels below would keep their defaults.
        shadowOf(fill).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("货到付款", pay.getText().toString());
        assertEquals("上门自提", delivery.getText().toString());

        fill.findViewById(R.id.submit_order).performClick();
        // Polls until a screen has been started after submit, and that screen must be the order
        // result.
        Intent result = AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
        String orderNo = AppHost.toast(); // the screen shows the new order's number, with the result screen
        // The backend's cart is empty afterwards, so the single line went into the order.
        assertTrue(backend.store.cart.isEmpty()); // the order took its cart line

        // the order lists first, to be shipped
        Activity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview_real_order)).getRefreshableView();
        // More than one child means at least one order row besides the pull header, so child 1 is
        // the newest order.
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() > 1));
        assertTrue(AppHost.texts(rows.getChildAt(1)).containsAll(Arrays.asList("待发货", "陶瓷马克杯/白色/350毫升/SL-505")));
        rows.getChildAt(1).findViewById(R.id.order_list_entity_item_order_product_rl).performClick();
        // Tapping the product area opens the order's detail, and its orderNo extra must equal the
        // number taken from the toast.
        assertEquals(orderNo, shadowOf(list).getNextStartedActivity().getStringExtra("orderNo"));
    }

    /** A cart line added through the library's cart service, as the product screen adds one; its id. */
    private static String addToCart(String pid, String cid, String sid, String q) throws Exception {
        // The parameters mirror a product-screen add: the current login's token, the product, the
        // two option ids as given, the quantity, and o fixed at 1.
        SgShoppingCartService cart = new SgShoppingCartService();
        cart.addParam("token", LoginUserBase.getInstance().getToken());
        cart.addParam("pid", pid);
        cart.addParam("cid", cid);
        cart.addParam("sid", sid);
        cart.addParam("q", q);
        cart.addParam("o", "1");
        // Both callbacks store the reply, so a failed add ends the wait too.
        AtomicReference<SgModel> reply = new AtomicReference<>();
        cart.add(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                reply.set(model);
            }

            @Override
            public void failure(SgModel model) {
                reply.set(model);
            }
        });
        // Once a reply is stored, its mscId is read as the new line's id and returned as a string,
        // ready for the ids extra.
        return String.valueOf(((SgShoppingCartResultModel) AppHost.idleUntil(reply::get)).mscId);
    }
}
