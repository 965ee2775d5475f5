/*
 * Lets the user pick one payment method and one logistics method for each store in an order, then
 * hands the choices back to the calling screen as result extras. onCreate reads the
 * comma-separated "ids" extra, wires up the expandable list and calls loadData, which sends the
 * ids and the login token to the order service. Both service callbacks pass the reply to
 * dataHandler, which stores it in mModel and refreshes the list. The adapter draws each store as a
 * group with six fixed rows, and label clicks change the selection flags inside mModel itself.
 * comfirm reads those flags back into per-store "pay" and "logistics" extras; store names and
 * image URLs come from extras on the launching intent.
 */
package com.aldalia.songli.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.SgProductContainer;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.ISgKeyValue;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportListModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPaySupportModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentAndLogisticsActivity extends SgActivity implements LastSectionExpandListView.OnListScrollListener {

	protected TextView mTitleText;
	private LastSectionExpandListView mList;
	private ExpandableListView mExpandableList;
	/**
	 * Stays null until a successful reply arrives, so the adapter reports zero groups before then;
	 * the payState and logisticsState flags inside it are the only record of what the user
	 * selected.
	 */
	private SgPayAndLogisticsSupportListModel mModel;
	private SgOrderUserHandleService mOrderUserHandleService;
	private LayoutInflater mLayoutInflater;
	private Button mSaveBtn;
	private String[] idsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_select_payment_and_logistics);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("选择支付和物流");
		mLayoutInflater = LayoutInflater.from(this);
		mSaveBtn = (Button) findViewById(R.id.comfirm_btn);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPaymentAndLogisticsActivity.this.comfirm();
			}
		});
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPaymentAndLogisticsActivity.this.onTitleBack();
			}
		});
		// Requires the "ids" extra, split on commas, so "3,7" gives two ids; split drops trailing
		// empty pieces.
		idsArray = getIntent().getStringExtra("ids").split(",");
		mList = (LastSectionExpandListView) findViewById(R.id.support_list);
		mList.setListScrollListener(this);
		mExpandableList = mList.getRefreshableView();
		mExpandableList.setDivider(null);
		mExpandableList.setHeaderDividersEnabled(false);
		// 不显示分组指示箭头
		mExpandableList.setGroupIndicator(null);
		// The adapter is attached before any data exists; getGroupCount returns 0 until
		// dataHandler sets mModel.
		mExpandableList.setAdapter(myExpandableAdapter);
		loadData();
	}

	protected void updateView() {
		myExpandableAdapter.notifyDataSetChanged();
		if (mModel != null) {
			// Groups of an ExpandableListView start collapsed, so each group is expanded here to
			// show all six rows of every store without a tap.
			post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < mModel.count(); i++) {
								mExpandableList.expandGroup(i);
							}
						}
					}, 300
					);
		}
	}


	protected void loadData() {
		StringBuilder ids = new StringBuilder("");
		if (idsArray == null || idsArray.length == 0) {
			return;
		}
		// Rejoins the ids with commas, e.g. ["3","7"] becomes "3,7", for the "ids" request
		// parameter.
		for (int i = 0; i < idsArray.length; i++) {
			if(i != 0){
				ids.append(",");
			}
			ids.append(idsArray[i]);
		}
		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("ids", ids.toString());
		// Success and failure send the same message (what 1 with the reply model), so dataHandler
		// tells them apart only by a null model or a non-zero error.
		mOrderUserHandleService.payAndLogisticsSupportModel(new SgService.OnServiceListener() {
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

	/**
	 * Created on the main thread during activity construction, so service replies are handled on
	 * the UI thread, where the list may be touched.
	 */
	protected Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(SelectPaymentAndLogisticsActivity.this, "网络异常");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(SelectPaymentAndLogisticsActivity.this, model.dsp);
			} else {
				// The cast assumes every error-free reply to this request is a
				// SgPayAndLogisticsSupportListModel.
				mModel = (SgPayAndLogisticsSupportListModel) model;
				updateView();
			}
		};
	};

	public BaseExpandableListAdapter myExpandableAdapter = new BaseExpandableListAdapter() {

		// Each child position is its own view type, matching the six of getChildTypeCount, so a
		// recycled convertView is always the same kind of row and the casts in getChildView hold.
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildTypeCount() {
			return 6;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every store has the same six rows: images, payment title, payment buttons, logistics
			// title, logistics buttons, bottom.
			return 6;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mModel.getItem(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if (mModel == null || mModel.count() == 0) {
				return 0;
			} else {
				return mModel.count();
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SgPayAndLogisticsSupportModel model = mModel.getItem(groupPosition);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.store_for_select_payment_and_logistics, null);
			}

			// For a storeid of 12, the name is read from the intent extra "12-name".
			String key = String.format("%d-name", model.storeid);
			TextView tv = (TextView) convertView.findViewById(R.id.store_name);
			tv.setText(getIntent().getStringExtra(key));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// 不选
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			SgPayAndLogisticsSupportModel model = mModel.getItem(groupPosition);

			if (childPosition == 0) {
				// Row 0 ignores convertView and is inflated fresh each time, so its images are
				// reloaded for the current group.
				convertView = mLayoutInflater.inflate(R.layout.image_for_select_payment_and_logistics, null);
				SgProductContainer pc = (SgProductContainer) convertView.findViewById(R.id.product_container);
				List<String> imageUrls = new ArrayList<String>();
				int i=0;
				// Collects "<storeid>-image-0", "-image-1" and so on, stopping at the first
				// missing key and after ten keys at most; if image-0 and image-1 exist but image-2
				// does not, two URLs are loaded.
				do {
					String key = String.format("%d-image-%d", model.storeid,i++);
					String val = getIntent().getStringExtra(key);
					if(val==null){
						break;
					}
					imageUrls.add(val);
				} while (i<10);

				pc.loadImageWithUrlList(imageUrls);
			} else if (childPosition == 2) {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.buttons_for_select_payment_and_logistics, null);
				}
				LinearLayout c = (LinearLayout) convertView;
				// A recycled container still holds the buttons of the group it last showed;
				// without clearing, buttons would pile up.
				c.removeAllViews();
				// Type 1 means payment; any other type, here 2, is treated as logistics both here
				// and in OnLabelClickListener.
				buildButtons(model.paySupportList, c, 1, groupPosition);
			} else if (childPosition == 4) {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.buttons_for_select_payment_and_logistics, null);
				}
				LinearLayout c = (LinearLayout) convertView;
				c.removeAllViews();
				buildButtons(model.logisticsSupportList, c, 2, groupPosition);
			} else if(childPosition == 1){
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.title_for_select_payment_and_logistics, null);
				}
				((TextView)convertView.findViewById(R.id.title_text)).setText("支付方式");
			}else if(childPosition == 3){
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.title_for_select_payment_and_logistics, null);
				}
				((TextView)convertView.findViewById(R.id.title_text)).setText("物流方式");
			} else {
				// The remaining position, 5, is the bottom row, which has no data to bind.
				convertView = convertView == null ? mLayoutInflater.inflate(R.layout.bottom_for_select_payment_and_logistics, null) : convertView;
			}
			return convertView;
		}

	};
	


	@Override
	public void onScroll(int firstVisibleItem, int totalItemCount) {

	}

	/**
	 * Text width plus 15dp of padding on each side, raised to at least 64dp; text 20dp wide gives
	 * 50dp, raised to 64dp, while text 50dp wide gives 80dp.
	 */
	private int getLabelWidth(Paint paint, String text) {
		int width = (int) paint.measureText(text);
		width += DPIUtil.dip2px(15) * 2;
		if (width <= DPIUtil.dip2px(64)) {
			width = DPIUtil.dip2px(64);
		}
		return width;
	}

	/**
	 * Lays the options out as wrapping rows of labels: each label joins the current horizontal row
	 * until the row would overflow, and then a new row begins inside a vertical rowContainer.
	 */
	public void buildButtons(List<ISgKeyValue> list,LinearLayout container,int type,int groupPosition) {
		if (list == null || list.size() == 0) {
			return;
		}
		container.setVisibility(View.VISIBLE);
		int margin = getResources().getDimensionPixelOffset(R.dimen.pd_space_width_9);
		// Depends on the list having already been measured; 20dp is taken off its width.
		int mRowWidth = mExpandableList.getMeasuredWidth() - DPIUtil.dip2px(20);
		LinearLayout rowContainer = new LinearLayout(this);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(rowContainer, newLayoutParams);
		
		int rowWidth = 0;
		int rowCount = 0;
		LinearLayout row = null;
		for (int i = 0; i < list.size(); i++) {
			TextView newLabel = (TextView) mLayoutInflater.inflate(R.layout.button_for_select_payment_and_logistics, null);
			ISgKeyValue item = list.get(i);
			int labelWidth = getLabelWidth(newLabel.getPaint(), item.key());
			// A label wider than a whole row is shrunk to the row width so it still fits on a row
			// of its own.
			if (labelWidth > mRowWidth) {
				labelWidth = mRowWidth;
			}
			newLabel.setText(item.key());
			newLabel.setTag(item);
			boolean isSelected = false;
			if(type == 1){
				SgPaySupportModel model = (SgPaySupportModel)item;
				if(model.payState == 1){
					isSelected = true;
				}else{
					isSelected = false;
				}
			}else{
				SgLogisticsSupportModel model = (SgLogisticsSupportModel)item;
				if(model.logisticsState == 1){
					isSelected = true;
				}else{
					isSelected = false;
				}
			}
			newLabel.setSelected(isSelected);
			// Each label keeps its own item, type and group, so a click reaches the right list
			// without looking anything up.
			newLabel.setOnClickListener(new OnLabelClickListener(item,type,groupPosition));

			// rowWidth counts each label plus its right margin; with a 300px row, a 10px margin
			// and 100px labels, the sum is 110, then 220, and the third label would reach 320, so
			// it starts a new row.
			if (rowWidth + labelWidth > mRowWidth) {
				rowWidth = 0;
			}
			// Also true for the first label, so row is always created before the first addView;
			// only rows after the first get a top margin.
			if (rowWidth == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (rowCount > 0) {
					rowLayoutParams.topMargin = margin;
				}
				rowContainer.addView(row, rowLayoutParams);
				rowCount++;
			}
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(labelWidth, DPIUtil.dip2px(27));
			btnLayoutParams.rightMargin = margin;
			row.addView(newLabel, btnLayoutParams);
			rowWidth += labelWidth + margin;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (myExpandableAdapter != null) {
			myExpandableAdapter.notifyDataSetChanged();
		}
	}

	private class OnLabelClickListener implements View.OnClickListener {
		private ISgKeyValue mItemModel;
		private int mType;
		private int mGroupPosition;
		public OnLabelClickListener(ISgKeyValue model,int type,int groupPosition){
			mItemModel = model;
			mType = type;
			mGroupPosition = groupPosition;
		}
		@Override
		public void onClick(View v) {
			// mGroupPosition was captured when the buttons were built and indexes the current
			// mModel.
			SgPayAndLogisticsSupportModel groupModel = mModel.getItem(mGroupPosition);
			if(mType == 1){
				SgPaySupportModel model = (SgPaySupportModel)mItemModel;
				// Clicking an option that is already selected does nothing, so a selection can be
				// changed but never cleared.
				if(model.payState != 1){
					// Clears every option in this store's list and then marks the clicked one,
					// which keeps one choice per store; the refresh rebuilds the buttons from the
					// new flags.
					for(int i=0;i<groupModel.paySupportList.size();i++){
						SgPaySupportModel model2 = (SgPaySupportModel)groupModel.paySupportList.get(i);
						model2.payState = 0;
					}
					((SgPaySupportModel)mItemModel).payState = 1;
					myExpandableAdapter.notifyDataSetChanged();
				}
			}else{
				SgLogisticsSupportModel model = (SgLogisticsSupportModel)mItemModel;
				if(model.logisticsState != 1){
					for(int i=0;i<groupModel.logisticsSupportList.size();i++){
						SgLogisticsSupportModel model2 = (SgLogisticsSupportModel)groupModel.logisticsSupportList.get(i);
						model2.logisticsState = 0;
					}
					((SgLogisticsSupportModel)mItemModel).logisticsState = 1;
					myExpandableAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Does nothing until data has loaded; otherwise, for each store, it writes the first selected
	 * option's id, or an empty string if none is selected. For storeid 12 with payId 3 selected,
	 * "12-pay" becomes "3".
	 */
	protected void comfirm() {
		if (mModel == null) {
			return;
		}
		Bundle args = new Bundle();
		
		for(int i=0;i<mModel.count();i++){
			SgPayAndLogisticsSupportModel model = mModel.getItem(i);
			
			String key = String.format("%d-pay", model.storeid);
			String val = "";
			for(int j=0;j<model.paySupportList.size();j++){
				SgPaySupportModel m = (SgPaySupportModel)model.paySupportList.get(j);
				if(m.payState == 1){
					val = String.format("%d", m.payId);
					break;
				}
			}
			args.putString(key, val);

			key = String.format("%d-logistics", model.storeid);
			val = "";
			for(int j=0;j<model.logisticsSupportList.size();j++){
				SgLogisticsSupportModel m = (SgLogisticsSupportModel)model.logisticsSupportList.get(j);
				if(m.logisticsState == 1){
					val = String.format("%d", m.logisticsId);
					break;
				}
			}
			args.putString(key, val);
			
		}
		Intent newIntent = new Intent();
		newIntent.putExtras(args);
		// Returns the choices to the caller as extras on the result intent, then closes the
		// screen.
		setResult(Activity.RESULT_OK, newIntent);
		finish();
	
		
	}
	
}
