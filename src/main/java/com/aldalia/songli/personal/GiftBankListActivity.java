/*
 * Shows the logged-in user's gift bank as a paged pull-to-refresh list. Each page is fetched
 * through GiftService, and the response is posted to mHandler, which merges it into mModel and
 * refreshes the adapter. The "viewMode" extra selects one of two modes. Mode 0 offers
 * exchange-to-balance, donation and pick-up for each gift, each behind a confirm dialog. Mode 1
 * only toggles selection: it asks the controller named in the intent which gifts are already
 * chosen and reports every toggle back to it. With no manager token in the intent, the activity
 * registers itself as the "giftBankList" controller so the screens it launches can fetch the
 * chosen gift through notify("getdata").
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.mall.ProductDetailsActivity;
import com.aldalia.songli.model.gifts.GiftBankListItemModel;
import com.aldalia.songli.model.gifts.GiftBankListModel;
import com.aldalia.songli.model.gifts.GiftManifestItemModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class GiftBankListActivity extends SgActivity implements ISgNotifyController{

    private LayoutInflater mLayoutInflater;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mList;
    private GiftBankListModel mModel;

    /**
     * One-based page number sent as "page"; it is advanced before a next-page request and rolled
     * back in handleData when that request fails.
     */
    private int mPageIndex;
    private String mManagerToken;
    private SgManager mManager;
    private GiftService mService;
    private ISgNotifyController mNotifyController;

    /**
     * The gift the user last confirmed for donation or pick-up; child screens read it back through
     * notify("getdata").
     */
    private GiftBankListItemModel mCurItemModel;
    private int mViewMode; // 0:标准显示模式，1：礼物选择模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_bank_list);

        Intent intent = getIntent();
        if(intent != null ) {
            mManagerToken =  intent.getStringExtra("MangerToken");
            mManager = SgManager.getManager(mManagerToken);
            String controllerName = intent.getStringExtra("ControllerName");
            // In selection mode this controller answers "testbank" queries and receives
            // "selectbank"/"unselectbank" events; it stays null-checked wherever it is used.
            mNotifyController = (ISgNotifyController)mManager.getController(controllerName);
            mViewMode =  intent.getIntExtra("viewMode", 0);
        }

        // With no token from the intent, the activity takes a manager of its own and registers
        // under "giftBankList", the same name later passed to child screens as "ControllerName".
        if( mManagerToken == null) {
            mManagerToken = SgManager.getManagerToken();
            mManager = SgManager.getManager(mManagerToken);
            mManager.addController("giftBankList", this);
        }

        mLayoutInflater = LayoutInflater.from(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
        mList = mPullToRefreshListView.getRefreshableView();

        // BOTH enables both gestures: pulling down reloads page one and pulling up appends the
        // next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadFirstPage();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadNextPage();
                    }
                });

        mList.setAdapter(myAdapter);
        mList.setDivider(null);

        TextView title_main = (TextView)this.findViewById(R.id.titleText);
        title_main.setText("我的礼物");
        ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
        setTitleBack(title_back);

        // The first page is requested 200 ms after creation through post rather than inline.
        post(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        },200);
    }

    /**
     * Called only after a successful exchange; reloading from page one makes the list match the
     * server again.
     */
    private void showResult() {
        SgToastUtils.shortToast(this, "兑换成功");
        loadFirstPage();
    }

    /**
     * Stops the refresh indicator first so it ends on errors too, then undoes the page advance for
     * a failed later page; for example, a failed request for page 3 sets mPageIndex back to 2, so
     * the next pull-up asks for page 3 again, while a failed page 1 keeps the index at 1.
     */
    private void handleData(SgModel rData) {
        mPullToRefreshListView.onRefreshComplete();
        if( (rData == null || rData.error != 0) && mPageIndex > 1) {
            mPageIndex--;
        }
        if( rData == null) {
            SgToastUtils.shortToast(this, "网络异常");
        } else {
            if( rData.error != 0) {
                // Error code 1 opens the login screen; its outcome is handled under request code
                // 1005 in onActivityResult.
                if( rData.error == 1) {
                    goLogin();
                } else {
                    SgToastUtils.shortToast(this, rData.dsp);
                }
            } else {
                // Page 1 replaces mModel entirely, and later pages are appended with addList;
                // loadNextPage falls back to page one while mModel is null, so addList has a model
                // to extend.
                if( mPageIndex == 1) {
                    mModel = (GiftBankListModel)rData;
                } else {
                    mModel.addList((GiftBankListModel)rData);
                }
                // 如果是选礼物模式，那么就要把已选中的内容进行标记...
                if(mViewMode == 1) {
                    // Every item, including ones loaded on earlier pages, is re-marked from the
                    // Boolean the controller returns for "testbank", so appended pages get correct
                    // selection marks.
                    for(int i = 0;  i < mModel.getCount(); i++) {
                        if (mNotifyController != null) {
                            Boolean isSelected = (Boolean)mNotifyController.notify("testbank",this,  mModel.getItem(i));
                            mModel.getItem(i).isSelect = isSelected;
                        }
                    }
                }

                myAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Reports zero rows until the first successful page sets mModel.
     */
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

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            GiftBankListItemModel itemModel = (GiftBankListItemModel) getItem(position);
            ViewHold holder;
            // Button labels and visibility are set only when a row is first inflated; this holds
            // because mViewMode is assigned only in onCreate and so never changes for an existing
            // row.
            if( convertView == null) {
                holder = new ViewHold();
                convertView = mLayoutInflater.inflate(R.layout.item_gift_bank_list, null);
                holder.mView = convertView;
                holder.state_text = (TextView)convertView.findViewById(R.id.state_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.addtime_text);
                holder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.image_1);
                holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
                holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
                holder.quantity_text = (TextView) convertView.findViewById(R.id.quantity_text);

                holder.giftManifestView = convertView.findViewById(R.id.gift_manifest_view);
                holder.btn1 =(Button)convertView.findViewById(R.id.btn_1);
                holder.btn2 =(Button)convertView.findViewById(R.id.btn_2);
                holder.btn3 =(Button)convertView.findViewById(R.id.btn_3);

                if( mViewMode == 0) {
                    holder.btn3.setText("兑换");
                    holder.btn2.setText("转赠");
                    holder.btn1.setText("领取");
                } else {
                    holder.btn3.setVisibility(View.GONE);
                    holder.btn2.setVisibility(View.GONE);

                    if(itemModel.isSelect) {
                        holder.btn1.setText("已选");
                    } else {
                        holder.btn1.setText("选择");
                    }
                    holder.btn1.setOnClickListener(new OnSelectBackClickListener(itemModel));
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHold)convertView.getTag();
            }


            // Each row shows only the first manifest entry of the gift, e.g. quantity 2 prints as
            // "×2", and price is printed exactly as stored.
            GiftManifestItemModel curManifest = itemModel.getManifestItem(0);
            holder.state_text.setText(itemModel.typeText);
            holder.time_text.setText(itemModel.addTime);

            if( curManifest != null ) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(curManifest.productImage1), holder.image1);
                holder.title_text.setText(curManifest.showName());
                holder.quantity_text.setText(String.format("×%d",curManifest.quantity));
                holder.price_text.setText(String.format("￥%s", curManifest.price));
            }

            // All listeners are cleared before rebinding, because a recycled row would otherwise
            // keep callbacks bound to the gift it showed before.
            holder.giftManifestView.setOnClickListener(null);
            holder.btn3.setOnClickListener(null);
            holder.btn2.setOnClickListener(null);
            holder.btn1.setOnClickListener(null);

            // In standard mode, tapping the manifest area opens product details, and each button
            // opens its confirm dialog for this row's gift.
            if( mViewMode == 0) {
                holder.giftManifestView.setOnClickListener(new OnDetailsClickListener(itemModel));
                holder.btn3.setOnClickListener(new OnExchangeBalanceClickListener(itemModel));
                holder.btn2.setOnClickListener(new OnDonationClickListener(itemModel));
                holder.btn1.setOnClickListener(new OnPickUpGoodsClickListener(itemModel));
            } else {
                // 复用的行需按当前礼物刷新选择状态
                holder.btn1.setText(itemModel.isSelect ? "已选" : "选择");
                holder.btn1.setOnClickListener(new OnSelectBackClickListener(itemModel));
            }

            return convertView;
        }
    };

    /**
     * Caches a row's child views in the row's tag, so reused rows skip findViewById.
     */
    private class ViewHold {
        public View mView;
        public TextView state_text;
        public TextView time_text;
        public SimpleDraweeView image1;
        public TextView title_text;
        public TextView price_text;
        public TextView quantity_text;
        public Button btn1;
        public Button btn2;
        public Button btn3;

        public View giftManifestView;
    }

    // 选中或反选礼物主要逻辑
    private class OnSelectBackClickListener implements View.OnClickListener {
        private GiftBankListItemModel mBankModel;
        public OnSelectBackClickListener(GiftBankListItemModel bankModel) {
            mBankModel = bankModel;
        }

        @Override
        public void onClick(View v) {
            Button btn = (Button)v;
            if(!mBankModel.isSelect) {
                if( mNotifyController != null) {
                    mNotifyController.notify("selectbank", null, mBankModel);
                }
                btn.setText("已选");
            } else {
                if( mNotifyController != null) {
                    mNotifyController.notify("unselectbank", null, mBankModel);
                }
                btn.setText("选择");
            }

            mBankModel.isSelect = !mBankModel.isSelect;

        }
    }

    /**
     * Opens product details using the productId of the gift's first manifest entry.
     */
    private class OnDetailsClickListener implements View.OnClickListener {

        GiftBankListItemModel mModel;
        public OnDetailsClickListener(GiftBankListItemModel m) {
            mModel = m;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(GiftBankListActivity.this, ProductDetailsActivity.class);
            i.putExtra("productId", mModel.getManifestItem(0).productId);
            startActivity(i);
        }
    }

    /**
     * This listener and the two below each bind one gift and forward to the matching
     * confirm-dialog method.
     */
    private class OnExchangeBalanceClickListener implements View.OnClickListener {
        private GiftBankListItemModel mItemModel;
        public OnExchangeBalanceClickListener(GiftBankListItemModel model) {
            mItemModel = model;
        }
        @Override
        public void onClick(View view) {
            onExchangeBalance(mItemModel);
        }
    }
    private class OnDonationClickListener implements View.OnClickListener {
        private GiftBankListItemModel mItemModel;
        public OnDonationClickListener(GiftBankListItemModel model) {
            mItemModel = model;
        }
        @Override
        public void onClick(View view) {
            onDonation(mItemModel);
        }
    }

    private class OnPickUpGoodsClickListener implements View.OnClickListener {
        private GiftBankListItemModel mItemModel;
        public OnPickUpGoodsClickListener(GiftBankListItemModel model) {
            mItemModel = model;
        }
        @Override
        public void onClick(View view) {
            onPickUpGoods(mItemModel);
        }
    }

    /**
     * Resetting to page 1 makes handleData replace the model instead of appending to it.
     */
    private void loadFirstPage() {
        mPageIndex = 1;
        loadData();
    }

    /**
     * A pull-up before any successful load turns into a first-page load, so pages are never
     * appended to a null model.
     */
    private void loadNextPage() {
        if( mModel == null) {
            loadFirstPage();
            return;
        }
        mPageIndex++;
        loadData();
    }

    /**
     * The service object is created once and reused, with token and page added on each call.
     * Success and failure both post message 1, so handleData runs on the handler's thread and also
     * handles the failure cases.
     */
    private void loadData() {
        if( mService == null ) {
            mService = new GiftService();
        }

        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("page", String.valueOf(mPageIndex));
        mService.giftBankList(new SgService.OnServiceListener() {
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

    /**
     * Follows the same pattern as loadData but sends the gift id and posts message 2, which
     * mHandler treats as an exchange result.
     */
    private void handleExchangeBalance(GiftBankListItemModel itemModel) {
        if( mService == null) {
            mService = new GiftService();
        }

        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("id", String.valueOf(itemModel.id));
        mService.exchangeBalance(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel rData) {
                Message message = new Message();
                message.what = 2;
                message.obj = rData;
                mHandler.sendMessage(message);
            }

            @Override
            public void failure(SgModel rData) {
                Message message = new Message();
                message.what = 2;
                message.obj = rData;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Answers only "getdata", returning the gift stored by handleDonation or handlePickUpGoods;
     * any other event gets null.
     */
    @Override
    public Object notify(String eventName, Object from, Object param) {
        if( eventName.equals("getdata")) {
            return mCurItemModel;
        }
        return null;
    }

    /**
     * Stores the gift before starting the present screen so that screen can pull it through the
     * "giftBankList" controller; request code 2003 is shared with pick-up, and returning reloads
     * page one whatever the result code.
     */
    private void handleDonation(GiftBankListItemModel itemModel) {
        mCurItemModel = itemModel;

        Intent i = new Intent(GiftBankListActivity.this, GiftPresentActivity.class);
        i.putExtra("MangerToken", mManagerToken);
        i.putExtra("ControllerName", "giftBankList");
        i.putExtra("formData", 1);
        startActivityForResult(i, 2003);
    }

    /**
     * Same hand-off as handleDonation, but opens the pick-up screen.
     */
    private void handlePickUpGoods(GiftBankListItemModel itemModel) {
        mCurItemModel = itemModel;

        Intent i = new Intent(GiftBankListActivity.this, GiftPickUpGoodsActivity.class);
        i.putExtra("MangerToken", mManagerToken);
        i.putExtra("ControllerName", "giftBankList");
        i.putExtra("formData", 1);
        startActivityForResult(i, 2003);
    }

    /**
     * The left button only dismisses the dialog; the other button dismisses it and then sends the
     * exchange request.
     */
    private void onExchangeBalance(final GiftBankListItemModel itemModel  ) {

        final SgDialog dialog = SgDialogFactory.showDialog(
                GiftBankListActivity.this, "确定兑换成余额吗?", "取消", "确定");
        dialog.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setNegClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                handleExchangeBalance(itemModel);
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern; confirming leads to the donation screen.
     */
    private void onDonation(final GiftBankListItemModel itemModel  ) {

        final SgDialog dialog = SgDialogFactory.showDialog(
                GiftBankListActivity.this, "确定进行转赠吗?", "取消", "确定");
        dialog.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setNegClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                handleDonation(itemModel);
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern; confirming leads to the pick-up screen.
     */
    private void onPickUpGoods(final GiftBankListItemModel itemModel  ) {

        final SgDialog dialog = SgDialogFactory.showDialog(
                GiftBankListActivity.this, "确定进行提货吗?", "取消", "确定");
        dialog.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setNegClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                handlePickUpGoods(itemModel);
            }
        });
        dialog.show();
    }

    /**
     * Message 1 carries list pages and message 2 carries exchange results; an exchange error only
     * shows the server's message and never redirects to login as list errors with code 1 do.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if( msg.what == 1) {
                handleData((SgModel)msg.obj);
            } else if( msg.what == 2) {
                // 兑换余额的结果
                SgModel rData = (SgModel)msg.obj;
                if( rData == null ) {
                    SgToastUtils.shortToast(GiftBankListActivity.this, "网络异常");
                } else {
                    if( rData.error != 0) {
                        SgToastUtils.shortToast(GiftBankListActivity.this, rData.dsp);
                    } else {
                        showResult();
                    }
                }
            }
        }
    };

    /**
     * Starts login under request code 1005 with "hasResult" set to 1.
     */
    private void goLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("hasResult", 1);
        startActivityForResult(i, 1005);
    }

    /**
     * A successful login reloads page one; otherwise a toast is shown and the activity finishes
     * 300 ms later. Returning under 2003 reloads page one before delegating to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == 1005) {
            if(resultCode == RESULT_OK) {
                loadFirstPage();
            } else {
                SgToastUtils.shortToast(this, "登录失败");
                post(new Runnable() {
                    @Override
                    public void run() {
                        GiftBankListActivity.this.finish();
                    }
                }, 300);
            }
        } else if( requestCode == 2003) {
            loadFirstPage();
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
