/*
 * Lists the addresses that SgAddressService returns for the current login token, and lets the user
 * pick one, add or change one in the editor, or delete one or mark it through a long-press dialog.
 * onResume calls loadListData, whose callbacks post the result to mHandler; mHandler stores a
 * non-empty list in mModel and has MyAdapter redraw, so every return from the editor (started with
 * request code 1500) fetches the list again. The incoming "addressId" extra, kept in mAddressId,
 * decides which row shows the selection icon and which tap and long-press actions each row gets.
 * removeAddress and setDefaultAddress reuse the same service object and report through mHandler2,
 * which reloads the list on success. Tapping a selectable row returns its id as "addressId" with
 * RESULT_OK and finishes.
 */
package com.calrevel.calrevel.personal;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.common.LoginActivity;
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
     * Either mLayoutNoData is visible, or mLayoutAddressCreate and mAddressLsit are; showNoData
     * and showDataList switch between the two.
     */
    protected LinearLayout mLayoutNoData;
    protected LinearLayout mLayoutAddressCreate;
    protected Button mButtonAddressCreate;
    protected ListView mAddressLsit;
    protected LayoutInflater mLayoutInflater;
    /**
     * Created by whichever of loadListData, removeAddress or setDefaultAddress runs first, then
     * reused for every later request.
     */
    protected SgAddressService mAddressService = null;
    /**
     * Holds the "addressId" extra, or 0 when there is none; 0 means nothing was preselected, so
     * state-1 rows get the selection icon instead.
     */
    protected int mAddressId;

    // 地址列表
    private SgAddressListModel mModel;
    /**
     * Reads mModel directly, so it shows whatever list the last non-empty successful load stored.
     */
    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Passes the row's id as the "id" extra; the list is refreshed by onResume, which runs again
     * when the editor closes.
     */
    protected void openModifyEditor(SgAddressModel addressModel) {
        Intent newIntent = new Intent(this, EditOrderAddressActivityNew.class);
        newIntent.putExtra("id", addressModel.id);
        startActivityForResultNoException(newIntent, 1500);
    }

    /**
     * Opens the same editor without an "id" extra; both the empty-state button and the create
     * button use it.
     */
    protected void openNewEditor() {
        Intent newIntent = new Intent(this, EditOrderAddressActivityNew.class);
        startActivityForResultNoException(newIntent, 1500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent, or without the extra, getIntExtra's default leaves mAddressId at 0.
        if (this.getIntent() != null) {
            mAddressId = this.getIntent().getIntExtra("addressId", 0);
        } else {
            mAddressId = 0;
        }
        setContentView(R.layout.modify_order_address_list);

        TextView textViewTitle = (TextView) this.findViewById(R.id.titleText);
        textViewTitle.setText(R.string.receiver_prod_info);

        ImageView imageBack = (ImageView) this.findViewById(R.id.title_back);
        setTitleBack(imageBack);

        mLayoutNoData = (LinearLayout) findViewById(R.id.layout_modify_order_address_no_data);

        mLayoutAddressCreate = (LinearLayout) findViewById(R.id.layout_modify_order_address_create);
        mButtonAddressCreate = (Button) findViewById(R.id.button_modify_order_address_create);

        mAddressLsit = (ListView) findViewById(R.id.listview_modify_order_address_list);

        // The new-address button sits inside the empty-state layout, so it is looked up through
        // mLayoutNoData.
        mLayoutNoData.findViewById(R.id.button_new_easy_buy_address_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewEditor();
            }
        });

        mButtonAddressCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewEditor();
            }
        });

        mLayoutInflater = LayoutInflater.from(this);

        mAddressLsit.setAdapter(myAdapter);
        // This listener is on the ListView itself; long presses on single rows are wired
        // separately in getView.
        mAddressLsit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SgToast.makeText(EditOrderAddressListActivity.this, "长按", Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }


    /**
     * The visibility checks only skip setting a value that is already in place.
     */
    private void showNoData() {
        if(mLayoutNoData.getVisibility() != View.VISIBLE) {
            mLayoutNoData.setVisibility(View.VISIBLE);
        }
        if(mLayoutAddressCreate.getVisibility() == View.VISIBLE) {
            mLayoutAddressCreate.setVisibility(View.GONE);
        }

        if(mAddressLsit.getVisibility() == View.VISIBLE) {
            mAddressLsit.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showNoData; mHandler calls it only after storing a non-empty list, so the adapter
     * redraws from fresh data.
     */
    private void showDataList() {
        if(mLayoutNoData.getVisibility() == View.VISIBLE) {
            mLayoutNoData.setVisibility(View.GONE);
        }
        if(mLayoutAddressCreate.getVisibility() != View.VISIBLE) {
            mLayoutAddressCreate.setVisibility(View.VISIBLE);
        }
        if(mAddressLsit.getVisibility() != View.VISIBLE) {
            mAddressLsit.setVisibility(View.VISIBLE);
        }

        myAdapter.notifyDataSetChanged();
    }


    /**
     * Built while the activity is constructed, so it is tied to that thread's looper and handles
     * the service results there, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what (1 success, 2 failure) is not read; the branch depends on the model alone:
            // null is a network error, error 1 means not logged in and opens LoginActivity, error
            // 0 is the list, and anything else shows the server text dsp.
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(EditOrderAddressListActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            } else if (model.error == 1) {
                SgToast.makeText(EditOrderAddressListActivity.this, "您未登录", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(EditOrderAddressListActivity.this, LoginActivity.class);
                startActivityInFrame(intent);
            } else if (model.error == 0) {

                // The cast relies on the list request delivering an SgAddressListModel when error
                // is 0; an empty list switches to the empty-state layout and leaves mModel
                // unchanged.
                SgAddressListModel orderModel = (SgAddressListModel)model;
                // 判断数据是否为空
                if (orderModel.isEmpty()) {
                    showNoData();
                } else {
                    mModel = orderModel;
                    showDataList();
                }
            } else {
                SgToast.makeText(EditOrderAddressListActivity.this, model.dsp, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Adds the current token and requests the list; both callbacks post to mHandler, so failures
     * go down the same path as successes.
     */
    protected void loadListData() {
        if (mAddressService == null) {
            mAddressService = new SgAddressService();
        }

        mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        mAddressService.loadList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads on every resume, which covers the first display and every return from the editor or
     * login screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadListData();
    }

    /**
     * Picks the dialog from the row's state and mAddressId: state 1 with mAddressId 0 shows
     * nothing; state 1 otherwise offers cancel or delete; the row whose id equals mAddressId
     * offers cancel or set-default; any other row offers set-default or delete. Example: with
     * mAddressId 7, a state-0 row with id 7 gets cancel and set-default.
     */
    private void showDialog(final SgAddressModel addressModel) {

        // A row long-press never reaches this branch, because getView attaches no long-click
        // listener to a state-1 row when mAddressId is 0.
        if (addressModel.state == 1 && mAddressId == 0) {

        } else if(addressModel.state == 1) {
            final SgDialog dialog = SgDialogFactory.showDialog(this, "您可以选择",
                    this.getString(R.string.cancel),
                    this.getString(R.string.edit_order_address_alert_delete));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setLeft(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    removeAddress(addressModel);
                }
            });
            dialog.show();
        } else if(addressModel.id == mAddressId) {
            final SgDialog dialog = SgDialogFactory.showDialog(this, "您可以选择",
                    this.getString(R.string.cancel),
                    this.getString(R.string.new_easy_buy_address_layout_text_defalut_set));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setLeft(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setDefaultAddress(addressModel);
                }
            });
            dialog.show();
        } else {
            final SgDialog dialog = SgDialogFactory.showDialog(this, "您可以选择",
                this.getString(R.string.new_easy_buy_address_layout_text_defalut_set),
                this.getString(R.string.edit_order_address_alert_delete));
            dialog.setCanceledOnTouchOutside(true);
            // Here both buttons act, and each dismisses the dialog before starting its request.
            dialog.setLeft(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setDefaultAddress(addressModel);
                }
            });
            dialog.setNegClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    removeAddress(addressModel);
                }
            });
            dialog.show();
        }

    }

    /**
     * Sends the token and the row's id; the outcome goes to mHandler2, which reloads the list on
     * success so the removed row disappears.
     */
    protected void removeAddress(SgAddressModel addressModel) {
        if (mAddressService == null) {
            mAddressService = new SgAddressService();
        }

        mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        mAddressService.addParam("id", String.valueOf(addressModel.id));
        mAddressService.removeAddress(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler2.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Same request shape as removeAddress, but calls setDefault; the reload on success lets
     * getView redraw the tag and the selection icon from the new states.
     */
    protected void setDefaultAddress(SgAddressModel addressModel) {
        if (mAddressService == null) {
            mAddressService = new SgAddressService();
        }

        mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        mAddressService.addParam("id", String.valueOf(addressModel.id));
        mAddressService.setDefault(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler2.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Unlike mHandler, error 1 only shows a toast and opens no login screen, and error 0 ignores
     * the model and triggers a fresh loadListData.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(EditOrderAddressListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            } else if (model.error == 1) {
                SgToast.makeText(EditOrderAddressListActivity.this, "未登录", Toast.LENGTH_SHORT).show();
            } else if (model.error == 0) {
                loadListData();
            } else {
                SgToast.makeText(EditOrderAddressListActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * getCount is 0 until a non-empty list has been stored, so getView runs only while mModel is
     * set.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int i) {
            return mModel == null ? null : mModel.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old visibility and listeners, so every view state below is
            // set on each call, not only for new rows.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.modify_order_addr_list_item, null);
            }

            SgAddressModel addressModel = mModel.getItem(position);

            ImageView ivSelect = (ImageView)convertView.findViewById(R.id.imageview_new_easy_buy_address_list_item_select);
            // With no preselected id the icon marks state-1 rows; otherwise it marks only the row
            // whose id equals mAddressId, whatever its state.
            if(mAddressId == 0) {
                if (addressModel.state == 1) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
            } else {
                if (mAddressId == addressModel.id) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
            }

            TextView tvName = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_name);
            tvName.setText(addressModel.consignee);
            TextView tvPhone = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_phone);
            tvPhone.setText(addressModel.phone);

            TextView tvAddress = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_address);
            TextView tvTag = (TextView)convertView.findViewById(R.id.textview_new_easy_buy_address_list_item_tag);
            // State-1 rows show the tag view and prefix the address with a run of spaces; other
            // rows hide the tag and show the plain address.
            if (addressModel.state == 1) {
                tvTag.setVisibility(View.VISIBLE);
                tvAddress.setText("               " + addressModel.address);
            }else {
                tvTag.setVisibility(View.GONE);
                tvAddress.setText(addressModel.address);
            }

            ImageView ivModify = (ImageView)convertView.findViewById(R.id.iamge_edit_address_list_item);
            // The row model travels in the view tag, so the edit listener opens the editor for the
            // address this view shows now.
            ivModify.setTag(addressModel);
            ivModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SgAddressModel addressModel = (SgAddressModel)v.getTag();
                    openModifyEditor(addressModel);
                }
            });

            View itemBackgroud = convertView.findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud);
            // Cleared first because a recycled row may still carry listeners from the row it
            // showed before, which would act on another address.
            itemBackgroud.setOnClickListener(null);
            itemBackgroud.setOnLongClickListener(null);
            ivModify.setOnLongClickListener(null);
            // Example with mAddressId 0: a state-1 row can only be tapped to return it, and any
            // other row can only be long-pressed for the dialog. With mAddressId 7: the row with
            // id 7 and state 1 can only be tapped, and every other row gets both tap and long
            // press.
            if (mAddressId == 0) {
                if(addressModel.state == 1) {
                    itemBackgroud.setOnClickListener(new MyItemClickListener(addressModel));
                } else {
                    itemBackgroud.setOnLongClickListener(new MyItemLongClickListener(addressModel));
                    ivModify.setOnLongClickListener(new MyItemLongClickListener(addressModel));
                }

            }else {
                if (mAddressId == addressModel.id && addressModel.state == 1) {
                    itemBackgroud.setOnClickListener(new MyItemClickListener(addressModel));
                } else {
                    itemBackgroud.setOnClickListener(new MyItemClickListener(addressModel));
                    itemBackgroud.setOnLongClickListener(new MyItemLongClickListener(addressModel));
                    ivModify.setOnLongClickListener(new MyItemLongClickListener(addressModel));
                }
            }

            return convertView;
        }



        /**
         * Returns the chosen id under "addressId", the same key this activity reads on start, then
         * closes the list.
         */
        public class MyItemClickListener implements android.view.View.OnClickListener {

            SgAddressModel addressModel;

            public MyItemClickListener(SgAddressModel model) {
                super();
                this.addressModel = model;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("addressId", addressModel.id);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Returning true consumes the long press, so no click follows on release; the dialog opens
         * for the row the listener was built with.
         */
        public class MyItemLongClickListener implements android.view.View.OnLongClickListener {

            SgAddressModel addressModel;

            public MyItemLongClickListener(SgAddressModel model) {
                super();
                this.addressModel = model;
            }

            @Override
            public boolean onLongClick(View v) {
                showDialog(this.addressModel);
                return true;
            }
        }
    }
}
