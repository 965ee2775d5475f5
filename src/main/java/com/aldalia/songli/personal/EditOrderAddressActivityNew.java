/*
 * Screen for creating or editing a delivery address, using EditAddress for the form widgets and
 * their basic checks. A non-zero "id" extra puts it in edit mode: the address is fetched through
 * SgAddressService, and modifyHandler fills the form and the region id. The region comes either
 * from that loaded address or from SelectAddressActivity through request code 1052. Confirming
 * requires both the form check and a non-zero region id. postToServer then sends a create or a
 * modify through the same service, and mHandler shows the outcome and closes the screen on
 * success.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgResizeRelativeLayout;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.address.SgAddressService;

public class EditOrderAddressActivityNew extends SgActivity {

    public EditAddress mEditAddress;

    /**
     * Address id from the launching intent; 0 means a new address, and 0 is also what is sent as
     * id when creating.
     */
    private int mId = 0;
    /**
     * Set in onCreate when mId is non-zero, and chooses between modifyAddress and createAddress in
     * postToServer.
     */
    private boolean isModify = false;


    /**
     * 地区ID
     */
    private int mLocationId;

    /**
     * 地区名称
     */
    private String mLocationName;


    private SgAddressService mAddressService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_order_addr_new);
        mEditAddress = new EditAddress(this);
        // The form widgets all live under this layout, so it is the root handed to
        // EditAddress.init.
        SgResizeRelativeLayout rrl = (SgResizeRelativeLayout) this.findChildById(R.id.modify_order_addr_all_layout);
        mEditAddress.init(rrl);

        mEditAddress.mConfirmAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form check runs first and shows its own toast; the region test runs only
                // once the name, phone and address are filled.
                if(mEditAddress.check()){
                    if(mLocationId == 0){
                        SgToast.makeText(EditOrderAddressActivityNew.this, "请选择区域", SgToast.LENGTH_SHORT).show();
                    }else{
                        postToServer();
                    }
                }
            }
        });
        mEditAddress.mReceiverRegionContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(EditOrderAddressActivityNew.this, SelectAddressActivity.class);
                // Request code 1052 is matched in onActivityResult to read the chosen location.
                startActivityForResultNoException(intent, 1052);
            }
        });

        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            mId = dataIntent.getIntExtra("id", 0);
            if (mId != 0) {
                isModify = true;
                // The load is posted rather than run directly, so it starts after onCreate
                // returns.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        loadModifyData();
                    }
                });
            }
        }
    }

    /**
     * 获取数据
     */
    private void loadModifyData() {
        if (null == this.mAddressService) {
            this.mAddressService = new SgAddressService();
        }
        this.mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        this.mAddressService.addParam("id", String.valueOf(mId));
        // Success sends what 1 and failure what 2, but modifyHandler does not read what; it looks
        // only at the model.
        this.mAddressService.loadAddress(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                modifyHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                modifyHandler.sendMessage(msg);
            }
        });
    }

    private Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            SgAddressListModel listModel = (SgAddressListModel) msg.obj;
            // A null model means no response, and error 1 is reported as not logged in. An empty
            // list means the address was not found; otherwise the first item fills the form.
            if (model == null) {
                SgToast.makeText(EditOrderAddressActivityNew.this, "网络异常", SgToast.LENGTH_SHORT).show();
            } else if (model.error == 1) {
                SgToast.makeText(EditOrderAddressActivityNew.this, "您还没有登录", SgToast.LENGTH_SHORT).show();
            } else if (listModel.isEmpty()) {
                SgToast.makeText(EditOrderAddressActivityNew.this, "数据不存在", SgToast.LENGTH_SHORT).show();
            } else {
                SgAddressModel addressModel = listModel.getItem(0);
                mEditAddress.mReceiverNameContent.setText(addressModel.consignee);
                mEditAddress.mReceiverMobileContent.setText(addressModel.phone);
                mEditAddress.mReceiverAddrContent.setText(addressModel.address);
                // Uses the most specific level present: for example, districtId 0 with cityId 12
                // gives mLocationId 12, while districtId 35 gives 35 whatever the city.
                if (addressModel.districtId > 0) {
                    // 如果有区，id取值区id
                    mLocationId = addressModel.districtId;
                } else {
                    // 如果没有区，id取值市id
                    mLocationId = addressModel.cityId;
                }
                // The region text joins the province, city and district names with spaces;
                // mLocationName is not set here, only the id.
                mEditAddress.mReceiverRegionContent.setText(addressModel.provinceName + " "
                        + addressModel.cityName + " " + addressModel.districtName);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1052 == requestCode) {
            if (RESULT_OK == resultCode) {
                // Both the id and the display name come from the selection screen's result; a
                // result other than RESULT_OK leaves the previous region in place.
                mLocationId = data.getIntExtra("locationId", 0);
                mLocationName = data.getStringExtra("locationName");
                mEditAddress.mReceiverRegionContent.setText(mLocationName);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void postToServer() {
        if (null == this.mAddressService) {
            this.mAddressService = new SgAddressService();
        }
        this.mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        this.mAddressService.addParam("locationId", String.valueOf(mLocationId));
        this.mAddressService.addParam("consignee", mEditAddress.mReceiverNameContent.getText().toString());
        // linkman and postCode are always sent empty, and the default flag is sent as "1" or "0"
        // from the checkbox.
        this.mAddressService.addParam("linkman", "");
        this.mAddressService.addParam("address", mEditAddress.mReceiverAddrContent.getText().toString());
        this.mAddressService.addParam("postCode", "");
        this.mAddressService.addParam("phone", mEditAddress.mReceiverMobileContent.getText().toString());
        this.mAddressService.addParam("isdefault", mEditAddress.mCheckBox.isChecked() ? "1" : "0");
        // In edit mode the loaded id identifies the record to update; a new address is sent with
        // id 0.
        if (isModify) {
            this.mAddressService.addParam("id", String.valueOf(mId));
        } else {
            this.mAddressService.addParam("id", "0");
        }
        // Both branches route their callbacks to mHandler with what 1.
        if (isModify) {
            this.mAddressService.modifyAddress(new SgService.OnServiceListener() {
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

        } else {
            this.mAddressService.createAddress(new SgService.OnServiceListener() {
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled: a null model shows a network message, a non-zero error shows
            // the server's dsp, and success shows a toast and finishes the screen.
            if (msg.what == 1) {
                SgModel model = (SgModel) msg.obj;
                if (model == null) {
                    SgToast.makeText(EditOrderAddressActivityNew.this, "网络异常", SgToast.LENGTH_SHORT).show();
                } else if (model.error != 0) {
                    SgToast.makeText(EditOrderAddressActivityNew.this, model.dsp, SgToast.LENGTH_SHORT).show();
                } else {
                    SgToast.makeText(EditOrderAddressActivityNew.this, "创建成功", SgToast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

}
