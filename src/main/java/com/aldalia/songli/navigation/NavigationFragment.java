/*
 * Hosts the bottom tab bar as a RadioGroup of NavigationButtons whose view ids equal their tab
 * indices. setupButtons rebuilds the buttons and sizes them to the screen. A check change reaches
 * the checked-change listener, which pushes the previous id on a stack and runs the new button's
 * jump. The current tab index lives in the shared NavigationOptHelper, and every method here reads
 * or updates that one value.
 */
package com.aldalia.songli.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 最底层导航条
 * 
 */
public class NavigationFragment extends SgFragment {

	/**
	 * 为true时导航按钮不拦截触摸事件
	 */
	public static boolean consumeTouch = true;

	private List<NavigationButton> navigationButtons = new ArrayList<NavigationButton>();

	private INavigationPage navigationListener;

	private RadioGroup mRadioGroup;
	private View mNavigationBg;
	private RadioGroup.LayoutParams buttonLayoutParams;

	/**
	 * Previous checked ids, one pushed per jump; the first push is -1 because the listener starts
	 * with no current id.
	 */
	private Stack<Integer> mStack = new Stack<Integer>();
	private int previousCheckedId = -1;
	/**
	 * Set by refreshNavigation so the listener jumps even when the checked id equals its current
	 * id; it is reset after one use.
	 */
	private boolean forceReselect = false;
	/**
	 * While false, check changes update nothing and run no jump, which lets refreshNavigation
	 * re-check the current tab without jumping.
	 */
	private boolean listenerEnabled = true;

	private int lastIndex = -1;

	private boolean restoredFromState = false;

	private boolean pendingInit;

	/**
	 * Checks the button with id tabId and stores tabId as the shared current index. Passing -1
	 * clears the group's selection, and the listener ignores that because it skips negative ids.
	 */
	public void setCurrentTab(int tabId) {
		boolean bRet = SgUtil.isSmartBar();
		if (bRet) {
			try {
				MainFrameActivity mainFrameActivity = (MainFrameActivity) mThisActivity;
			} catch (Exception e) {
			}
		}
		mRadioGroup.check(tabId);
		NavigationOptHelper.getInstance().mCurrentIndex = tabId;
	}

	public static NavigationFragment create(int lastIndex) {
		NavigationFragment navFragment = new NavigationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("lastIndex", lastIndex);
		navFragment.setArguments(bundle);
		return navFragment;
	}

	private void setupButtons() {
		navigationButtons = NavigationOptHelper.getInstance().createNavigationButtons(getActivity());
		int currentIndex = NavigationOptHelper.getInstance().mCurrentIndex;

		mRadioGroup.removeAllViews();

		// 控制button
		int bottomLength = 0;
		if (navigationButtons != null) {
			bottomLength = navigationButtons.size();
		}

		// Buttons are 64 dp wide unless more than fit. Example: a 1080-pixel screen with 192-pixel
		// buttons fits 5, so 4 buttons each get 1080 / 4 = 270 pixels. If the width can't be read,
		// the fit count stays 5.
		int button_width = DPIUtil.dip2px(64);
		int nav_max_count = 5;
		try {
			nav_max_count = DPIUtil.getWidth() / button_width;
		} catch (Exception ex) {
		}
		if (bottomLength > nav_max_count) {
			button_width = DPIUtil.getWidth() / nav_max_count;
		} else {
			button_width = DPIUtil.getWidth() / bottomLength;
		}

		// Stored statically for RadioStateDrawable.draw, which centers each icon in this width.
		RadioStateDrawable.s_btn_width = button_width;
		RadioStateDrawable.s_screen_width = DPIUtil.getWidth();

		synchronized (NavigationFragment.class) {
			for (int i = 0; i < navigationButtons.size(); i++) {
				NavigationButton navbtn = navigationButtons.get(i);
				int index = navbtn.getIndex();
				// Using the tab index as the view id lets check, findViewById and the listener
				// work directly with tab indices.
				navbtn.setId(index);
				navbtn.setPadding(0, 0, 0, 0);
				navbtn.setGravity(Gravity.CENTER);
				navbtn.setOnTouchListener(buttonTouchListener);

				if (navbtn.useBigIcon) {
					buttonLayoutParams = new RadioGroup.LayoutParams(button_width,
							getResources().getDimensionPixelSize(R.dimen.main_navigation_bottom_big_icon_height));

				} else {
					buttonLayoutParams = new RadioGroup.LayoutParams(button_width,
							getResources().getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_height));
					buttonLayoutParams.gravity = Gravity.BOTTOM;
				}

				navbtn.setLayoutParams(buttonLayoutParams);
				mRadioGroup.addView(navbtn, i);
			}
		}

		mRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

		((NavigationButton) mRadioGroup.findViewById(currentIndex)).setChecked(true);
		mRadioGroup.check(currentIndex);
	}

	public final void clear() {
		mStack.clear();
	}

	/**
	 * Rebuilds the buttons, then clears and restores the current tab while listenerEnabled is
	 * false, so no jump runs. For tab 2 with a non-empty label, the listener is re-enabled and
	 * forceReselect is set, so restoring that tab runs its jump again.
	 */
	public final void refreshNavigation() {
		setupButtons();
		// 刷新的时候不进入第二次切换的逻辑
		listenerEnabled = false;
		// Read before setCurrentTab(-1), which overwrites the shared index with -1.
		int tempCurrentIndex = NavigationOptHelper.getInstance().mCurrentIndex;

		setCurrentTab(-1);

		if (tempCurrentIndex == 2) {
			NavigationButton authorButton = navigationButtons.get(tempCurrentIndex);
			if (!TextUtils.isEmpty(authorButton.getLabel())) {
				listenerEnabled = true;
				forceReselect = true;
			}
		}
		setCurrentTab(tempCurrentIndex);
		listenerEnabled = true;
	}

	public final void selectTab(Integer index) {

		NavigationOptHelper.getInstance().mCurrentIndex = index;
		if (mRadioGroup.getCheckedRadioButtonId() != index) {
			previousCheckedId = mRadioGroup.getCheckedRadioButtonId();
			// 当设置为ignoreNextChange时候,回调函数不会触发,所以需要自己手动设置当前点击的ID
			checkedChangeListener.setIgnoreNextChange(true);
			// Setting the listener's current id keeps its next comparison correct, so a later tap
			// on this tab is not taken as a change.
			checkedChangeListener.setCurrentId(index);
			mRadioGroup.check(index);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			NavigationOptHelper.getInstance().mCurrentIndex = bundle.getInt("lastIndex");
		}

		// Restored state overrides the argument and resets the current tab to the first one.
		if (savedInstanceState != null) {
			NavigationOptHelper.getInstance().mCurrentIndex = 0;
			restoredFromState = true;
		}

		mNeedRemoveviewOnStop = false;
		// create buttons.
		setupButtons();
	}

	@Override
	public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_navigation, null);

		boolean bRet = SgUtil.isSmartBar();
		if (bRet) {

			view.setVisibility(View.GONE);
		}
		mRadioGroup = (RadioGroup) view.findViewById(R.id.bottomMenu);
		mRadioGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mNavigationBg = view.findViewById(R.id.navigation_bg);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private OnItemCheckedChangeListener checkedChangeListener = new OnItemCheckedChangeListener();

	/**
	 * Turns check changes into tab jumps; ids below zero, such as the -1 from clearing the group,
	 * are ignored.
	 */
	class OnItemCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		private int mCurrentId = -1;
		private int mPreId = -2;
		private boolean ignoreNextChange;

		public void setCurrentId(int id) {
			this.mCurrentId = id;
		}

		public final void setIgnoreNextChange(boolean flag) {
			this.ignoreNextChange = flag;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (listenerEnabled && checkedId >= 0) {
				// Consumes the one change that selectTab flagged, so that change runs no jump.
				if (ignoreNextChange) {
					ignoreNextChange = false;
				} else {
					// Re-checking the current id does nothing unless forceReselect is set.
					// Example: with current id 1, checking 1 is skipped, while checking 3 pushes 1
					// and jumps to tab 3.
					if (this.mCurrentId != checkedId || forceReselect) {
						forceReselect = false;
						this.mPreId = this.mCurrentId;
						this.mCurrentId = checkedId;

						NavigationOptHelper.getInstance().mCurrentIndex = checkedId;
						NavigationButton currentButton = (NavigationButton) group.findViewById(checkedId);

						mStack.push(mPreId);

						currentButton.getNavigationJump().performJump();
					}
				}
			}
		}
	}

	/**
	 * While consumeTouch is true this returns false, so the button handles the touch; when it is
	 * false the touch is consumed and the button never reacts.
	 */
	private android.view.View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_UP) {
			}
			// consumeTouch为false时拦截点击事件
			if (consumeTouch) {
				return false;
			}
			return true;
		}
	};

}
