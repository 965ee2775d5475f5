/*
 * Covers the address list reached from the settings screen and its editor. The first test adds 王五
 * with a region picked in SelectAddressActivity, then edits it to a new street and region. It sets
 * 王五 as the default by long press, deletes 小礼 the same way, and finally taps 王五 so that the list
 * finishes with that address's id. Progress is read both from the rows on screen, through row, and
 * from the backend store, through held, after each pause and resume reloads the list. The second
 * test posts the editor with one field left empty at a time and expects nothing saved.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivityTest;
import com.ralvovia.sgframelibrary.frame.SgDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Delivery addresses from the settings screen: add one (region from the picker), edit it, make it the default, delete another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class EditOrderAddressListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        LoginActivityTest.freshProcess();
    }

    /** The stand-in's addresses of the user, as "consignee/address/locationId/state". */
    private List<String> held() throws Exception {
        // Each address becomes one string so that a whole store can be compared in a single
        // assertion; in the expected strings, state is 1 for the default address and 0 for the
        // others.
        List<String> held = new ArrayList<>();
        for (JSONObject address : backend.store.addresses) {
            held.add(address.getString("consignee") + "/" + address.getString("address") + "/" + address.getInt("locationId") + "/" + address.getInt("state"));
        }
        return held;
    }

    /** The shown row holding the text. */
    private static View row(Activity list, String text) throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.listview_modify_order_address_list);
        // The lambda returns null until a row with the text is laid out, and the row itself once
        // found; that is the value row passes on.
        return AppHost.idleUntil(() -> {
            // Only rows currently laid out as children are searched, so a row scrolled out of view
            // would not be found.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppHost.texts(rows.getChildAt(i)).contains(text)) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** Fills the editor as a user does, the region picked through SelectAddressActivity, and saves. */
    private static void fill(Activity editor, String name, String mobile, String address, String... region) throws Exception {
        ((EditText) editor.findViewById(R.id.order_receiver_name_content)).setText(name);
        ((EditText) editor.findViewById(R.id.order_receiver_mobile_content)).setText(mobile);
        ((EditText) editor.findViewById(R.id.customer_addr_content)).setText(address);
        // With no region given the picker is skipped, which is how editorChecksItsFields leaves
        // the region empty for its last check.
        if (region.length > 0) {
            editor.findViewById(R.id.order_receiver_region_content).performClick();
            Activity select = AppHost.next();
            for (String name2 : region) {
                LoginActivityTest.tapRow((ListView) select.findViewById(R.id.list_area), name2);
            }
            // The picker's result is handed back to the editor, which must then show the names
            // joined by single spaces, for example 广东省 深圳市 南山区.
            LoginActivityTest.returnResult(editor, select);
            assertEquals(String.join(" ", region), ((TextView) editor.findViewById(R.id.order_receiver_region_content)).getText().toString());
        }
        // Saving is pressed even when a field is empty, so callers can check the editor's toast
        // for that field.
        editor.findViewById(R.id.comfirm_addr).performClick();
    }

    @Test
    public void addEditSetDefaultAndDelete() throws Exception {
        Activity settings = MyPersonalSettingActivityTest.openSettings();
        // Row index 7 of the settings list starts the address list; the intent it started is used
        // to build the list with a controller, so the test can pause and resume the list itself.
        MyPersonalSettingActivityTest.tapRow(settings, 7);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<EditOrderAddressListActivity> controller = Robolectric.buildActivity(EditOrderAddressListActivity.class, started).setup();
        Activity list = controller.get();
        // the user's two addresses, the default one marked
        assertTrue(row(list, "张三").findViewById(R.id.textview_new_easy_buy_address_list_item_tag).isShown());
        assertFalse(row(list, "小礼").findViewById(R.id.textview_new_easy_buy_address_list_item_tag).isShown());

        list.findViewById(R.id.button_modify_order_address_create).performClick();
        Activity editor = AppHost.next();
        fill(editor, "王五", "13812345678", "科技园1号", "广东省", "深圳市", "南山区");
        assertTrue(LoginActivityTest.toasted("创建成功"));
        assertTrue(editor.isFinishing());
        controller.pause().resume();
        // The store keeps insertion order, so 王五 comes last with state 0 and the locationId of the
        // picked region, 440305.
        assertEquals("[张三/天河路1号/440106/1, 小礼/科技园2号/440305/0, 王五/科技园1号/440305/0]", held().toString());

        // edit: the editor shows the saved address; the changed address and region are kept
        row(list, "王五").findViewById(R.id.iamge_edit_address_list_item).performClick();
        editor = AppHost.next();
        EditText address = (EditText) editor.findViewById(R.id.customer_addr_content);
        // The editor fills in the saved address after it opens, so the address field is waited on
        // before the region is compared.
        assertTrue(AppHost.idleUntil(() -> "科技园1号".equals(address.getText().toString())));
        assertEquals("广东省 深圳市 南山区", ((TextView) editor.findViewById(R.id.order_receiver_region_content)).getText().toString());
        // Same name and mobile with a new street and region; the store later shows 王五 with 天河路3号
        // and 440106, the same locationId as 张三's address.
        fill(editor, "王五", "13812345678", "天河路3号", "广东省", "广州市", "天河区");
        assertTrue(AppHost.idleUntil(editor::isFinishing));
        controller.pause().resume();
        // Waiting for the new street confirms that the list reloaded after the edit.
        row(list, "天河路3号");

        // a long press offers 设为默认 and 删除
        row(list, "王五").findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud).performLongClick();
        // The long press opens an SgDialog whose positive button is 设为默认 and whose negative button
        // is 删除.
        SgDialog choice = (SgDialog) ShadowDialog.getLatestDialog();
        assertEquals("设为默认", choice.mPosBtn.getText().toString());
        choice.mPosBtn.performClick();
        // Only one address is the default: state moves from 张三 to 王五, and the other entries are
        // unchanged.
        assertTrue(AppHost.idleUntil(() -> held().toString().equals("[张三/天河路1号/440106/0, 小礼/科技园2号/440305/0, 王五/天河路3号/440106/1]")));
        assertTrue(AppHost.idleUntil(() -> row(list, "王五").findViewById(R.id.textview_new_easy_buy_address_list_item_tag).isShown()));
        row(list, "小礼").findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud).performLongClick();
        choice = (SgDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", choice.mNegBtn.getText().toString());
        choice.mNegBtn.performClick();
        // Deleting 小礼 removes it from the store and leaves two rows on screen.
        assertTrue(AppHost.idleUntil(() -> held().toString().equals("[张三/天河路1号/440106/0, 王五/天河路3号/440106/1]")));
        ListView rows = (ListView) list.findViewById(R.id.listview_modify_order_address_list);
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 2));

        // the default address is chosen with a tap
        row(list, "王五").findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud).performClick();
        // A plain tap picks the address: the list finishes with its id as the addressId extra, and
        // 王五 is index 1 in the store once 小礼 is gone.
        assertTrue(list.isFinishing());
        assertEquals(backend.store.addresses.get(1).getInt("id"), shadowOf(list).getResultIntent().getIntExtra("addressId", 0));
    }

    @Test
    public void editorChecksItsFields() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity editor = Robolectric.buildActivity(EditOrderAddressActivityNew.class).setup().get();
        // Each row leaves one field empty, in the order the editor checks them; the fourth fills
        // all three fields but picks no region.
        String[][] checks = {{"", "13812345678", "科技园1号", "请输入收货人"}, {"张三", "", "科技园1号", "请输入手机号码"},
                {"张三", "13812345678", "", "请输入详细地址"}, {"张三", "13812345678", "科技园1号", "请选择区域"}};
        for (String[] check : checks) {
            fill(editor, check[0], check[1], check[2]);
            assertTrue(LoginActivityTest.toasted(check[3]));
        }
        // None of the four posts saved anything: the store still holds only the user's two
        // addresses.
        assertEquals(2, backend.store.addresses.size());
    }
}
