/*
 * Shows the signed-in user's cart as an expandable list with one group per store and one child row
 * per cart item, and lets the user select, re-count, delete or check out items. Loading starts in
 * onResume: loadData calls the service, and every service callback becomes a Message on
 * mDataHandler. That handler routes the result to updateView, handleUpdateQuantity or
 * handleRemoveItems, so all view changes run on the main thread. The show helpers and updateList
 * then redraw the list and the bottom bar from the shared mModel, mIsEditMode and mViewMode
 * fields. The row classes write selections into the model and call updateList. With mViewMode 1
 * the screen returns the chosen items to a caller's controller instead of checking out.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartStoreModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.util.List;

public class ShoppingCartNewActivity extends SgActivity {

	/**
	 * True while the bottom edit bar (select all, delete) is shown. Every isCheck, setCheck,
	 * hasCheck and getSelectList call passes this flag, so edit-mode selections stay apart from
	 * the show-mode selection used for checkout.
	 */
	private boolean mIsEditMode = false;
	private ExpandableListView mListView;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private SgShoppingCartModel mModel;

	private RelativeLayout mLoadingLayout;

	private View mEmptyMainLayout;
	private View mEmptyLoginLayout;
	private Button mEmptyLoginLayout_loginBtn;
	private View mEmptyNoDataLayout;
	private TextView mEmptyNoDataLayout_NoDataState;
	private View mEmptyNoDataLayout_GoNextPage;
	private Button mEmptyNoDataLayout_toLimit;
	private Button mEmptyNoDataLayout_toCollect;
	private View mEmptyLoadErrorLayout;
	private SimpleDraweeView mEmptyLoadErrorLayout_tip_image;
	private TextView mEmptyLoadErrorLayout_tip_text1;
	private TextView mEmptyLoadErrorLayout_tip_text2;
	private TextView mEmptyLoadErrorLayout_tip_text3;

	private View mBottomLayout;
	private View mBottomShowLayout;
	private ImageButton mBottomShowLayout_selectAllButton;
	private TextView mBottomShowLayout_countPrice;
	private TextView mBottomShowLayout_settleAccountsBut;
	private View mBottomEditLayout;
	private CheckBox mBottomEditLayout_selectAllButton;
	private View mBottomEditLayout_deleteButton;
	private View mBottomEditLayout_collectButton;

	private BaseExpandableListAdapter myListAdapter;
	/**
	 * Show-mode select-all state. onShowLayoutSelectAll flips it, and updateList re-derives it
	 * from the stores' real check states.
	 */
	private boolean mIsAllSelect = false;
	/**
	 * Set by a row or group click just before updateList, so the select-all CheckBox listener
	 * skips the echo caused when updateList calls setChecked on it. Without it, ticking one row
	 * could select every item.
	 */
	private boolean mIgnoreCheck = false;
	/**
	 * One service instance reused for loading, quantity updates and removal; each call adds its
	 * own parameters to it before sending.
	 */
	private SgShoppingCartService mShoppingCartService;
	private SgDisplayImageOptions mDisplayImageOptions;
	private SgManager mManager;
	private String mManagerToken;
	private LinearLayout mTopRightLayout;
	private ImageView mTitleBack;
	private TextView mTitleText;
	private TextView mTopRightText;
	/**
	 * Read from the "viewMode" extra, 0 when absent. 0 is the normal cart with edit toggle and
	 * checkout; 1 is a picking mode whose done actions send the selection to mNotifyController and
	 * finish.
	 */
	private int mViewMode;
	/**
	 * Looked up by the "ControllerName" extra from the manager named by the token extra. It is
	 * only consulted in viewMode 1, to pre-check rows and to receive the picked list.
	 */
	private ISgNotifyController mNotifyController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_layout);
		// Product thumbnails are drawn with corners rounded by 3 dp, converted to pixels for this
		// screen.
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions
				.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0F)));

		// The extras must be read before the init calls below, because initTitle and
		// initBottomLayout branch on mViewMode.
		Intent data = getIntent();
		if (data != null) {
			mManagerToken = data.getStringExtra("MangerToken");
			mManager = SgManager.getManager(mManagerToken);

			String controllerNameKey = data.getStringExtra("ControllerName");
			mNotifyController = (ISgNotifyController) mManager
					.getController(controllerNameKey);
			mViewMode = data.getIntExtra("viewMode", 0);
		}
		// 初始化head
		initTitle();
		initContent();
		initEmptyLayout();
		initBottomLayout();
		initListView();
	}

	private void initTitle() {
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTopRightLayout = (LinearLayout) findViewById(R.id.shopping_cart_top_right);
		mTopRightText = (TextView) findViewById(R.id.shopping_cart_top_right_text);

		// In picking mode the top-right text finishes the pick; otherwise it toggles edit mode,
		// and onSwitchMode only acts when mViewMode is 0.
		if (mViewMode == 1) {
			mTopRightText.setText("完成");
			mTopRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCompleteSelect();
				}
			});
		} else {
			mTopRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitchMode();
				}
			});
		}

		mTitleText.setText("购物车");
		setTitleBack(mTitleBack);
	}

	private void initContent() {
		mLoadingLayout = (RelativeLayout) findViewById(R.id.cart_loading_layout);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.shopping_cart_list);
		mListView = mPullToRefreshExpandableListView.getRefreshableView();

		// The default expand arrows and dividers are removed; groups are expanded in code by
		// updateList, so stores cannot be collapsed by an indicator.
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
	}

	/**
	 * The empty area holds three alternative panes (login prompt, no data, load error), and the
	 * show methods make exactly one of them visible.
	 */
	private void initEmptyLayout() {
		mEmptyMainLayout = findViewById(R.id.cart_empty_main_layout);

		initEmptyLoginLayout();
		initEmptyNoDataLayout();
		initEmptyLoadErrorLayout();
	}

	private void initEmptyLoginLayout() {
		mEmptyLoginLayout = mEmptyMainLayout
				.findViewById(R.id.cart_empty_login_layout);
		mEmptyLoginLayout_loginBtn = (Button) mEmptyLoginLayout
				.findViewById(R.id.cart_no_login_but);
		mEmptyLoginLayout_loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoLogin();
			}
		});
	}

	private void initEmptyNoDataLayout() {
		mEmptyNoDataLayout = mEmptyMainLayout
				.findViewById(R.id.cart_empty_no_data);
		mEmptyNoDataLayout_NoDataState = (TextView) mEmptyNoDataLayout
				.findViewById(R.id.cart_no_data_state);
		mEmptyNoDataLayout_GoNextPage = mEmptyNoDataLayout
				.findViewById(R.id.cart_go_next_page);
		mEmptyNoDataLayout_toLimit = (Button) mEmptyNoDataLayout
				.findViewById(R.id.cart_to_limit);
		mEmptyNoDataLayout_toCollect = (Button) mEmptyNoDataLayout
				.findViewById(R.id.cart_to_collect);
	}

	private void initEmptyLoadErrorLayout() {

		// Unlike its siblings, the error pane is looked up on the whole activity rather than
		// inside mEmptyMainLayout.
		mEmptyLoadErrorLayout = findViewById(R.id.cart_empty_load_error);

		mEmptyLoadErrorLayout_tip_image = (SimpleDraweeView) mEmptyLoadErrorLayout
				.findViewById(R.id.sg_tip_image);
		mEmptyLoadErrorLayout_tip_text1 = (TextView) mEmptyLoadErrorLayout
				.findViewById(R.id.sg_tip_tv1);
		mEmptyLoadErrorLayout_tip_text2 = (TextView) mEmptyLoadErrorLayout
				.findViewById(R.id.sg_tip_tv2);
		mEmptyLoadErrorLayout_tip_text3 = (TextView) mEmptyLoadErrorLayout
				.findViewById(R.id.sg_tip_tv3);

	}

	/**
	 * The bottom bar holds two panes, a show pane with select-all, total and the action button,
	 * and an edit pane with select-all and delete; onSwitchMode swaps them.
	 */
	private void initBottomLayout() {
		mBottomLayout = findViewById(R.id.shopping_cart_count_price_layout);
		mBottomShowLayout = findViewById(R.id.shopping_cart_show_view);

		mBottomShowLayout_selectAllButton = (ImageButton) mBottomShowLayout
				.findViewById(R.id.cart_select_all_button);
		mBottomShowLayout_countPrice = (TextView) mBottomShowLayout
				.findViewById(R.id.cart_count_price_tv);
		mBottomShowLayout_settleAccountsBut = (TextView) mBottomShowLayout
				.findViewById(R.id.cart_settle_accounts_but);

		mBottomShowLayout_selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowLayoutSelectAll();
			}
		});

		mBottomEditLayout = findViewById(R.id.shopping_cart_edit_view);
		mBottomEditLayout_selectAllButton = (CheckBox) mBottomEditLayout
				.findViewById(R.id.cart_select_all_button_edit);
		mBottomEditLayout_deleteButton = mBottomEditLayout
				.findViewById(R.id.shopping_cart_edit_to_delete);
		mBottomEditLayout_collectButton = mBottomEditLayout
				.findViewById(R.id.shopping_cart_edit_to_collect);

		// This fires for user taps and also when updateList calls setChecked with a changed value,
		// which is why onEditLayoutSelectAll checks mIgnoreCheck.
		mBottomEditLayout_selectAllButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onEditLayoutSelectAll(isChecked);
			}
		});
		mBottomEditLayout_deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectItem();
			}
		});

		// The collect action is never offered; its button stays hidden in both modes.
		mBottomEditLayout_collectButton.setVisibility(View.GONE);

		// In mode 0 the button starts checkout; in mode 1 it carries the second label and finishes
		// the pick, the same as the top-right text.
		if (mViewMode == 0) {
			mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
			mBottomShowLayout_settleAccountsBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onGotoSettleAccounts();
				}
			});
		} else {
			mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts2);
			mBottomShowLayout_settleAccountsBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCompleteSelect();
				}
			});
		}
	}

	/**
	 * The adapter reads mModel directly on every call, so changing the model and then calling
	 * notifyDataSetChanged (via updateList) is enough to redraw; groups map to mModel.storeList
	 * and children to each store's manifestList.
	 */
	private void initListView() {
		myListAdapter = new BaseExpandableListAdapter() {

			@Override
			public int getChildTypeCount() {
				return 1;
			}

			@Override
			public int getGroupCount() {
				// Before the first successful load mModel is null, so the list reports no groups
				// and the other callbacks are never reached.
				return mModel == null ? 0 : mModel.storeList.size();
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// A store with a null or empty manifestList is shown as a header with no rows.
				return mModel.storeList.get(groupPosition).manifestList == null ? 0
						: mModel.storeList.get(groupPosition).manifestList.isEmpty() ? 0
								: mModel.storeList.get(groupPosition).manifestList.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return mModel.storeList.get(groupPosition);
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return mModel.storeList.get(groupPosition).manifestList.get(childPosition);
			}

			// Ids are plain positions and hasStableIds is false, so the list does not try to keep
			// rows by identity across reloads.
			@Override
			public long getGroupId(int groupPosition) {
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
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
					ViewGroup parent) {
				// Recycled group views keep their ShoppingCartGroupItem in the tag, so only
				// setModel runs when a view is reused.
				if (convertView == null) {
					ShoppingCartGroupItem groupItem = new ShoppingCartGroupItem();
					convertView = groupItem.getView();
					convertView.setTag(groupItem);
				}
				ShoppingCartGroupItem groupItem = (ShoppingCartGroupItem) convertView
						.getTag();
				groupItem.setModel(mModel.storeList.get(groupPosition));
				return convertView;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {

				SgShoppingCartManifestModel manifestModel = mModel.storeList
						.get(groupPosition).manifestList.get(childPosition);
				ShoppingCartSingleProductItem item;
				if (convertView == null) {
					item = new ShoppingCartSingleProductItem();
					convertView = item.getView();
					convertView.setTag(item);
				} else {
					item = (ShoppingCartSingleProductItem) convertView.getTag();
				}
				item.setModel(manifestModel);
				// Only the last item of a store hides its short divider, so the store's block ends
				// without a line under its final row.
				if (!isLastChild) {
					item.showLine(true);
				} else {
					item.showLine(false);
				}
				return convertView;
			}

			// Rows are not selectable as list items; selection happens only through each row's own
			// CheckBox.
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}

		};

		mListView.setAdapter(myListAdapter);
	}

	/**
	 * Each show method sets the visibility of all six panes, so any one call fully replaces the
	 * previous screen state. The error pane's first text line receives the message.
	 */
	private void showLoadError(String error) {
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.GONE);

		mEmptyNoDataLayout.setVisibility(View.GONE);
		mEmptyLoadErrorLayout.setVisibility(View.VISIBLE);
		mEmptyLoadErrorLayout_tip_text1.setText(error);
	}

	private void showNoLogin() {
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.VISIBLE);

		mEmptyNoDataLayout.setVisibility(View.GONE);
		mEmptyLoadErrorLayout.setVisibility(View.GONE);
	}

	private void showNoData() {
		mPullToRefreshExpandableListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		mEmptyMainLayout.setVisibility(View.VISIBLE);
		mEmptyLoginLayout.setVisibility(View.GONE);

		mEmptyNoDataLayout.setVisibility(View.VISIBLE);
		mEmptyLoadErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * showListView is the only show method that redraws the list, and it runs only after mModel
	 * holds a non-empty storeList.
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
	 * Result codes: a null model shows a network error, error 1 shows the login prompt, error 0 is
	 * cart data, and any other code shows the server's dsp text as the error.
	 */
	private void updateView(SgModel model) {
		if (model == null) {
			showLoadError("网络异常");
		} else {
			if (model.error == 1) {

				showNoLogin();

			} else {
				if (model.error == 0) {
					mModel = (SgShoppingCartModel) model;
					if (mModel == null) {
						showLoadError("网络异常");
					} else if (mModel.storeList == null || mModel.storeList.size() == 0) {
						// A cart with no stores goes to the no-data pane, so updateList is never
						// run on an empty list.
						showNoData();
					} else {
						// In picking mode each item is offered to the controller under the
						// "testcart" key; a true reply pre-checks that item in the show-mode
						// selection (edit flag false) before the list is drawn.
						if (mViewMode == 1) {
							// 转换一下选中数据
							SgShoppingCartManifestModel m;
							Boolean b;
							for (int i = 0; i < mModel.storeList.size(); i++) {
								for (int j = 0; j < mModel.storeList.get(i).manifestList
										.size(); j++) {
									m = mModel.storeList.get(i).manifestList.get(j);
									if (mNotifyController != null) {
										b = (Boolean) mNotifyController.notify("testcart",
												this, m);
										if (b) {
											m.setCheck(true, false);
										}
									}
								}
							}
						}
						showListView();
					}
				} else {

					showLoadError(model.dsp);
				}
			}
		}

	}

	/**
	 * A quantity change is not applied locally; on success the whole cart is fetched again, so the
	 * list shows the server's counts.
	 */
	private void handleUpdateQuantity(SgModel model) {
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(this, model.dsp);
		} else {
			loadData();
		}
	}

	/**
	 * After a successful removal the local model is rebuilt and redrawn without another request.
	 * Failures only show a toast and keep the current list.
	 */
	private void handleRemoveItems(SgModel model) {
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(this, model.dsp);
		} else {
			mModel.rebuild();
			updateList();
		}
	}

	/**
	 * The list is requested as page 1 with 50 items per page, using the login token current at
	 * call time.
	 */
	private void loadData() {
		if (mShoppingCartService == null) {
			mShoppingCartService = new SgShoppingCartService();
		}
		mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
		mShoppingCartService.addParam("page", "1");
		mShoppingCartService.addParam("pageSize", "50");
		mShoppingCartService.loadList(new SgService.OnServiceListener() {

			// Success and failure both send code 1, so updateView decides from the model's error
			// field and null check.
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
	 * Created during activity construction, this handler is bound to the main thread's looper.
	 * Codes: 1 is a cart load, 2 is a quantity update, 3 is an item removal.
	 */
	private Handler mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				updateView((SgModel) msg.obj);
			} else if (msg.what == 2) {
				handleUpdateQuantity((SgModel) msg.obj);
			} else if (msg.what == 3) {
				handleRemoveItems((SgModel) msg.obj);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws the rows, expands every store after a 300 delay passed to post, then recomputes the
	 * select-all state for the current mode. Requires mModel with a non-null storeList.
	 */
	private void updateList() {
		myListAdapter.notifyDataSetChanged();
		post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < myListAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
			}
		}, 300);

		// Select-all counts as on only when every store reports checked for the current mode;
		// example: stores A checked and B not gives false at B and stops the loop.
		boolean isAllCheck = true;
		for (int i = 0; i < mModel.storeList.size(); i++) {
			if (!mModel.storeList.get(i).isCheck(mIsEditMode)) {
				isAllCheck = false;
				break;
			}
		}

		// In show mode the select-all button swaps between two backgrounds and the checkout button
		// is refreshed. In edit mode the CheckBox is set, which may trigger onEditLayoutSelectAll
		// once, and then mIgnoreCheck is cleared.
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
			mBottomEditLayout_selectAllButton.setChecked(isAllCheck);
			mIgnoreCheck = false;
		}
	}

	/**
	 * The action button is enabled only while at least one show-mode item is checked; the label
	 * depends only on mViewMode, the same in both branches.
	 */
	private void updateCartSettleAccountsButton() {
		if (!mIsEditMode) {
			if (mModel.hasCheck(mIsEditMode)) {
				mBottomShowLayout_settleAccountsBut.setEnabled(true);
				if (mViewMode == 0) {
					mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
				} else {
					mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts2);
				}
			} else {
				mBottomShowLayout_settleAccountsBut.setEnabled(false);
				if (mViewMode == 0) {
					mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts);
				} else {
					mBottomShowLayout_settleAccountsBut.setText(R.string.settle_accounts2);
				}
			}
		}
	}

	private void gotoLogin() {
		Intent newIntent = new Intent(this, LoginActivity.class);
		startActivity(newIntent);
	}

	/**
	 * Flips the show-mode select-all and applies it to the whole model, then updateList redraws
	 * and re-derives mIsAllSelect from the resulting states.
	 */
	private void onShowLayoutSelectAll() {
		mIsAllSelect = !mIsAllSelect;

		for (int i = 0; i < mModel.storeList.size(); i++) {
			mModel.setCheck(mIsAllSelect, false);
		}

		updateList();
	}

	/**
	 * A call that arrives while mIgnoreCheck is set is an echo of updateList, so only the flag is
	 * cleared. Otherwise the user's choice is written to the edit-mode selection of the whole
	 * model.
	 */
	private void onEditLayoutSelectAll(boolean isSelect) {
		if (mIgnoreCheck) {
			mIgnoreCheck = false;
		} else {
			for (int i = 0; i < mModel.storeList.size(); i++) {
				mModel.setCheck(isSelect, true);
			}

			updateList();
		}
	}

	/**
	 * The cart reloads every time the screen returns to the front, for example after the login
	 * screen opened by gotoLogin closes. Exceptions from starting the load are swallowed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			loadData();
		} catch (Exception e) {
		}
	}

	/**
	 * View holder for one cart item row. Its CheckBox writes the selection for the current mode,
	 * its minus and plus buttons send a new quantity to the server, and tapping the count opens a
	 * dialog.
	 */
	public class ShoppingCartSingleProductItem {

		private CheckBox mProductSelect;
		private ImageView mProductImageView;
		private TextView mProductStockTip;
		private TextView mProductName;
		private TextView mProductPrice;
		private TextView mProductEditNum;
		private ImageButton mProductNumReduce;
		private ImageButton mProductNumAdd;

		private View mView;

		private SgShoppingCartManifestModel mManifestModel;

		public ShoppingCartSingleProductItem() {
			mView = SgUtil.getView(R.layout.shopping_cart_single_product_item, null);
			mProductSelect = (CheckBox) mView.findViewById(R.id.cart_single_product_cb);
			mProductSelect.setOnClickListener(onClickListener);

			mProductImageView = (ImageView) mView.findViewById(R.id.cart_single_product_image);

			mProductStockTip = (TextView) mView
					.findViewById(R.id.cart_single_product_stock_tip);
			mProductName = (TextView) mView.findViewById(R.id.cart_single_product_name_new);
			mProductPrice = (TextView) mView.findViewById(R.id.cart_single_product_price);
			mProductEditNum = (TextView) mView
					.findViewById(R.id.cart_single_product_et_num);
			mProductEditNum.setOnClickListener(null);
			// Only ACTION_UP opens the dialog and is consumed; other touch actions return false
			// and pass through.
			mProductEditNum.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handle = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						openEditNumDialog();
						handle = true;
						break;
					}

					return handle;
				}
			});
			mProductNumReduce = (ImageButton) mView
					.findViewById(R.id.cart_single_product_num_reduce);
			mProductNumAdd = (ImageButton) mView
					.findViewById(R.id.cart_single_product_num_add);

			mProductNumReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The shown count is parsed on each tap; a non-numeric text throws, is caught,
					// and sends nothing. Example: 3 becomes 2 on screen and 2 is sent. The display
					// is never lowered below 1.
					try {
						Integer i = Integer.valueOf(mProductEditNum.getText().toString());
						if (i > 1) {
							mProductEditNum.setText(String.valueOf(i - 1));
						}
						updateCartQuantity(mManifestModel.id, i - 1);
					} catch (Exception e) {
					}
				}
			});

			mProductNumAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: 3 becomes 4 on screen and 4 is sent for this item's cart id. The
					// reload after the reply then replaces the whole list.
					try {
						Integer i = Integer.valueOf(mProductEditNum.getText().toString());
						mProductEditNum.setText(String.valueOf(i + 1));
						updateCartQuantity(mManifestModel.id, i + 1);
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * 开启编辑商品数量的dialog
		 */
		public void openEditNumDialog() {
			// The dialog starts from the current count and receives the item's cart id. On OK only
			// the shown text is replaced, posted to run after the dialog callback returns; nothing
			// is sent to the service here.
			final EditProductCountDialog dialog = new EditProductCountDialog(
					ShoppingCartNewActivity.this,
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

		/**
		 * Marks the click so the select-all echo is ignored, stores this row's new state under the
		 * current mode, and redraws so group and select-all boxes follow.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIgnoreCheck = true;
				mManifestModel.setCheck(mProductSelect.isChecked(), mIsEditMode);
				updateList();
			}
		};

		/**
		 * Binding sets the CheckBox from the model for the current mode, so a recycled row shows
		 * the right item's state. The image path is made absolute before loading.
		 */
		public void setModel(SgShoppingCartManifestModel manifestModel) {
			mManifestModel = manifestModel;
			mProductSelect.setChecked(manifestModel.isCheck(mIsEditMode));
			SgImageUtils.displayImage(
					SgServiceConfig.convertPathToAbsolute(manifestModel.productImage),
					mProductImageView, mDisplayImageOptions, true);
			mProductName.setText(manifestModel.getShowName());
			mProductPrice.setText(manifestModel.getShowPrice());
			mProductEditNum.setText(String.valueOf(manifestModel.quantity));
		}

		public void showLine(boolean isShowLine) {
			if (isShowLine) {
				mView.findViewById(R.id.cart_single_item_divider_short).setVisibility(
						View.VISIBLE);
			} else {
				mView.findViewById(R.id.cart_single_item_divider_short).setVisibility(
						View.GONE);
			}
		}

		public View getView() {
			return mView;
		}
	}

	/**
	 * View holder for a store header. Its CheckBox sets every item in that store to the same state
	 * for the current mode.
	 */
	public class ShoppingCartGroupItem {

		private TextView mGroupName;
		private CheckBox mGroupSelect;
		private View mView;

		private SgShoppingCartStoreModel mStoreModel;

		public ShoppingCartGroupItem() {
			mView = SgUtil.getView(R.layout.cart_list_group_layout, null);
			mGroupName = (TextView) mView.findViewById(R.id.cart_shop_group_name);
			mGroupSelect = (CheckBox) mView.findViewById(R.id.cart_shop_group_cb);

			mGroupSelect.setOnClickListener(onCheckedChangeListener);
		}

		public void setModel(SgShoppingCartStoreModel storeModel) {
			mStoreModel = storeModel;
			mGroupName.setText(storeModel.storeName);
			mGroupSelect.setChecked(storeModel.isCheck(mIsEditMode));
		}

		private View.OnClickListener onCheckedChangeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop writes to items, not the store, so the store's isCheck is then derived
				// from its items when updateList redraws.
				mIgnoreCheck = true;
				boolean isChecked = mGroupSelect.isChecked();
				for (int i = 0; i < mStoreModel.manifestList.size(); i++) {
					mStoreModel.manifestList.get(i).setCheck(isChecked, mIsEditMode);
				}
				updateList();
			}
		};

		public View getView() {
			return mView;
		}
	}

	/**
	 * Sends the cart id as "id" and the new count as "q" with the login token; the reply comes
	 * back as code 2 on mDataHandler.
	 */
	private void updateCartQuantity(int mCartId, int quantity) {
		if (mShoppingCartService == null) {
			mShoppingCartService = new SgShoppingCartService();
		}
		mShoppingCartService.addParam("id", String.valueOf(mCartId));
		mShoppingCartService.addParam("q", String.valueOf(quantity));
		mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
		mShoppingCartService.updateQuantity(new SgService.OnServiceListener() {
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

	/**
	 * Only in picking mode: the show-mode selection is sent to the controller under the
	 * "updatecart" key, even when empty, and the screen closes.
	 */
	public void onCompleteSelect() {
		if (mViewMode == 1) {
			List<SgShoppingCartManifestModel> selectList = mModel.getSelectList(false);
			if (mNotifyController != null) {
				mNotifyController.notify("updatecart", this, selectList);
			}
			this.finish();
		}
	}

	/**
	 * Toggles between show and edit panes in mode 0 only. Entering edit mode clears the edit-mode
	 * selection, so delete always starts with nothing chosen; the show-mode selection is kept for
	 * checkout.
	 */
	public void onSwitchMode() {
		if (mViewMode == 0) {
			if (mIsEditMode) {
				mTopRightText.setText("编辑");
				mBottomEditLayout.setVisibility(View.GONE);
				mBottomShowLayout.setVisibility(View.VISIBLE);
			} else {
				mTopRightText.setText("完成");
				mBottomShowLayout.setVisibility(View.GONE);
				mBottomEditLayout.setVisibility(View.VISIBLE);
			}
			mIsEditMode = !mIsEditMode;

			// 切换模式，重设选择状态
			if (mIsEditMode) {
				for (int i = 0; i < mModel.storeList.size(); i++) {
					mModel.setCheck(false, mIsEditMode);
				}
			}
			updateList();
		}
	}

	/**
	 * Checkout needs at least one show-mode item, otherwise a toast asks the user to pick. The ids
	 * are joined with commas, for example 12 and 15 give "12,15", and passed to the gift screen
	 * with formData 2.
	 */
	public void onGotoSettleAccounts() {
		if (mViewMode == 0 && !mIsEditMode) {
			List<SgShoppingCartManifestModel> selectList = mModel.getSelectList(false);
			if (selectList == null || selectList.isEmpty()) {
				SgToast.makeText(ShoppingCartNewActivity.this, "请选择您要购买的产品", Toast.LENGTH_SHORT)
						.show();
			} else {
				StringBuilder ids = new StringBuilder();
				for (int i = 0; i < selectList.size(); i++) {
					if (i != 0) {
						ids.append(",");
					}
					ids.append(selectList.get(i).id);
				}

				Intent newIntent = new Intent(ShoppingCartNewActivity.this,
						GiftPresentActivity.class);
				newIntent.putExtra("formData", 2);
				newIntent.putExtra("ids", ids.toString());
				startActivity(newIntent);
			}
		}
	}

	/**
	 * Delete uses the edit-mode selection, joins the ids with commas as checkout does, and sends
	 * them with the token; the reply returns as code 3 and is handled by handleRemoveItems.
	 */
	private void deleteSelectItem() {
		if (mIsEditMode) {
			List<SgShoppingCartManifestModel> list = mModel.getSelectList(mIsEditMode);

			if (list == null || list.size() == 0) {
				SgToastUtils.shortToast(this, "请选择要移除的项");
			} else {
				StringBuilder ids = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					if (i != 0) {
						ids.append(",");
					}
					ids.append(list.get(i).id);
				}

				if (mShoppingCartService == null) {
					mShoppingCartService = new SgShoppingCartService();
				}
				mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
				mShoppingCartService.addParam("ids", ids.toString());
				mShoppingCartService.removeCartItems(new SgService.OnServiceListener() {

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
	}

}
