/*
 * Drives the product detail screen the way a user reaches it: the home tab's catalog row, then
 * that catalog's product list. openMug does this walk and then waits in loaded until both server
 * replies have rebuilt the screen, so each test starts from a fully filled-in detail. The first
 * test checks the price, id and current choice, the WebView's URL and page, the banner's hand-off
 * to the image pager, and the colour and quantity popup. The second checks that the service button
 * dials the store's number through a confirm dialog.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.fragment.HomeFragmentTest;
import com.aldalia.songli.fragment.KindFragmentTest;
import com.ll.libraryll.convenientbanner.ConvenientBanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The product detail (images, web page, colour/size/quantity) and calling the store, from a home catalog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PresentDetailActivityTest {
    /**
     * Each test gets its own backend; the names, prices and phone number asserted below are the
     * ones it answers with.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** 陶瓷马克杯 (id 505, white or blue, 49 yuan) through the home tab's 送给朋友 catalog. */
    private static Activity openMug() throws Exception {
        Activity main = HomeFragmentTest.openMain();
        // Row 1 of the home list is tapped, and the test relies on that row being the catalog that
        // holds the mug.
        HomeFragmentTest.catalogRow((RecyclerView) main.findViewById(R.id.recyclerView), 1).performClick();
        Activity catalog = AppHost.next();
        // idleUntil works as a wait that returns the first non-null value, so products is the list
        // once the catalog has inflated it.
        RecyclerView products = AppHost.idleUntil(() -> catalog.findViewById(R.id.recyclerView));
        View item = AppHost.idleUntil(() -> KindFragmentTest.viewWithText(products, "陶瓷马克杯"));
        // viewWithText finds the title TextView inside the row, but the click listener sits on the
        // row, the RecyclerView's direct child. The loop climbs parents until it reaches that
        // child.
        while (item.getParent() != products) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof PresentDetailActivity);
        // Both replies must have arrived before the checks run, because each reply rebuilds the
        // views.
        assertTrue(loaded(detail, "陶瓷马克杯"));
        return detail;
    }

    /** Waits for both of the screen's replies, the product named name and its like state: each one rebuilds the screen. */
    public static boolean loaded(Activity detail, String name) throws Exception {
        // The private field is read by reflection; it is non-null once the like-state reply has
        // been handled.
        Field likeState = PresentDetailActivity.class.getDeclaredField("praiseInfo");
        likeState.setAccessible(true);
        // Both conditions are checked in the same poll. The name alone could match before the like
        // reply lands, and the view is looked up again each time because a reply can replace it.
        return AppHost.idleUntil(() -> likeState.get(detail) != null && detail.findViewById(R.id.tv_present_name) != null
                && name.equals(text(detail, R.id.tv_present_name))) != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsImagesWebPageAndChoosesColourSizeAndQuantity() throws Exception {
        Activity detail = openMug();
        // Prices show a full-width yen sign and a space: 49 is the selling price and 69 the market
        // price of product 505.
        assertEquals("￥ 49", text(detail, R.id.tv_price));
        assertEquals("￥ 69", text(detail, R.id.tv_marketPrice));
        assertEquals("编号  SL-505", text(detail, R.id.tv_id));
        // Before any choice, the summary shows the first colour, the first size and a quantity of
        // 1.
        assertEquals("已选 白色 350毫升 x1", text(detail, R.id.tv_choose));
        WebView web = detail.findViewById(R.id.webView);
        assertEquals("http://www.gift-shop.example/SgApp/client/User/details.php?id=505", shadowOf(web).getLastLoadedUrl());
        // the page the WebView loads, as the stand-in answers it
        String page = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<h1>陶瓷马克杯</h1>"));

        // the banner holds the 3 images; a tap on the second opens the full-screen pager there
        ViewPager pager = (ViewPager) ((ConvenientBanner) detail.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager moves to item 1 and the test waits until three pages are laid out; it relies
        // on child 1 then being the second image.
        pager.setCurrentItem(1);
        AppHost.idleUntil(() -> pager.getChildCount() == 3);
        pager.getChildAt(1).performClick();
        Activity images = AppHost.next();
        assertTrue(images instanceof ImagePagerActivity);
        // The image pager receives all three paths under the data extra, not only the tapped one.
        assertEquals(Arrays.asList("/upload/product/505-1.png", "/upload/product/505-2.png", "/upload/product/505-3.png"),
                images.getIntent().getStringArrayListExtra("data"));
        // The indicator is 1-based, so position 1 of 3 reads 2/3.
        assertEquals("2/3", text(images, R.id.tv_indicator));

        // the popup: blue, then one more
        detail.findViewById(R.id.tv_choose).performClick();
        // The choice sheet is a PopupWindow, not a dialog, so it is fetched from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View sheet = popup.getContentView();
        assertEquals(Arrays.asList("白色", "蓝色"), AppHost.texts(sheet.findViewById(R.id.rg_color)));
        ((RadioGroup) sheet.findViewById(R.id.rg_color)).getChildAt(1).performClick();
        sheet.findViewById(R.id.tv_add).performClick();
        assertTrue(AppHost.idleUntil(() -> "已选 蓝色 350毫升 x2".equals(text(detail, R.id.tv_choose))));
    }

    @Test
    public void theServiceButtonDialsTheStoresNumber() throws Exception {
        Activity detail = openMug();
        // The phone permissions are granted before the tap on the service button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.layout_service).performClick();
        Dialog dialog = AppHost.idleUntil(() -> ShadowDialog.getLatestDialog());
        View content = dialog.getWindow().getDecorView();
        assertTrue(AppHost.texts(content).contains("4008001234"));
        // Confirming starts an ACTION_CALL intent for the same number the dialog shows.
        KindFragmentTest.viewWithText(content, "确认").performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }
}
