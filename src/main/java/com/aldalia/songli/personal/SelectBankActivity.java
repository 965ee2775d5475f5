/*
 * Shows the user's stored receiving accounts and returns the tapped one to the caller. onCreate
 * sets up the list and calls loadData once. The service reply is posted to mHandler, which stores
 * it as mModel and refreshes the adapter. A tap passes the row's BankModel to onSelectBank, which
 * copies its fields into the result intent and finishes.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.BankListModel;
import com.aldalia.songli.model.BankModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class SelectBankActivity extends SgActivity {
	private LayoutInflater mLayoutInflater;
	private UserPersonalService mService;
	private ListView mList;
	private BankListModel mModel;

	/**
	 * getCount returns 0 until a reply arrives, so getItem and getView, which use mModel without a
	 * null check, are not reached while mModel is null.
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mModel == null ? 0 : mModel.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mModel.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: the three text views are looked up once for each inflated row and
			// kept in the tag, so recycled rows skip findViewById.
			ViewHold vh;
			if (convertView == null) {
				vh = new ViewHold();
				convertView = mLayoutInflater.inflate(R.layout.item_select_bank,
						null);
				vh.mView = convertView;
				vh.mPayee = (TextView) convertView.findViewById(R.id.payee);
				vh.mAccount = (TextView) convertView.findViewById(R.id.account);
				vh.mBank = (TextView) convertView.findViewById(R.id.bank);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			final BankModel model = (BankModel) getItem(position);
			// Only methodType 1 shows the bank name. Other types hide that line explicitly,
			// because a recycled row may come from a type-1 row with the line still visible.
			if (1 == model.methodType){
				vh.mBank.setVisibility(View.VISIBLE);
				vh.mBank.setText(model.bank);
			}else{
				vh.mBank.setVisibility(View.GONE);
			}
			vh.mPayee.setText(model.payee);
			vh.mAccount.setText(model.account);
			return convertView;
		}
	};

	class ViewHold {
		View mView;
		TextView mPayee;
		TextView mAccount;
		TextView mBank;
	}

	/**
	 * super.dispatchMessage runs first, then the model is checked. Only a non-null model with
	 * error 0 and what 1 replaces mModel, so a failed load keeps the list already shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(SelectBankActivity.this,"网络异常.");
			}else if (model.error != 0) {
				SgToastUtils.shortToast(SelectBankActivity.this,model.dsp);
			} else if (msg.what == 1) {
				mModel = (BankListModel) model;
				myAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);

		mLayoutInflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.titleText)).setText("选择银行");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		mList = (ListView) findViewById(R.id.mylistview);
		mList.setDivider(null);
		mList.setAdapter(myAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mModel is non-null here, because rows exist only after a successful load.
				onSelectBank(mModel.getItem(position));
			}
		});
		loadData();
	}

	/**
	 * One service is reused across loads. Both callbacks post with what 1, so the handler
	 * separates failures by the model alone.
	 */
	private void loadData() {
		if (mService == null) {
			mService = new UserPersonalService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.loadReceivables(new SgService.OnServiceListener() {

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
	 * The caller gets methodId, payee, account, bank and methodType under those extra names, along
	 * with RESULT_OK.
	 */
	private void onSelectBank(BankModel model) {
		Intent data = new Intent();
		data.putExtra("methodId", model.methodId);
		data.putExtra("payee", model.payee);
		data.putExtra("account", model.account);
		data.putExtra("bank", model.bank);
		data.putExtra("methodType", model.methodType);
		setResult(RESULT_OK, data);
		finish();
	}
}
