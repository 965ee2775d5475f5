/*
 * Hosts the app's four main screens as fragments behind a bottom tab bar and switches between them
 * by hiding the current fragment and showing or lazily adding the chosen one in a single
 * transaction. curTag and curFragmentTag record the visible tab, and each fragment is added under
 * its tab name so restoreFragments can find it again after the activity is recreated. The tab
 * layouts are static so that setEnable can toggle them from outside; onDestroy clears them only
 * when they still belong to this instance. The activity also intercepts touches to hide the soft
 * keyboard, and it needs two back presses to exit.
 */
package com.aldalia.songli.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pgyersdk.update.PgyUpdateManager;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.fragment.CarFragment;
import com.aldalia.songli.fragment.HomeFragment;
import com.aldalia.songli.fragment.KindFragment;
import com.aldalia.songli.fragment.MyFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "MainActivity";
    private HomeFragment homeFragment;

    private KindFragment kindFragment;
    private CarFragment carFragment;
    private MyFragment myFragment;
    private ImageView imgTabHome, imgTabKind, imgTabCar, imgTabMy;
    /**
     * Static so the static setEnable can reach them; each new instance overwrites them in
     * initView.
     */
    private static RelativeLayout mTabHome, mTabKind, mTabCar, mTabMy;
    private TextView tvTabHome, tvTabKind, tvTabCar, tvTabMy;
    /**
     * Fragment-manager tag of the visible tab, one of "tab_one" to "tab_four", or empty before the
     * first selection; onClick compares against it and onActivityResult looks up the fragment by
     * it.
     */
    public String curFragmentTag = "";
    /**
     * Index of the visible tab, 0 to 3 in the same order as the tag names; hideFragment switches
     * on it.
     */
    public int curTag = 0;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS};
        // Asks for all listed permissions at once with request code 100; nothing in this class
        // reads the outcome.
        ActivityCompat.requestPermissions(this, mPermissionList, 100);
        // Registers this activity with PgyUpdateManager before any view setup.
        PgyUpdateManager.register(this);
        // After a recreate, the fragment manager already holds the fragments added earlier, so the
        // fields must point at them and they must be hidden before initView selects a tab;
        // otherwise the fragments would overlap and a second copy of a tab would be added.
        if (savedInstanceState != null) {
            restoreFragments();
        }
        initView();
    }

    /**
     * Recovers the four fragments by the tags OnTabSelected added them under; a tab that was never
     * opened stays null and is skipped by hideFragment.
     */
    private void restoreFragments() {
        FragmentManager manager = getSupportFragmentManager();
        homeFragment = (HomeFragment) manager.findFragmentByTag("tab_one");
        kindFragment = (KindFragment) manager.findFragmentByTag("tab_two");
        carFragment = (CarFragment) manager.findFragmentByTag("tab_three");
        myFragment = (MyFragment) manager.findFragmentByTag("tab_four");
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides all four because curTag has been reset to 0 and cannot say which fragment was
        // visible before the recreate.
        for (int tag = 0; tag < 4; tag++) {
            hideFragment(transaction, tag);
        }
        transaction.commit();
    }

    @Override
    protected boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void initView() {
        mTabHome = (RelativeLayout) findViewById(R.id.rl_tab_one);
        mTabKind = (RelativeLayout) findViewById(R.id.rl_tab_two);
        mTabCar = (RelativeLayout) findViewById(R.id.rl_tab_three);
        mTabMy = (RelativeLayout) findViewById(R.id.rl_tab_four);
        imgTabHome = (ImageView) findViewById(R.id.img_tab_one);
        imgTabKind = (ImageView) findViewById(R.id.img_tab_two);
        imgTabCar = (ImageView) findViewById(R.id.img_tab_three);
        imgTabMy = (ImageView) findViewById(R.id.img_tab_four);
        tvTabHome = (TextView) findViewById(R.id.tv_tab_one);
        tvTabKind = (TextView) findViewById(R.id.tv_tab_two);
        tvTabCar = (TextView) findViewById(R.id.tv_tab_three);
        tvTabMy = (TextView) findViewById(R.id.tv_tab_four);
        mTabHome.setOnClickListener(this);
        mTabKind.setOnClickListener(this);
        mTabCar.setOnClickListener(this);
        mTabMy.setOnClickListener(this);
        // Selects the first tab at startup. Because curTag starts at 0, the hide step only touches
        // homeFragment, which is still null on a fresh start.
        OnTabSelected("tab_one");
    }

    @Override
    public void loadData() {


    }

    @Override
    public void setData() {

    }

    /**
     * Handle clicks on the tab buttons
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Selecting the tab that is already showing does nothing, so its fragment is not hidden
        // and shown again in a pointless transaction.
        switch (v.getId()) {
            case R.id.rl_tab_one:
                if (!curFragmentTag.equals("tab_one")) {
                    OnTabSelected("tab_one");
                }
                break;
            case R.id.rl_tab_two:
                if (!curFragmentTag.equals("tab_two")) {
                    OnTabSelected("tab_two");
                }
                break;
            case R.id.rl_tab_three:
                if (!curFragmentTag.equals("tab_three")) {
                    OnTabSelected("tab_three");
                }
                break;
            case R.id.rl_tab_four:
                if (!curFragmentTag.equals("tab_four")) {
                    OnTabSelected("tab_four");
                }
                break;
        }
    }

    /**
     * Switch to the fragment of the given tab
     *
     * @param tabName
     */
    private void OnTabSelected(String tabName) {
        // fm is also read by onActivityResult, so it has to be set here before that callback uses
        // it.
        fm = getSupportFragmentManager();
        // Hiding the old fragment and showing or adding the new one share one transaction, so they
        // take effect together when it is committed at the end.
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides by the old curTag before the switch below overwrites it; for example, going from
        // Kind to My hides index 1 and then sets curTag to 3.
        hideFragment(transaction, curTag);
        // Greys every tab first, so only the tab chosen below ends up red; an unknown name leaves
        // all tabs grey and shows no fragment.
        reSetImg();
        reSetText();
        switch (tabName) {
            case "tab_one":
                curFragmentTag = "tab_one";
                curTag = 0;
                tvTabHome.setTextColor(ContextCompat.getColor(
                        MainActivity.this, R.color.red_text));
                imgTabHome.setImageResource(R.mipmap.home);
                // Created only on first selection and tagged with its tab name, which is the tag
                // restoreFragments looks up; later selections just show the existing instance so
                // its state is kept.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content_main, homeFragment,
                            curFragmentTag);
                } else {
                    transaction.show(homeFragment);
                }
                // Paired with the setUserVisibleHint(false) in hideFragment, so the fragment is
                // told whether it is on screen, because hide and show alone do not change this
                // hint.
                homeFragment.setUserVisibleHint(true);
                break;
            case "tab_two":
                curFragmentTag = "tab_two";
                curTag = 1;
                tvTabKind.setTextColor(ContextCompat.getColor(
                        MainActivity.this, R.color.red_text));
                imgTabKind.setImageResource(R.mipmap.kind);
                if (kindFragment == null) {
                    kindFragment = new KindFragment();
                    transaction.add(R.id.content_main, kindFragment,
                            curFragmentTag);
                } else {
                    transaction.show(kindFragment);
                }
                kindFragment.setUserVisibleHint(true);
                break;
            case "tab_three":
                curFragmentTag = "tab_three";
                curTag = 2;
                tvTabCar.setTextColor(ContextCompat.getColor(
                        MainActivity.this, R.color.red_text));
                imgTabCar.setImageResource(R.mipmap.car);
                if (carFragment == null) {
                    carFragment = new CarFragment();
                    transaction.add(R.id.content_main, carFragment,
                            curFragmentTag);
                } else {
                    transaction.show(carFragment);
                }
                carFragment.setUserVisibleHint(true);
                break;
            case "tab_four":
                curFragmentTag = "tab_four";
                curTag = 3;
                tvTabMy.setTextColor(ContextCompat.getColor(
                        MainActivity.this, R.color.red_text));
                imgTabMy.setImageResource(R.mipmap.my);
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.content_main, myFragment,
                            curFragmentTag);
                } else {
                    transaction.show(myFragment);
                }
                myFragment.setUserVisibleHint(true);
                break;
            default:
                break;
        }
        // Nothing above changes the fragments until this commit; the tab colours and icons change
        // at once.
        transaction.commit();
    }

    private void reSetText() {
        tvTabHome.setTextColor(ContextCompat.getColor(MainActivity.this,
                R.color.grey));
        tvTabKind.setTextColor(ContextCompat.getColor(MainActivity.this,
                R.color.grey));
        tvTabCar.setTextColor(ContextCompat.getColor(MainActivity.this,
                R.color.grey));
        tvTabMy.setTextColor(ContextCompat.getColor(MainActivity.this,
                R.color.grey));
    }

    private void reSetImg() {
        imgTabHome.setImageResource(R.mipmap.home_grey);
        imgTabKind.setImageResource(R.mipmap.kind_grey);
        imgTabCar.setImageResource(R.mipmap.car_grey);
        imgTabMy.setImageResource(R.mipmap.my_grey);
    }

    /**
     * Hide the fragment of the current tab
     *
     * @param transaction
     * @param tag
     */
    private void hideFragment(FragmentTransaction transaction, int tag) {

        // Null checks cover tabs never opened and tabs not found on restore; an index outside 0 to
        // 3 falls through and hides nothing.
        switch (tag) {
            case 0:
                if (homeFragment != null) {
                    homeFragment.setUserVisibleHint(false);
                    transaction.hide(homeFragment);
                }
                break;
            case 1:
                if (kindFragment != null) {
                    kindFragment.setUserVisibleHint(false);
                    transaction.hide(kindFragment);
                }
                break;
            case 2:
                if (carFragment != null) {
                    carFragment.setUserVisibleHint(false);
                    transaction.hide(carFragment);
                }
                break;
            case 3:
                if (myFragment != null) {
                    myFragment.setUserVisibleHint(false);
                    transaction.hide(myFragment);
                }
                break;
        }
    }

    /**
     * Enable or disable the tab buttons
     *
     * @param isEnable
     */
    public static void setEnable(boolean isEnable){
        // Only valid while an instance's views are current, because the static fields are null
        // before initView and after onDestroy.
        mTabHome.setEnabled(isEnable);
        mTabKind.setEnabled(isEnable);
        mTabCar.setEnabled(isEnable);
        mTabMy.setEnabled(isEnable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another MainActivity may already have run initView and replaced the static views, so
        // they are cleared only if they still hold this instance's layout; this keeps the newer
        // instance's references intact.
        if (mTabHome == findViewById(R.id.rl_tab_one)) {
            mTabHome = null;
            mTabKind = null;
            mTabCar = null;
            mTabMy = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests a fragment started itself are already delivered by super.
        if ((requestCode >> 16) == 0) {
            // Sends the result to the visible tab's fragment; for example, code 100 gives 100 >>
            // 16 = 0 and goes to the fragment tagged curFragmentTag.
            Fragment f = fm.findFragmentByTag(curFragmentTag);
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Press back twice to exit
     */
    private boolean isExit = false;
    /**
     * The delayed message from the first back press lands here and disarms the exit, so a later
     * back press starts the cycle over.
     */
    Handler handlerExit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press arms isExit and shows a hint. A second press within 3000 ms
        // finishes the activity; after that the delayed message disarms it. Every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                showShortToast(R.string.again_exit);
                handlerExit.sendEmptyMessageDelayed(0, 3000);
            } else {
                finish();
                // Returned after finish, so the key is not passed on to the default handling.
                return false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        View view = null;
        // Only ACTION_DOWN is checked, so the keyboard closes when a touch starts outside the
        // focused field and not on each move or release.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Uses the focused view's token, which is non-null here because
                    // isShouldHideInput returns true only for a non-null EditText.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // Let the activity dispatch the down event normally
            ret = super.dispatchTouchEvent(ev);
            return ret;
        }
        // Other events go to the window first
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Not consumed by the window
        return onTouchEvent(ev);
    }

    /**
     *  Determine whether to automatically hide the soft keyboard
     *
     * @param v          View
     * @param event      Touch event
     * @return whether the touch is outside the focused EditText
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the focused field's bounds in window coordinates; any view
        // that is not an EditText, including null, keeps the keyboard as it is.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons make the edges count as outside; for a field at left 20, top 100,
            // 200 wide and 50 high, a touch at (50, 120) is inside and returns false, while (50,
            // 200) or (20, 120) returns true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
