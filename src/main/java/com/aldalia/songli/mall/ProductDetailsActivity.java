/*
 * Shows one product's details, loaded by the id passed as the "productId" intent extra. onCreate
 * puts an info fragment and a detail web page into two containers joined by a flip layout, wires
 * the bottom buttons, and calls loadData last. Each network call (details, praise info, praise,
 * buy now, customer service) posts its result to a Handler. The Handlers are created on the
 * activity's thread, so UI updates run there whatever thread the service calls back on. A
 * successful details load sets mModel, refreshes the views and then fetches praise info. Buying,
 * praising and the buy panel read mModel, so they depend on that load.
 */
package com.aldalia.songli.mall;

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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.PraiseModel;
import com.aldalia.songli.personal.GiftPresentActivity;
import com.aldalia.songli.personal.ShoppingCartNewActivity;
import com.aldalia.songli.service.PraiseService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgFlipPageLayout;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartResultModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductSizeModel;
import com.ralvovia.sgframelibrary.model.mall.store.SgCustomerServiceModel;
import com.ralvovia.sgframelibrary.service.sige.SgProductDetailsService;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;
import com.ralvovia.sgframelibrary.service.sige.mall.store.SgStoreService;

public class ProductDetailsActivity extends SgActivity {

	protected SgProductDetailsService mService;
	/**
	 * Stays 0 when the intent has no "productId" extra, and is still sent to the service in that
	 * case.
	 */
	protected int mProductId;

	/**
	 * Null until a details load succeeds; immediatelyBuy and goPraise return without doing
	 * anything while it is null.
	 */
	protected SgProductDetailsModel mModel;

	protected PDInfoFragment mInfoFragment;
	protected ProductDetailInfoPage mProductDetailInfoPage;

	protected View mFragmentContainer1;
	protected View mFragmentContainer2;

	protected SgFlipPageLayout mFlipLayout;

	protected FragmentManager mFragmentManager;

	private View mPraiseLayout;

	private View mGotoShopcar;

	private SgStoreService mStoreService;

	private ViewGroup mRightMenu;

	private RightBuyPanel mRightBuyPanel;

	private DrawerLayout mDrawerLayout;

	private SgShoppingCartService mShoppingCartService;

