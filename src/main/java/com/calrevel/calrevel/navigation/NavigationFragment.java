/*
 * Hosts the bottom tab bar. It lays out the buttons that NavigationOptHelper creates in a
 * RadioGroup, uses each button's index as its view id, and turns a check change into that button's
 * NavigationJump. The selected index is kept in the shared NavigationOptHelper instance, and this
 * fragment, its listener and the jumps all write to it. Three flags decide whether a check change
 * navigates: checkListenerEnabled gates the listener, ignoreNextChange swallows one change, and
 * forceNavigate allows navigating again to the current tab. layoutButtons needs mRadioGroup, which
 * onCreateViews assigns.
 */
package com.calrevel.calrevel.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.calrevel.calrevel.MainFrameActivity;
import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NavigationFragment extends SgFragment {

    private INavigationPage navigationPage;

    private RadioGroup mRadioGroup;
    private RadioGroup.LayoutParams buttonLayoutParams;
    private View mNavigationBg;
    public static boolean touchPassThrough = true;
    private OnItemCheckedChangeListener checkChangeListener = new OnItemCheckedChangeListener();
    private List<NavigationButton> navigationButtons = new ArrayList<NavigationButton>();

    public void setCurrentTab(int index) {

        boolean isSmartBar = SgUtil.isSmartBar();

        if (isSmartBar) {
            try {
                MainFrameActivity ma = (MainFrameActivity) mThisActivity;
            } catch (Exception ex) {

            }

        }
        // check notifies the listener below, so this call can navigate; check(-1) clears the
        // selection, and the listener ignores it because the id is negative.
        mRadioGroup.check(index);

        NavigationOptHelper.getInstance().mCurrentIndex = index;

    }

    private Stack<Integer> mStack = new Stack<Integer>();
    private int previousCheckedId = -1;
    private boolean forceNavigate = false; // 初始为false

    class OnItemCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        private int mCurrentId = -1;
        private int mPreId = -2;
        private boolean ignoreNextChange;

        public void setCurrentId(int id) {
            mCurrentId = id;
        }

        public final void setIgnoreNextChange(boolean ignore) {
            this.ignoreNextChange = ignore;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Changes are dropped while checkListenerEnabled is false, and also for a negative id
            // such as the one check(-1) produces.
            if (checkListenerEnabled && checkedId >= 0) {

                // Consumes exactly one change after selectTab, which checks a tab without wanting
                // to navigate.
                if (ignoreNextChange) {
                    ignoreNextChange = false;
                    return;
                }

                // Re-checking the current tab does nothing unless forceNavigate is set, as
                // reselectCurrentTab does for tab 2 when it has tip text. The flag is reset next,
                // so it applies to one change only.
                if (mCurrentId == checkedId && !forceNavigate) {
                    return;
                }

                forceNavigate = false;

                mPreId = mCurrentId;
                mCurrentId = checkedId;

                NavigationOptHelper.getInstance().mCurrentIndex = checkedId;

                NavigationButton btn = (NavigationButton) group.findViewById(checkedId);

                // mStack records the previously current id; on the first change that id is -1, the
                // initial value of mCurrentId.
                mStack.push(mPreId);

                // The lookup works because layoutButtons gave each button its index as its id.
                btn.getNavigationJump().execute();
            }// end of enable

        }// end of onCheckedChanged

    }// end of class

    /**
     * The index is stored as an argument, and onCreate copies it into the shared index.
     */
    public static NavigationFragment create(int lastIndex) {
        NavigationFragment staticInstance = new NavigationFragment();

        Bundle args = new Bundle();
        args.putInt("lastIndex", lastIndex);
        staticInstance.setArguments(args);
        return staticInstance;
    }

    private void layoutButtons() {
        navigationButtons = NavigationOptHelper.getInstance().createNavigationButtons(getActivity());
        int index = NavigationOptHelper.getInstance().mCurrentIndex;

        mRadioGroup.removeAllViews();

        int len = 0;
        if (navigationButtons != null) {
            len = navigationButtons.size();
        }
        // Fits as many 64dp slots as the screen allows, or 5 if the width lookup throws; when
        // there are no more buttons than that, they share the full width. For example, a 1080px
        // screen at 3x density gives 192px slots, so 5 fit and 4 buttons get 270px each.
        int width = DPIUtil.dip2px(64);
        int sn = 5;
        try {
            sn = DPIUtil.getWidth() / width;
        } catch (Exception ex) {

        }
        if (len > sn) {
            width = DPIUtil.getWidth() / sn;
        } else {
            width = DPIUtil.getWidth() / len;
        }


        // RadioStateDrawable reads these statics in draw to centre its icons.
        RadioStateDrawable.s_btn_width = width;
        RadioStateDrawable.s_screen_width = DPIUtil.getWidth();

        synchronized (NavigationFragment.class) {
            for (int i = 0; i < navigationButtons.size(); i++) {
                NavigationButton navbtn = navigationButtons.get(i);
                int id = navbtn.getIndex();
                navbtn.setId(id);
                navbtn.setPadding(0, 0, 0, 0);
                navbtn.setGravity(Gravity.CENTER);
                navbtn.setOnTouchListener(touchBlocker);

                // Big-icon buttons use the taller height; the others use the regular height and
                // sit at the bottom of the group.
                if (navbtn.bigIcon) {
                    buttonLayoutParams = new RadioGroup.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.main_navigation_bottom_big_icon_height));

                } else {
                    buttonLayoutParams = new RadioGroup.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_height));
                    buttonLayoutParams.gravity = Gravity.BOTTOM;
                }


                navbtn.setLayoutParams(buttonLayoutParams);
                mRadioGroup.addView(navbtn, i);
            }
        }
        // The listener is attached after all buttons are added, so the check that follows can
        // navigate to the stored index, subject to the listener's flags.
        mRadioGroup.setOnCheckedChangeListener(checkChangeListener);

        NavigationButton navbtn = (NavigationButton) mRadioGroup.findViewById(index);
        navbtn.setChecked(true);
        mRadioGroup.check(index);
    }

    public final void clear() {
        mStack.clear();
    }

    private boolean needRefresh;

    /**
     * Rebuilds the buttons and re-checks the current tab with the listener off, so the bar
     * refreshes without reopening the page; the one exception is tab 2 with tip text, which
     * navigates again.
     */
    public final void reselectCurrentTab() {
        this.layoutButtons();
        int tabIndex = -1;
        checkListenerEnabled = false;
        // Must be read before setCurrentTab(-1), because that call writes -1 into the shared
        // index.
        tabIndex = NavigationOptHelper.getInstance().mCurrentIndex;
        this.setCurrentTab(-1);
        // 第三个tab有提示文字时强制重新跳转
        if (tabIndex == 2) {
            // Getting by position works because createNavigationButtons adds the buttons in index
            // order.
            NavigationButton btn = navigationButtons.get(tabIndex);
            if (!TextUtils.isEmpty(btn.getTipText())) {
                checkListenerEnabled = true;
                forceNavigate = true;
            }
        }
        this.setCurrentTab(tabIndex);
        checkListenerEnabled = true;
    }

    private boolean restoredFromState = false;
    private boolean checkListenerEnabled = true;

    private int savedIndex = -1;

    /**
     * Moves the check to a tab without navigating. The next change is marked as ignored, and the
     * listener's current id is set ahead of time, so later re-checks of this tab count as no
     * change. If the tab is already checked, only the shared index is updated.
     */
    public final void selectTab(Integer indexToSelect) {
        NavigationOptHelper.getInstance().mCurrentIndex = indexToSelect;
        if (mRadioGroup.getCheckedRadioButtonId() != indexToSelect) {
            previousCheckedId = mRadioGroup.getCheckedRadioButtonId();
            checkChangeListener.setIgnoreNextChange(true);
            checkChangeListener.setCurrentId(indexToSelect);
            mRadioGroup.check(indexToSelect);
        }
    }

    /**
     * While touchPassThrough is false, every touch on a button is consumed, which stops the tabs
     * from being pressed. The flag is static, so it applies to all instances.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            return !touchPassThrough;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = this.getArguments();
        if (data != null) {
            NavigationOptHelper.getInstance().mCurrentIndex = data.getInt("lastIndex");
        }

        if (savedInstanceState != null) {
            // 从保存的状态恢复时回到第一个tab
            NavigationOptHelper.getInstance().mCurrentIndex = 0;
            restoredFromState = true;
        }

        this.mNeedRemoveviewOnStop = false;
        layoutButtons();


    }

    @Override
    public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.app_navigation, null);

        boolean isSmartBar = SgUtil.isSmartBar();

        if (isSmartBar) {
            mRoot.setVisibility(View.GONE);
        }
        mRadioGroup = (RadioGroup) mRoot.findViewById(R.id.bottomMenu);
        mRadioGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mNavigationBg = mRoot.findViewById(R.id.navigation_bg);

        return mRoot;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
