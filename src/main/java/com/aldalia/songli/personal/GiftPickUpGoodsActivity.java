/*
 * Lets the user choose gifts from a gift bank, set a quantity for each, pick a delivery address
 * and submit a pick-up request. onCreate registers the activity as a notify controller under
 * "giftPickUpGoodsActivity", so the gift bank list it opens can test, select and unselect gifts
 * through notify; each change rebuilds the gift rows from mBankListModel. Every onResume loads an
 * address, either the default one or the one whose id the address picker returned. The confirm
 * button builds the gift string and calls the pick-up service. Both service callbacks hand their
 * results to mHandler (1 for the address, 2 for the pick-up), which updates the screen on the
 * thread that created it.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.gifts.GiftBankListItemModel;
import com.aldalia.songli.model.gifts.GiftBankListModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.address.SgAddressService;

/**
 * Doubles as a controller in the shared SgManager, so other screens can reach this instance by
 * name through notify.
 */
public class GiftPickUpGoodsActivity extends SgActivity implements ISgNotifyController {
	private LayoutInflater mLayoutInflater;
	private SgManager mManager;
	private LinearLayout mBankItemList;
	private Button mConfirmBtn;
	private String mManagerToken;
	private GiftBankListModel mBankListModel;
	private View mSelectFromBank;
	private GiftService mService;
	private AddressView mAddressView;
	private SgAddressService mAddressService;
	/**
	 * Zero means no address is chosen, and loadAddress then asks for the default address. The
	 * picker result and showAddress set it to the address actually in use.
	 */
	private int mAddressId;

	/**
	 * Created while the activity is built, so it runs its messages on the main thread. That lets
	 * the service callbacks touch views safely by posting here instead of updating views
	 * themselves.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				handleAddress((SgModel) msg.obj);
			} else if (msg.what == 2) {
				handleResult((SgModel) msg.obj);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pickup_goods);
		mLayoutInflater = LayoutInflater.from(this);
		mManagerToken = SgManager.getManagerToken();
		mManager = SgManager.getManager(mManagerToken);
		// The name must match the ControllerName extra sent in openGiftBank, or the gift bank list
		// cannot find this controller.
		mManager.addController("giftPickUpGoodsActivity", this);
		mBankItemList = (LinearLayout) findViewById(R.id.bank_item_list);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mSelectFromBank = findViewById(R.id.select_from_bank);
		mSelectFromBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftBank();
			}
		});
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postToServer();

			}
		});

		Intent data = getIntent();
		if (data != null) {
			// A caller can preload one gift: with formData 1, the named controller in the manager
			// for the passed token supplies the item through its "getdata" action.
			int formData = data.getIntExtra("formData", 0);
			String token = data.getStringExtra("MangerToken");
			String controllerName = data.getStringExtra("ControllerName");
			SgManager manager = SgManager.getManager(token);
			if (formData == 1) {
				ISgNotifyController controller = (ISgNotifyController) manager.getController(controllerName);
				if (controller != null) {
					GiftBankListItemModel model = (GiftBankListItemModel) controller.notify("getdata", null, null);
					if (mBankListModel == null) {
						mBankListModel = new GiftBankListModel();
					}
					mBankListModel.addItem(model);
					updateView();
				}
			}
		}

		// Must run after setContentView, because AddressView looks up its views in its field
		// initialisers.
		mAddressView = new AddressView();
		mAddressView.init();

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("我要领取");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);

	}

	private void updateView() {

		updateBankView();
	}

	private void addBankView(GiftBankListItemModel model) {
		View view = mLayoutInflater.inflate(R.layout.item_gift_present_single_product_item, null);
		SingleProductBankItem item = new SingleProductBankItem(view, model);
		mBankItemList.addView(view);
		view.setTag(item);
		item.init();
	}

	private void updateBankView() {
		// Every change rebuilds all rows. Quantities survive because they live in the models, not
		// in the views.
		mBankItemList.removeAllViews();
		if (mBankListModel != null) {
			for (int i = 0; i < mBankListModel.getCount(); i++) {
				addBankView(mBankListModel.getItem(i));
			}
		}
	}

	/**
	 * Shows and edits only the first manifest entry of a bank item. Quantity changes write
	 * straight into that model, which postToServer later reads.
	 */
	public class SingleProductBankItem extends SingleProductItem {
		private GiftBankListItemModel mBankModel;

