/*
 * Collects a recipient's name and mobile number and validates them. Valid input is returned as
 * "name" and "mobile" extras with RESULT_OK and the screen closes; invalid input only shows a
 * toast and leaves the screen open.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;

public class GiftEditRecipientActivity extends SgActivity {

    protected EditText mNameInput;
    protected EditText mMobileInput;
    protected Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_edit_recipient);

        mNameInput = (EditText)findViewById(R.id.name_input);
        mMobileInput = (EditText)findViewById(R.id.mobile_input);
        mConfirmBtn = (Button)findViewById(R.id.confirm_btn);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        TextView text_title = (TextView)this.findViewById(R.id.titleText);
        text_title.setText("编辑收礼人");
        ImageView title_back = (ImageView)this.findViewById(R.id.title_back);
        setTitleBack(title_back);
    }

    /**
     * Checks run in a fixed order: empty name, then empty mobile, then format. Only the name is
     * trimmed, so a name of only spaces fails the first check, while the mobile reaches
     * MobileUnits.isMobileNO exactly as typed.
     */
    private void onConfirm() {
        String strName = mNameInput.getText().toString();
        String strMobile = mMobileInput.getText().toString();
        if( strName != null ) {
            strName = strName.trim();
        }
        if( TextUtils.isEmpty(strName) ) {
            SgToastUtils.shortToast(this, "姓名不能为空.");
        } else if( TextUtils.isEmpty(strMobile)) {
            SgToastUtils.shortToast(this,"手机号码不能为空.");
        } else if(!MobileUnits.isMobileNO(strMobile)) {
            SgToastUtils.shortToast(this,"手机号码不能正确.");
        } else {
            // The extras carry the trimmed name and the untrimmed mobile number back to the
            // caller.
            Intent i = new Intent();
            i.putExtra("name", strName);
            i.putExtra("mobile",strMobile);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
