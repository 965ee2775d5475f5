/*
 * Form screen for creating a shipping address or, when the intent carries a non-zero "id",
 * modifying an existing one. In modify mode loadModifyData fetches the address, and modifyHandler
 * fills the shared EditAddress views with it. The region is picked in SelectAddressActivity; its
 * result sets mLocationId. Confirm runs EditAddress.check, then requires a non-zero mLocationId,
 * then postToSerVer sends every field to modifyAddress or createAddress. mHandler reports the
 * outcome and finishes on success. Both network calls share one lazily created SgAddressService.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgResizeRelativeLayout;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.address.SgAddressService;

public class EditOrderAddressActivityNew extends SgActivity {
    /**
     * 0 means a new address; any other value is the id of the address being edited.
     */
    private  int mId = 0;
    private boolean isModify = false;

    private SgAddressService mcAddressService;

    public EditAddress mEditAddress;
    /**
     * 0 means no region chosen yet, which blocks confirm. It is set from the picker result or from
     * a loaded address.
     */
    private int mLocationId;
    private String mLocationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_order_addr_new);

        mEditAddress = new EditAddress(this);

        SgResizeRelativeLayout rrl = (SgResizeRelativeLayout) findChildById(R.id.modify_order_addr_all_layout);

        // Must run before the listeners below are set, because mComfirmAddr and
        // mReceiverRegionContent are null until init looks them up.
        mEditAddress.init(rrl);
        mEditAddress.mComfirmAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mEditAddress.check())
                {
                    // Region is validated here rather than in EditAddress, because only this
                    // activity holds mLocationId.
                    if(mLocationId == 0)
                    {
                        SgToast.makeText(EditOrderAddressActivityNew.this,"请选择区域",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        postToSerVer();
                    }
                }
            }
        });

        mEditAddress.mReceiverRegionContent.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditOrderAddressActivityNew.this, SelectAddressActivity.class);
                // Request code 1052 must match the check in onActivityResult, or the picked region
                // is ignored.
                startActivityForResultNoException(intent, 1052);
            }
        });

        Intent data = getIntent();
        if (data != null) {
            mId = data.getIntExtra("id", 0);
        }

        // Only a non-zero id switches to modify mode; a missing extra defaults to 0, which means
        // create.
        if(mId != 0)
        {
            isModify = true;
        }

        if (isModify)
        {
            post(new Runnable() {
                @Override
                public void run() {
                    loadModifyData();
                }
            });
        }
    }

    private void loadModifyData(){
        if(mcAddressService == null)
        {
            mcAddressService = new SgAddressService();
        }
        // The token and the address id identify which stored address to fetch.
        mcAddressService.addParam("token",LoginUserBase.getInstance().getToken());
        mcAddressService.addParam("id",String.valueOf(mId));

        mcAddressService.loadAddress(new SgService.OnServiceListener(){
            @Override
            public void success(SgModel sgModel) {
                Message message = new Message();
                // Success uses what=1 and failure uses what=2, but modifyHandler ignores what and
                // judges only by the model.
                message.what = 1;
                message.obj = sgModel;
                modifyHandler.sendMessage(message);
            }

            @Override
            public void failure(SgModel sgModel) {
                Message message = new Message();
                message.what = 2;
                message.obj = sgModel;
                modifyHandler.sendMessage(message);
            }
        });
    }

    private Handler modifyHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            SgModel sgModel = (SgModel) message.obj;
            // The same object is cast twice. The null check on sgModel runs first, so a null
            // object never reaches listModel.isEmpty.
            SgAddressListModel listModel = (SgAddressListModel) message.obj;
            if (null == sgModel) {
                SgToast.makeText(EditOrderAddressActivityNew.this, "网络异常", Toast.LENGTH_SHORT).show();
            } else if(sgModel.error == 1){
                SgToast.makeText(EditOrderAddressActivityNew.this, "您还没有登录", Toast.LENGTH_SHORT).show();
            } else if(listModel.isEmpty()){
                SgToast.makeText(EditOrderAddressActivityNew.this, "数据不存在", Toast.LENGTH_SHORT).show();
            } else {
                SgAddressModel model = (SgAddressModel) listModel.getItem(0);
                mEditAddress.mReceiverNameContent.setText(model.consignee);
                mEditAddress.mReceiverMobileContent.setText(model.phone);
                mEditAddress.mReceiverAddrContent.setText(model.address);

                // A district is preferred over a city. For example, districtId 0 and cityId 12
                // give mLocationId 12, while districtId 305 gives 305.
                if(model.districtId > 0) {
                    mLocationId = model.districtId;
                }else{
                    mLocationId = model.cityId;
                }
                // The region label is rebuilt from the three names, separated by spaces.
                mEditAddress.mReceiverRegionContent.setText(model.provinceName + " " + model.cityName + " " + model.districtName);
            }
        }
    };

    private void postToSerVer(){
        if(mcAddressService == null)
        {
            mcAddressService = new SgAddressService();
        }
        mcAddressService.addParam("token",LoginUserBase.getInstance().getToken());
        mcAddressService.addParam("locationId",String.valueOf(mLocationId));
        mcAddressService.addParam("consignee",mEditAddress.mReceiverNameContent.getText().toString());
        // linkman and postCode are always sent empty; the form has no inputs for them.
        mcAddressService.addParam("linkman","");
        mcAddressService.addParam("address",mEditAddress.mReceiverAddrContent.getText().toString());
        mcAddressService.addParam("postCode","");
        mcAddressService.addParam("phone", mEditAddress.mReceiverMobileContent.getText().toString());
        // The default-address checkbox is sent as "1" or "0".
        mcAddressService.addParam("isdefault", mEditAddress.mCheckBox.isChecked()? "1" : "0");

        // A create request sends id "0", matching the create meaning of mId.
        if(isModify)
        {
            mcAddressService.addParam("id",String.valueOf(mId));
        }
        else
        {
            mcAddressService.addParam("id", "0");
        }

        if(isModify)
        {
            mcAddressService.modifyAddress(new SgService.OnServiceListener(){
                @Override
                public void success(SgModel sgModel) {
                    Message message = new Message();
                    // Both callbacks use what=1, so mHandler's single case handles success and
                    // failure alike.
                    message.what = 1;
                    message.obj = sgModel;
                    mHandler.sendMessage(message);
                }

                @Override
                public void failure(SgModel sgModel) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = sgModel;
                    mHandler.sendMessage(message);
                }
            });
        }
        else
        {
            mcAddressService.createAddress(new SgService.OnServiceListener(){
                @Override
                public void success(SgModel sgModel) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = sgModel;
                    mHandler.sendMessage(message);
                }

                @Override
                public void failure(SgModel sgModel) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = sgModel;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any returned data for request 1052 updates the region. A
        // missing locationId extra yields 0, so confirm stays blocked.
        if (1052 == requestCode && data != null) {

            mLocationId = data.getIntExtra("locationId", 0);
            mLocationName = data.getStringExtra("locationName");

            // The picker's label replaces the label built from a loaded address.
            mEditAddress.mReceiverRegionContent.setText(mLocationName);
        }
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            switch (message.what)
            {
                case 1:
                {
                    SgModel sgModel = (SgModel) message.obj;
                    // A null model means no response; any non-zero error shows the server's dsp
                    // text. Only error 0 counts as success.
                    if (null == sgModel)
                    {
                        SgToast.makeText(EditOrderAddressActivityNew.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    else if (sgModel.error != 0)
                    {
                        SgToast.makeText(EditOrderAddressActivityNew.this, sgModel.dsp, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SgToast.makeText(EditOrderAddressActivityNew.this, "创建成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                }
            }
        }
    };

}
