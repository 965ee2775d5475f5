/*
 * Displays one catalog entry on the home screen with an image, a praise count and a praise icon.
 * Tapping the item opens that catalog's product list, and tapping the praise area sends a praise
 * request. setModel binds the CatalogModel and the SgBaseActivity, then wires the listeners and
 * fills the views, so it must run before showView or hideView, which reuse the image view found
 * there. The praise request goes through PraiseService, whose callbacks post the result to
 * mHandler. handlePraiseResult then updates the model and icon on the handler's thread, and
 * mPraising blocks a second request while one is pending.
 */
package com.aldalia.songli.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.home.HomeUnits;
import com.aldalia.songli.mall.ProductListActivity2;
import com.aldalia.songli.model.CatalogModel;
import com.aldalia.songli.service.PraiseService;
import com.ralvovia.sgframelibrary.frame.ISgDisplayListener;
import com.ralvovia.sgframelibrary.frame.SgBaseActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class HomeProductItemView extends LinearLayout implements ISgDisplayListener {

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////// variable
	// ////////////////////////////////////////////////////////////////////////

	private SgBaseActivity mBaseActivity;
	private Context mContext;
	private View mRootView;
	/**
	 * Bound by setModel and read by both click handlers, both image loads and the praise result,
	 * so each of these needs setModel to have run.
	 */
	private CatalogModel mModel;

	private View mPraiseItem;
	private ImageView mPraiseImage;
	private TextView mPraiseText;

	/**
	 * Assigned only in updateView, so hideView and showView depend on setModel having been called
	 * first.
	 */
	private ImageView mImageView;
	/**
	 * Created on the first praise and reused for every later one.
	 */
	private PraiseService mPraiseService;
	/**
	 * True from sending a praise until handlePraiseResult runs; while it is set, further taps on
	 * the praise area do nothing.
	 */
	private boolean mPraising;

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////// constructor
	// ////////////////////////////////////////////////////////////////////////
	public HomeProductItemView(Context context) {
		this(context, null);
	}

	public HomeProductItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeProductItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// With attachToRoot true, inflate returns this view itself, so mRootView is the whole item
		// and its click listener covers the full row.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_product_for_home_fragment, this, true);

		mPraiseItem = mRootView.findViewById(R.id.praise_item);
		// Looked up on this view rather than on mRootView, which is the same view here.
		mPraiseImage = (ImageView) findViewById(R.id.praise_image);
		mPraiseText = (TextView) findViewById(R.id.praise_text);
	}

	public void setModel(CatalogModel model, SgBaseActivity baseActivity) {
		mModel = model;
		mBaseActivity = baseActivity;
		updateView();
	}

	public CatalogModel getModel() {
		return mModel;
	}

	/**
	 * Listeners are set again on every call; each replaces the earlier one, since a view holds a
	 * single click listener.
	 */
	protected void updateView() {

		mRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(getContext(), ProductListActivity2.class);
				Bundle arguments = new Bundle();

				// The catalog id goes as a string under cid, together with the title, to
				// ProductListActivity2.
				arguments.putString("cid", String.valueOf(mModel.catalogId));
				arguments.putString("title", mModel.title);
				newIntent.putExtras(arguments);
				mBaseActivity.startActivity(newIntent);
			}
		});

		mPraiseItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPraise();
			}
		});

		// layout imageview
		mImageView = (ImageView) findViewById(R.id.main_product);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The image path is made absolute before loading; showView repeats this same call.
		HomeUnits.displayImage(mImageView, SgServiceConfig.convertPathToAbsolute(mModel.image), true);

		// update view
		mPraiseText.setText(mModel.showPraiseCountText());
		// A hasPraise of 1 picks the selected icon, and any other value shows the normal one.
		mPraiseImage.setImageResource(mModel.hasPraise == 1 ? R.drawable.ic_action_compact_favourite_selected
				: R.drawable.ic_action_compact_favourite_normal);

	}

	@Override
	public void hideView() {
		// Drops the bitmap and the image_last_url tag while hidden; showView reloads from
		// mModel.image, so the model still holds what is needed to restore it.
		mImageView.setImageBitmap(null);
		mImageView.setTag(R.id.image_last_url, null);

	}

	@Override
	public void showView(int startY, int endY) {
		// startY and endY are not used; the image is loaded again from the model.
		HomeUnits.displayImage(mImageView, SgServiceConfig.convertPathToAbsolute(mModel.image), true);
	}

	/**
	 * A null model means no response, error == 1 sends the user to login, and any other error
	 * shows dsp. Only error 0 counts the praise locally: the count goes up by one and the icon is
	 * set to selected.
	 */
	private void handlePraiseResult(SgModel resultModel) {

		// Cleared before any branch, so the guard in onPraise opens again after a network failure,
		// a login redirect or a server error, as well as after success.
		mPraising = false;
		if (resultModel == null) {
			SgToastUtils.shortToast(mBaseActivity, "网络异常");
		} else {

			if (resultModel.error == 1) {
				Intent intent = new Intent(mBaseActivity, LoginActivity.class);
				mBaseActivity.startActivity(intent);
				return;
			}
			if (resultModel.error != 0) {
				SgToastUtils.shortToast(mBaseActivity, resultModel.dsp);
				return;
			}

			// Counted locally instead of reloading: a count of 5 becomes 6, and setting hasPraise
			// to 1 keeps onPraise from sending again.
			mModel.praiseCount++;
			mModel.hasPraise = 1;
			mPraiseText.setText(mModel.showPraiseCountText());
			// hasPraise was just set to 1, so this always picks the selected icon.
			mPraiseImage.setImageResource(mModel.hasPraise == 1 ? R.drawable.ic_action_compact_favourite_selected
					: R.drawable.ic_action_compact_favourite_normal);
		}
	}

	private void onPraise() {

		// Only an item not yet praised, with no request pending, sends a request.
		if (mModel.hasPraise != 1 && !mPraising) {
			mPraising = true;
			if (mPraiseService == null)
				mPraiseService = new PraiseService();

			// The token comes from the logged-in user; a reply with error 1 is treated as needing
			// login.
			mPraiseService.addParam("token", LoginUserBase.getInstance().getToken());
			// The flag joins 2 and the catalog id with a pipe, so catalog 42 gives "2|42".
			mPraiseService.addParam("flag", String.format("2|%d", mModel.catalogId));
			// Success and failure both post what = 1, so handlePraiseResult handles both and tells them
			// apart only by the model.
			mPraiseService.praise(new SgService.OnServiceListener() {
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
	 * Created with the looper of the thread that builds this view, so handlePraiseResult runs there.
	 * Only what == 1 is handled here; other messages go to the default dispatch.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what == 1)
				handlePraiseResult((SgModel) (msg.obj));
			else
				super.dispatchMessage(msg);
		};
	};
}
