/*
 * Lets the user assemble a gift's recipient list, sharing data with other screens through the
 * SgManager found by the "MangerToken" extra. On creation this screen registers itself as
 * controller "giftSelectRecipient". It then asks controller "giftPresent" for its list with
 * "getAddressBookList" and adds those entries to a list of its own. Entries arrive from the edit
 * screen (result 1001) or through notify events "select", "unselect" and "test", and are kept
 * unique by mobile. The done and confirm buttons hand the list back with "updateAddressBookList"
 * and close.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.model.gifts.GiftAddressBookItemModel;
import com.aldalia.songli.model.gifts.GiftAddressBookListModel;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;

public class GiftSelectRecipientActivity extends SgActivity implements
		ISgNotifyController {

	private LayoutInflater mLayoutInflater;
	private View mRecipientAddBtn;

	private View mRecipientContactsBtn;
	private SgManager mManager;
	private ListView mListView;
	/**
	 * Working list shown by myListAdapter, with at most one entry per mobile when filled through
	 * addAddressItem.
	 */
	private GiftAddressBookListModel mAddressBookListModel;
	private ISgNotifyController mParentController;
	private String mManagerToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_select_recipient);
		mLayoutInflater = LayoutInflater.from(this);
		mRecipientAddBtn = findViewById(R.id.recipoent_add_btn);
		mRecipientAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEditRecipient();
			}
		});
		mRecipientContactsBtn = findViewById(R.id.recipoent_contacts_btn);
		mRecipientContactsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddressBook();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("编辑收礼人");
		ImageView fanhui = (ImageView) findViewById(R.id.title_back);
		this.setTitleBack(fanhui);
		mManagerToken = getIntent().getStringExtra("MangerToken");
		mManager = SgManager.getManager(mManagerToken);
		mManager.addController("giftSelectRecipient", this);
		// When no "giftPresent" controller is registered, the list stays null and the adapter
		// shows no rows.
		mParentController = (ISgNotifyController) mManager
				.getController("giftPresent");
		if (mParentController != null) {
			GiftAddressBookListModel src = (GiftAddressBookListModel) mParentController
					.notify("getAddressBookList", this, null);
			// The field is still null here, so a new list is created and src's entries are added
			// into it.
			if (mAddressBookListModel == null) {
				mAddressBookListModel = new GiftAddressBookListModel();
			}
			mAddressBookListModel.addList(src);
		}

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(myListAdapter);
		
		TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("完成");
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCompleteEdit();
			}
		});
		tv.setVisibility(View.VISIBLE);
		
		Button btn = (Button) findViewById(R.id.confirm_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCompleteEdit();
			}
		});
		
	}

	/**
	 * The same manager token is passed on; request 1000 is not handled below and goes to super.
	 */
	protected void openAddressBook() {
		Intent intent = new Intent(this, GiftAddressBookActivity.class);
		intent.putExtra("MangerToken", mManagerToken);
		this.startActivityForResult(intent, 1000);
	}

	protected void openEditRecipient() {
		Intent intent = new Intent(this, GiftEditRecipientActivity.class);
		this.startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful edit returns name and mobile extras, which are added through
		// addAddressItem, so a mobile already listed is ignored. The list is not redrawn here;
		// onResume, which follows onActivityResult, refreshes it.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				GiftAddressBookItemModel itemModel = new GiftAddressBookItemModel();
				itemModel.name = data.getStringExtra("name");
				itemModel.mobile = data.getStringExtra("mobile");
				addAddressItem(itemModel);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregisters this controller; any exception from the manager is swallowed.
			mManager.removeController("giftSelectRecipient");
		} catch (Exception e) {
		}
	}

	private void updateView() {
		myListAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes the rows on every return to the foreground, picking up entries changed through
	 * notify while another screen was on top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			updateView();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true both when the entry is added and when its mobile is already present, and false
	 * only for null. For example, an entry whose mobile matches an existing one but whose name
	 * differs is not added, and the old name stays.
	 */
	public Boolean addAddressItem(GiftAddressBookItemModel itemModel) {
		if (itemModel != null) {
			if (mAddressBookListModel == null) {
				mAddressBookListModel = new GiftAddressBookListModel();
			}
			for (int i = 0; i < mAddressBookListModel.getCount(); i++) {
				if (mAddressBookListModel.getItem(i).mobile
						.equals(itemModel.mobile)) {
					return true;
				}
			}

			mAddressBookListModel.addItem(itemModel);
			return true;
		}
		return false;
	}

	/**
	 * Event names are matched ignoring case. "test" reports whether the mobile is listed, "select"
	 * adds through addAddressItem, and "unselect" removes the first entry with that mobile.
	 * "unselect" returns true even when nothing matched; any other event returns null.
	 */
	@Override
	public Object notify(String eventName, Object from, Object param) {
		if (eventName.equalsIgnoreCase("test")) {
			GiftAddressBookItemModel itemModel = (GiftAddressBookItemModel) param;
			if (itemModel == null)
				return false;
			if (mAddressBookListModel != null) {
				for (int i = 0; i < mAddressBookListModel.getCount(); i++) {
					if (mAddressBookListModel.getItem(i).mobile
							.equals(itemModel.mobile)) {
						return true;
					}
				}
				return false;
			} else
				return false;
		} else if (eventName.equalsIgnoreCase("select")) {
			GiftAddressBookItemModel itemModel = (GiftAddressBookItemModel) param;
			return addAddressItem(itemModel);
		} else if (eventName.equalsIgnoreCase("unselect")) {
			GiftAddressBookItemModel itemModel = (GiftAddressBookItemModel) param;
			if (itemModel != null) {
				if (mAddressBookListModel == null) {
					mAddressBookListModel = new GiftAddressBookListModel();
				}
				for (int i = 0; i < mAddressBookListModel.getCount(); i++) {
					if (mAddressBookListModel.getItem(i).mobile
							.equals(itemModel.mobile)) {
						mAddressBookListModel.removeItem(i);
						return true;
					}
				}
				return true;
			} else
				return false;
		}
		return null;
	}

	private BaseAdapter myListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mAddressBookListModel == null ? 0 : mAddressBookListModel
					.getCount();
		}
		@Override
		public Object getItem(int position) {
			return mAddressBookListModel.getItem(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_keyvalue_layout, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.item_label);
			GiftAddressBookItemModel model = mAddressBookListModel
					.getItem(position);
			// Each row reads as "mobile(name)".
			tv.setText(String.format("%s(%s)", model.mobile, model.name));
			return convertView;
		}
	};
	
	/**
	 * Pushes the whole working list to the parent controller, if one exists, before closing
	 * through the title-back handler.
	 */
	private void onCompleteEdit(){
		if (mParentController != null) {
			mParentController.notify("updateAddressBookList", this,
					mAddressBookListModel);
		}
		this.onTitleBack();
	}
}