		public SingleProductBankItem(View view, GiftBankListItemModel bankModel) {
			super(view);
			mBankModel = bankModel;
		}

		@Override
		public void onReduce() {
			// Keeps the quantity at least 1: 3 becomes 2, 1 stays 1. onAdd sets no upper bound.
			if (mBankModel.getManifestItem(0).quantity > 1) {
				mBankModel.getManifestItem(0).quantity--;
				updateQuantityView();
			}
		}

		@Override
		public void onAdd() {
			mBankModel.getManifestItem(0).quantity++;
			updateQuantityView();
		}

		public void updateQuantityView() {
			mNum.setText(String.format("%d", mBankModel.getManifestItem(0).quantity));
		}

		@Override
		public void updateItemView() {
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mBankModel.getManifestItem(0).productImage1), mProductImage);
			mTitle.setText(mBankModel.getManifestItem(0).showName());
			mPrice.setText("￥" + mBankModel.getManifestItem(0).price);
			updateQuantityView();
		}

	}

	/**
	 * Subclasses must let init run before anything uses the view fields. init looks them up, wires
	 * the buttons and ends with updateItemView, so a row is filled as soon as it is added.
	 */
	public abstract class SingleProductItem {
		protected SimpleDraweeView mProductImage;
		protected ImageButton mReduce, mAdd;
		protected TextView mPrice, mTitle, mNum;
		private View mRoot;

		public SingleProductItem(View view) {
			mRoot = view;
		}

		public void init() {
			mProductImage = (SimpleDraweeView) mRoot.findViewById(R.id.cart_single_product_image);
			mTitle = (TextView) mRoot.findViewById(R.id.cart_single_product_name_new);
			mPrice = (TextView) mRoot.findViewById(R.id.cart_single_product_price);
			mReduce = (ImageButton) mRoot.findViewById(R.id.cart_single_product_num_reduce);
			mNum = (TextView) mRoot.findViewById(R.id.cart_single_product_et_num);
			mAdd = (ImageButton) mRoot.findViewById(R.id.cart_single_product_num_add);

			mReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onReduce();

				}
			});

			mAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAdd();

				}
			});
			updateItemView();
		}

		public abstract void onReduce();

		public abstract void onAdd();

		public abstract void updateItemView();

	}

	/**
	 * Request code 1002 is not handled in onActivityResult. Selections made in that list come back
	 * through notify while it is open.
	 */
	private void openGiftBank() {
		Intent intent = new Intent(this, GiftBankListActivity.class);
		intent.putExtra("MangerToken", mManagerToken);
		intent.putExtra("ControllerName", "giftPickUpGoodsActivity");
		intent.putExtra("viewMode", 1);
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Any exception while removing the manager is dropped, so the activity still finishes
		// being destroyed.
		try {
			SgManager.removeManager(mManagerToken);
		} catch (Exception e) {
		}
	}

	// Called by the gift bank list to query, add or remove selected gifts
	@Override
	public Object notify(String action, Object fromObject, Object param) {
		// "testbank" reports whether a gift with the same id is already selected. It returns FALSE
		// when nothing is selected yet.
		if (action.equals("testbank")) {
			GiftBankListItemModel bankModel = (GiftBankListItemModel) param;
			if (mBankListModel == null) {
				return Boolean.FALSE;
			} else if (mBankListModel.getCount() == 0) {
				return Boolean.FALSE;
			}
			for (int i = 0; i < mBankListModel.getCount(); i++) {
				if (bankModel.id == mBankListModel.getItem(i).id) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		} else if (action.equals("selectbank")) {
			GiftBankListItemModel bankModel = (GiftBankListItemModel) param;
			if (mBankListModel == null) {
				mBankListModel = new GiftBankListModel();
				mBankListModel.addItem(bankModel);
				updateView();
				return Boolean.TRUE;
			}
			for (int i = 0; i < mBankListModel.getCount(); i++) {
				if (bankModel.id == mBankListModel.getItem(i).id) {
					return Boolean.TRUE;
				}
			}
			mBankListModel.addItem(bankModel);
			updateView();
			return Boolean.TRUE;
		} else if (action.equals("unselectbank")) {
			GiftBankListItemModel bankModel = (GiftBankListItemModel) param;
			if (mBankListModel == null) {
				return Boolean.TRUE;
			}
			for (int i = 0; i < mBankListModel.getCount(); i++) {
				if (bankModel.id == mBankListModel.getItem(i).id) {
					mBankListModel.removeItem(i);
					updateView();
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}
		// Unknown actions return null.
		return null;
	}

	/**
	 * Reached through handler message 1. A null model means no response and shows a network toast.
	 * A nonzero error shows the server's dsp text. Otherwise the first address in the list is
	 * shown, and an empty list clears the address.
	 */
	private void handleAddress(SgModel model) {
		if (model == null) {
			SgToast.makeText(this, "网络异常", SgToast.LENGTH_LONG).show();
			return;
		}
		SgAddressListModel listModel = (SgAddressListModel) model;
		if (listModel.error != 0) {
			SgToast.makeText(this, listModel.dsp, SgToast.LENGTH_LONG).show();
		} else {
			if (listModel.isEmpty()) {
				mAddressView.showAddress(null);
			} else {
				mAddressView.showAddress(listModel.getItem(0));
			}
		}

	}

	/**
	 * Reached through handler message 2. On success it opens the result screen with the server's
	 * dsp as its content, then finishes this activity 200 ms later through post.
	 */
	private void handleResult(SgModel model) {
		if (model == null) {
			SgToast.makeText(this, "网络异常", SgToast.LENGTH_LONG).show();
			return;
		}
		if (model.error != 0) {
			SgToast.makeText(this, model.dsp, SgToast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, OrderResultActivity.class);
			intent.putExtra("title", "领取成功");
			intent.putExtra("content", model.dsp);
			startActivity(intent);
			post(new Runnable() {

				@Override
				public void run() {

					finish();
				}
			}, 200);
		}

	}

	private void loadAddress() {
		if (mAddressService == null) {
			mAddressService = new SgAddressService();
		}
		// The service object is reused between calls, and the login token is added again on each
		// load.
		mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
		// With no chosen id the default address is requested. Otherwise the address with
		// mAddressId is requested. Success and failure both go to message 1, so handleAddress must
		// sort out the outcome.
		if (mAddressId == 0) {

			mAddressService.loadDefault(new SgService.OnServiceListener() {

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

		} else {
			mAddressService.addParam("id", String.valueOf(mAddressId));
			mAddressService.loadAddress(new SgService.OnServiceListener() {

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

	/**
	 * Android calls this before onResume, so the id stored here is the one loadAddress requests
	 * right afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1101: address picker
		if (1101 == requestCode && resultCode == RESULT_OK) {
			mAddressId = data.getIntExtra("addressId", 0);
		}

	}

	/**
	 * Its fields look up views in the activity when the object is built, so it must be constructed
	 * after the content view is set.
	 */
	public class AddressView {
		public SgAddressModel mAddressModel;
		public RelativeLayout mLayoutReceiverAddressReminder2 = (RelativeLayout) GiftPickUpGoodsActivity.this.findViewById(R.id.layout_receiver_address_reminder_ll);
		public TextView mReceiverAddressNewReminder = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_address);
		public TextView mReceiverAddressReminder = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_address_reminder);
		public RelativeLayout mLayoutReceiverInfo = (RelativeLayout) GiftPickUpGoodsActivity.this.findViewById(R.id.layout_receiver_info);
		public TextView mReceiverName = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_name_content);
		public TextView mReceiverMobile = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_mobile_content);
		public TextView mReceiverAddress = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_address_content);
		public TextView mReceiverAddressFlag = (TextView) GiftPickUpGoodsActivity.this.findViewById(R.id.textview_receiver_default_address_flag);

		/**
		 * The start state shows the address reminder and hides the receiver block until an address
		 * arrives. Both areas open the address picker.
		 */
		public void init() {
			if (mLayoutReceiverAddressReminder2.getVisibility() != View.VISIBLE) {
				mLayoutReceiverAddressReminder2.setVisibility(View.VISIBLE);
			}
			if (mReceiverAddressNewReminder.getVisibility() == View.VISIBLE) {
				mReceiverAddressNewReminder.setVisibility(View.GONE);
			}
			if (mReceiverAddressReminder.getVisibility() != View.VISIBLE) {
				mReceiverAddressReminder.setVisibility(View.VISIBLE);
			}
			if (mLayoutReceiverInfo.getVisibility() == View.VISIBLE) {
				mLayoutReceiverInfo.setVisibility(View.GONE);
			}
			mLayoutReceiverInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openAddressEdit();
				}
			});
			mLayoutReceiverAddressReminder2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openAddressEdit();
				}
			});
		}

		/**
		 * Request code 1101 must match the check in onActivityResult. The current id goes along as
		 * "addressId".
		 */
		private void openAddressEdit() {
			Intent newInten = new Intent(GiftPickUpGoodsActivity.this, EditOrderAddressListActivity.class);
			newInten.putExtra("addressId", mAddressId);
			startActivityForResultNoException(newInten, 1101);
		}

		private void showEmpty() {
			if (mLayoutReceiverAddressReminder2.getVisibility() != View.VISIBLE) {
				mLayoutReceiverAddressReminder2.setVisibility(View.VISIBLE);
			}
			if (mReceiverAddressNewReminder.getVisibility() != View.VISIBLE) {
				mReceiverAddressNewReminder.setVisibility(View.VISIBLE);
			}
			if (mReceiverAddressReminder.getVisibility() != View.VISIBLE) {
				mReceiverAddressReminder.setVisibility(View.VISIBLE);
			}
			if (mLayoutReceiverInfo.getVisibility() == View.VISIBLE) {
				mLayoutReceiverInfo.setVisibility(View.GONE);
			}
		}

		/**
		 * Keeps mAddressId in step with what is displayed. A null model resets it to 0, which
		 * stops postToServer until an address is chosen.
		 */
		public void showAddress(SgAddressModel model) {
			mAddressModel = model;
			if (model == null) {
				showEmpty();
				mAddressId = 0;
				return;
			}
			mAddressId = model.id;
			if (mLayoutReceiverAddressReminder2.getVisibility() == View.VISIBLE) {
				mLayoutReceiverAddressReminder2.setVisibility(View.GONE);
			}
			if (mLayoutReceiverInfo.getVisibility() != View.VISIBLE) {
				mLayoutReceiverInfo.setVisibility(View.VISIBLE);
			}
			mReceiverName.setText(mAddressModel.consignee);
			mReceiverMobile.setText(mAddressModel.phone);
			// State 1 marks the default address. Its text gets sixteen leading spaces while the
			// default flag view is visible. Other addresses show plain text with the flag hidden.
			boolean isDefault = (model.state == 1);
			if (!isDefault) {
				mReceiverAddressFlag.setVisibility(View.GONE);
				mReceiverAddress.setText(mAddressModel.address);
			} else {
				SpannableString ss = new SpannableString("                " + mAddressModel.address);
				mReceiverAddress.setText(ss);
				mReceiverAddressFlag.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the address picker closes.
		loadAddress();
	}

	private void postToServer() {

		// Without an address id the request is never sent.
		if (mAddressId <= 0) {
			SgToastUtils.shortToast(this, "请选择地址.");
			return;
		}
		int quantity =0;
		// The gift list is sent as id_quantity pairs joined by commas. For example, gifts 12 with
		// quantity 2 and 40 with quantity 1 give "12_2,40_1".
		StringBuilder sbGifts = new StringBuilder();
		if (mBankListModel != null && mBankListModel.getCount() > 0) {
			for (int i = 0; i < mBankListModel.getCount(); i++) {
				if (i != 0) {
					sbGifts.append(",");
				}

				sbGifts.append(mBankListModel.getItem(i).id);
				sbGifts.append("_");
				sbGifts.append(mBankListModel.getItem(i).getManifestItem(0).quantity);
				
				// Counts selected gifts, not units, and is used only to refuse an empty selection.
				quantity++;
			}
		}
		if (quantity == 0) {
			SgToastUtils.shortToast(this, "请选择礼物");
			return;
		}
		if (mService == null) {
			mService = new GiftService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("gifts", sbGifts.toString());
		mService.addParam("consigneeId", String.valueOf(mAddressId));
		// Success and failure both go to message 2, where handleResult tells them apart by
		// model.error.
		mService.pickUpGoods(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mHandler.sendMessage(msg);

			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mHandler.sendMessage(msg);

			}
		});

	}
}
