/*
 * Holds the widgets of an address form and validates them for the activity that owns the layout.
 * init looks up each widget in the given view group and must run before check or any field is
 * read, since the fields stay null until then. check tests the consignee name, the phone and the
 * detailed address in that order, and stops at the first empty one with a short toast. Region,
 * street and the default checkbox are not checked here.
 */
package com.aldalia.songli.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgClearEditText;
import com.ralvovia.sgframelibrary.frame.SgToast;

/**
 * <p>Title:编辑地址类 </p>
 * <p>Description: </p>
 */

public class EditAddress {

    /**
     * Context used only for the validation toasts.
     */
    public Context mContext;

    public EditText mReceiverNameContent;
    /**
     * 联系方式
     */
    public EditText mReceiverMobileContent;

    /**
     * 所在地区
     */
    public TextView mReceiverRegionContent;

    /**
     * 街道
     */
    public RelativeLayout mReceiverStreetLayout;
    public TextView mReceiverStreetContent;

    public SgClearEditText mReceiverAddrContent;

    /**
     * 是否默认收货地址
     */
    public CheckBox mCheckBox;

    /**
     * 确认按钮
     */
    public Button mConfirmAddr;

    /**
     * Stores the context only; the widgets are bound later by init.
     */
    public EditAddress(Context context){
        mContext = context;
    }

    public void init(ViewGroup viewGroup){
        mReceiverNameContent = (EditText) viewGroup.findViewById(R.id.order_receiver_name_content);
        mReceiverMobileContent = (EditText) viewGroup.findViewById(R.id.order_receiver_mobile_content);
        mReceiverRegionContent = (TextView) viewGroup.findViewById(R.id.order_receiver_region_content);
        mReceiverStreetLayout = (RelativeLayout) viewGroup.findViewById(R.id.order_receiver_street_layout);
        mReceiverStreetContent = (TextView) viewGroup.findViewById(R.id.order_receiver_street_content);
        mReceiverAddrContent = (SgClearEditText) viewGroup.findViewById(R.id.customer_addr_content);

        mConfirmAddr = (Button) viewGroup.findViewById(R.id.comfirm_addr);
        mCheckBox = (CheckBox) viewGroup.findViewById(R.id.checkbox_order_receiver_defalut);
    }

    /**
     * Returns true only when all three fields are non-empty; for example, an empty phone with a
     * filled name shows the phone prompt and returns false without looking at the address.
     */
    public boolean check(){
        boolean isCheck = false;
        String receiverName = mReceiverNameContent.getText().toString();
        if (TextUtils.isEmpty(receiverName)) {
            SgToast.makeText(mContext, "请输入收货人", SgToast.LENGTH_SHORT).show();
        } else {
            String mobileContent = mReceiverMobileContent.getText().toString();
            if (TextUtils.isEmpty(mobileContent)) {
                SgToast.makeText(mContext, "请输入手机号码", SgToast.LENGTH_SHORT).show();
            } else {
                String addressContent = mReceiverAddrContent.getText().toString();
                if (TextUtils.isEmpty(addressContent)) {
                    SgToast.makeText(mContext, "请输入详细地址", SgToast.LENGTH_SHORT).show();
                } else {
                    isCheck = true;
                }
            }
        }
        return isCheck;
    }

}
