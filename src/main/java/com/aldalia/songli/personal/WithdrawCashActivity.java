/*
 * Lets a logged-in user withdraw account balance to a payout method. onCreate calls loadAccount.
 * Its reply (what 1) stores the account and chains loadDefaultReceivables, whose reply (what 2)
 * takes the first returned method and calls updateView. Submitting first opens BalancePayActivity
 * for a payment password (request 2000), and onActivityResult hands that password to postToServer,
 * whose reply (what 3) shows a dialog. Every service callback, success or failure, posts a Message
 * to mHandler, so all UI work runs on the thread that built the activity. An error code of 1 in
 * any reply opens login (request 1005), which reloads the account on success.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.AccountModel;
import com.aldalia.songli.model.BankListModel;
import com.aldalia.songli.model.BankModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class WithdrawCashActivity extends SgActivity {

    private UserPersonalService mService;

    private View mBank;
    private EditText mAmount;
    private View mTipText;
    private Button mPostBtn;

    private AccountModel mAccountModel;

    private BankModel mBankModel;

    /**
     * Every message passes the same checks before its what code is looked at: a null model shows a
     * network toast, error 1 starts login, and any other nonzero error shows the server's dsp
     * text. Only a model with error 0 reaches the what branches.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            final SgModel model = (SgModel) msg.obj;
            if(model == null){
                SgToastUtils.shortToast(WithdrawCashActivity.this, "网络异常");
            }else if(model.error == 1){
                goLogin();
            }else if(model.error != 0){
                SgToastUtils.shortToast(WithdrawCashActivity.this, model.dsp);
            }else if(msg.what == 1) {
                // The receivables are requested only after the account loads without error, so a
                // failed account load also leaves the payout method unloaded.
                mAccountModel = (AccountModel) msg.obj;
                loadDefaultReceivables();
            }else if(msg.what == 2){
                BankListModel model2 = (BankListModel) msg.obj;
                // The first returned method becomes the default. An empty list clears mBankModel,
                // and updateView then shows the unbound row, whose click opens the binding screen.
                if(model2.getCount() == 0){
                    mBankModel = null;
                }else{
                    mBankModel = model2.getItem(0);
                }
                updateView();
            }else if(msg.what == 3){
                // Shows the server's message with a single button. Pressing it dismisses the
                // dialog and finishes with RESULT_OK, so the caller learns a withdrawal went
                // through.
                final SgDialog dialog = SgDialogFactory.getInstance().showDialog(WithdrawCashActivity.this, model.dsp, "确定");
                dialog.setLeft(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        setResult(RESULT_OK, null);
                        finish();
                    }
                });
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);

        ((TextView)findViewById(R.id.titleText)).setText("我要提现");
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        setTitleBack(title_back);

        // Opens the bank list with plain startActivity, so no result comes back and nothing here
        // reloads when that screen closes.
        Button btn = (Button)findViewById(R.id.titleRightButton);
        btn.setText("银行卡");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankList();
            }
        });

        mBank = findViewById(R.id.row_1);
        mAmount = (EditText) findViewById(R.id.row_2_input);
        mTipText = findViewById(R.id.row_3);
        mPostBtn = (Button) findViewById(R.id.post_btn);

        mService = new UserPersonalService();

        mPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPost();
            }
        });

        // Starts the account, then receivables, chain that ends in updateView.
        loadAccount();
    }

    /**
     * Rebinds both row click handlers on every call so they match the current state. With no
     * method, a click binds one (request 1000); with one, a click chooses another (request 1002).
     * A null account removes the balance row's click handler, so getAllBalance can never run
     * against a null account.
     */
    private void updateView(){
        TextView tv1 = (TextView)this.mBank.findViewById(R.id.item_label);
        TextView tv2 = (TextView)this.mBank.findViewById(R.id.item_value);
        if(mBankModel == null){
            tv1.setText("收款方式");
            tv2.setText("未绑定");
            this.mBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBindBank();
                }
            });
        }else{
            tv1.setText(mBankModel.showMethodName());
            tv2.setText(mBankModel.showMethodText());
            this.mBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBank();
                }
            });
        }

        TextView tv3 = (TextView)this.mTipText.findViewById(R.id.item_label);
        TextView tv4 = (TextView)this.mTipText.findViewById(R.id.item_value);
        if(mAccountModel == null){
            tv3.setText("加载失败");
            tv4.setText("");
            mTipText.setOnClickListener(null);
        }else{
            tv3.setText(String.format("可用余额:%s", mAccountModel.balance));
            tv4.setText("全部提取");
            mTipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAllBalance();
                }
            });
        }
    }

    /**
     * Copies the whole available balance into the amount field. It is reachable only through the
     * handler that updateView sets when mAccountModel is non-null.
     */
    private void getAllBalance() {
        mAmount.setText(mAccountModel.balance);
    }

    protected void loadAccount(){
        // The token is read from LoginUserBase at call time, so a fresh login through goLogin is
        // picked up on the reload.
        this.mService.addParam("token", LoginUserBase.getInstance().getToken());
        this.mService.loadAccount(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                // Failure posts the same what code as success, so the handler's error checks alone
                // decide how the reply is shown.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    protected void loadDefaultReceivables(){
        this.mService.addParam("token", LoginUserBase.getInstance().getToken());
        // Also runs again after a new method is bound (request 1000), so the screen shows whatever
        // the server now reports as the default.
        this.mService.loadDefaultReceivables(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    protected void goBindBank(){
        Intent newIntent = new Intent(this, BindBankActivity.class);
        startActivityForResult(newIntent, 1000);
    }

    protected void selectBank(){
        Intent newIntent = new Intent(this, SelectBankActivity.class);
        startActivityForResult(newIntent, 1002);
    }

    protected void bankList(){
        Intent newIntent = new Intent(this, BankListActivity.class);
        startActivity(newIntent);
    }

    /**
     * Checks only that a method exists and that the amount text is non-empty; the amount is not
     * parsed here. The withdrawal itself waits for BalancePayActivity (viewMode 1) to return
     * RESULT_OK with a payPWD extra.
     */
    protected void onPost(){
        if(mBankModel == null){
            SgToastUtils.shortToast(this, "请选择收款方式");
        }else{
            String text = mAmount.getText().toString();
            if(TextUtils.isEmpty(text)){
                SgToastUtils.shortToast(this, "请选择提现金额.");
            }else{
                Intent intent = new Intent(this, BalancePayActivity.class);
                intent.putExtra("viewMode", 1);
                startActivityForResult(intent, 2000);
            }
        }
    }

    /**
     * Sends the method id as mid, the raw amount text as m, and the password as p. It relies on
     * mBankModel being non-null, which onPost checked before the password screen opened.
     */
    protected void postToServer(String payPWD){
        String amount = mAmount.getText().toString();
        if(mService == null){
            mService = new UserPersonalService();
        }

        this.mService.addParam("token", LoginUserBase.getInstance().getToken());
        this.mService.addParam("mid", String.valueOf(mBankModel.methodId));
        this.mService.addParam("m", amount);
        this.mService.addParam("p", payPWD);

        this.mService.withdrawCash(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes map to the screens started above: 1002 for choosing a method, 1000 for
        // binding one, 2000 for the password.
        if(resultCode == RESULT_OK){
            if(requestCode == 1002) {
                if(mBankModel == null){
                    // If no method was loaded yet, a new BankModel is created so the chosen method
                    // can be stored. Int extras missing from the result fall back to 0.
                    mBankModel = new BankModel();
                }
                mBankModel.methodId = (data.getIntExtra("methodId", 0));
                mBankModel.payee = data.getStringExtra("payee");
                mBankModel.account = data.getStringExtra("account");
                mBankModel.bank = data.getStringExtra("bank");
                mBankModel.methodType = data.getIntExtra("methodType", 0);

                updateView();
                return;
            }else if(requestCode == 1000) {
                // After binding, the default is fetched from the server again rather than read
                // from the result extras.
                loadDefaultReceivables();
                return;
            }else if(requestCode == 2000){
                postToServer(data.getStringExtra("payPWD"));
                return;
            }
        }

        // Login (1005) is handled whatever the result code. Any other request that did not return
        // RESULT_OK falls through to super.
        if(requestCode == 1005){
            if(resultCode == RESULT_OK){
                loadAccount();
            }else{
                SgToastUtils.shortToast(this, "登录失败");
                // The screen cannot work without a login, so after the toast it finishes via
                // SgActivity.post with a delay argument of 300.
                post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The hasResult extra asks the login screen to report back, so its outcome arrives under
        // request code 1005.
        intent.putExtra("hasResult", 1);
        startActivityForResult(intent, 1005);
    }

}
