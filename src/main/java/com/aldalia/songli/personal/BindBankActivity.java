/*
 * Two-step form for adding a receiving account. The first view holds a single-choice list of three
 * method types, and the chosen list position becomes mType. The next button hides that view, shows
 * the input view, and shows the bank field only for position 0. postToServer checks the inputs and
 * sends them, with methodType set to mType plus one, through UserPersonalService. dataHandler
 * shows the result, and on success it returns RESULT_OK and finishes, which the calling list uses
 * to reload.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgListView;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class BindBankActivity extends SgActivity {

    /**
     * Labels for the choice list; the array index is the value stored in mType, so the order must
     * stay in step with initView2 and the methodType sent to the server.
     */
    private static final String[] itemText = new String[] {"银行卡", "支付宝", "微信支付" };
    private UserPersonalService mService;

    protected LinearLayout mView1;
    protected LinearLayout mView2;

    protected Button mNextBtn;
    protected Button mPostBtn;
    protected SgListView mListView;

    private TextView mTitleText;

    protected EditText mPayeeInput;
    protected EditText mAccountInput;
    private EditText mBankInput;

    protected RelativeLayout mBankLayout;

    /**
     * Selected list position, 0 to 2; starts at 0 to match the item checked by default in
     * onCreate.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bind_bank);

        this.mView1 = (LinearLayout) this.findViewById(R.id.view1);
        this.mNextBtn = (Button) this.findViewById(R.id.next_btn);
        this.mView2 = (LinearLayout) this.findViewById(R.id.view2);

        this.mPayeeInput = (EditText) this.findViewById(R.id.payee_input);
        this.mAccountInput = (EditText) this.findViewById(R.id.account_input);
        this.mBankInput = (EditText) this.findViewById(R.id.bank_input);
        this.mBankLayout = (RelativeLayout) this.findViewById(R.id.bank_layout);
        this.mPostBtn = (Button) this.findViewById(R.id.post_btn);

        this.mTitleText = (TextView) this.findViewById(R.id.titleText);
        this.mTitleText.setText("绑定收款方式");

        // Back
        ImageView titleBack = (ImageView) this.findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BindBankActivity.this.onTitleBack();
            }
        });

        this.mListView = (SgListView) this.findViewById(R.id.select_list);
        this.mListView.setItemsCanFocus(false);
        this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select_item, itemText);
        this.mListView.setAdapter(adapter);
        // Position 0 is checked up front so the visible selection agrees with mType's initial 0
        // when the user taps next without choosing.
        this.mListView.setItemChecked(0, true);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
                // Only the position is recorded; the form does not switch until the next button is
                // pressed.
                mType = pos;
            }

        });

        this.mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initView2();
            }
        });

        this.mPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postToServer();
            }
        });

    }

    /**
     * Switches from the choice view to the input view; the bank field's container is visible only
     * for type 0, and each type sets its own title.
     */
    protected void initView2() {
        this.mView1.setVisibility(View.GONE);
        this.mView2.setVisibility(View.VISIBLE);
        if (this.mType == 0) {
            this.mBankLayout.setVisibility(View.VISIBLE);
            this.mTitleText.setText("绑定银行卡");
        } else if (this.mType == 1) {
            this.mBankLayout.setVisibility(View.GONE);
            this.mTitleText.setText("绑定支付宝");
        } else if (this.mType == 2) {
            this.mBankLayout.setVisibility(View.GONE);
            this.mTitleText.setText("绑定微信支付");
        }
    }

    protected void postToServer() {

        // Turns the zero-based list position into the server's one-based type, e.g. position 0
        // gives methodType 1 and position 2 gives 3.
        int methodType = this.mType + 1;

        String payee = this.mPayeeInput.getText().toString();
        String account = this.mAccountInput.getText().toString();
        String bank = this.mBankInput.getText().toString();

        // Checks stop at the first empty field and show a toast asking for it; nothing is sent in
        // that case.
        if (TextUtils.isEmpty(payee)) {
            SgToastUtils.shortToast(this, "请输入收款人.");
            return;
        }

        if (TextUtils.isEmpty(account)) {
            SgToastUtils.shortToast(this, "请输入帐号.");
            return;
        }

        // The bank name is required only for type 0; for other types the hidden field's text,
        // possibly empty, is still sent as bank.
        if (this.mType == 0 && TextUtils.isEmpty(bank)) {
            SgToastUtils.shortToast(this, "请输入开户行.");
            return;
        }

        if (this.mService == null) {
            this.mService = new UserPersonalService();
        }

        this.mService.addParam("token", LoginUserBase.getInstance().getToken());
        this.mService.addParam("methodType", String.valueOf(methodType));
        this.mService.addParam("payee", payee);
        this.mService.addParam("account", account);
        this.mService.addParam("bank", bank);

        // Both callbacks send what 1 with the model; dataHandler judges success only by the
        // model's error field.
        this.mService.bindBank(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }

        });

    }

    private Handler dataHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            SgModel model = (SgModel) msg.obj;

            // A null model means no response and shows a generic network message; a non-zero error
            // shows the server's dsp text and the form stays open for another try.
            if (model == null || model.error != 0) {

                String message = "网络异常.";

                if (model != null) {
                    message = model.dsp;
                }

                SgToastUtils.shortToast(BindBankActivity.this, message);

            } else {
                SgToastUtils.shortToast(BindBankActivity.this, "绑定成功.");
                // RESULT_OK tells the screen that started this one for a result that an account
                // was added.
                BindBankActivity.this.setResult(RESULT_OK, null);
                BindBankActivity.this.finish();
            }

        }

    };

}
