/*
 * Robolectric tests drive the address list reached from the profile and its add and edit form,
 * then check both the screens and the addresses held in the rule's backend store. addressList logs
 * in and walks from the avatar through the profile to the list. rows waits until the list has
 * loaded and laid out the expected number of rows. row then reads a row by index. pick answers one
 * level of the region popup at a time. Both tests expect user 1 to start with two addresses and
 * read the store's entries in store order.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.entity.MyAddressListEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Delivery addresses from the profile: list, default, delete, add with a region, edit; EditAddressActivity's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ChooseAddressActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Backend,
     * and the store that the assertions read starts afresh.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The profile's "收货地址": the address list. */
    private static Activity addressList() throws Exception {
        // Tapping the avatar on the logged-in "my" tab is expected to open the profile, which the
        // next line checks.
        Activity info = WalletActivityTest.fromMyTab("13800138000", R.id.img_head);
        assertTrue(info instanceof UserInfoActivity);
        // The address row only exists once the profile has idled, so clicking earlier would find
        // no view.
        assertTrue(AppHost.idleUntil(() -> info.findViewById(R.id.layout_address) != null));
        info.findViewById(R.id.layout_address).performClick();
        Activity list = AppHost.next();
        assertTrue(list instanceof ChooseAddressActivity);
        return list;
    }

    /**
     * Both the adapter count and the child count must reach the target: the adapter can hold rows
     * before the ListView has laid them out, and row() reads laid-out children by index.
     */
    private static ListView rows(Activity list, int count) throws Exception {
        assertTrue(AppHost.idleUntil(() -> list.findViewById(R.id.listView) != null
                && ((ListView) list.findViewById(R.id.listView)).getCount() == count
                && ((ListView) list.findViewById(R.id.listView)).getChildCount() == count));
        return (ListView) list.findViewById(R.id.listView);
    }

    /**
     * Child index is taken as adapter position, which only holds while every row fits on screen
     * without scrolling.
     */
    private static View row(ListView rows, int position) {
        return rows.getChildAt(position);
    }

    /** Picks the region with that name in the region popup once it shows it. */
    private static void pick(String name) throws Exception {
        // The lambda yields the popup's list only once it contains the wanted name, so each pick
        // waits through the next level's load before it taps.
        ListView regions = AppHost.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.listView);
            return list != null && names(list).contains(name) ? list : null;
        });
        // The index is passed as both position and id, with no row view.
        int position = names(regions).indexOf(name);
        regions.performItemClick(null, position, position);
    }

    /**
     * Each item is turned into text with String.valueOf, so matching relies on the item's string
     * form being the region name.
     */
    private static List<String> names(ListView list) {
        return IntStream.range(0, list.getCount()).mapToObj(i -> String.valueOf(list.getItemAtPosition(i))).collect(Collectors.toList());
    }

    /**
     * optInt gives 0 when userId is missing, so such entries never match user 1; get(0) and get(1)
     * follow store order.
     */
    private List<JSONObject> addressesOf(int userId) {
        return backend.store.addresses.stream().filter(a -> a.optInt("userId") == userId).collect(Collectors.toList());
    }

    /**
     * One continuous flow: making an address the default, deleting, adding with a region and
     * editing are checked against the same list screen.
     */
    @Test
    public void listsSetsDefaultDeletesAddsAndEditsAddresses() throws Exception {
        Activity list = addressList();
        ListView rows = rows(list, 2);
        assertTrue(AppHost.texts(row(rows, 0)).containsAll(Arrays.asList("张三", "13800138000", "天河路1号")));
        assertTrue(AppHost.texts(row(rows, 1)).containsAll(Arrays.asList("小礼", "科技园2号")));

        // the second becomes the default
        row(rows, 1).findViewById(R.id.img_default).performClick();
        // An effectively final copy lets the lambda capture the list while rows is reassigned
        // further down.
        ListView shown = rows;
        // Waits for the reloaded item at position 1 to carry state 1, the default marker.
        assertTrue(AppHost.idleUntil(() -> shown.getChildCount() == 2
                && ((MyAddressListEntity.NodesBean) shown.getItemAtPosition(1)).state == 1));
        // In the store, making the second address the default also clears the first one's state to
        // 0.
        assertEquals(1, addressesOf(1).get(1).getInt("state"));
        assertEquals(0, addressesOf(1).get(0).getInt("state"));
        // the first is deleted; the last one left cannot be
        row(rows, 0).findViewById(R.id.layout_del).performClick();
        rows = rows(list, 1);
        // The sole remaining address is deleted too, yet the store keeps it, as the next two
        // assertions show.
        row(rows, 0).findViewById(R.id.layout_del).performClick();
        assertEquals(1, addressesOf(1).size());
        assertEquals("科技园2号", addressesOf(1).get(0).getString("address"));

        // a new one, with its district chosen province, city, district
        list.findViewById(R.id.btn_add_new).performClick();
        Activity edit = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> edit.findViewById(R.id.btn_submit) != null));
        ((EditText) edit.findViewById(R.id.et_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_tel)).setText("13700137000");
        ((EditText) edit.findViewById(R.id.et_address)).setText("长安街8号");
        ((EditText) edit.findViewById(R.id.et_code)).setText("100000");
        // Beijing is chosen twice, first as province and then as city, before the district.
        edit.findViewById(R.id.ll_region).performClick();
        pick("北京市");
        pick("北京市");
        pick("朝阳区");
        assertTrue(AppHost.idleUntil(() -> "北京市 北京市 朝阳区".equals(((TextView) edit.findViewById(R.id.tv_region)).getText().toString())));
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(edit::isFinishing));
        // The new address is appended after the one left, so it sits at index 1 for user 1.
        JSONObject added = addressesOf(1).get(1);
        // The district picked in the popup is stored as locationId 110105 beside the typed fields.
        assertEquals(Arrays.asList("王五", "13700137000", "长安街8号", "100000", 110105), Arrays.asList(added.getString("consignee"),
                added.getString("phone"), added.getString("address"), added.getString("postCode"), added.getInt("locationId")));
        // The list only shows the new address after it is resumed, and rows waits until it shows
        // two rows.
        AppHost.resume(list);
        rows = rows(list, 2);

        // edited: the form comes filled in
        row(rows, 1).findViewById(R.id.layout_edit).performClick();
        Activity change = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> change.findViewById(R.id.et_address) != null));
        // The edit form opens with the row's values already filled in, and the region is rebuilt
        // as the same space-joined text.
        assertEquals("王五", ((EditText) change.findViewById(R.id.et_name)).getText().toString());
        assertEquals("北京市 北京市 朝阳区", ((TextView) change.findViewById(R.id.tv_region)).getText().toString());
        ((EditText) change.findViewById(R.id.et_address)).setText("长安街9号");
        change.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(change::isFinishing));
        // Saving the edit changes the entry at index 1 in place rather than adding a third.
        assertEquals("长安街9号", addressesOf(1).get(1).getString("address"));
        AppHost.resume(list);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(row(rows(list, 2), 1)).contains("长安街9号")));
    }

    /**
     * Submitting with fields still missing shows only the first failing check's toast, in the
     * order name, phone, address, postcode, region.
     */
    @Test
    public void editAddressChecksEachField() throws Exception {
        Activity list = addressList();
        rows(list, 2);
        list.findViewById(R.id.btn_add_new).performClick();
        Activity edit = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> edit.findViewById(R.id.btn_submit) != null));
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入收货人姓名"));
        ((EditText) edit.findViewById(R.id.et_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_tel)).setText("12345");
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入正确的手机号"));
        ((EditText) edit.findViewById(R.id.et_tel)).setText("13700137000");
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入地址"));
        ((EditText) edit.findViewById(R.id.et_address)).setText("长安街8号");
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入邮编"));
        ((EditText) edit.findViewById(R.id.et_code)).setText("100000");
        edit.findViewById(R.id.btn_submit).performClick();
        // The region is checked last and is left unpicked here.
        assertTrue(CashActivityTest.toasted("请选择区域"));
        // None of the failed checks closes the form or saves anything, so the store still holds
        // two addresses.
        assertFalse(edit.isFinishing());
        assertEquals(2, addressesOf(1).size());
    }
}
