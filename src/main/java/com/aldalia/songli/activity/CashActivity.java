/*
 * Shows the withdrawal screen. On creation it requests the user's balance and their withdrawal
 * methods, keeps the balance and the first returned method, and renders both in setData. The user
 * can pick another method through ChooseCashTypeActivity, whose chosen entry comes back in
 * onActivityResult. They can also fill the amount with the whole balance or clear it. Submitting
 * checks the amount against the loaded balance and requires a chosen method, then passes the
 * method id and the amount text as typed to CashPasswordActivity. Touches outside a focused
 * EditText hide the soft keyboard.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.BalanceEntity;
import com.aldalia.songli.entity.CashTypeEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;

public class CashActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "CashActivity";

    private MyApp myApp;

    /**
     * Null until the balance request parses. The "withdraw all" action and submit both check for
     * null before reading it.
     */
    private BalanceEntity balanceEntity;//余额
    /**
     * Holds either the first node of the method list or a choice returned from the chooser. Null
     * means no account is bound, and submit refuses to continue.
     */
    private CashTypeEntity.NodesBean mData;//提现方式

    private LinearLayout llCash;//提现方式、账户
    private TextView tvCashType;
    private TextView tvCashTypeNum;

    private ImageView imgClear;//清空金额
    private EditText etCashNum;//金额

    private TextView tvBalance;//可用余额
    private TextView tvCashAll;//全部提现

    private Button btnCash;//提交申请




    /**
     * myApp must be assigned before loadData runs, because both requests read the token from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The right-hand "账户" text opens the account list screen, not the chooser used by the account
     * row.
     */
    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("提现");

        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("账户");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, CashTypeListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.cash_activity);

        llCash = (LinearLayout) findViewById(R.id.layout_cash);
        tvCashType = (TextView) findViewById(R.id.tv_cash_type);
        tvCashTypeNum = (TextView) findViewById(R.id.tv_cash_type_num );
        imgClear = (ImageView) findViewById(R.id.img_clear);
        etCashNum = (EditText) findViewById(R.id.et_cash_num);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvCashAll = (TextView) findViewById(R.id.tv_cash_all);
        btnCash = (Button) findViewById(R.id.btn_submit);

        assert llCash != null;
        llCash.setOnClickListener(this);
        assert imgClear != null;
        imgClear.setOnClickListener(this);
        assert tvCashAll != null;
        tvCashAll.setOnClickListener(this);
        assert btnCash != null;
        btnCash.setOnClickListener(this);
    }

    /**
     * Starts two independent requests, and either may finish first. Each one posts message 1 to
     * mHandler on success and -1 on any failure. A failure of one does not cancel the other.
     */
    @Override
    public void loadData() {
        UserApi.getBalance(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                Log.i(TAG, data);

                ResultEntity result = parseResult(data);
                if (result == null) {//请求失败
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (result.isSuccess()) {//请求成功
                        Type type = new TypeToken<BalanceEntity>() {
                        }.getType();

                        BalanceEntity entity = (BalanceEntity) parseData(data, type);
                        if (entity == null) {//解析失败
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            balanceEntity = entity;
                            mHandler.sendEmptyMessage(1);
                        }

                    } else {//请求失败
                        result.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });

        UserApi.getCashType(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                Log.i(TAG, data);

                ResultEntity result = parseResult(data);
                if (result == null) {//请求失败
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (result.isSuccess()) {//请求成功
                        Type type = new TypeToken<CashTypeEntity>() {
                        }.getType();

                        CashTypeEntity entity = (CashTypeEntity) parseData(data, type);
                        if (entity == null) {//解析失败
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            // On an empty list mData keeps its old value, which is null on first
                            // load, so setData shows the unbound state. Only the first node
                            // becomes the default method.
                            if (entity.nodes.size() > 0) {
                                mData = entity.nodes.get(0);
                            }
                            mHandler.sendEmptyMessage(1);
                        }

                    } else {//请求失败
                        result.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Renders whichever results have arrived so far. The balance label is left untouched while
     * balanceEntity is null.
     */
    @Override
    public void setData() {
        if (balanceEntity != null) {
            tvBalance.setText("可用余额￥" + balanceEntity.balance);
        }

        if (mData == null) {
            tvCashType.setText("收款方式");
            tvCashTypeNum.setText("未绑定");
        }else {
            // A methodType of 2 is labelled as Alipay and shows the account followed by the payee.
            // Any other value is labelled as a bank card and shows bank, account and payee. The
            // parts are joined with no separator.
            if (mData.methodType ==2) {//支付宝
                tvCashType.setText("支付宝");
                tvCashTypeNum.setText(mData.account + mData.payee);
            }else {
                tvCashType.setText("银行卡");
                tvCashTypeNum.setText(mData.bank + mData.account + mData.payee);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_cash://提现账户
                // The current methodId is sent as "id" only when a method is set. Request code 1
                // is the code onActivityResult matches.
                Intent intent1 = new Intent(this, ChooseCashTypeActivity.class);
                if (mData != null) {
                    intent1.putExtra("id", mData.methodId);
                }
                startActivityForResult(intent1, 1);
                break;
            case R.id.img_clear://清空输入
                etCashNum.setText("");
                break;
            case R.id.tv_cash_all://全部提现
                if (balanceEntity != null) {
                    // Copies the balance text exactly as received, so the amount field then holds
                    // the same string the server returned.
                    etCashNum.setText(balanceEntity.balance);
                }
                break;
            case R.id.btn_submit://提交提现申请
                // Checks run in this order: not empty, numeric, balance loaded, not above the
                // balance, method chosen. The first check that fails shows a toast and returns.
                String money = etCashNum.getText().toString();
                if (isEmpty(money)) {
                    showShortImageToast("请输入提现金额");
                    return;
                }

                double amount;
                try {
                    // For example, "12.5" parses, while "abc" throws and gets the same prompt as
                    // empty input.
                    amount = Double.parseDouble(money);
                } catch (NumberFormatException e) {
                    showShortImageToast("请输入提现金额");
                    return;
                }
                if (balanceEntity == null) {
                    showShortImageToast(R.string.data_fail);
                    return;
                }
                // Example: with balance "100.00", an input of "150" gives 150 > 100 and is
                // rejected. An input of "100" equals the balance and passes, because the
                // comparison is strict.
                if (amount > Double.parseDouble(balanceEntity.balance)) {
                    showShortImageToast("提现金额超限，请重新输入");
                    return;
                }

                if (mData == null) {
                    showShortImageToast("请选择提现帐号");
                    return;
                }

                Intent intent = new Intent(this, CashPasswordActivity.class);
                intent.putExtra("id", mData.methodId);
                // The typed text is forwarded, not the parsed double, so "050" is sent exactly as
                // entered.
                intent.putExtra("money", money);
                startActivity(intent);
                break;
        }
    }

    /**
     * The result code is not checked. Any Intent returned for request 1 replaces mData. If it has
     * no "type" extra, mData becomes null and the screen shows the unbound state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 1:
                    mData = (CashTypeEntity.NodesBean) data.getSerializableExtra("type");
                    setData();
                    break;
            }
        }
    }

    /**
     * 点击空白区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN it hides the keyboard when the touch falls outside the focused EditText,
        // then dispatches normally. Other actions go to the window first and fall back to
        // onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. Example: with left 40, top 300, width 600 and height 120, the box is
     * 40–640 by 300–420. A touch at (700, 350) is outside, so the method returns true.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // All four comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
