/*
 * Lets the user type feedback of at most 300 characters and send it with the title bar's
 * right-hand button. A TextWatcher keeps a count label in the form n/300 in step with the text.
 * The right button rejects empty text and text over 300 characters, and only then does submit send
 * it with the app token through UserApi.setOpinion. A successful reply shows a thank-you toast and
 * closes the screen.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    private String TAG="OpinionActivity";
    private EditText etOpinion;
    private TextView tvNum;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp= (MyApp) getApplication();
        // Sends message 0 to mHandler; loadData has no body here, so nothing is fetched on start.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("意见反馈");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("确定");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opinion=etOpinion.getText().toString();
                // Validation runs before any request. For example, 300 characters is sent, while
                // 301 characters only shows the too-long toast.
                if(isEmpty(opinion)){
                    showShortImageToast("请输入内容");
                }else if(opinion.length()>300){
                    showShortImageToast("内容过长，请重新输入");
                }else {
                    submit(opinion);
                }
            }
        });
    }

    private void submit(String opinion) {
        // Only a successful reply closes the screen. A parse failure, an error result or a network
        // error leaves it open with the text still in the field.
        UserApi.setOpinion(myApp.getToken(), opinion, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    showShortImageToast("提交成功，感谢您的反馈!");
                    finish();
                } else {
                    String errorMsg=result.getError();
                }
            }
            @Override
            public void requestError(VolleyError e) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.opinion_activity);
        etOpinion= (EditText) findViewById(R.id.et_opinion);
        tvNum= (TextView) findViewById(R.id.tv_num);
        etOpinion.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * temp holds the latest text passed to onTextChanged, and afterTextChanged writes its length
     * into the label. For example, after typing "abc" the label reads 3/300.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp  = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tvNum.setText(temp.length() + "/300");
        }
    };
}
