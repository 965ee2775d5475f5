/*
 * Shows the user's profile page: a logged-in or logged-out header, an avatar, and a grid of
 * entries that each open another activity. The page is one shared instance, reached through
 * getInstance and shown by PersonalFragmentTM. On every resume, loadData asks UserPersonalService
 * for the profile and hands the result to dataHandler. dataHandler sets mModel, and updateView
 * then chooses which header to show. When the profile has a picture path, updateView starts
 * loadAvatar. loadAvatar downloads the image on its own thread with getHttpBitmap and passes the
 * bitmap back to mAvatarHandle.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MyWebViewActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.TaskModule;
import com.aldalia.songli.TempTitle;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.UserPersonalModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PersonalFragment extends SgFragment {

	/**
	 * Created lazily by getInstance and reused afterwards, so the same fragment object and its
	 * last loaded model survive between shows.
	 */
	public static PersonalFragment s_instance = null;

	private RelativeLayout mGiftBankList;
	private RelativeLayout mGiftPresentBtn;
	private RelativeLayout mGiftPresentList;
	private RelativeLayout mGiftReceivedList;

	private PersonalOrderItem mPersonalOrderItem1;
	private PersonalOrderItem mPersonalOrderItem2;
	private PersonalOrderItem mPersonalOrderItem3;
	private PersonalOrderItem mPersonalOrderItem4;
	private TextView mQrCodeTitle;
	private TextView mCreditsTitle;
	private UserPersonalService mService;

	private TempTitle mTempTitle;

	private TextView mTextUserName;
	private TextView mTextUserMobile;
	private RelativeLayout mNotLoginInfo;
	private RelativeLayout mLoginInfo;

	private CircleImageView mAvatar;
	/**
	 * The profile from the last successful response. Null means no usable profile, and updateView
	 * treats that as logged out.
	 */
	private UserPersonalModel mModel;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. loadAvatar's
	 * worker passes the bitmap here so setImageBitmap runs on that thread, not the download
	 * thread. A failed download arrives as null and leaves the avatar as it is.
	 */
	private Handler mAvatarHandle = new Handler() {
		public void dispatchMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				mAvatar.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * The first call creates the fragment and every later call returns that same object. No view
	 * is built here; the views are created only when the framework calls onCreateViews.
	 */
	public static PersonalFragment getInstance() {
		if (s_instance == null) {
			s_instance = new PersonalFragment();
		}
		return s_instance;
	}

	private void openOrderList(int orderType) {
		Intent intent = new Intent(mThisActivity, MyOrderListActivity.class);
		intent.putExtra("orderType", orderType);
		startActivity(intent);
	}

	@Override
	public View onCreateViews(LayoutInflater inflater, Bundle bundle) {
		View view = inflater.inflate(R.layout.activity_personal, null);

		mGiftReceivedList = (RelativeLayout) view
				.findViewById(R.id.gift_received_list);
		mGiftReceivedList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftReceivedList();
			}
		});
		mGiftPresentList = (RelativeLayout) view
				.findViewById(R.id.gift_present_list);
		mGiftPresentList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftSentList();
			}
		});
		mGiftBankList = (RelativeLayout) view.findViewById(R.id.gift_bank_list);
		mGiftPresentBtn = (RelativeLayout) view
				.findViewById(R.id.gift_present_btn);
		mGiftBankList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftBankList();
			}
		});
		mGiftPresentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftPresent();
			}
		});

		// Two header panels that updateView keeps mutually exclusive: exactly one is visible at a
		// time, depending on whether mModel is null.
		mLoginInfo = (RelativeLayout) view
				.findViewById(R.id.personal_for_login_info);
		mNotLoginInfo = (RelativeLayout) view
				.findViewById(R.id.personal_for_not_login);
		mTextUserName = (TextView) view.findViewById(R.id.text_user_name);
		mTextUserMobile = (TextView) view.findViewById(R.id.text_user_mobile);
		mAvatar = (CircleImageView) view.findViewById(R.id.user_img_view);

		// In the logged-out state the whole header acts as a login button.
		mNotLoginInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity, LoginActivity.class);
				mThisActivity.startActivity(intent);
			}
		});

		mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSetting();
			}
		});

		mCreditsTitle = (TextView) view
				.findViewById(R.id.personal_credits_title);
		mQrCodeTitle = (TextView) view.findViewById(R.id.personal_qrcode_title);
		// This view has the same id as cashcreditsItem below. The later setOnClickListener
		// replaces this listener, because a view keeps only its last click listener. A tap
		// therefore opens WithdrawCashActivity.
		View v = view.findViewById(R.id.personal_item_cashcredits);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						AccountActivity.class);
				mThisActivity.startActivity(intent);
			}
		});

		mQrCodeTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						MyProductActivity.class);
				mThisActivity.startActivity(intent);
			}
		});

		RelativeLayout shoppingCartItem = (RelativeLayout) view
				.findViewById(R.id.personal_item_shoppingcart);
		shoppingCartItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						ShoppingCartNewActivity.class);
				mThisActivity.startActivity(intent);
			}
		});
		RelativeLayout personal_item_pickup_goods = (RelativeLayout) view
				.findViewById(R.id.personal_item_pickup_goods);
		personal_item_pickup_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						GiftPickUpGoodsListActivity.class);
				mThisActivity.startActivity(intent);
			}
		});
		RelativeLayout personal_item_wedding_sole = (RelativeLayout) view
				.findViewById(R.id.personal_item_wedding_sole);
		personal_item_wedding_sole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						AccountActivity.class);
				mThisActivity.startActivity(intent);
			}
		});
		// This is the listener that stays in effect for personal_item_cashcredits, because it is
		// set after the one on v above.
		RelativeLayout cashcreditsItem = (RelativeLayout) view
				.findViewById(R.id.personal_item_cashcredits);
		cashcreditsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity,
						WithdrawCashActivity.class);
				mThisActivity.startActivity(intent);
			}
		});
		RelativeLayout serviceItem = (RelativeLayout) view
				.findViewById(R.id.personal_item_service);
		serviceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The web page's title and its absolute URL go into the intent as extras. The URL
				// is built by appending a fixed path to SgServiceConfig.baseUrl.
				Intent intent = new Intent(mThisActivity, MyWebViewActivity.class);
				intent.putExtra("title", "联系客户");
				intent.putExtra("url", SgServiceConfig.baseUrl + "/client/User/customerService.php");
				mThisActivity.startActivity(intent);
			}
		});
		RelativeLayout feedbackItem = (RelativeLayout) view
				.findViewById(R.id.personal_item_feedback);
		feedbackItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mThisActivity, FeedbackActivity.class);
				intent.putExtra("title", "给我评分" );
				intent.putExtra("url", SgServiceConfig.baseUrl + "/client/User/giveMeScore.php.php");
				mThisActivity.startActivity(intent);
			}
		});
		return view;
	}

	public void loadAvatar(final String url) {

		// Each call starts a new thread, so every resume that reaches updateView with a picture
		// path downloads the avatar again.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// May be null if the download or the decoding fails. The handler skips null, so
				// the current image stays.
				Bitmap bitmap = getHttpBitmap(url);
				Message msg = new Message();
				msg.obj = bitmap;
				mAvatarHandle.sendMessage(msg);
			}

		}).start();

	}

	/********* 
	 * 从服务器取图片
	 *********/
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		// Stays null unless decodeStream returns a bitmap. Any exception on the way leaves it
		// null, and the caller receives null.
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();

		} catch (Exception e) {

			// The failure is only logged, not thrown, so callers have to check the returned bitmap
			// for null.
			e.printStackTrace();

		} finally {
			// Runs on both the success and the failure path, so the stream is closed and the
			// connection is released even when opening or decoding threw.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;

	}

	/**
	 * Called only from dataHandler, after mModel has been replaced. A null mModel shows the login
	 * prompt and leaves the name, mobile and avatar fields untouched.
	 */
	private void updateView() {
		if (mModel == null) {
			mLoginInfo.setVisibility(View.GONE);
			mNotLoginInfo.setVisibility(View.VISIBLE);
		} else {
			mLoginInfo.setVisibility(View.VISIBLE);
			mNotLoginInfo.setVisibility(View.GONE);
			mTextUserName.setText(mModel.nickname);
			// The mobile number comes from the stored login state, not from the profile response.
			mTextUserMobile.setText(LoginUserBase.getInstance().getUserMobile());
			// An empty or null userPic skips the download and keeps whatever the avatar currently
			// shows. The path is converted by SgServiceConfig.convertPathToAbsolute before it is
			// fetched.
			if (!TextUtils.isEmpty(mModel.userPic)) {
				loadAvatar(SgServiceConfig.convertPathToAbsolute(mModel.userPic));
			}
		}

	}

	/**
	 * Receives the service result from loadData and applies it to the view. The message's what
	 * value is not read here.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			// Cleared before the checks, so any failure shows the logged-out header. For example,
			// a model with error 1 leaves mModel null and the login prompt visible.
			mModel = null;
			if (model == null) {
				updateView();
			} else {
				if (model.error != 0) {
					updateView();
				} else {
					mModel = (UserPersonalModel) model;
					updateView();
				}
			}
		}
	};

	/**
	 * The service object is created once and reused on later resumes. The request carries the
	 * current token from LoginUserBase.
	 */
	private void loadData() {
		if (mService == null) {
			mService = new UserPersonalService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		// Success and failure post the same message, so dataHandler alone decides the outcome by
		// looking at the model's null and error fields.
		mService.loadData(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}
		});
	}

	private void openSetting() {
		Intent newIntent = new Intent(mThisActivity,
				MyPersonalSettingActivity.class);
		startActivity(newIntent);
	}

	/**
	 * The task module that puts this page on screen. doInit does nothing.
	 */
	public static class PersonalFragmentTM extends TaskModule {

		@Override
		public void doInit() {
		}

		@Override
		public void doShow() {
			// Shows the shared instance from getInstance and passes 3 to toggleFragment.
			toggleFragment(PersonalFragment.getInstance(),3);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume requests the profile again, so the header reflects the current login state
		// after returning from another screen.
		post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so this fragment never consumes a key event.
		return false;
	}

	/**
	 * These four openers are wired to the gift entries in onCreateViews. Each one starts its
	 * activity without extras.
	 */
	public void openGiftBankList() {
		Intent intent = new Intent(mThisActivity, GiftBankListActivity.class);
		startActivity(intent);
	}

	public void openGiftPresent() {
		Intent intent = new Intent(mThisActivity, GiftPresentActivity.class);
		startActivity(intent);
	}

	public void openGiftSentList() {
		Intent intent = new Intent(mThisActivity, GiftSentListActivity.class);
		startActivity(intent);
	}

	public void openGiftReceivedList() {
		Intent intent = new Intent(mThisActivity,
				GiftReceivedListActivity.class);
		startActivity(intent);
	}

}