	/**
	 * Handles the buy-now result. error 1 opens login; any other non-zero error shows the server's
	 * dsp text. Success opens GiftPresentActivity for the new cart id, with request code 2003.
	 */
	private Handler mImmediatelyBuyHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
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
						// Assumes a successful add returns a SgShoppingCartResultModel, whose
						// mscId is passed on as the "ids" string.
						SgShoppingCartResultModel resultModel = (SgShoppingCartResultModel) model;
						Intent intent = new Intent(ProductDetailsActivity.this, GiftPresentActivity.class);
						intent.putExtra("formData", 2);
						intent.putExtra("ids", String.valueOf(resultModel.mscId));
						startActivityForResult(intent, 2003);
					}
				}
			}
		}
	};

	private Handler mStoreHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 1) {
				SgModel model = (SgModel) msg.obj;
				// The instanceof test also rejects a null model, so a network failure and a wrong
				// result type both end in the same toast.
				if (!(model instanceof SgCustomerServiceModel) || model.error != 0) {
					SgToastUtils.shortToast(ProductDetailsActivity.this, "获取客服失败");
				} else {
					SgCustomerServiceModel m = (SgCustomerServiceModel) model;
					openPhoneCall(m.callNumber);
				}
			}
		}
	};
	/**
	 * what 1 carries the praise info fetched after the details load, and a failure there is
	 * ignored. what 2 carries the result of the user's praise click.
	 */
	private Handler mPraiseHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				SgModel model = (SgModel) msg.obj;
				if (model != null && model.error == 0) {
					mPraiseModel = (PraiseModel) model;
					updatePraiseView();
				}
			} else if (msg.what == 2) {
				SgModel model = (SgModel) msg.obj;
				if (model == null) {
					SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
				} else {
					if (model.error == 1) {
						Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// The count is bumped locally rather than fetched again, and only when the
						// praise info was loaded first; with any other non-zero error the view is
						// simply redrawn.
						if (model.error == 0 && mPraiseModel != null) {
							mPraiseModel.praiseCount++;
							mPraiseModel.hasPraise = true;
						}
						updatePraiseView();
					}
				}
			}
		}
	};
	private PraiseService mPraiseService;
	private PraiseModel mPraiseModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		TextView titleText = (TextView) findViewById(R.id.common_title).findViewById(R.id.titleText);
		titleText.setText("产品详情");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		mFlipLayout = (SgFlipPageLayout) findViewById(R.id.flipLayout);
		mFragmentContainer1 = findViewById(R.id.fragment_container_1);
		mFragmentContainer2 = findViewById(R.id.fragment_container_2);

		mFragmentManager = getSupportFragmentManager();

		mFragmentContainer1.setVisibility(View.VISIBLE);
		mInfoFragment = new PDInfoFragment();
		mInfoFragment.setParentActivity(this);
		// The info fragment goes into container 1 and the web detail page into container 2; the
		// flip layout is given both pages as its controllers.
		mFragmentManager.beginTransaction().add(R.id.fragment_container_1, mInfoFragment).commit();

		mProductDetailInfoPage = new ProductDetailInfoPage();
		mFlipLayout.setPageController(mInfoFragment, mProductDetailInfoPage);

		mFragmentManager.beginTransaction().add(R.id.fragment_container_2, mProductDetailInfoPage).commit();

		if (getIntent() != null) {
			mProductId = getIntent().getIntExtra("productId", 0);
		}

		mRightMenu = (ViewGroup) findViewById(R.id.pd_menu_2);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer stays locked closed so a swipe cannot open it, and only openRightPanel opens
		// it. It unlocks while open so it can be swiped shut, then locks again on close.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View view, float v) {

			}

			@Override
			public void onDrawerOpened(View view) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View view) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

			@Override
			public void onDrawerStateChanged(int i) {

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
		mPraiseLayout = findChildById(R.id.favorite_layout);
		// Starts unselected until praise info arrives and updatePraiseView sets the real state.
		mPraiseLayout.setSelected(false);
		mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPraise();
			}
		});
		View dongdong_layout = findViewById(R.id.dongdong_layout);
		dongdong_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openServer();
			}
		});

		View immBuy = findViewById(R.id.add_9_car);
		immBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				immediatelyBuy();
			}
		});

		// Runs after all views and listeners exist, so a fast result can safely touch them.
		loadData();
	}

	public void showLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Adds the chosen product to the cart with o=1, and the handler then moves straight to gift
	 * checkout. Logged-out users are sent to login and nothing is sent to the server.
	 */
	private void immediatelyBuy() {
		if (!LoginUserBase.hasLogin()) {
			showLoginActivity();
		} else {
			// details not loaded yet
			if (mModel == null) {
				return;
			}
			if (mShoppingCartService == null) {
				mShoppingCartService = new SgShoppingCartService();
			}
			mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
			mShoppingCartService.addParam("pid", String.valueOf(mModel.productId));
			mShoppingCartService.addParam("cid", String.valueOf(mModel.colorId));
			// Products with sizes need a selected size, and a missing selection stops the request
			// here; sizeless products send sid 0.
			if (mModel.hasSize()) {
				SgProductSizeModel sizeModel = mModel.getSelectSizeIdBySizeIndex(mModel.sizeIndex);
				if (sizeModel == null) {
					SgToastUtils.shortToast(ProductDetailsActivity.this, "请选择尺码.");
					return;
				}
				int sizeId = sizeModel.sizeId;
				mShoppingCartService.addParam("sid", String.valueOf(sizeId));
			} else {
				mShoppingCartService.addParam("sid", "0");
			}
			mShoppingCartService.addParam("q", String.valueOf(mModel.buyQuantity));
			mShoppingCartService.addParam("o", "1");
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
	 * Shows a confirmation dialog with the number, and only the dial button goes on to callPhone;
	 * the other button just closes the dialog.
	 */
	private void openPhoneCall(final String phoneString) {
		final SgDialog dialog = SgDialogFactory.showDialog(this, "确定拨打客服电话", "客服电话" + phoneString, "取消", "拨号");
		dialog.setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				callPhone(phoneString);
			}
		});
		dialog.show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which is why
	 * openPhoneCall asks for confirmation first.
	 */
	private void callPhone(String phoneString) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneString));
		startActivity(intent);
	}

	/**
	 * Unlike buying and praising, this does not need mModel, so it works before the details have
	 * loaded.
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

	private void gotoShopCart() {
		Intent newIntent = new Intent(this, ShoppingCartNewActivity.class);
		startActivityInFrame(newIntent);
	}

	/**
	 * Once praised, the click listener is removed so the user cannot praise twice. The else branch
	 * does not restore it, so it stays removed for the life of the activity.
	 */
	private void updatePraiseView() {
		TextView txt_1 = (TextView) mPraiseLayout.findViewById(R.id.txt_1);
		if (mPraiseModel != null && mPraiseModel.hasPraise) {
			mPraiseLayout.setSelected(true);
			mPraiseLayout.setOnClickListener(null);
			txt_1.setText("已赞");
		} else {
			mPraiseLayout.setSelected(false);
			txt_1.setText("点赞");
		}
	}

	/**
	 * Sends no login check of its own; a server error 1 in mPraiseHandler routes to login instead.
	 */
	private void goPraise() {
		if (mPraiseService == null) {
			mPraiseService = new PraiseService();
		}
		if (mModel != null) {
			mPraiseService.addParam("token", LoginUserBase.getInstance().getToken());
			// flag=k|v的格式
			// k表示不同模块的命名
			// k=1表示是产品
			// v表示产品的id
			mPraiseService.addParam("flag", String.format("1|%d", mModel.productId));
			mPraiseService.praise(new SgService.OnServiceListener() {
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = model;
					mPraiseHandler.sendMessage(msg);
				}

				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = model;
					mPraiseHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Uses the same flag as goPraise but calls praiseInfo, and its result comes back as what 1.
	 */
	private void updatePraise() {
		if (mModel != null) {
			if (mPraiseService == null) {
				mPraiseService = new PraiseService();
			}
			mPraiseService.addParam("token", LoginUserBase.getInstance().getToken());
			// flag=k|v的格式
			// k表示不同模块的命名
			// k=1表示是产品
			// v表示产品的id
			mPraiseService.addParam("flag", String.format("1|%d", mModel.productId));
			mPraiseService.praiseInfo(new SgService.OnServiceListener() {
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = model;
					mPraiseHandler.sendMessage(msg);
				}

				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = model;
					mPraiseHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * The panel is built once and reused. The menu is cleared first because a view that already
	 * has a parent cannot be added again. The model passed in may still be null if details have
	 * not loaded.
	 */
	public void openRightPanel() {
		mRightMenu.removeAllViews();
		if (mRightBuyPanel == null) {
			mRightBuyPanel = new RightBuyPanel(this, this);
		}
		mRightBuyPanel.setModel(mModel);
		mRightMenu.addView(mRightBuyPanel.getView());
		mDrawerLayout.openDrawer(mRightMenu);
	}

	public void updateInfoView() {
		mInfoFragment.updateInfoView();
	}

	/**
	 * The product's select text is prepared before the fragment gets the model. The web URL uses
	 * mProductId, so productId 42 gives baseUrl + "/client/User/details.php?id=42".
	 */
	private void updateView() {
		if (mModel != null) {
			mModel.updateShowSelectText();
		}
		mInfoFragment.setModel(mModel);
		String url = String.format("%s/client/User/details.php?id=%d", SgServiceConfig.baseUrl, mProductId);
		mProductDetailInfoPage.setUrl(url);
	}

	private void loadData() {
		if (mService == null) {
			mService = new SgProductDetailsService();
		}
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

	/**
	 * Declared after loadData uses it, but field initializers run before onCreate, so it is set in
	 * time. It ignores msg.what and treats every message as a details result.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(ProductDetailsActivity.this, "网络异常");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(ProductDetailsActivity.this, model.dsp);
			} else {
				mModel = (SgProductDetailsModel) model;
				updateView();
				// Runs after updateView because it builds its flag from mModel.productId.
				updatePraise();
			}
		}
	};
}
