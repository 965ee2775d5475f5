/*
 * Shows one product's details. It loads the product whose id comes from the launching intent, then
 * fills an info fragment and a web detail page, and asks for the user's favorite state. Each
 * network call goes through a library service. Its callback, success or failure alike, wraps the
 * reply in a Message and posts it to one of four handlers, which turn error codes into toasts or a
 * login screen and successful replies into state and view changes. mModel is set only by the
 * details reply and is read by buying, favoriting and the side panel, so those do nothing until it
 * has loaded.
 */
package com.calrevel.calrevel.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.common.LoginActivity;
import com.calrevel.calrevel.personal.NewFillOrderActivity;
import com.calrevel.calrevel.personal.ShoppingCartNewActivity;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgFlipPageLayout;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartResultModel;
import com.ralvovia.sgframelibrary.model.mall.favorite.SgFavoriteStateModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductSizeModel;
import com.ralvovia.sgframelibrary.model.mall.store.SgCustomerServiceModel;
import com.ralvovia.sgframelibrary.service.sige.SgProductDetailsService;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;
import com.ralvovia.sgframelibrary.service.sige.mall.favorite.SgFavoriteService;
import com.ralvovia.sgframelibrary.service.sige.mall.store.SgStoreService;

public class ProductDetailsActivity extends SgActivity {
    protected View                 mFragmentContainer1;
    protected View                 mFragmentContainer2;

    /**
     * Holds the two pages, the info fragment and the web detail page, which are handed to it
     * together in onCreate.
     */
    protected SgFlipPageLayout     mFlipLayout;
    protected PDInfoFragment       mInfoFragment;

    protected FragmentManager      mFragmentManager;
    protected ProductDetailInfoPage   mProductDetailInfoPage;

    private DrawerLayout                    mDrawerLayout;
    private View mFavoriteLayout;
    private SgShoppingCartService   mShoppingCartService;
    private SgStoreService          mStoreService;
    private SgFavoriteService       mFavoriteService;
    /**
     * Starts false and changes only when a state query, add or remove reply succeeds, so the
     * favorite button shows "not favorited" until the first state reply arrives.
     */
    private boolean                 mHasFavorite = false;
    private View                    mGotoShopcar;
    private RightBuyPanel           mRightBuyPanel;

