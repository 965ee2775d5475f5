/*
 * Shows the user's saved receiving accounts in a list, lets each row delete its account, and opens
 * BindBankActivity to add one. loadData and deleteBank send requests through one shared
 * UserPersonalService. Both callbacks post the returned model to mHandler, tagged 1 for a list
 * load and 2 for a delete. In mHandler, a load replaces mModel and refreshes the adapter, and a
 * successful delete triggers a fresh load. A successful bind, reported through onActivityResult
 * with request code 1050, also reloads the list.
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

public class BankListActivity extends SgActivity {

    /**
     * Null until the first successful load; the adapter treats null as an empty list.
     */
    private BankListModel mModel;
    private LayoutInflater mLayoutInflater;
    private ListView mList;
    private UserPersonalService mService;

    /**
     * Binds rows from mModel; getItem and getView are only reached for positions below getCount,
     * so they never see a null mModel.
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
            // Rows are recycled: a new row is inflated once and its child views are cached in a
            // ViewHold kept as the view's tag, and a reused row reads them back from the tag.
            ViewHold vh = null;
            if (null == convertView) {
                vh = new ViewHold();
                convertView = mLayoutInflater.inflate(R.layout.item_list_bank, null);
                vh.mView = convertView;

                vh.mPayee = (TextView) convertView.findViewById(R.id.payee);
                vh.mAccount = (TextView) convertView.findViewById(R.id.account);
                vh.mBank = (TextView) convertView.findViewById(R.id.bank);
                vh.mDeleteBtn = (Button) convertView.findViewById(R.id.delete_btn);

                convertView.setTag(vh);
            } else {
                vh = (ViewHold) convertView.getTag();
            }

            BankModel model = (BankModel) getItem(position);

            // Only methodType 1 carries a bank name; for any other type the bank line is set to
            // GONE so a recycled row does not keep showing an earlier row's bank.
            if (model.methodType == 1) {
                vh.mBank.setVisibility(View.VISIBLE);
                vh.mBank.setText(model.bank);
            } else {
                vh.mBank.setVisibility(View.GONE);
            }

            vh.mPayee.setText(model.payee);
            vh.mAccount.setText(model.account);

            // A new listener is set on every bind, so a recycled row's delete button always
            // targets the model it now shows.
            vh.mDeleteBtn.setOnClickListener(new OnDeleteClickListener(model));

            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list_bank);
        this.mLayoutInflater = LayoutInflater.from(this);
        TextView mTitle = (TextView) super.findViewById(R.id.titleText);
        mTitle.setText("选择银行");

        ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
        this.setTitleBack(title_back);

        Button btn = (Button) this.findViewById(R.id.titleRightButton);
        btn.setText("绑定");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(BankListActivity.this,BindBankActivity.class);
                // Request code 1050 is matched in onActivityResult to reload the list after a
                // bind.
                BankListActivity.this.startActivityForResult(newIntent,1050);
            }
        });

        mList = (ListView) this.findViewById(R.id.mylistview);
        mList.setDivider(null);
        mList.setAdapter(this.myAdapter);

        loadData();
    }

    /**
     * Creates the service lazily on first use and sends the login token with the load request.
     */
    private void loadData() {

        if (this.mService == null) {
            this.mService = new UserPersonalService();
        }

        this.mService.addParam("token", LoginUserBase.getInstance().getToken() );

        // Success and failure both send what 1; mHandler decides the outcome from the model's
        // error field, not from which callback fired.
        this.mService.loadReceivables(new SgService.OnServiceListener() {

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
     * Sends the account's methodId as the id parameter; the list is not changed here but reloaded
     * once the server reports success.
     */
    private void deleteBank(int methodId) {

        if (this.mService == null) {
            this.mService = new UserPersonalService();
        }

        this.mService.addParam("token", LoginUserBase.getInstance().getToken() );
        this.mService.addParam("id",String.valueOf(methodId));

        this.mService.removeReceivables(new SgService.OnServiceListener() {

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

    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Every message is treated as a request result: a null model or a non-zero error shows
            // the model's dsp text, or a generic network message when there is no model.
            super.dispatchMessage(msg);

            SgModel model = (SgModel) msg.obj;

            if (model == null || model.error != 0) {

                String message = "网络异常.";

                if (model != null) {
                    message = model.dsp;
                }

                SgToastUtils.shortToast(BankListActivity.this, message);

            } else {

                if (msg.what == 1) {
                    mModel = (BankListModel) model;
                    myAdapter.notifyDataSetChanged();
                }

                // After a successful delete the whole list is fetched again rather than the row
                // being removed locally.
                if (msg.what == 2) {
                    loadData();
                }

            }
        }

    };

    // 点击删除功能
    private class OnDeleteClickListener implements View.OnClickListener {

        /**
         * The row's model, captured when the row was bound.
         */
        private BankModel mModel;

        public OnDeleteClickListener(BankModel model) {
            this.mModel = model;
        }

        @Override
        public void onClick(View v) {
            deleteBank( this.mModel.methodId );
        }

    }

    // ViewHolder
    class ViewHold {
        View mView;
        TextView mPayee;
        TextView mAccount;
        TextView mBank;
        Button mDeleteBtn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result goes to the superclass.
        if( resultCode == RESULT_OK && requestCode == 1050 ){
            loadData();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
