/*
 * Robolectric tests of ProductDetailsActivity for product 505 against the AppHost.Backend store,
 * with freshProcess around each test and the login cleared afterwards. The logged-in test goes
 * through the screen in order. It checks the shown details, the carousel and the web page url,
 * then adds the chosen colour and quantity to the store's cart and buys the product as a gift. It
 * then likes the product once the like state has loaded, and dials the store from the service
 * dialog. The logged-out test checks that cart, gift and like each lead to LoginActivity and that
 * the cart stays empty.
 */
package com.aldalia.songli.mall;

import static com.aldalia.songli.AppHost.toast;
import static com.aldalia.songli.MainFrameActivityTest.find;
import static com.aldalia.songli.MainFrameActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivityTest;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.personal.GiftPresentActivity;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** A product's details, its web page, colour/size/quantity into the cart, buying it as a gift, liking it, calling the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProductDetailsActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        MainFrameActivityTest.freshProcess();
    }

    @After
    public void tearDown() {
        MainFrameActivityTest.freshProcess();
        LoginUserBase.getInstance().clear().save();
    }

    /** As a product list opens it. */
    private static ProductDetailsActivity open(int productId) throws Exception {
        // The product id goes in as an int extra; the helper waits until ￥49 appears in the window
        // before handing the screen back.
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", productId)).setup().get();
        AppHost.idleUntil(() -> AppHost.texts(details.getWindow().getDecorView()).contains("￥49"));
        return details;
    }

    @Test
    public void detailsChoiceCartGiftLikeAndCall() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        ProductDetailsActivity details = open(505);
        View page = details.getWindow().getDecorView();
        List<String> shown = AppHost.texts(page);
        assertTrue(shown.contains("陶瓷马克杯") && shown.contains("￥69") && shown.contains("SL-505"));
        // The image carousel has three pages.
        assertEquals(3, find(page, ViewPager.class).get(0).getAdapter().getCount());
        WebView web = find(page, WebView.class).get(0);
        // The description WebView loads the service base url with the product's id.
        assertEquals(SgServiceConfig.baseUrl + "/client/User/details.php?id=505", shadowOf(web).getLastLoadedUrl());

        // the buy panel: colour 蓝色, quantity up to 3, into the cart
        details.findViewById(R.id.product_toolbar).performClick();
        // The panel's texts are read from the root view of its add button, which may be a
        // different window from the page.
        View panel = details.findViewById(R.id.style_add_2_car).getRootView();
        // the drawer slides in as the screen draws its frames
        Bitmap frame = Bitmap.createBitmap(360, 1000, Bitmap.Config.ARGB_8888);
        // Each poll draws the page into a 360 by 1000 bitmap, the configured screen size, so the
        // drawer's animation advances. It stops once both colours and both sizes are shown.
        assertTrue(AppHost.idleUntil(() -> {
            page.draw(new Canvas(frame));
            return AppHost.texts(panel).containsAll(Arrays.asList("白色", "蓝色", "350毫升", "450毫升"));
        }));
        withText(panel, "蓝色").performClick();
        // Two taps on plus take the quantity from 1 to 3.
        details.findViewById(R.id.imgBtn_2).performClick();
        details.findViewById(R.id.imgBtn_2).performClick();
        assertEquals("3", ((TextView) details.findViewById(R.id.edt_1)).getText().toString());
        // With no size tapped, the summary shows the first size, 350毫升, next to the chosen colour
        // and the quantity.
        assertEquals("蓝色 350毫升 ×3", ((TextView) details.findViewById(R.id.text_buyinfo)).getText().toString());
        details.findViewById(R.id.style_add_2_car).performClick();
        assertTrue(AppHost.idleUntil(() -> "添加成功".equals(toast())));
        // The store's first cart line holds the ids the store gives 蓝色 and 350毫升, and the quantity
        // 3.
        JSONObject line = backend.store.cart.get(0);
        assertEquals(505, line.getInt("productId"));
        assertEquals(5052, line.getInt("colorId"));
        assertEquals(50521, line.getInt("sizeId"));
        assertEquals(3, line.getInt("quantity"));

        // buy as a gift: another line, handed to the gift screen
        details.findViewById(R.id.add_9_car).performClick();
        // getNextStartedActivity stays null until the gift screen is started, so this waits for
        // it.
        Intent gift = AppHost.idleUntil(() -> shadowOf(details).getNextStartedActivity());
        assertEquals(GiftPresentActivity.class.getName(), gift.getComponent().getClassName());
        // Buying as a gift adds a second cart line, and that line's id is passed to the gift
        // screen as a string.
        assertEquals(2, backend.store.cart.size());
        assertEquals(2, gift.getIntExtra("formData", 0));
        assertEquals(String.valueOf(backend.store.cart.get(1).getInt("id")), gift.getStringExtra("ids"));

        // like it, once the screen's second reply, the like state, has come in
        Field likeState = ProductDetailsActivity.class.getDeclaredField("mPraiseModel");
        // The like button is tapped only after the private field mPraiseModel is set, which is
        // read here by reflection.
        likeState.setAccessible(true);
        assertTrue(AppHost.idleUntil(() -> likeState.get(details) != null));
        details.findViewById(R.id.favorite_layout).performClick();
        // The like area then reads 已赞.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(details.findViewById(R.id.favorite_layout)).contains("已赞")));

        // the service button dials the store's number after its dialog
        details.findViewById(R.id.dongdong_layout).performClick();
        // Waits until a dialog exists and returns its window's root view.
        View dialog = AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(AppHost.texts(dialog).contains("客服电话4008001234"));
        withText(dialog, "拨号").performClick();
        // The call intent is only recorded by Robolectric; ACTION_CALL with the store's tel uri is
        // checked.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void buyingNeedsALoginAndAQuantityOfOne() throws Exception {
        LoginUserBase.getInstance().clear().save();
        ProductDetailsActivity details = open(505);
        details.findViewById(R.id.product_toolbar).performClick();
        // Minus at quantity 1 leaves it at 1.
        details.findViewById(R.id.imgBtn_1).performClick();
        assertEquals("1", ((TextView) details.findViewById(R.id.edt_1)).getText().toString());
        details.findViewById(R.id.style_add_2_car).performClick();
        // The cart and gift buttons record a start of LoginActivity, while the like button
        // launches it, hence AppHost.next there.
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.add_9_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.favorite_layout).performClick();
        assertTrue(AppHost.next() instanceof LoginActivity);
        // None of the three logged-out actions reached the store's cart.
        assertTrue(backend.store.cart.isEmpty());
    }
}