    /**
     * Handlers built with no looper bind to the thread that constructs the activity, the main
     * thread, so the service callbacks reach the views through them. This one handles the
     * immediate-buy reply, which always arrives as what 1. Error code 1 is treated as a login
     * problem, and any other nonzero code shows the server's dsp text.
     */
    private Handler mImmediatelyBuyHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs handleMessage, which does nothing here; the real work
            // follows it.
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                SgModel model = (SgModel) msg.obj;
                if (model == null) {
                    SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
                } else {
                    if (model.error == 1) {
                        showLoginActivity();
                    } else if (model.error != 0) {
                        SgToastUtils.shortToast(ProductDetailsActivity.this, model.dsp);
                    } else {
                        // Only a reply with error 0 is cast, so the cart result's mscId is read
                        // only when the add succeeded.
                        SgShoppingCartResultModel resultModel = (SgShoppingCartResultModel) model;
                        Intent newIntent = new Intent(ProductDetailsActivity.this, NewFillOrderActivity.class);
                        // mscId is passed as a string under "ids", e.g. 57 becomes "57", for the
                        // order-filling screen.
                        newIntent.putExtra("ids", String.valueOf(resultModel.mscId));
                        startActivity(newIntent);
                    }
                }
            }
        }
    };

    /**
     * A customer-service reply with error 0 is cast to SgCustomerServiceModel, and its callNumber
     * is dialled. Any other reply shows a toast.
     */
    private Handler mStoreHandler = new Handler(){
        // Unlike the other handlers, this one skips super.dispatchMessage. A null obj fails the
        // instanceof test and so ends in the failure toast.
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                SgModel model = (SgModel) msg.obj;
                if (!(model instanceof SgCustomerServiceModel) || model.error != 0) {
                    SgToastUtils.shortToast(ProductDetailsActivity.this, "获取客服失败");
                } else {
                    SgCustomerServiceModel m = (SgCustomerServiceModel)model;
                    openPhoneCall(m.callNumber);
                }
            }
        }
    };

    /**
     * The what code tells the replies apart: 1 is the state query, 2 is add and 3 is remove. A
     * failed state query is silent and leaves mHasFavorite as it was. Failed add or remove replies
     * toast either a network error (null model) or the server's dsp.
     */
    private Handler mFavoriteHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                SgModel model = (SgModel) msg.obj;
                if (model != null && model.error == 0) {
                    SgFavoriteStateModel sModel = (SgFavoriteStateModel) model;
                    // Only state 1 counts as favorited. Any other value, e.g. 0, clears the flag.
                    mHasFavorite = (sModel.state == 1);
                    updateFavoriteView();
                }
            } else if (msg.what == 2) {
                SgModel model = (SgModel) msg.obj;
                if (model == null) {
                    SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
                } else {
                    if (model.error != 0) {
                        SgToastUtils.shortToast(ProductDetailsActivity.this, model.dsp);
                    } else {
                        // The flag changes only after the server confirms, so a failed add keeps
                        // the old button state.
                        mHasFavorite = true;
                        updateFavoriteView();
                    }
                }
            } else if (msg.what == 3) {
                SgModel model = (SgModel) msg.obj;
                if (model == null) {
                    SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
                } else {
                    if (model.error != 0) {
                        SgToastUtils.shortToast(ProductDetailsActivity.this, model.dsp);
                    } else {
                        mHasFavorite = false;
                        updateFavoriteView();
                    }
                }
            }
        }
    };

    /**
     * Handles the product-details reply. The what code is not checked, since loadData is the only
     * sender.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);

            SgModel model = (SgModel)msg.obj;
            if(model == null)
            {
                SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
            }
            else
            {
                if(model.error != 0)
                {
                    SgToastUtils.shortToast(ProductDetailsActivity.this, model.dsp);
                }
                else
                {
                    // mModel must be assigned before updateView and updateFavorite, because both
                    // read it. updateFavorite also needs a non-null model, or it sends nothing.
                    mModel = (SgProductDetailsModel)model;
                    updateView();
                    updateFavorite();
                }
            }
        }
    };

    private ViewGroup mRightMenu;

    protected int mProductId;

    protected SgProductDetailsModel mModel;

    protected SgProductDetailsService mService;

    /**
     * Builds the views, wires the bottom-bar buttons and starts loading last. The details reply
     * then touches mInfoFragment and mProductDetailInfoPage, which must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_detail);

        TextView title = (TextView)findViewById(R.id.common_title).findViewById(R.id.titleText);
        title.setText("产品详情");


        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        setTitleBack(title_back);

        mFlipLayout = (SgFlipPageLayout)findViewById(R.id.flipLayout);

        mFragmentContainer1 = findViewById(R.id.fragment_container_1);
        mFragmentContainer2 = findViewById(R.id.fragment_container_2);

        mFragmentManager = this.getSupportFragmentManager();

        mFragmentContainer1.setVisibility(View.VISIBLE);
        // The fragment gets the activity directly, so it can call back into public methods such as
        // openRightPanle and updateInfoView.
        mInfoFragment = new PDInfoFragment();
        mInfoFragment.setParentActivity(this);
        mFragmentManager.beginTransaction().add(R.id.fragment_container_1, mInfoFragment).commit();

        mProductDetailInfoPage = new ProductDetailInfoPage();
        mFlipLayout.setPageController(mInfoFragment, mProductDetailInfoPage);
        mFragmentManager.beginTransaction().add(R.id.fragment_container_2, mProductDetailInfoPage).commit();

        if (getIntent() != null) {
            // A missing extra leaves the id at 0, and 0 is then sent to the details service and
            // used in the web page URL.
            mProductId = getIntent().getIntExtra("productId", 0);
        }

        mRightMenu= (ViewGroup) findViewById(R.id.pd_menu_2);
        mDrawerLayout= (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is locked closed so a swipe cannot open it. It unlocks while open, so the
        // user can swipe it shut, and locks again on close, which leaves openRightPanle as the
        // only way in.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mGotoShopcar = findChildById(R.id.goto_shopcar);
        mGotoShopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShopCart();
            }
        });
        mFavoriteLayout = findChildById(R.id.favorite_layout);
        mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFavorite();
            }
        });

        View dongdong_layout = this.findViewById(R.id.dongdong_layout);
        dongdong_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServer();
            }
        });

        // The add_9_car view runs immediate buy, not a plain add to cart.
        View immBuy = findViewById(R.id.add_9_car);
        immBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                immediatelyBuy();
            }
        });

        loadData();
    }

    /**
     * Opened both when the user is not logged in and when the buy reply has error code 1.
     */
    public void showLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 立即购买
     */
    private void immediatelyBuy() {
        // The login check comes first, so a logged-out user is sent to login even before details
        // load.
        if (!LoginUserBase.hasLogin()) {
            showLoginActivity();
        } else {
            // The details have not loaded yet, so nothing is sent.
            if (mModel == null) {
                return;
            }
            // The service is created once and reused. Its parameters are added again on every tap.
            if (mShoppingCartService == null) {
                mShoppingCartService = new SgShoppingCartService();
            }
            mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
            mShoppingCartService.addParam("pid", String.valueOf(mModel.productId));
            mShoppingCartService.addParam("cid", String.valueOf(mModel.colorId));

            if (mModel.hasSize()) {
                // sizeIndex is the current size choice in the model. A null result means no valid
                // size is selected, so the request is dropped with a "please choose a size" toast.
                SgProductSizeModel sizeModel = mModel.getSelectSizeIdBySizeIndex(mModel.sizeIndex);
                if (sizeModel == null) {
                    SgToastUtils.shortToast(this, "请选择尺码.");
                    return;
                }

                int sizeId = sizeModel.sizeId;
                mShoppingCartService.addParam("sid", String.valueOf(sizeId));
            } else {
                // Products without sizes send size id "0".
                mShoppingCartService.addParam("sid", "0");
            }
            mShoppingCartService.addParam("q", String.valueOf(mModel.buyQuantity));
            mShoppingCartService.addParam("o", "1");
            // Success and failure both post what 1, so the handler tells them apart only by the
            // model's null state and error code.
            mShoppingCartService.add(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mImmediatelyBuyHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mImmediatelyBuyHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * ACTION_CALL dials at once, without the dialer's confirm step, and needs the CALL_PHONE
     * permission. For example, "10086" becomes the URI "tel:10086".
     */
    private void openPhoneCall(String phoneString) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + phoneString));
        startActivity(intent);
    }

    /**
     * Asks for the customer-service contact with no parameters. The reply is dialled or reported
     * by mStoreHandler.
     */
    private void openServer() {
        if (mStoreService == null) {
            mStoreService = new SgStoreService();
        }
        mStoreService.customerServiceForDetails(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mStoreHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mStoreHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 前往购物车
     */
    private void gotoShopCart() {
        Intent newIntent = new Intent(this, ShoppingCartNewActivity.class);
        startActivityInFrame(newIntent);
    }

    /**
     * 更新关注
     */
    private void updateFavoriteView() {
        // The label shows the action the next tap will take: "取消" (cancel) while favorited and
        // "关注" (follow) otherwise. The image's selected state and background match the flag.
        ImageView img_1 = (ImageView) mFavoriteLayout.findViewById(R.id.img_1);
        TextView txt_1 = (TextView) mFavoriteLayout.findViewById(R.id.txt_1);
        if (mHasFavorite) {
            img_1.setSelected(true);
            img_1.setBackgroundResource(R.drawable.pd_collect_p);

            txt_1.setText("取消");
        } else {
            img_1.setSelected(false);
            img_1.setBackgroundResource(R.drawable.pd_collect_n);
            txt_1.setText("关注");
        }
    }

    /**
     * 点击关注按钮.
     */
    private void goFavorite() {
        // The product id comes from the loaded model, so taps before the details load are ignored.
        if (mModel == null) {
            return;
        }
        if (mFavoriteService == null) {
            mFavoriteService = new SgFavoriteService();
        }
        // It uses the same service instance and parameter names as updateFavorite, with target
        // type "1" for a product.
        mFavoriteService.addParam("token", LoginUserBase.getInstance().getToken());
        mFavoriteService.addParam("targetId", String.valueOf(mModel.productId));
        mFavoriteService.addParam("targetType", "1");

        if (mHasFavorite) {
            mFavoriteService.removeFavorite(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }
            });
        } else {
            mFavoriteService.addFavorite(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * 更新关注时，先用户收藏状态
     */
    private void updateFavorite() {
        if (mModel != null) {
            if (mFavoriteService == null) {
                mFavoriteService = new SgFavoriteService();
            }
            mFavoriteService.addParam("token", LoginUserBase.getInstance().getToken());
            mFavoriteService.addParam("targetId", String.valueOf(mModel.productId));
            mFavoriteService.addParam("targetType", "1");
            mFavoriteService.getFavoriteState(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mFavoriteHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 打开立即购买的侧面板
     */
    public void openRightPanle() {
        // The old panel view is removed first, because adding a view that already has a parent
        // throws.
        mRightMenu.removeAllViews();
        if (mRightBuyPanel == null) {
            mRightBuyPanel = new RightBuyPanel(this, this);

        }
        mRightBuyPanel.setModel(mModel);
        mRightMenu.addView(mRightBuyPanel.getView());
        // Opening in code works even while the drawer is locked closed; the listener then unlocks
        // it.
        mDrawerLayout.openDrawer(mRightMenu);
    }

    /**
     * 更新详情页上的状态.
     */
    public void updateInfoView() {
        // Redraws the info fragment from the model it already holds, without loading anything
        // again.
        mInfoFragment.updateInfoView();
    }

    private void updateView()
    {
        if(mModel != null)
        {
            // Refreshes the model's selection text before the fragment gets it. The fragment is
            // still handed the model even when it is null.
            mModel.updateShowSelectText();
        }
        mInfoFragment.setModel(mModel);

        // The URL uses the intent's mProductId rather than the model's productId. For example,
        // base "B" and id 42 give "B/client/User/details.php?id=42".
        String url = String.format("%s/client/User/details.php?id=%d", SgServiceConfig.baseUrl,mProductId);
        mProductDetailInfoPage.setUrl(url);
    }

    /**
     * Loads the details for mProductId. Success and failure both post what 1 to mHandler, which
     * either toasts or stores the model and refreshes the views.
     */
    private void loadData()
    {
        if(mService == null)
        {
            mService = new SgProductDetailsService();
        }

        // The service is created once, but the id parameter is added on every call.
        mService.addParam("id", String.valueOf(mProductId));
        mService.loadDetails(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }
}
