/*
 * Shows the user's shopping cart as an expandable list, with stores as groups and their items as
 * children. A bottom bar switches between a settle view and an edit view with delete. onResume
 * calls loadData. Every service callback posts a Message to mDataHandler, which routes it by what
 * code to updateView, handleUpdateQuantity or handleRemoveItems on the handler's thread. List
 * rows, checkboxes and bottom-bar state all derive from mModel and mIsEditMode. updateList is the
 * shared refresh point that the fragment and both inner row classes call after any selection
 * change.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartStoreModel;
import com.ralvovia.sgframelibrary.service.sige.SgService.OnServiceListener;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.util.List;

/**
 * 购物车fragment
 * 
 */

public class ShoppingCartFragment extends SgFragment {

	/**
	 * Inflated once in onCreateViews; every other view is looked up from it, so the init methods
	 * must run after inflation.
	 */
	private View mRootView;
	private RelativeLayout mLoadingLayout;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ExpandableListView mListView;
	private BaseExpandableListAdapter myListAdapter;

	// ===============标题视图=========================

	private ImageView mTitleBack;
	private TextView mTitleText;
	private LinearLayout mTopRightLayout;
	private TextView mTopRightText;

	// ===========空布局=============

	/** 母布局 */
	private View mEmptyMainLayout;
	/** 未登录布局 */
	private View mEmptyLoginLayout;
	/** 登录按钮 */
	private Button mEmptyLoginLayout_loginBtn;

	/** 无数据布局 */
	private View mEmptyNoDataLayout;
	/** 无购物车数据状态 */
	private TextView mEmptyNoDataLayout_NoDataState;
	/** 无数据状态下的跳转子布局 */
	private View mEmptyNoDataLayout_GoNextPage;
	private Button mEmptyNoDataLayout_toLimit;
	private Button mEmptyNoDataLayout_toCollect;

	/** 加载错误布局 */
	private View mEmptyLoadErrorLayout;
	/** 错误图片 */
	private SimpleDraweeView mEmptyLoadErrorLayout_tip_image;
	/** 错误信息1 */
	private TextView mEmptyLoadErrorLayout_tip_text1;
	/** 错误信息2 */
	private TextView mEmptyLoadErrorLayout_tip_text2;
	/** 错误信息3 */
	private TextView mEmptyLoadErrorLayout_tip_text3;;

	// =============底部布局==============

	/** 底父布局 */
	private View mBottomLayout;

	/** 显示模式 的子布局 */
	private View mBottomShowLayout;

	/**底布局 「全选按钮」*/
	private ImageButton mBottomShowLayout_selectAllButton;

	/**数量和价格*/
	private TextView mBottomShowLayout_countPrice;

	/**去结算按钮*/
	private TextView mBottomShowLayout_settleAccountsBut;

	/** 编辑模式的 子布局，包含了 取消收藏 和 删除 两种按钮 */
	private View mBottomEditLayout;

	/**底布局 的 「全选按钮」*/
	private CheckBox mBottomEditLayout_selectAllButton;

	/** 取消收藏 功能按钮 */
	private View mBottomEditLayout_collectButton;

	/** 删除 功能按钮 */
	private View mBottomEditLayout_deleteButton;


	/**
	 * False shows the settle bar and true shows the edit bar. The flag is passed to every isCheck,
	 * setCheck and getSelectList call, so selections are always read and written under the current
	 * mode.
	 */
	private boolean mIsEditMode = false;
	// 全选按钮标记
	private boolean mIsAllSelect = false;

	/**
	 * Created lazily and then shared by loadData, updateCartQuantity and deleteSelectItem; each of
	 * them adds its own parameters to this one instance before issuing its request.
	 */
	private SgShoppingCartService mShoppingCartService;

	/**
	 * Stays null until the first successful load, so getGroupCount reports 0 groups and
	 * onSwitchMode does nothing before then.
	 */
	private SgShoppingCartModel mModel;

	/**
	 * Rounded-corner display options applied to every product image in setModel of the product
	 * row.
	 */
	private SgDisplayImageOptions mDisplayImageOptions;

	// 店铺或单品勾选时置为true，使随后编辑模式全选框的状态回调被忽略一次
	private boolean mIgnoreCheck = false;

