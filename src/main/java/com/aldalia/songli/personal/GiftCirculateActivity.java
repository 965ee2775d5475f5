/*
 * Shows the recipients of one order as a list of name, mobile and state. The order number comes
 * from the "orderNo" extra. The list is fetched from GiftService on every onResume, and the
 * response is posted to mHandler and passed to handleResult, which replaces mModel and refreshes
 * the adapter.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.gifts.GiftCirculateListModel;
import com.aldalia.songli.model.gifts.GiftCirculateModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class GiftCirculateActivity extends SgActivity {

    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private GiftCirculateListModel mModel;
    /**
     * Starts as an empty string, but getStringExtra returns null when the extra is absent, so the
     * "orderNo" parameter may be sent as null.
     */
    private String mOrderNo;
    private GiftService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_circulate);

        mLayoutInflater = LayoutInflater.from(this);
        mListView = (ListView)findViewById(R.id.mylistview);
        mListView.setAdapter(myAdapter);

        mOrderNo = "";
        if(getIntent() != null) {
            mOrderNo = getIntent().getStringExtra("orderNo");
        }

        TextView title_main = (TextView) this.findViewById(R.id.titleText);
        title_main.setText("收礼人详情");
        ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
        setTitleBack(title_back);
    }

    /**
     * A null response shows a network toast, a non-zero error shows the server's dsp text, and
     * success replaces the whole model rather than appending.
     */
    private void handleResult(SgModel rData) {
        if( rData == null ) {
            SgToastUtils.shortToast(this, "网络异常");
        } else {
            if( rData.error != 0) {
                SgToastUtils.shortToast(this, rData.dsp);
            } else {
                mModel = (GiftCirculateListModel)rData;
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    private BaseAdapter myAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int i) {
            return mModel.getItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // No holder is used, so both text views are looked up on every call; the first shows the
        // name followed by the mobile in parentheses, as in "name(mobile)".
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            GiftCirculateModel itemModel = mModel.getItem(i);
            if(convertView == null ) {
                convertView = mLayoutInflater.inflate(R.layout.item_gift_circulate, null);
            }
            TextView textInfo = (TextView)convertView.findViewById(R.id.recipient_info);
            textInfo.setText(String.format("%s(%s)", itemModel.recipientName, itemModel.recipientMobile));
            TextView textState = (TextView)convertView.findViewById(R.id.recipient_state);
            textState.setText(itemModel.stateText );

            return convertView;
        }
    };

    /**
     * Success and failure both post message 1, so handleResult, which also handles null and error
     * responses, runs on the handler's thread.
     */
    private void loadData() {
        if( mService == null) {
            mService = new GiftService();
        }

        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("orderNo", mOrderNo);
        mService.loadCirculate(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel rData) {
                Message message = new Message();
                message.what = 1;
                message.obj = rData;
                mHandler.sendMessage(message);
            }

            @Override
            public void failure(SgModel rData) {
                Message message = new Message();
                message.what = 1;
                message.obj = rData;
                mHandler.sendMessage(message);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The superclass dispatch runs first, so any message callback or handleMessage still
            // fires before the result is handled.
            super.dispatchMessage(msg);
            if( msg.what == 1) {
                handleResult((SgModel)msg.obj);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        loadData();
    }
}
