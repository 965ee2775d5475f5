/*
 * Checks the cart in both places it appears, the main frame's 购物车 tab and the cart screen reached
 * from a product page, against the rule's backend store. Lines are added by tapping a product
 * page's gift button. They are then listed, selected, increased, deleted in edit mode and checked
 * out to the gift screen. A second test covers the logged-out, empty and refused cases. Rows are
 * found by walking the window's views for shown name labels and climbing from each label to the
 * nearest ancestor holding a checkbox, so tests address a line by name, not by position.
 */
package com.aldalia.songli.personal;

import static com.aldalia.songli.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.MainFrameActivityTest;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.mall.ProductDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cart, on MainFrameActivity's 购物车 tab and in ShoppingCartNewActivity (from a product's cart icon). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ShoppingCartNewActivityTest {
    /**
     * Each constant is the full label text of a cart row, compared with equals.
     */
    private static final String MUG = "陶瓷马克杯/白色/350毫升/SL-505";
    private static final String TEA = "西湖龙井礼盒/绿色/250克/SL-501";
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Runs both before and after each test; tearDown also clears and saves the login, so the
        // next test starts logged out.
        MainFrameActivityTest.freshProcess();
    }

    @After
    public void tearDown() {
        MainFrameActivityTest.freshProcess();
        LoginUserBase.getInstance().clear().save();
    }

    /** A product's page, as a product list opens it, once its details show. */
    private static ProductDetailsActivity product(int id) throws Exception {
        // The page is returned only after it shows 已选 and a non-empty buy-info label, so callers
        // tap buttons on a page whose details have arrived.
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", id)).setup().get();
        AppHost.idleUntil(() -> AppHost.texts(details.getWindow().getDecorView()).contains("已选"));
        AppHost.idleUntil(() -> ((TextView) details.findViewById(R.id.text_buyinfo)).length() > 0);
        return details;
    }

    @Test
    public void listSelectQuantityDeleteAndCheckOut() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // two lines put in the cart by "buy as a gift" on two products
        product(505).findViewById(R.id.add_9_car).performClick();
        // The backend cart is polled because the gift button's add gives no screen to check.
        assertTrue(AppHost.idleUntil(() -> backend.store.cart.size() == 1));
        // The tea page is kept, since its cart icon is used later.
        ProductDetailsActivity tea = product(501);
        tea.findViewById(R.id.add_9_car).performClick();
        assertTrue(AppHost.idleUntil(() -> backend.store.cart.size() == 2));

        // the 购物车 tab lists them, each name once
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(2).performClick();
        // names lists only shown labels, so equality also means each name appears once and nothing
        // else is listed.
        assertTrue(AppHost.idleUntil(() -> names(main).equals(Arrays.asList(MUG, TEA))));
        // selected there, the tea checks out to the gift screen
        row(main, TEA).findViewById(R.id.cart_single_product_cb).performClick();
        main.findViewById(R.id.cart_settle_accounts_but).performClick();
        Intent teaGift = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftPresentActivity.class.getName(), teaGift.getComponent().getClassName());
        // Cart index 1 is the tea, added second, and its id is passed as the ids string.
        assertEquals(String.valueOf(backend.store.cart.get(1).getInt("id")), teaGift.getStringExtra("ids"));

        // the cart screen from a product's cart icon
        tea.findViewById(R.id.goto_shopcar).performClick();
        // The tea page's cart icon opens ShoppingCartNewActivity as the next screen.
        Activity cart = AppHost.next();
        assertTrue(cart instanceof ShoppingCartNewActivity);
        assertTrue(AppHost.idleUntil(() -> names(cart).equals(Arrays.asList(MUG, TEA))));

        // one more mug
        row(cart, MUG).findViewById(R.id.cart_single_product_num_add).performClick();
        // The backend quantity changes first, then the adapter's model, then the row's label, each
        // checked in that order.
        assertTrue(AppHost.idleUntil(() -> backend.store.cart.get(0).getInt("quantity") == 2));
        // getRefreshableView gives the inner ExpandableListView; group 0, child 0 is the mug.
        ExpandableListView list = (ExpandableListView) ((PullToRefreshBase<?>) cart.findViewById(R.id.shopping_cart_list)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> ((SgShoppingCartManifestModel) list.getExpandableListAdapter().getChild(0, 0)).quantity == 2));
        assertEquals("2", ((TextView) row(cart, MUG).findViewById(R.id.cart_single_product_et_num)).getText().toString());

        // delete the tea in edit mode
        cart.findViewById(R.id.shopping_cart_top_right_text).performClick();
        // In edit mode this checkbox marks the tea for removal.
        row(cart, TEA).findViewById(R.id.cart_single_product_cb).performClick();
        cart.findViewById(R.id.shopping_cart_edit_to_delete).performClick();
        assertTrue(AppHost.idleUntil(() -> backend.store.cart.size() == 1));
        // Removal is checked first in the backend and then in the shown list.
        assertTrue(AppHost.idleUntil(() -> names(cart).equals(Arrays.asList(MUG))));

        // select the mug and check out to the gift screen
        cart.findViewById(R.id.shopping_cart_top_right_text).performClick();
        // The top-right text was tapped again just before, and the mug is then selected for
        // checkout.
        row(cart, MUG).findViewById(R.id.cart_single_product_cb).performClick();
        cart.findViewById(R.id.cart_settle_accounts_but).performClick();
        Intent gift = shadowOf(cart).getNextStartedActivity();
        assertEquals(GiftPresentActivity.class.getName(), gift.getComponent().getClassName());
        // Checkout from this screen also sets formData to 2, which the tab's checkout above is not
        // checked for.
        assertEquals(2, gift.getIntExtra("formData", 0));
        // With the tea gone, the mug is cart index 0.
        assertEquals(String.valueOf(backend.store.cart.get(0).getInt("id")), gift.getStringExtra("ids"));
    }

    @Test
    public void loginLayoutAndSelectionChecks() throws Exception {
        // logged out: the login layout, whose button opens the login screen
        LoginUserBase.getInstance().clear().save();
        // Built after the login is cleared, so the screens below start logged out.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(2).performClick();
        // The layout is looked up afresh on each poll, since the tab's view may not exist yet.
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.cart_empty_login_layout) != null && main.findViewById(R.id.cart_empty_login_layout).isShown()));
        Activity guest = Robolectric.buildActivity(ShoppingCartNewActivity.class).setup().get();
        View login = guest.findViewById(R.id.cart_empty_login_layout);
        assertTrue(AppHost.idleUntil(login::isShown));
        guest.findViewById(R.id.cart_no_login_but).performClick();
        // The login layout's button starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // logged in with an empty cart: the no-data layout
        Activity empty = Robolectric.buildActivity(ShoppingCartNewActivity.class).setup().get();
        // An empty cart shows the no-data layout instead of the login one.
        assertTrue(AppHost.idleUntil(() -> empty.findViewById(R.id.cart_empty_no_data).isShown()));
        product(505).findViewById(R.id.add_9_car).performClick();
        assertTrue(AppHost.idleUntil(() -> backend.store.cart.size() == 1));
        Activity cart = Robolectric.buildActivity(ShoppingCartNewActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> names(cart).equals(Arrays.asList(MUG))));
        // less than one is refused by the server
        row(cart, MUG).findViewById(R.id.cart_single_product_num_reduce).performClick();
        // The refusal arrives as a toast, and the stored quantity stays at 1.
        assertTrue(AppHost.idleUntil(() -> "数量不能小于1".equals(toast())));
        assertEquals(1, backend.store.cart.get(0).getInt("quantity"));
        // deleting needs a selection
        cart.findViewById(R.id.shopping_cart_top_right_text).performClick();
        cart.findViewById(R.id.shopping_cart_edit_to_delete).performClick();
        // A delete with nothing selected only toasts, and the one line stays in the cart.
        assertTrue(AppHost.idleUntil(() -> "请选择要移除的项".equals(toast())));
        assertEquals(1, backend.store.cart.size());
    }

    /** The names of the cart lines shown, in order. */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        // Passing null for rows makes collect gather names only.
        collect(screen.getWindow().getDecorView(), names, null);
        return names;
    }

    /** The shown line whose name is the given one. */
    private static View row(Activity screen, String name) {
        List<View> rows = new ArrayList<>();
        // The names list here is only scratch space; only rows is used.
        collect(screen.getWindow().getDecorView(), new ArrayList<>(), rows);
        for (View row : rows) {
            // Rows are tried in tree order, and the first whose name label equals the given name
            // is returned; null if no shown row has it.
            if (((TextView) row.findViewById(R.id.cart_single_product_name_new)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> names, List<View> rows) {
        // Only shown labels count, so labels that are hidden or inside a hidden row are skipped.
        if (view.getId() == R.id.cart_single_product_name_new && view.isShown()) {
            names.add(((TextView) view).getText().toString());
            View row = view;
            // findViewById checks the view itself and its descendants, so the climb stops at the
            // first ancestor holding a checkbox, which is taken as the row.
            while (row.findViewById(R.id.cart_single_product_cb) == null) {
                row = (View) row.getParent();
            }
            // names is always filled; rows only when a list is passed in.
            if (rows != null) {
                rows.add(row);
            }
        } else if (view instanceof ViewGroup) {
            // Depth-first, in child order, which gives the names in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names, rows);
            }
        }
    }
}