	// 异步的handle，一般用来返回数据
	private Handler mDataHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that creates the fragment, so
		// view updates from service callbacks run there. Code 1 means a list load, 2 a quantity
		// update and 3 a removal.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 加载购物车列表
				updateView((SgModel) msg.obj);
			} else if (msg.what == 2) {// 更新数量
				handleUpdateQuantity((SgModel) msg.obj);
			} else if (msg.what == 3) {// 删除购物车项
				handleRemoveItems((SgModel) msg.obj);
			}
		}
	};


	@Override
	public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated with a null parent; SgFragment receives the returned view.
		mRootView = inflater.inflate(R.layout.shopping_cart_layout, null);

		mDisplayImageOptions = new SgDisplayImageOptions();
		// The corner radius is 3dp converted to pixels for the current screen density.
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0f)));

		//初始化各部分视图
		initTitle();
		// initListView must come after initContent because it sets the adapter on mListView, which
		// initContent assigns.
		initContent();
		initEmptyLayout();
		initBottomLayout();
		initListView();

		return mRootView;
	}

	/** 初始化标题栏 */
	private void initTitle() {
		mTitleBack = (ImageView) mRootView.findViewById(R.id.title_back);
		mTitleText = (TextView) mRootView.findViewById(R.id.title_text);
		mTopRightLayout = (LinearLayout) mRootView.findViewById(R.id.shopping_cart_top_right);
		mTopRightText = (TextView) mRootView.findViewById(R.id.shopping_cart_top_right_text);
		// Each tap on the top-right text toggles between show and edit mode.
		mTopRightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitchMode();
			}
		});
	}

	private void initContent() {
		mLoadingLayout = (RelativeLayout) mRootView.findViewById(R.id.cart_loading_layout);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) mRootView
				.findViewById(R.id.shopping_cart_list);
		// The pull-to-refresh wrapper holds the real ExpandableListView; clearing the group
		// indicator and divider hides the default arrow and separator lines.
		mListView = mPullToRefreshExpandableListView.getRefreshableView();
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
	}

	private void initEmptyLayout() {
		// This container holds the login, no-data and load-error states; the show methods make
		// exactly one of them visible.
		mEmptyMainLayout = mRootView.findViewById(R.id.cart_empty_main_layout);

		initEmptyLoginLayout();
		initEmptyNoDataLayout();
		initEmptyLoadErrorLayout();
	}

	/** 未登录布局 */
	private void initEmptyLoginLayout() {
		mEmptyLoginLayout = mEmptyMainLayout.findViewById(R.id.cart_empty_login_layout);
		mEmptyLoginLayout_loginBtn = (Button) mEmptyLoginLayout.findViewById(R.id.cart_no_login_but);
		mEmptyLoginLayout_loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});
	}

	/** 无数据布局 */
	private void initEmptyNoDataLayout() {
		mEmptyNoDataLayout = mEmptyMainLayout.findViewById(R.id.cart_empty_no_data);
		mEmptyNoDataLayout_NoDataState = (TextView) mEmptyNoDataLayout.findViewById(R.id.cart_no_data_state);
		mEmptyNoDataLayout_GoNextPage = (View) mEmptyNoDataLayout.findViewById(R.id.cart_go_next_page);
		mEmptyNoDataLayout_toLimit = (Button) mEmptyNoDataLayout.findViewById(R.id.cart_to_limit);
		mEmptyNoDataLayout_toLimit = (Button) mEmptyNoDataLayout.findViewById(R.id.cart_to_collect);
		
	}

	/** 加载错误布局 */
	private void initEmptyLoadErrorLayout() {
		mEmptyLoadErrorLayout = mRootView.findViewById(R.id.cart_empty_load_error);
		mEmptyLoadErrorLayout_tip_image = (SimpleDraweeView) mEmptyLoadErrorLayout.findViewById(R.id.sg_tip_image);
		mEmptyLoadErrorLayout_tip_text1 = (TextView) mEmptyLoadErrorLayout.findViewById(R.id.sg_tip_tv1);
		mEmptyLoadErrorLayout_tip_text2 = (TextView) mEmptyLoadErrorLayout.findViewById(R.id.sg_tip_tv2);
		mEmptyLoadErrorLayout_tip_text3 = (TextView) mEmptyLoadErrorLayout.findViewById(R.id.sg_tip_tv3);
	}

	/** 初始化底部布局 */
	private void initBottomLayout() {
		// This parent bar is hidden by every empty-state method and shown again by showListView.
		mBottomLayout = mRootView.findViewById(R.id.shopping_cart_count_price_layout);

		mBottomShowLayout = mRootView.findViewById(R.id.shopping_cart_show_view);
		mBottomShowLayout_selectAllButton = (ImageButton) mBottomShowLayout.findViewById(R.id.cart_select_all_button);
		mBottomShowLayout_countPrice = (TextView) mBottomShowLayout.findViewById(R.id.cart_count_price_tv);
		mBottomShowLayout_settleAccountsBut = (TextView) mBottomShowLayout.findViewById(R.id.cart_settle_accounts_but);

		// The show-mode select-all is a plain button; its checked look comes from the drawable
		// that updateList sets.
		mBottomShowLayout_selectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onShowLayoutSelectAll();
			}
		});

		mBottomEditLayout = mRootView.findViewById(R.id.shopping_cart_edit_view);
		mBottomEditLayout_selectAllButton = (CheckBox) mBottomEditLayout
				.findViewById(R.id.cart_select_all_button_edit);
		mBottomEditLayout_deleteButton = mBottomEditLayout.findViewById(R.id.shopping_cart_edit_to_delete);
		mBottomEditLayout_collectButton = mBottomEditLayout.findViewById(R.id.shopping_cart_edit_to_collect);

		// A checked-change listener also fires when updateList calls setChecked and the state
		// actually changes. That is why row clicks set mIgnoreCheck, so this callback skips a
		// cascade exactly once.
		mBottomEditLayout_selectAllButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onEditLayoutSelectAll(isChecked);
			}
		});
		mBottomEditLayout_deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteSelectItem();
			}
		});
		//==========隐藏收藏按钮==========
		mBottomEditLayout_collectButton.setVisibility(View.GONE);

		mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
		// Settling only acts in show mode; onGotoSettleAccounts checks the mode itself.
		mBottomShowLayout_settleAccountsBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onGotoSettleAccounts();
			};
		});
	}

	private void initListView() {
		// 初始化Listview
		myListAdapter = new BaseExpandableListAdapter() {

			@Override
			public int getChildTypeCount() {
				// Only one child layout type exists, so recycled child views are always
				// ShoppingCartSingleProductItem holders.
				return 1;
			}

			@Override
			public int getGroupCount() {
				return mModel == null ? 0 : mModel.storeList.size();
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// A store whose manifestList is null or empty reports zero children instead of
				// failing.
				return mModel.storeList.get(groupPosition).manifestList == null ? 0 : mModel.storeList
						.get(groupPosition).manifestList.isEmpty() ? 0 : mModel.storeList.get(groupPosition).manifestList
						.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return mModel.storeList.get(groupPosition);
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return mModel.storeList.get(groupPosition).manifestList.get(childPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are plain positions and hasStableIds is false, so the list cannot track rows
				// across data changes.
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				// The view-holder object is stored as the tag, so a recycled convertView keeps its
				// holder and only the bound model changes.
				if (convertView == null) {
					ShoppingCartGroupItem groupItem = new ShoppingCartGroupItem();
					convertView = groupItem.getView();
					convertView.setTag(groupItem);
				}
				ShoppingCartGroupItem groupItem = (ShoppingCartGroupItem) convertView.getTag();
				// The group is rebound on every call because a recycled view may have shown a
				// different store.
				groupItem.setModel(mModel.storeList.get(groupPosition));

				return convertView;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				SgShoppingCartManifestModel model = mModel.storeList.get(groupPosition).manifestList.get(childPosition);
				ShoppingCartSingleProductItem item = null;
				if (convertView == null) {
					item = new ShoppingCartSingleProductItem();
					convertView = item.getView();
					convertView.setTag(item);
				} else {
					item = (ShoppingCartSingleProductItem) convertView.getTag();
				}
				item.setModel(model);
				// The short divider is drawn under every item except the last one in its store.
				// For example, with three items, rows 0 and 1 show it and row 2 does not.
				if (!isLastChild) {
					item.showLine(true);
				} else {
					item.showLine(false);
				}

				return convertView;
			}

			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				// Child rows cannot be selected; all interaction goes through the checkbox,
				// quantity buttons and number field inside each row.
				return false;
			}
		};
		mListView.setAdapter(myListAdapter);
	}

	/** 显示加载错误布局 */
	private void showLoadError(String dsp) {
		// Hides the list and bottom bar and shows only the error state, with the given message in
		// the first tip line.
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);

		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.GONE);
		mEmptyNoDataLayout.setVisibility(View.GONE);
		mEmptyLoadErrorLayout.setVisibility(View.VISIBLE);
		
		mEmptyLoadErrorLayout_tip_text1.setText(dsp);
	}

	/** 显示未登录布局 */
	private void showNoLogin() {
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);

		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.VISIBLE);
		mEmptyNoDataLayout.setVisibility(View.GONE);
		mEmptyLoadErrorLayout.setVisibility(View.GONE);
	}

	/** 显示无数据布局 */
	private void showNoData() {
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);

		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.GONE);
		mEmptyNoDataLayout.setVisibility(View.VISIBLE);
		mEmptyLoadErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * The only path that shows the list; it finishes with updateList so rows, expansion and
	 * select-all state match mModel.
	 */
	private void showListView() {
		mPullToRefreshExpandableListView.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.VISIBLE);

		mEmptyMainLayout.setVisibility(View.GONE);
		mEmptyLoginLayout.setVisibility(View.GONE);
		mEmptyNoDataLayout.setVisibility(View.GONE);
		mEmptyLoadErrorLayout.setVisibility(View.GONE);

		updateList();
	}

	/**
	 * A null model shows a network-error text and error 1 means the user is not logged in. Any
	 * other nonzero error shows the server's dsp message, and error 0 keeps the result as the cart
	 * model. An empty or null store list then shows the no-data layout.
	 */
	private void updateView(SgModel model) {
		if (model == null) {
			showLoadError("网络异常");
		} else if (model.error == 1) {// 表示无登录
			showNoLogin();
		} else if (model.error != 0) {
			showLoadError(model.dsp);
		} else {
			mModel = (SgShoppingCartModel) model;
			if (mModel == null) {
				showLoadError("网络异常");
			} else {
				if (mModel.storeList == null || mModel.storeList.size() == 0) {
					showNoData();
				} else {
					showListView();
				}
			}
		}
	}

	/**
	 * On success the whole cart is reloaded, so quantities and prices shown afterwards come from
	 * the server rather than from local edits.
	 */
	private void handleUpdateQuantity(SgModel model) {
		if (model == null) {
			SgToastUtils.shortToast(mThisActivity, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(mThisActivity, model.dsp);
		} else {
			loadData();
		}
	}

	/**
	 * On success the model is rebuilt locally and the list refreshed, without another server
	 * request.
	 */
	private void handleRemoveItems(SgModel model) {
		if (model == null) {
			SgToastUtils.shortToast(mThisActivity, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(mThisActivity, model.dsp);
		} else {
			mModel.rebuild();
			updateList();
		}
	}

	/**
	 * Requests page 1 with up to 50 entries, using the current login token.
	 */
	private void loadData() {
		if (mShoppingCartService == null) {
			mShoppingCartService = new SgShoppingCartService();
		}

		mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
		mShoppingCartService.addParam("page", "1");
		mShoppingCartService.addParam("pageSize", "50");

		// Success and failure both send code 1, so updateView alone decides between the error,
		// login, no-data and list layouts.
		mShoppingCartService.loadList(new OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Notifies the adapter first, then expands every group 300ms later, after the list has laid
	 * out the new data. It then recomputes the select-all state for the current mode.
	 */
	private void updateList() {
		myListAdapter.notifyDataSetChanged();
		post(new Runnable() {

			@Override
			public void run() {
				// 展开所有
				for (int i = 0; i < myListAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
			}
		}, 300);

		// Stays true only if every store reports checked. For example, with three stores where the
		// second is unchecked, the loop stops at index 1 with false. An empty store list leaves it
		// true.
		boolean isAllCheck = true;
		for (int i = 0; i < mModel.storeList.size(); i++) {
			if (!mModel.storeList.get(i).isCheck(mIsEditMode)) {
				isAllCheck = false;
				break;
			}
		}

		// In show mode the select-all state is kept in mIsAllSelect and shown by a drawable, and
		// the settle button is updated. In edit mode the checkbox itself holds the state.
		if (!mIsEditMode) {
			if (isAllCheck) {
				mBottomShowLayout_selectAllButton.setBackgroundResource(R.drawable.button_l_01);
				mIsAllSelect = true;
			} else {
				mBottomShowLayout_selectAllButton.setBackgroundResource(R.drawable.button_l_02);
				mIsAllSelect = false;
			}
			updateCartSettleAccountsButton();
		} else {
			// If setChecked changes the box, the listener runs and consumes a pending
			// mIgnoreCheck. If the state is unchanged no callback fires, so the flag is cleared
			// here to keep it from swallowing the next real select-all tap.
			mBottomEditLayout_selectAllButton.setChecked(isAllCheck);
			mIgnoreCheck = false;
		}
	}

	private void updateCartSettleAccountsButton() {
		if (!mIsEditMode) {
			// The settle button is enabled only while at least one item is checked in show mode;
			// the text is the same in both cases.
			if (mModel.hasCheck(false)) {
				mBottomShowLayout_settleAccountsBut.setEnabled(true);
				mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
			} else {
				mBottomShowLayout_settleAccountsBut.setEnabled(false);
				mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
			}
		}
	}

	/**
	 * 跳转登陆界面
	 */
	private void gotoLogin() {
		Intent newIntent = new Intent(mThisActivity, LoginActivity.class);
		startActivity(newIntent);
	}

	/**
	 * Flips the stored state and applies it to the whole model in show mode. For example, false
	 * becomes true, every item becomes checked, and updateList then shows button_l_01.
	 */
	private void onShowLayoutSelectAll() {
		mIsAllSelect = !mIsAllSelect;
		for (int i = 0; i < mModel.storeList.size(); i++) {
			mModel.setCheck(mIsAllSelect, false);
		}
		updateList();
	}

	private void onEditLayoutSelectAll(boolean check) {
		// A pending flag from a store or item click consumes this callback, so a programmatic
		// change is not applied to all items.
		if (mIgnoreCheck) {
			mIgnoreCheck = false;
		} else {
			for (int i = 0; i < mModel.storeList.size(); i++) {
				mModel.setCheck(check, true);
			}
			updateList();
		}
	}

	/**
	 * Sends the cart entry id as "id" and the new count as "q", with the login token.
	 */
	private void updateCartQuantity(int cid, int quantity) {
		if (mShoppingCartService == null) {
			mShoppingCartService = new SgShoppingCartService();
		}
		mShoppingCartService.addParam("id", String.valueOf(cid));
		mShoppingCartService.addParam("q", String.valueOf(quantity));
		mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
		// Both outcomes post code 2, which either shows a toast or reloads the cart.
		mShoppingCartService.updateQuantity(new OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mDataHandler.sendMessage(msg);
			}
		});
	}

	/** 切换模式 */
	public void onSwitchMode() {
		// Does nothing until a cart with a store list has been loaded.
		if (mModel == null || mModel.storeList == null) {
			return;
		} else {
			if (mIsEditMode) {
				mTopRightText.setText("编辑");
				mBottomEditLayout.setVisibility(View.GONE);
				mBottomShowLayout.setVisibility(View.VISIBLE);
			} else {
				mTopRightText.setText("完成");
				mBottomShowLayout.setVisibility(View.GONE);
				mBottomEditLayout.setVisibility(View.VISIBLE);
			}
			// The flag flips after the bottom bars are swapped. Entering edit mode clears all
			// edit-mode selections, so editing always starts with nothing selected.
			mIsEditMode = !mIsEditMode;

			if (mIsEditMode) {
				for (int i = 0; i < mModel.storeList.size(); i++) {
					mModel.setCheck(false, mIsEditMode);
				}
			}
			updateList();
		}
	}

	/** 去结算 */
	public void onGotoSettleAccounts() {
		// Only show-mode selections count. Ids are joined with commas (for example 12 and 7 give
		// "12,7") and passed as "ids" with formData 2.
		if (!mIsEditMode) {
			List<SgShoppingCartManifestModel> tempList = mModel.getSelectList(false);

			if (tempList == null || tempList.isEmpty()) {
				SgToast.makeText(mThisActivity, "请选择您要购买的产品", Toast.LENGTH_SHORT).show();
				return;
			}

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tempList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(tempList.get(i).id);
			}

			Intent newIntent = new Intent(mThisActivity, GiftPresentActivity.class);
			newIntent.putExtra("formData", 2);
			newIntent.putExtra("ids", sb.toString());
			startActivity(newIntent);
		}
	}

	/**
	 * Removes only in edit mode; the edit-mode selection is sent as a comma-joined "ids" parameter
	 * with the token.
	 */
	private void deleteSelectItem() {
		if (!mIsEditMode) {
			return;
		} else {
			List<SgShoppingCartManifestModel> tempList = mModel.getSelectList(true);
			if (tempList == null || tempList.size() == 0) {
				SgToastUtils.shortToast(mThisActivity, "请选择要移除的项");
				return;
			}

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tempList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(tempList.get(i).id);
			}

			if (mShoppingCartService == null) {
				mShoppingCartService = new SgShoppingCartService();
			}
			mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
			mShoppingCartService.addParam("ids", sb.toString());

			// Both outcomes post code 3; on success handleRemoveItems rebuilds mModel and
			// refreshes the list.
			mShoppingCartService.removeCartItems(new OnServiceListener() {
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = model;
					mDataHandler.sendMessage(msg);
				}

				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = model;
					mDataHandler.sendMessage(msg);
				}
			});
		}
	}

	// ========购物车项===========

	public class ShoppingCartGroupItem {

		/**
		 * Row holder for a store header; the adapter reuses it through the view tag, so setModel
		 * replaces mStoreModel on every bind.
		 */
		private View mView;
		private TextView mGroupName;
		private CheckBox mGroupSelect;
		private SgShoppingCartStoreModel mStoreModel;

		public ShoppingCartGroupItem() {
			mView = SgUtil.getView(R.layout.cart_list_group_layout, null);

			mGroupName = (TextView) mView.findViewById(R.id.cart_shop_group_name);
			mGroupSelect = (CheckBox) mView.findViewById(R.id.cart_shop_group_cb);

			// A click listener is used rather than a checked-change listener, so setChecked in
			// setModel does not trigger the cascade to the items.
			mGroupSelect.setOnClickListener(onCheckedChangeListener);
		}

		public void setModel(SgShoppingCartStoreModel storeModel) {
			mStoreModel = storeModel;
			mGroupName.setText(storeModel.storeName);
			mGroupSelect.setChecked(storeModel.isCheck(mIsEditMode));
		}

		public View getView() {
			return mView;
		}

		private OnClickListener onCheckedChangeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sets the ignore flag first, so the edit-mode select-all callback triggered by
				// updateList does not overwrite this store's choice.
				mIgnoreCheck = true;

				boolean checked = mGroupSelect.isChecked();
				// Copies the store checkbox state to every item of this store under the current
				// mode, then refreshes; the store's own state is re-read through isCheck.
				for (int i = 0; i < mStoreModel.manifestList.size(); i++) {
					mStoreModel.manifestList.get(i).setCheck(checked, mIsEditMode);
				}
				updateList();
			}
		};
	}

	public class ShoppingCartSingleProductItem {

		private View mView;
		private CheckBox mProductSelect;
		private ImageView mProductImageView;
		private TextView mProductStockTip;
		private TextView mProductName;
		private TextView mProductPrice;
		private TextView mProductEditNum;
		private ImageButton mProductNumReduce;
		private ImageButton mProductNumAdd;
		/**
		 * Rebound by setModel on each getChildView call; the quantity buttons and the dialog act
		 * on whichever item is currently bound.
		 */
		private SgShoppingCartManifestModel mManifestModel;

		public ShoppingCartSingleProductItem() {
			mView = SgUtil.getView(R.layout.shopping_cart_single_product_item, null);

			mProductSelect = (CheckBox) mView.findViewById(R.id.cart_single_product_cb);
			// Uses a click listener for the same reason as the store header: binding with
			// setChecked must not change the model.
			mProductSelect.setOnClickListener(onClickListener);
			mProductImageView = (ImageView) mView.findViewById(R.id.cart_single_product_image);
			mProductStockTip = (TextView) mView.findViewById(R.id.cart_single_product_stock_tip);
			mProductName = (TextView) mView.findViewById(R.id.cart_single_product_name_new);
			mProductPrice = (TextView) mView.findViewById(R.id.cart_single_product_price);
			mProductEditNum = (TextView) mView.findViewById(R.id.cart_single_product_et_num);
			mProductEditNum.setOnClickListener(null);
			// Taps on the number open the count dialog on ACTION_UP and consume the event; other
			// actions pass through.
			mProductEditNum.setOnTouchListener(new OnTouchListener() {
				// 點擊
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {
						openEditNumDialog();
						return true;
					}
					default:
						break;
					}
					return false;
				}
			});
			mProductNumReduce = (ImageButton) mView.findViewById(R.id.cart_single_product_num_reduce);
			mProductNumAdd = (ImageButton) mView.findViewById(R.id.cart_single_product_num_add);

			mProductNumReduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Non-numeric text throws inside the try and is swallowed, so nothing is
						// sent. Example: "3" displays "2" and requests quantity 2. The text drops
						// only while above 1, and the request is sent with lastNum - 1 either way.
						Integer lastNum = Integer.valueOf(mProductEditNum.getText().toString());
						if (lastNum > 1) {
							mProductEditNum.setText(String.valueOf(lastNum - 1));
						}

						updateCartQuantity(mManifestModel.id, lastNum - 1);
					} catch (Exception e) {
					}
				}
			});
			mProductNumAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Example: "3" displays "4" and requests quantity 4; the reply reloads the
						// cart through handleUpdateQuantity.
						Integer lastNum = Integer.valueOf(mProductEditNum.getText().toString());
						mProductEditNum.setText(String.valueOf(lastNum + 1));

						updateCartQuantity(mManifestModel.id, lastNum + 1);
					} catch (Exception e) {
					}
				}
			});
		}

		public void openEditNumDialog() {
			// Starts the dialog from the displayed number, which parseInt requires to be an
			// integer, and the bound item's id. On OK this code only writes the returned text into
			// the number field, through post.
			EditProductCountDialog dialog = new EditProductCountDialog(mThisActivity,
					Integer.parseInt(mProductEditNum.getText().toString()), mManifestModel.id,
					new EditProductCountDialog.OnCompleteListener() {
						@Override
						public void onOk(EditProductCountDialog dialog) {
							final String val = dialog.getQuantity();
							post(new Runnable() {
								@Override
								public void run() {
									mProductEditNum.setText(val);
								}
							});
						}

						@Override
						public void onCancel(EditProductCountDialog dialog) {

						}
					});
			dialog.show();
		}

		public void setModel(SgShoppingCartManifestModel manifestModel) {
			mManifestModel = manifestModel;
			// Binds the checkbox under the current mode and resolves the image path to an absolute
			// URL before display.
			mProductSelect.setChecked(mManifestModel.isCheck(mIsEditMode));
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mManifestModel.productImage),
					mProductImageView, mDisplayImageOptions, true);
			mProductName.setText(manifestModel.getShowName());
			mProductPrice.setText(manifestModel.getShowPrice());
			mProductEditNum.setText(String.valueOf(manifestModel.quantity));
		}

		/**
		 * Looks up the divider view by id on each call rather than caching it.
		 */
		public void showLine(boolean isShowLine) {
			if (isShowLine) {
				mView.findViewById(R.id.cart_single_item_divider_short).setVisibility(View.VISIBLE);
			} else {
				mView.findViewById(R.id.cart_single_item_divider_short).setVisibility(View.GONE);
			}
		}

		public View getView() {
			return mView;
		}

		private OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the ignore flag before changing this one item, so the refresh does not
				// trigger a select-all cascade.
				mIgnoreCheck = true;

				mManifestModel.setCheck(mProductSelect.isChecked(), mIsEditMode);
				updateList();
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart each time the fragment resumes, for example after returning from login
		// or checkout; any exception thrown here is swallowed.
		try {
			loadData();
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so key events are never consumed here and the host keeps its default
		// handling.
		return false;
	}
}
