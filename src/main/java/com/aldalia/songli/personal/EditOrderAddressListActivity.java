/*
 * Shows the logged-in user's saved addresses and hands a tapped row's id back to the caller as the
 * "addressId" result extra. Every onResume reloads the list through one shared SgAddressService,
 * and its callbacks are posted to mHandler. mHandler switches between the empty layout and the
 * list and stores the model that MyAdapter reads. Long-pressing a row opens showDialog, whose
 * buttons call removeAddress or setDefaultAddress; their replies go to mHandler2, which reloads
 * the list on success. The incoming "addressId" extra decides which row gets the check mark and
 * which rows respond to taps and long presses.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.address.SgAddressService;

public class EditOrderAddressListActivity extends SgActivity {
	/**
	 * Address id passed in by the caller, or 0 when there is none; with 0, the default row (state
	 * 1) is the one marked and the only one that can be tapped.
	 */
	protected int mAddressId;
	protected LinearLayout mLayoutNoData;
	protected LinearLayout mLayoutAddressCreate;
	protected Button mButtonAddressCreate;
	protected ListView mAddressList;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Created on first use and then shared by loadListData, removeAddress and setDefaultAddress,
	 * each of which adds its own parameters to this same instance before its request.
	 */
	protected SgAddressService mAddressService = null;
	/**
	 * Holds the last non-empty list from the server; an empty reply shows the no-data layout and
	 * leaves this field as it was.
	 */
	private SgAddressListModel mModel;
	private MyAdapter myAdapter = new MyAdapter();
	
	/**
	 * The editor receives the address id under "id"; when it closes, onResume reloads the list, so
	 * edits appear without any result handling.
	 */
	protected void openModifyEditor(SgAddressModel m) {
    	Intent i = new Intent(this, EditOrderAddressActivityNew.class);
    	i.putExtra("id", m.id);
    	startActivityForResultNoException(i, 1500);
    }
    
    /**
     * No id extra is passed, so the editor starts with a new, empty address.
     */
    protected void openNewEditor() {
    	Intent i = new Intent(this, EditOrderAddressActivityNew.class);
    	startActivityForResultNoException(i, 1500);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra also yields 0, which behaves the same as "no caller address".
		if (getIntent() != null) {
			mAddressId = getIntent().getIntExtra("addressId", 0);
		} else {
			mAddressId = 0;
		}
		
		setContentView(R.layout.modify_order_address_list);
		
		((TextView)findViewById(R.id.titleText)).setText(R.string.receiver_prod_info);
		setTitleBack((ImageView) findViewById(R.id.title_back));
		
		mLayoutNoData = (LinearLayout) findViewById(R.id.layout_modify_order_address_no_data);
		mLayoutAddressCreate = (LinearLayout) findViewById(R.id.layout_modify_order_address_create);
		mButtonAddressCreate = (Button) findViewById(R.id.button_modify_order_address_create);
		mAddressList = (ListView) findViewById(R.id.listview_modify_order_address_list);
		
		// The empty-state layout has its own create button, so a new address can be added even
		// when the list is hidden.
		mLayoutNoData.findViewById(R.id.button_new_easy_buy_address_new).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openNewEditor();
			}});
		
		mButtonAddressCreate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openNewEditor();
			}});
		
		mLayoutInflater = LayoutInflater.from(this);
		mAddressList.setAdapter(myAdapter);
		// This listener sits on the ListView as a whole and only shows a toast; long presses on a
		// row are wired per row in getView.
		mAddressList.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				SgToast.makeText(EditOrderAddressListActivity.this, "长按", Toast.LENGTH_LONG).show();
				return true;
			}});
		
	}
	
	/**
	 * The visibility checks skip redundant setVisibility calls; the list and the create bar are
	 * hidden together.
	 */
	private void showNoData() {
		if (mLayoutNoData.getVisibility() != View.VISIBLE) {
			mLayoutNoData.setVisibility(View.VISIBLE);
		}
		
		if (mLayoutAddressCreate.getVisibility() == View.VISIBLE) {
			mLayoutAddressCreate.setVisibility(View.GONE);
		}
		
		if (mAddressList.getVisibility() == View.VISIBLE) {
			mAddressList.setVisibility(View.GONE);
		}
	}
	
	private void showDataList() {
		if (mLayoutNoData.getVisibility() == View.VISIBLE) {
			mLayoutNoData.setVisibility(View.GONE);
		}
		
		if (mLayoutAddressCreate.getVisibility() != View.VISIBLE) {
			mLayoutAddressCreate.setVisibility(View.VISIBLE);
		}
		
		if (mAddressList.getVisibility() != View.VISIBLE) {
			mAddressList.setVisibility(View.VISIBLE);
		}
		
		// The adapter rereads mModel, which the caller has just replaced.
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The token is added again on each call; this runs on every onResume and after each successful
	 * remove or set-default.
	 */
	protected void loadListData() {
		if (mAddressService == null) {
			mAddressService = new SgAddressService();
		}
		mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
		mAddressService.loadList(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel m) {
				// The reply is passed to mHandler, which does all view updates on the thread that
				// created it.
				Message msg = new Message();
            	msg.obj = m;
            	msg.what = 1;
            	mHandler.sendMessage(msg);
			}
			@Override
			public void failure(SgModel m) {
				Message msg = new Message();
            	msg.obj = m;
            	msg.what = 2;
            	mHandler.sendMessage(msg);
			}});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadListData();
	}

	/**
	 * The what codes 1 and 2 are never read here; only the model counts. A null model gives a
	 * network toast, error 1 opens the login screen, another non-zero error shows the server text
	 * dsp, and 0 shows the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
        {
			super.handleMessage(msg);
			SgModel m = (SgModel) msg.obj;
			if (m == null) {
				SgToast.makeText(EditOrderAddressListActivity.this, "网络错误", Toast.LENGTH_LONG).show();
			} else if (m.error == 1) {
				SgToast.makeText(EditOrderAddressListActivity.this, "您未登录", Toast.LENGTH_LONG).show();
				Intent i = new Intent(EditOrderAddressListActivity.this, LoginActivity.class);
				startActivityInFrame(i);
			} else if (m.error != 0){
				SgToast.makeText(EditOrderAddressListActivity.this, m.dsp, Toast.LENGTH_LONG).show();
			} else {
				// A successful list reply is cast to SgAddressListModel.
				SgAddressListModel list = (SgAddressListModel) m;
				if (list.isEmpty()) {
					showNoData();
				} else {
					mModel = list;
					showDataList();
				}
			}
        	
		}
	};
	
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 until the first non-empty load, so the list stays empty before then.
			return mModel == null ? 0 : mModel.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mModel == null ? null : mModel.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Puts the chosen address id into the result under "addressId" and closes the screen.
		 */
		public class MyItemClickListener implements android.view.View.OnClickListener {
			SgAddressModel m;
			public MyItemClickListener(SgAddressModel addr){
				m = addr;
			}
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("addressId", m.id);
				setResult(RESULT_OK, data);
				finish();
			}
		};
		
		/**
		 * Opens showDialog for this row's address and consumes the press.
		 */
		public class MyItemLongClickListener implements android.view.View.OnLongClickListener {
			SgAddressModel m;
			public MyItemLongClickListener(SgAddressModel addr){
				m = addr;
			}
			@Override
			public boolean onLongClick(View v) {
				showDialog(m);
				return true;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view and listener below must be reset for the current
			// item.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.modify_order_addr_list_item, null);
			}
			
			SgAddressModel item = mModel.getItem(position);
			
			ImageView imageSelect = (ImageView) convertView.findViewById(R.id.imageview_new_easy_buy_address_list_item_select);
			
			// state 1 marks the default address
			if (mAddressId == 0) {
				if (item.state == 1){
					imageSelect.setVisibility(View.VISIBLE);
				} else {
					imageSelect.setVisibility(View.GONE);
				}
			} else {
				// With a caller id, only the row with that id is checked, even when another row is
				// the default.
				if (mAddressId == item.id) {
					imageSelect.setVisibility(View.VISIBLE);
				} else {
					imageSelect.setVisibility(View.GONE);
				}
			}
			
			TextView name = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_name);
			name.setText(item.consignee);
			TextView phone = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_phone);
			phone.setText(item.phone);
			TextView addr = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_address);
			
			TextView tag = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_tag);
			// The default row shows the tag view, and its address text is padded with leading
			// spaces while the tag is visible.
			if (item.state == 1) {
				tag.setVisibility(View.VISIBLE);
				StringBuffer b = new StringBuffer();
				b.append("               ");
				b.append(item.address);
				addr.setText(b.toString());
			} else {
				tag.setVisibility(View.GONE);
				addr.setText(item.address);
			}
			ImageView modifyAddress = (ImageView)convertView.findViewById(R.id.iamge_edit_address_list_item);
			// The click handler reads the address back from this tag.
			modifyAddress.setTag(item);
			modifyAddress.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openModifyEditor((SgAddressModel) v.getTag());
				}});

			View background = convertView.findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud);
			// Clearing first removes listeners left over from the item this recycled view showed
			// before, so the branches below only add what this row needs.
			background.setOnClickListener(null);
			background.setOnLongClickListener(null);
			modifyAddress.setOnLongClickListener(null);
			
			// With no caller id, the default row can only be tapped and every other row can only
			// be long-pressed. With a caller id, the matching default row can only be tapped, and
			// every other row can be both tapped and long-pressed. Example: mAddressId 7, row id 7
			// with state 0 gets both, and its dialog offers Cancel or set-default.
			if (mAddressId == 0) {
				if (item.state == 1){
					background.setOnClickListener(new MyItemClickListener(item));
				} else {
					background.setOnLongClickListener(new MyItemLongClickListener(item));
					modifyAddress.setOnLongClickListener(new MyItemLongClickListener(item));
				}
			} else {
				if (mAddressId == item.id) {
					if (item.state == 1){
						background.setOnClickListener(new MyItemClickListener(item));
					} else {
						background.setOnClickListener(new MyItemClickListener(item));
						background.setOnLongClickListener(new MyItemLongClickListener(item));
						modifyAddress.setOnLongClickListener(new MyItemLongClickListener(item));
					}
				} else {
					background.setOnClickListener(new MyItemClickListener(item));
					background.setOnLongClickListener(new MyItemLongClickListener(item));
					modifyAddress.setOnLongClickListener(new MyItemLongClickListener(item));
				}
			}
			return convertView;
		}
	};

	/**
	 * Chooses the buttons by the row's case: the default row gets cancel or delete, the
	 * non-default row matching the caller id gets cancel or set-default, and any other row gets
	 * set-default or delete. The setLeft listener handles the first label and the neg listener the
	 * second.
	 */
	private void showDialog(final SgAddressModel item) {
		// A default row with no caller id gets no dialog.
		if (item.state == 1 && mAddressId == 0) {
			return;
		}
		
		// Reached for the default row only when a caller id is set.
		if (item.state == 1) {
			final SgDialog d = SgDialogFactory.showDialog(
					EditOrderAddressListActivity.this,
					"您可以选择",
					getString(R.string.cancel),
					getString(R.string.edit_order_address_alert_delete));
			d.setCanceledOnTouchOutside(true);
			d.setLeft(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
				}
			});
			
			d.setNegClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					removeAddress(item);
				}
			});
			
			d.show();
		} else if (item.id == mAddressId) {
			final SgDialog d = SgDialogFactory.showDialog(
					EditOrderAddressListActivity.this,
					"您可以选择",
					getString(R.string.cancel),
					getString(R.string.new_easy_buy_address_layout_text_defalut_set));
			d.setCanceledOnTouchOutside(true);
			d.setLeft(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
				}
			});
			
			d.setNegClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					setDefaultAddress(item);
				}
			});
			
			d.show();
		} else {
			final SgDialog d = SgDialogFactory.showDialog(
					EditOrderAddressListActivity.this,
					"您可以选择",
					getString(R.string.new_easy_buy_address_layout_text_defalut_set),
					getString(R.string.edit_order_address_alert_delete));
			d.setCanceledOnTouchOutside(true);
			d.setLeft(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					setDefaultAddress(item);
				}
			});
			
			d.setNegClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					removeAddress(item);
				}
			});
			
			d.show();
		}
	}
	
	/**
	 * Adds the token and the address id to the shared service; the reply goes to mHandler2, which
	 * reloads the list on success.
	 */
	protected void removeAddress(final SgAddressModel item) {
		if (mAddressService == null) {
			mAddressService = new SgAddressService();
		}
		mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
		mAddressService.addParam("id", String.valueOf(item.id));
		mAddressService.removeAddress(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel m) {
				Message msg = new Message();
            	msg.what = 1;
            	msg.obj = m;
            	mHandler2.sendMessage(msg);
			}
			@Override
			public void failure(SgModel m) {
				Message msg = new Message();
            	msg.what = 2;
            	msg.obj = m;
            	mHandler2.sendMessage(msg);
			}});
	}
	
	/**
	 * Works the same way as removeAddress but calls setDefault, and the reply also goes to
	 * mHandler2.
	 */
	protected void setDefaultAddress(final SgAddressModel item) {
		if (mAddressService == null) {
			mAddressService = new SgAddressService();
		}
		mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
		mAddressService.addParam("id", String.valueOf(item.id));
		mAddressService.setDefault(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel m) {
				Message msg = new Message();
            	msg.what = 1;
            	msg.obj = m;
            	mHandler2.sendMessage(msg);
			}
			@Override
			public void failure(SgModel m) {
				Message msg = new Message();
            	msg.what = 2;
            	msg.obj = m;
            	mHandler2.sendMessage(msg);
			}});
	}
	
	/**
	 * Unlike mHandler, error 1 here only shows a toast and does not open the login screen; success
	 * reloads the list, so deletions and default marks show at once.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SgModel m = (SgModel) msg.obj;
			if (m == null) {
				SgToast.makeText(EditOrderAddressListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			} else if (m.error == 1) {
				SgToast.makeText(EditOrderAddressListActivity.this, "未登录", Toast.LENGTH_SHORT).show();
			} else if (m.error != 0){
				SgToast.makeText(EditOrderAddressListActivity.this, m.dsp, Toast.LENGTH_SHORT).show();
			} else {
				loadListData();
			}
		}
	};
}
