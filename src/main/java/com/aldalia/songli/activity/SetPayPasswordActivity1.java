/*
 * Opens the payment-password flow by showing the phone number stored in MyApp. The Next button
 * opens SetPayPasswordActivity2, passing the same number as the "phone" extra, and then closes
 * this screen.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;

public class SetPayPasswordActivity1 extends BaseActivity implements View.OnClickListener {

    private static String TAG = SetPayPasswordActivity1.class.getSimpleName();

    private MyApp myApp;

    private TextView tvPhone;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("设置支付密码");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.set_pay_password_activity1);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnNext = (Button) findViewById(R.id.btn_next);
        assert btnNext != null;
        btnNext.setOnClickListener(this);
        // The displayed number and the extra both come from myApp.getUserPhone(). That keeps the
        // number shown here the same as the one the code is later sent to.
        tvPhone.setText(myApp.getUserPhone());
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                Intent intent = new Intent(SetPayPasswordActivity1.this, SetPayPasswordActivity2.class);
                intent.putExtra("phone", myApp.getUserPhone());
                startActivity(intent);
                // Finishing here takes this step out of the back stack, so Back from step two
                // skips over it.
                finish();
                break;
        }
    }

}
