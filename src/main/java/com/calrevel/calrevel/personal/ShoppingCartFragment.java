/*
 * Shows the signed-in user's shopping cart as an expandable list, with one group per store and one
 * child row per product, or one of three empty states. onResume calls loadData, which requests the
 * cart from SgShoppingCartService and hands the reply to mDataHandler as a message (1 for success,
 * 2 for failure). A successful reply replaces the shared mModel and redraws the list through
 * updateList. The checkboxes in store headers, product rows and the select-all controls all write
 * check flags into mModel and then call updateList, which recomputes the select-all state and the
 * settle button from the model. A top-right toggle switches between the normal and edit layouts.
 */
package com.calrevel.calrevel.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.MainFrameActivity;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.common.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgFadeInBitmapDisplayer;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgBaseActivity;
import com.ralvovia.sgframelibrary.frame.SgCustomTextViewNoEnter;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.SgRecommendModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartStoreModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends SgFragment implements LastSectionExpandListView.OnListScroolLisner {

    /**
     * Holds the quantity dialog opened from a product row. handleBackKey and onStop close it and
     * set it back to null.
     */
    private Dialog dialog = null;

    private long lastSelectedId = -1;

    /**
     * Also forced back to false by handleBackKey and onPause. updateList,
     * updateCartSettleAccountsButton and setRecommendVisibility read it to decide which controls
     * they touch.
     */
    private boolean mIsEditMode = false;// 购物车是否处于编辑状态

    private View mRootView;
    private SgShoppingCartService mShoppingCartService;
    /**
     * Stays null until a load returns at least one store. updateList(model) never stores an empty
     * model, so an empty reply leaves the previous model in place.
     */
    private SgShoppingCartModel mModel;
    private long mTimeStamp;

    /**
     * Returns false, so no key is consumed here. Back handling lives in handleBackKey, which the
     * host has to call itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 处理返回键：退出编辑状态，并关闭正在显示的dialog。
     *
     * @param keyCode 按键码
     * @return 始终返回false，不消费按键
     */
    public final boolean handleBackKey(int keyCode) {
        // Only KEYCODE_BACK has any effect. Clearing the flag here does not switch the panels
        // back; the next onResume restores the edit label and the show and edit views because it
        // sees mIsEditMode as false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mIsEditMode = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Cleared so that onStop does not try to cancel the same dialog again.
                    dialog = null;
                    return false;
                }
                return false;
        }

        return false;
    }

    private SgBaseActivity baseActivity;

    @Override
    public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated with no parent and becomes the fragment's root view; every
        // findViewById below searches inside it.
        mRootView = SgUtil.getView(R.layout.shopping_cart_layout, null);
        mTimeStamp = System.currentTimeMillis();

        baseActivity = mThisActivity;
        mTopRight = ((LinearLayout) mRootView.findViewById(R.id.shopping_cart_delete_right));
        mShowView = ((LinearLayout) mRootView.findViewById(R.id.shopping_cart_show_view));
        mEditView = ((RelativeLayout) mRootView.findViewById(R.id.shopping_cart_edit_view));
        mEditToCollect = ((RelativeLayout) mRootView.findViewById(R.id.shopping_cart_edit_to_collect));
        mEditToDelete = ((RelativeLayout) mRootView.findViewById(R.id.shopping_cart_edit_to_delete));
        mCartScrolToTop = ((ImageView) mRootView.findViewById(R.id.cart_scroll_to_top));
        mRightTextView = ((TextView) mRootView.findViewById(R.id.shopping_cart_text));
        mCountPriceLayout = (View) mRootView.findViewById(R.id.shopping_cart_count_price_layout);
        mOriginalReturnPriceTv = ((TextView) mRootView.findViewById(R.id.cart_original_return_price_tv));
        mCartCountPriceTv = ((TextView) mRootView.findViewById(R.id.cart_count_price_tv));
        mCartSettleAccountsBut = ((TextView) mRootView.findViewById(R.id.cart_settle_accounts_but));

        mShowAllSelectText = ((TextView) mRootView.findViewById(R.id.shopping_cart_show_all_select));
        mShowAllSelectButton = ((ImageButton) mRootView.findViewById(R.id.cart_select_all_button));
        mAllButtonEdit = ((CheckBox) mRootView.findViewById(R.id.cart_select_all_button_edit));
        // This gap view is made visible only when the host is not ShoppingCartNewActivity; see the
        // branch further down.
        View view_gap = mRootView.findViewById(R.id.cart_view_gap);

        mShoppingCartList = ((LastSectionExpandListView) mRootView.findViewById(R.id.shopping_cart_list));
        // Registers this fragment so that onScroll receives the list's scroll callbacks, which
        // drive the scroll-to-top button.
        mShoppingCartList.setListScroolLisner(this);
        // The refreshable view is the inner ExpandableListView. The adapter is attached to it, and
        // updateList expands its groups.
        mShoppingCartExpandableList = mShoppingCartList.getRefreshableView();
        // 不让显示多余的分割线
        mShoppingCartExpandableList.setDivider(null);
        mShoppingCartExpandableList.setHeaderDividersEnabled(false);
        // 隐藏expandable前面的箭头。
        mShoppingCartExpandableList.setGroupIndicator(null);

        mCartLoadingLayout = (RelativeLayout) mRootView.findViewById(R.id.cart_loading_layout);
        mCartEmptyMainLayout = ((PullToRefreshScrollView) mRootView.findViewById(R.id.cart_empty_main_layout));
        mCartEmptyScrollView = mCartEmptyMainLayout.getRefreshableView();
        mCartTestTop = (LinearLayout) mCartEmptyMainLayout.findViewById(R.id.cart_test_top);
        mCartEmptyLoginLayout = ((LinearLayout) mCartEmptyMainLayout.findViewById(R.id.cart_empty_login_layout));
        mCartEmptyLoadError = ((LinearLayout) mCartEmptyMainLayout.findViewById(R.id.cart_empty_load_error));
        mCartEmptyNoData = ((RelativeLayout) mCartEmptyMainLayout.findViewById(R.id.cart_empty_no_data));
        mCartNoDataButtons = ((LinearLayout) mCartEmptyMainLayout.findViewById(R.id.cart_go_next_page));
        mCartToLimit = ((Button) mCartEmptyMainLayout.findViewById(R.id.cart_to_limit));
        mCartToCollect = ((Button) mCartEmptyMainLayout.findViewById(R.id.cart_to_collect));
        mCartNoLoginBut = ((Button) mCartEmptyMainLayout.findViewById(R.id.cart_no_login_but));
        mCartNoLoginState = ((TextView) mCartEmptyMainLayout.findViewById(R.id.cart_no_data_state));
        mCartNoDataState = ((RelativeLayout) mCartEmptyMainLayout.findViewById(R.id.cart_empty_top_divider));
        // The no-data panel starts visible. Once a load finishes, showNoData, showNoLogin or
        // showLoaddError decides which empty panels stay visible.
        mCartEmptyNoData.setVisibility(View.VISIBLE);

        mCartEmptyMainLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        mCartNoLoginBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去登陆界面中登陆；
                gotoLogin();
            }
        });

        SgDisplayImageOptions newDisplayImageOptions = SgDisplayImageOptions.createSimple();
        SgFadeInBitmapDisplayer newFadeInBitmapDisplayer = new SgFadeInBitmapDisplayer(700);
        newDisplayImageOptions.displayer(newFadeInBitmapDisplayer);
        // Inside ShoppingCartNewActivity the layout's own title back button is handed to the
        // activity through setTitleBack. In any other host the gap view is shown instead.
        if(getActivity() instanceof ShoppingCartNewActivity){
            SgActivity myActivity= (SgActivity) getActivity();

            ImageView backButton = (ImageView) mRootView.findViewById(R.id.title_back);
            myActivity.setTitleBack(backButton);
        }else{
            view_gap.setVisibility(View.VISIBLE);
        }
        // Does nothing in edit mode. Otherwise it joins the ids of the selected products with
        // commas, for example ids 12, 15 and 20 become "12,15,20", and passes that string as the
        // "ids" extra to NewFillOrderActivity. An empty selection only shows a toast.
        mCartSettleAccountsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!mIsEditMode) {
                    List<SgShoppingCartManifestModel> list = mModel.getSelectList();
                    if (list == null || list.isEmpty()) {
                        SgToast.makeText(mThisActivity, "请选择您要购买的产品", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(mThisActivity, NewFillOrderActivity.class);
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < list.size(); i++) {
                            if (i != 0) {
                                builder.append(",");
                            }
                            builder.append(list.get(i).id);
                        }
                        intent.putExtra("ids", builder.toString());
                        startActivity(intent);
                    }
                }
            }
        });

        // Leaving edit mode calls restoreEditState and unchecks the edit select-all box before
        // redrawing. Entering edit mode needs a loaded model and calls saveEditState before
        // redrawing. The label switches between the edit text and the completed text.
        mTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEditMode) {
                    mIsEditMode = false;
                    mShowView.setVisibility(View.VISIBLE);
                    mEditView.setVisibility(View.GONE);
                    mRightTextView.setText(R.string.shopping_cart_product_edit);
                    mAllButtonEdit.setChecked(false);
                    mModel.restoreEditState();
                    updateList();
                } else {
                    if (mModel == null) {
                        return;
                    }
                    mIsEditMode = true;
                    mShowView.setVisibility(View.GONE);
                    mEditView.setVisibility(View.VISIBLE);
                    mRightTextView.setText(R.string.completed);
                    mModel.saveEditState();
                    updateList();
                }
            }
        });


        mEditToCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mEditToDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Flips mIsAllSelect and its drawable, then pushes the value into the whole model with
        // setCheck. updateList then recomputes the flag from the stores, so the button ends up
        // showing the model's real state.
        mShowAllSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsAllSelect) {
                    ((ImageButton) (mShowAllSelectButton)).setBackgroundResource(R.drawable.button_l_02);
                    mIsAllSelect = false;
                } else {
                    ((ImageButton) (mShowAllSelectButton)).setBackgroundResource(R.drawable.button_l_01);
                    mIsAllSelect = true;
                }
                mModel.setCheck(mIsAllSelect);
                updateList();
            }
        });
        // The edit-mode counterpart: the checkbox's new checked state is applied to every entry
        // through setCheck, and the list is redrawn.
        mAllButtonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean check = false;
                if (mAllButtonEdit.isChecked()) {
                    check = true;
                }
                mModel.setCheck(check);
                updateList();
            }
        });
        selectAllLayout = mCountPriceLayout.findViewById(R.id.cart_select_all_layout);
        selectAllLayoutEdit = mCountPriceLayout.findViewById(R.id.cart_select_all_layout_edit);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        selectAllLayoutEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mCartScrolToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The adapter is created once. It reads mModel on every call, so later data changes only
        // need notifyDataSetChanged.
        cartAdapter = new ShoppingCartExpandableAdapter();
        mShoppingCartExpandableList.setAdapter(cartAdapter);
        return mRootView;
    }

    private ShoppingCartExpandableAdapter cartAdapter;
    private View selectAllLayout;
    private View selectAllLayoutEdit;

    /**
     * Requires a non-null mModel. It shows the list and the price bar, hides the empty page and
     * refreshes the adapter, then works out whether every store is checked. If storeList is empty,
     * the loop never runs and isAllCheck stays true.
     */
    private void updateList() {
        if (mCountPriceLayout.getVisibility() != View.VISIBLE) {
            mCountPriceLayout.setVisibility(View.VISIBLE);
        }
        if (mShoppingCartList.getVisibility() != View.VISIBLE) {
            mShoppingCartList.setVisibility(View.VISIBLE);
        }
        if (mCartEmptyMainLayout.getVisibility() != View.GONE) {
            mCartEmptyMainLayout.setVisibility(View.GONE);
        }

        cartAdapter.notifyDataSetChanged();
        // The rows are rebuilt first. Every group is expanded 300 ms later through the activity's
        // post, so no store is ever left collapsed after a redraw.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
                    mShoppingCartExpandableList.expandGroup(i);
                }
            }
        }, 300);

        // Example: stores [checked, unchecked]. Index 0 passes, index 1 sets isAllCheck to false
        // and the loop breaks.
        boolean isAllCheck = true;
        for (int i = 0; i < mModel.storeList.size(); i++) {
            if (!mModel.storeList.get(i).isCheck()) {
                isAllCheck = false;
                break;
            }
        }

        // In normal mode the image button, mIsAllSelect and the settle button are updated. In edit
        // mode only the edit checkbox follows the model, and the settle button keeps its last
        // state.
        if (!mIsEditMode) {
            if (isAllCheck) {
                mShowAllSelectButton.setBackgroundResource(R.drawable.button_l_01);
                mIsAllSelect = true;
            } else {
                mShowAllSelectButton.setBackgroundResource(R.drawable.button_l_02);
                mIsAllSelect = false;
            }
            updateCartSettleAccountsButton();
        } else {
            mAllButtonEdit.setChecked(isAllCheck);
        }

    }

    /**
     * A null or empty storeList leads to the no-data state and leaves mModel unchanged. Otherwise
     * the model becomes the shared mModel and the list is redrawn.
     */
    private void updateList(SgShoppingCartModel model) {
        if (model.storeList == null || model.storeList.isEmpty()) {
            showNoData();
        } else {
            mModel = model;
            updateList();
        }
    }

    /**
     * Hides the list and the price bar, and shows the empty container with the no-data panel and
     * without the login panel. Each setVisibility call only runs when the state actually differs.
     */
    private void showNoData() {
        if (mShoppingCartList.getVisibility() == View.VISIBLE) {
            mShoppingCartList.setVisibility(View.GONE);
        }
        if (mCartEmptyMainLayout.getVisibility() != View.VISIBLE) {
            mCartEmptyMainLayout.setVisibility(View.VISIBLE);
        }
        if (mCartEmptyLoginLayout.getVisibility() == View.VISIBLE) {
            mCartEmptyLoginLayout.setVisibility(View.GONE);
        }
        if (mCartEmptyNoData.getVisibility() != View.VISIBLE) {
            mCartEmptyNoData.setVisibility(View.VISIBLE);
        }
        if (mCountPriceLayout.getVisibility() == View.VISIBLE) {
            mCountPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showNoData, except that the login panel is shown, so its login button (which calls
     * gotoLogin) can be reached.
     */
    private void showNoLogin() {
        if (mShoppingCartList.getVisibility() == View.VISIBLE) {
            mShoppingCartList.setVisibility(View.GONE);
        }
        if (mCartEmptyMainLayout.getVisibility() != View.VISIBLE) {
            mCartEmptyMainLayout.setVisibility(View.VISIBLE);
        }
        if (mCartEmptyLoginLayout.getVisibility() != View.VISIBLE) {
            mCartEmptyLoginLayout.setVisibility(View.VISIBLE);
        }
        if (mCartEmptyNoData.getVisibility() != View.VISIBLE) {
            mCartEmptyNoData.setVisibility(View.VISIBLE);
        }

        if (mCountPriceLayout.getVisibility() == View.VISIBLE) {
            mCountPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility it produces is the same as showNoData: list and price bar hidden, empty
     * container and no-data panel shown, login panel hidden.
     */
    private void showLoaddError(String dsp) {
        if (mShoppingCartList.getVisibility() == View.VISIBLE) {
            mShoppingCartList.setVisibility(View.GONE);
        }
        if (mCartEmptyMainLayout.getVisibility() != View.VISIBLE) {
            mCartEmptyMainLayout.setVisibility(View.VISIBLE);
        }
        if (mCartEmptyNoData.getVisibility() != View.VISIBLE) {
            mCartEmptyNoData.setVisibility(View.VISIBLE);
        }

        if (mCartEmptyLoginLayout.getVisibility() != View.GONE) {
            mCartEmptyLoginLayout.setVisibility(View.GONE);
        }
        if (mCountPriceLayout.getVisibility() == View.VISIBLE) {
            mCountPriceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The service instance is created on the first call and reused afterwards. Each call adds the
     * current token, page "1" and pageSize "50" before loadList, so at most the first page of 50
     * entries is requested.
     */
    private void loadData() {
        if (mShoppingCartService == null) {
            mShoppingCartService = new SgShoppingCartService();
        }
        mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
        mShoppingCartService.addParam("page", "1");
        mShoppingCartService.addParam("pageSize", "50");
        // Both callbacks only wrap the returned model in a Message. All view changes happen in
        // mDataHandler, on the looper that the handler was created with.
        mShoppingCartService.loadList(new SgService.OnServiceListener() {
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
                msg.what = 2;
                msg.obj = model;
                mDataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * because this field is initialized during construction.
     */
    private Handler mDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The cast assumes that a success always delivers an SgShoppingCartModel; any
                    // other type would throw ClassCastException here.
                    SgShoppingCartModel model = (SgShoppingCartModel) msg.obj;
                    updateList(model);
                }
                break;
                case 2: {
                    SgModel model = (SgModel) msg.obj;
                    // With no failure model at all, the error panel is shown without a toast.
                    if (model == null) {
                        showLoaddError(model == null ? "网络异常" : model.dsp);
                    } else {
                        if (model != null) {
                            // A failure that carries a model always shows its dsp text as a toast.
                            // Then error == 1 selects the login prompt, and any other code selects
                            // the error panel.
                            SgToastUtils.shortToast(getContext(), model.dsp);
                            if (model.error == 1) {
                                showNoLogin();
                            } else {
                                showLoaddError(model == null ? "网络异常" : model.dsp);
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    private RelativeLayout mCartLoadingLayout;

    private LinearLayout mCartEmptyLoadError;
    private LinearLayout mCartTestTop;

    private void setLoginBarVisibility(int visibility) {
    }

    private int groupCount = 0;
    private int childCount = 0;

    private LinearLayout mTopRight;

    /**
     * When not editing, it resets the top-right label and the show and edit panels. It forwards
     * onResume to the list only while the list is visible, and then reloads the cart on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMainFrame) {
        }
        if (!mIsEditMode) {
            if (mRightTextView != null) {
                mRightTextView.setText(baseActivity.getString(R.string.shopping_cart_product_edit));
            }
            if (mEditView != null) {
                mEditView.setVisibility(View.GONE);
            }
            if (mShowView != null) {
                mShowView.setVisibility(View.VISIBLE);
            }
        }

        if ((mShoppingCartList != null) && (mShoppingCartList.getVisibility() == View.VISIBLE)) {
            mShoppingCartList.onResume();
        }
        // Reloading on every resume means that data changed elsewhere, for example after the login
        // or order screens, is shown when the user comes back.
        loadData();
        if (LoginUserBase.hasLogin()) {
            setLoginBarVisibility(View.GONE);
        } else {
            setLoginBarVisibility(View.VISIBLE);
        }
        // 90 ms later, the empty page's scroll position saved in onPause is restored, but only if
        // the empty page is the visible one.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCartEmptyMainLayout.getVisibility() == View.VISIBLE) {
                    mCartEmptyScrollView.scrollTo(0, savedScrollY);
                }
            }
        }, 90);
    }

    private boolean isMainFrame = true;

    /**
     * isMainFrame is true only when the host is a MainFrameActivity; any other context sets it to
     * false.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof MainFrameActivity) {
            isMainFrame = true;
        } else {
            isMainFrame = false;
        }
    }

    /**
     * Both helpers go through the host activity's post methods; the delayed one passes the delay
     * in milliseconds.
     */
    public final void runOnUi(Runnable runnable) {
        mThisActivity.post(runnable);
    }

    public final void runOnUiDelayed(Runnable runnable, int delayMillis) {
        mThisActivity.post(runnable, delayMillis);
    }

    @Override
    public void onDestroyView() {
        // Sets the list's stored scroll position and top to 0 before the view is destroyed, so a
        // recreated view does not inherit the old values.
        if (mShoppingCartList != null) {
            mShoppingCartList.setScrollPos(0);
            mShoppingCartList.setScrollTop(0);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Edit mode is dropped on pause. The empty page's scroll offset is saved only while that
        // page is visible, and onResume restores it.
        super.onPause();
        mIsEditMode = false;
        if (mCartEmptyMainLayout.getVisibility() == View.VISIBLE) {
            savedScrollY = mCartEmptyScrollView.getScrollY();
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel is called only on a dialog that is still showing. The reference is cleared in
        // either case, so a later back press finds nothing to dismiss.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            dialog = null;
        }
    }

    // 页面参数
    private boolean isLoading = false;
    private int currentPage = 1;
    private final int pageSize = 10;
    private int scrollOffset = 0;
    private ArrayList<SgRecommendModel> recommendItems = new ArrayList<>();
    private long lastUpdateTime = 0;

    // 空购物车页面记住的滚动位置，下次返回时恢复到这个位置；
    private int savedScrollY = 0;
    /**
     * Reacts to scroll callbacks from LastSectionExpandListView and shows or hides the
     * scroll-to-top button. It returns at once while the list is hidden, so the empty page never
     * changes the button.
     */
    @Override
    public void onScroll(int firstVisibleItem, int visibleCount) {
        if (mShoppingCartList.getVisibility() == View.GONE) {
            return;
        }
        if (visibleCount <= 6) {
            if (firstVisibleItem >= (visibleCount - 1)) {
                if (mCartScrolToTop.getVisibility() == View.GONE) {
                    mCartScrolToTop.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCartScrolToTop.getVisibility() != View.VISIBLE) {
                    mCartScrolToTop.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With more than six visible rows, the button is made visible once the first visible
            // row is past index 5, for example index 6 with 10 rows visible.
            if (firstVisibleItem > 5 && mCartScrolToTop.getVisibility() == View.GONE) {
                mCartScrolToTop.setVisibility(View.VISIBLE);
            } else if (mCartScrolToTop.getVisibility() != View.VISIBLE) {
                mCartScrolToTop.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one store header view from its store model. The adapter creates a new instance for
     * every getGroupView call, so the checkbox always starts from storeModel.isCheck().
     */
    public class ShoppingCartGroupItem {
        private SgShoppingCartStoreModel mStoreModel;
        private View mView;
        private TextView mGroupName;
        private CheckBox mGroupSelect;

        public ShoppingCartGroupItem(SgShoppingCartStoreModel storeModel) {
            mStoreModel = storeModel;
            mView = SgUtil.getView(R.layout.cart_list_group_layout, null);
            mGroupName = ((TextView) mView.findViewById(R.id.cart_shop_group_name));
            mGroupName.setText(storeModel.storeName);
            mGroupSelect = (CheckBox) mView.findViewById(R.id.cart_shop_group_cb);
            // The field listener is already set here, because field initializers run before the
            // constructor body. It is a click listener, so the setChecked call on the next line
            // does not fire it.
            mGroupSelect.setOnClickListener(onCheckedChangeListener);
            mGroupSelect.setChecked(storeModel.isCheck());
        }

        // 把店铺的勾选状态同步到该店铺下的所有产品；
        private View.OnClickListener onCheckedChangeListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copies the header checkbox's state into every product of this store, then calls
                // updateList. That redraws the rows and recomputes the select-all state and the
                // settle button.
                boolean isChecked = mGroupSelect.isChecked();
                int i;
                for (i = 0; i < mStoreModel.manifestList.size(); i++) {
                    mStoreModel.manifestList.get(i).isCheck = isChecked;
                }
                updateList();
            }
        };

        public View getView() {
            return mView;
        }
    }

    private LinearLayout mShowView;
    private RelativeLayout mEditView;
    private RelativeLayout mEditToDelete;
    private RelativeLayout mEditToCollect;
    private ScrollView mCartEmptyScrollView;

    /**
     * Builds one product row from its model. Like the group header, a new row is built for each
     * getChildView call.
     */
    public class ShoppingCartSingleProductItem {
        private SgShoppingCartManifestModel mManifestModel;
        private View mView;
        private CheckBox mProductSelect;
        private ImageView mProductImageView;
        private SgCustomTextViewNoEnter mProductName;
        private TextView mProductPrice;
        private TextView mProductEditNum;
        private ImageButton mProductNumReduce;
        private ImageButton mProductNumAdd;

        public ShoppingCartSingleProductItem(final SgShoppingCartManifestModel manifestModel, boolean hsaShortLine) {
            mManifestModel = manifestModel;
            mView = SgUtil.getView(R.layout.shopping_cart_single_product_item, null);
            mProductSelect = ((CheckBox) (mView.findViewById(R.id.cart_single_product_cb)));
            mProductSelect.setChecked(manifestModel.isCheck);
            mProductSelect.setOnClickListener(onClickListener);
            mProductImageView = ((ImageView) (mView.findViewById(R.id.cart_single_product_image)));
            // The stored image path is turned into an absolute URL and loaded with imageOptions,
            // which round the corners by 3 dp.
            String absoluteUrlString = SgServiceConfig.convertPathToAbsolute(manifestModel.productImage);
            SgImageUtils.displayImage(absoluteUrlString, mProductImageView, imageOptions, true);
            mProductName = ((SgCustomTextViewNoEnter) (mView.findViewById(R.id.cart_single_product_name)));
            mProductName.setText(manifestModel.getShowName());
            mProductPrice = ((TextView) (mView.findViewById(R.id.cart_single_product_price)));
            mProductPrice.setText(manifestModel.getShowPrice());
            mProductEditNum = ((TextView) (mView.findViewById(R.id.cart_single_product_et_num)));
            // The quantity lives only in this TextView. The reduce, add and dialog handlers below
            // change this text and never touch manifestModel.quantity.
            mProductEditNum.setText(String.valueOf(manifestModel.quantity));
            mProductEditNum.setOnClickListener(null);
            // Only ACTION_UP opens the quantity dialog and consumes the event. Every other touch
            // action returns false and passes on.
            mProductEditNum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            openEditNumDialog();
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    return result;
                }
            });
            mProductNumReduce = ((ImageButton) (mView.findViewById(R.id.cart_single_product_num_reduce)));
            mProductNumAdd = ((ImageButton) (mView.findViewById(R.id.cart_single_product_num_add)));

            if (hsaShortLine) {
                mView.findViewById(R.id.cart_single_item_divider_short).setVisibility(View.VISIBLE);
            }
            // Keeps the quantity at 1 or more: 3 becomes 2, and 1 stays 1. Text that is not a
            // number makes valueOf throw, and the catch leaves the value unchanged.
            mProductNumReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer num = Integer.valueOf(mProductEditNum.getText().toString());
                        if (num > 1) {
                            mProductEditNum.setText(String.valueOf(num - 1));
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Has no upper bound: 5 becomes 6. If parsing fails, the catch leaves the text as it
            // is.
            mProductNumAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Integer num = Integer.valueOf(mProductEditNum.getText().toString());
                        mProductEditNum.setText(String.valueOf(num + 1));
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Integer.parseInt throws NumberFormatException if the quantity text is not a number. The
         * dialog is stored in the fragment's dialog field so that the back key and onStop can
         * close it.
         */
        public void openEditNumDialog() {
            dialog = new EditProductCountDialog(mThisActivity, Integer.parseInt(mProductEditNum.getText().toString()), mManifestModel.id,
                new EditProductCountDialog.OnCompleteListener() {
                    @Override
                    public void onOk(EditProductCountDialog obj) {
                        // The dialog's quantity string is written back to the row through runOnUi.
                        final String val = obj.getQuantity();
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                mProductEditNum.setText(val);
                            }
                        });
                    }

                    @Override
                    public void onCancel(EditProductCountDialog obj) {
                    }
                });
            dialog.show();
        }

        /**
         * Copies the row's checkbox state into the product model, then redraws the whole list.
         * That updates the store header, the select-all state and the settle button.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mManifestModel.isCheck = mProductSelect.isChecked();
                updateList();
            }
        };

        public View getView() {
            return mView;
        }
    }

    /**
     * Groups are stores and children are their products, both read directly from mModel. Ids are
     * plain positions, and hasStableIds reports false.
     */
    public class ShoppingCartExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return super.getChildType(groupPosition, childPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        @Override
        public int getGroupCount() {
            // Returns 0 when there is no model or no store list, so the list can be bound before
            // the first load.
            return mModel == null ? 0 : (mModel.storeList == null ? 0 : mModel.storeList.size());
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null or empty product list gives 0; otherwise the size of the list.
            return mModel.storeList.get(groupPosition).manifestList == null ? 0 : (mModel.storeList.get(groupPosition).manifestList.isEmpty() ? 0 : mModel.storeList.get(groupPosition).manifestList.size());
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
            // convertView is never reused. A new header is built on each call, so it always
            // reflects the current model.
            ShoppingCartGroupItem item = new ShoppingCartGroupItem(mModel.storeList.get(groupPosition));
            return item.getView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SgShoppingCartManifestModel manifestModel = mModel.storeList.get(groupPosition).manifestList.get(childPosition);
            // The short divider is shown on every product except the last in its store. With 3
            // products, positions 0 and 1 pass true and position 2 passes false.
            ShoppingCartSingleProductItem productItem = new ShoppingCartSingleProductItem(manifestModel, childPosition + 1 != mModel.storeList.get(groupPosition).manifestList.size());
            return productItem.getView();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable as list items; all interaction goes through the checkboxes,
            // buttons and quantity text inside each row.
            return false;
        }
    }

    private SgDisplayImageOptions imageOptions = new SgDisplayImageOptions();

    {
        // An instance initializer gives the shared image options a rounded-corner displayer with a
        // 3 dp radius, converted to pixels. Every product row uses these options.
        imageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3f)));
    }

    private ArrayList<SgRecommendModel> recommendList = new ArrayList<>();
    private ArrayList<SgRecommendModel> recommendCache = new ArrayList<>();

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private int indicatorPosition = 0;

    private boolean isRefreshing = false;

    private static boolean isNotEmpty(ArrayList list) {
        return list != null && list.size() != 0;
    }

    /**
     * 编辑状态下隐藏editModeView；否则显示内容区域，并按"recommendSwitch"配置显示或隐藏推荐区域
     */
    private void setRecommendVisibility(final int visibility, final View editModeView, final ViewGroup contentLayout, final ViewGroup recommendLayout) {
        // Runs on the UI through runOnUi. In edit mode only editModeView is hidden, and the
        // visibility argument is ignored. Otherwise contentLayout takes the visibility, and
        // recommendLayout follows the "recommendSwitch" preference, which defaults to true when it
        // is not set.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mIsEditMode) {
                    editModeView.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(visibility);
                    boolean recommendSwitch = SgCommonUtil.getBooleanFromPreference("recommendSwitch", Boolean.TRUE);
                    if (!recommendSwitch) {
                        recommendLayout.setVisibility(View.GONE);
                    } else {
                        recommendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 在indicatorLayout中重新生成count条分割线，样式由lineStyle决定
     */
    private void showIndicatorLines(final int count, final LinearLayout indicatorLayout) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Old lines are removed before new ones are added, so calling this again does not
                // pile up lines. A count of 0 leaves an empty layout that is still made visible.
                indicatorLayout.removeAllViews();
                for (int i = 0; i < count; i++) {
                    View line = new View(mThisActivity);
                    LinearLayout.LayoutParams lp;
                    // Example: with lineStyle 0 and count 3, each line is 30 dp wide with 1 dp
                    // margins on both sides, so the lines take 3 × 32 = 96 dp of width.
                    if (lineStyle == 0) {
                        line.setBackgroundColor(baseActivity.getResources().getColor(R.color.red));
                        lp = new LinearLayout.LayoutParams(DPIUtil.dip2px(30f), DPIUtil.dip2px(2f));
                    } else {
                        line.setBackgroundColor(baseActivity.getResources().getColor(R.color.gray));
                        lp = new LinearLayout.LayoutParams(DPIUtil.dip2px(27f), DPIUtil.dip2px(1f));
                    }
                    lp.rightMargin = lp.leftMargin = DPIUtil.dip2px(1f);
                    line.setLayoutParams(lp);
                    indicatorLayout.addView(line, lp);
                }
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private RelativeLayout mCartNoDataState;

    private TextView mCartNoLoginState;
    private String pageTitle;
    private int pageIndex;
    private PagerAdapter pagerAdapter;
    private boolean mIsAllSelect;
    private boolean isEditAllSelect;
    /**
     * Always prints two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private final int stateNormal = 1;
    private final int stateEdit = 2;

    private TextView mShowAllSelectText;

    private ImageButton mShowAllSelectButton;

    private CheckBox mAllButtonEdit;

    private TextView mRightTextView;

    private LastSectionExpandListView mShoppingCartList;

    private ExpandableListView mShoppingCartExpandableList;

    private ImageView mCartScrolToTop;

    private View mCountPriceLayout;

    private TextView mOriginalReturnPriceTv;

    private TextView mCartCountPriceTv;

    private TextView mCartSettleAccountsBut;
    private RelativeLayout mCartEmptyNoData;
    private LinearLayout mCartNoDataButtons;
    private Button mCartToLimit;
    private Button mCartToCollect;
    private Button mCartNoLoginBut;

    private PullToRefreshScrollView mCartEmptyMainLayout;
    private LinearLayout mCartEmptyLoginLayout;

    /**
     * DecimalFormat.format accepts Number values; any other object makes it throw
     * IllegalArgumentException. The catch then falls back to toString, so the String "12.5" comes
     * back unformatted as "12.5".
     */
    private String formatPrice(Object price) {
        String val;
        try {
            val = priceFormat.format(price);
        } catch (Exception e) {
            val = price.toString();
        }
        return val;
    }

    /**
     * The view may not exist yet, hence the null check. The lock is the fragment instance itself.
     */
    private void setSettleEnabled(boolean isEnabled) {
        synchronized (this) {
            if (mCartSettleAccountsBut != null) {
                mCartSettleAccountsBut.setEnabled(isEnabled);
            }
        }
    }

    private int lineStyle = 0;// 分割线样式：0表示红色粗线，其他值表示灰色细线；

    /**
     * Only NumberFormatException is caught, and it gives 0. For example "3.5" returns 3.5 and
     * "abc" returns 0.0.
     */
    private static double parseDoubleSafe(String val) {
        double d = 0;
        try {
            d = Double.parseDouble(val);
        } catch (NumberFormatException e) {

        }
        return d;
    }

    /**
     * Has an effect only in normal mode. The button is enabled only when the model reports a
     * checked entry.
     */
    private void updateCartSettleAccountsButton() {
        if (!mIsEditMode) {
            if (mModel.hasCheck()) {
                mCartSettleAccountsBut.setEnabled(true);
                RelativeSizeSpan s = new RelativeSizeSpan(0.6f);
                // The label is built from the settle_accounts_value format with "99+" as its
                // argument. Everything from character index 3 to the end is shrunk to 60% size,
                // and the first three characters keep full size.
                Object[] arrText = {"99+"};
                SpannableStringBuilder ssb = new SpannableStringBuilder(mThisActivity.getString(R.string.settle_accounts_value, arrText));
                // SPAN_EXCLUSIVE_INCLUSIVE makes text that is appended at the end fall inside the
                // shrunken span.
                ssb.setSpan(s, 3, ssb.toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mCartSettleAccountsBut.setText(ssb);
            } else {
                mCartSettleAccountsBut.setEnabled(false);
                mCartSettleAccountsBut.setText(R.string.settle_accounts);
            }
        }
    }
}
