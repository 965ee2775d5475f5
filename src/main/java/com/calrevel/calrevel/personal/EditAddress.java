/*
 * Holds the views of an address form found under a given parent and validates its required text
 * fields. init must run before check or before any field is read, because every view field stays
 * null until then. check tests the receiver name, then the phone, then the detailed address. It
 * shows a toast only for the first empty one.
 */
package com.calrevel.calrevel.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgClearEditText;
import com.ralvovia.sgframelibrary.frame.SgToast;

public class EditAddress {

    public Context mContext;

    public EditAddress(Context context)
    {
        mContext = context;
    }

    /**
     * Looks up every view by id under parent, so the layout passed in must contain all these ids.
     */
    public void init(ViewGroup parent){
        mReceiverNameContent = (EditText) parent.findViewById(R.id.order_receiver_name_content);
        mReceiverMobileContent = (EditText) parent.findViewById(R.id.order_receiver_mobile_content);
        mReceiverRegionContent = (TextView) parent.findViewById(R.id.order_receiver_region_content);
        mReceiverStreetLayout = (RelativeLayout) parent.findViewById(R.id.order_receiver_street_layout);
        mReceiverStreetContent = (TextView) parent.findViewById(R.id.order_receiver_street_content);
        mReceiverAddrContent = (SgClearEditText) parent.findViewById(R.id.customer_addr_content);
        mComfirmAddr = (Button) parent.findViewById(R.id.comfirm_addr);
        mCheckBox = (CheckBox) parent.findViewById(R.id.checkbox_order_receiver_defalut);

    }

    public Button mComfirmAddr;
    public EditText mReceiverNameContent;
    public EditText mReceiverMobileContent;
    public TextView mReceiverRegionContent;
    public RelativeLayout mReceiverStreetLayout;
    public TextView mReceiverStreetContent;
    public SgClearEditText mReceiverAddrContent;
    public CheckBox mCheckBox;

    /**
     * Returns true only when name, phone and detailed address are all non-empty. The region,
     * street and default checkbox are not checked here. TextUtils.isEmpty treats " " as filled, so
     * whitespace-only input passes.
     */
    public boolean check(){
        // Stays false unless every nested check reaches the innermost else.
        boolean flag = false;
        String name = mReceiverNameContent.getText().toString();
        if(TextUtils.isEmpty(name))
        {
            SgToast.makeText(mContext, "请输入收货人", Toast.LENGTH_SHORT).show();
        }
        else
        {
            String phone = mReceiverMobileContent.getText().toString();
            if(TextUtils.isEmpty(phone))
            {
                SgToast.makeText(mContext,"请输入手机号码",Toast.LENGTH_SHORT).show();
            }
            else
            {
                String addr = mReceiverAddrContent.getText().toString();
                if(TextUtils.isEmpty(addr))
                {
                    SgToast.makeText(mContext,"请输入详细地址",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    flag = true;
                }
            }
        }

        return flag;
    }
}
