package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallet's balance and cash history, from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class WalletActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Logs in and opens MainActivity's "my" tab. */
    static Activity myTab(String phone) throws Exception {
        assertTrue(AppHost.logIn(phone, "123456"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login screen itself opened (e.g. the region step of a new user) is not this route
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_four).performClick();
        return main;
    }

    /** Taps the "my" tab's view with that id; the screen it opens. */
    static Activity open(Activity main, int id) throws Exception {
        assertTrue(AppHost.idleUntil(() -> main.findViewById(id) != null && main.findViewById(id).isShown()));
        main.findViewById(id).performClick();
        return AppHost.next();
    }

    static Activity fromMyTab(String phone, int id) throws Exception {
        return open(myTab(phone), id);
    }

    @Test
    public void walletShowsTheBalanceAndAnEmptyHistory() throws Exception {
        Activity wallet = fromMyTab("13800138000", R.id.layout_wallet);
        assertTrue(wallet instanceof WalletActivity);
        // the balance header is the list's only row: the history is empty (error -6)
        // the history's reply adds the header, the balance's reply fills it in
        assertTrue(AppHost.idleUntil(() -> wallet.findViewById(R.id.tv_balance) != null
                && "￥500.00".equals(((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString())));
        assertEquals("￥500.00", AppHost.texts(wallet.findViewById(R.id.tv_balance)).get(0));
        assertNull(wallet.findViewById(R.id.tv_time));
        assertTrue(backend.store.withdrawals.isEmpty());
    }
}
