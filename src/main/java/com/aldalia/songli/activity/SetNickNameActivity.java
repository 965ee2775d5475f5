/*
 * Lets a signed-in user change their nickname. The current name arrives as the "name" intent extra
 * and is preloaded into the text field, and the clear icon empties that field. The title bar's
 * right-hand text submits the field: the text is checked against a character pattern locally, then
 * sent with the stored token through UserApi.setName. A progress dialog stays up while the request
 * runs, and the screen closes only when the server reports success.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = SetNickNameActivity.class.getSimpleName();

    private MyApp myApp;
    /**
     * Holds the nickname passed in by the caller. It is assigned before the setup message is sent,
     * because initView copies it into etName.
     */
    private String name;

    private EditText etName;
    private ImageView imgClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        name = getIntent().getStringExtra("name");

        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("修改昵称");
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
                SetName();
            }
        });
    }

    /**
     * Reads the edited text into a local that shadows the field, so the field keeps the original
     * nickname. The text must pass the pattern before any request is made.
     */
    private void SetName(){
        final String name = etName.getText().toString();
        // letters, digits, underscore, hyphen and CJK characters only
        String check = "^[-\\u4e00-\\u9fa5\\w]+$";
        // matches() must cover the whole string and + needs at least one character, so empty input
        // is rejected. With default flags \w is ASCII letters, digits and underscore only.
        // Example: "li_ming-2" passes, but "li ming" fails on the space.
        Pattern p = Pattern.compile(check);
        Matcher m = p.matcher(name);
        if(!m.matches()){
            showShortImageToast("昵称不合法");
            return;
        }

        // The dialog is dismissed first in both callbacks, so it closes whether the request
        // succeeds, is rejected or fails on the network.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setName(myApp.getToken(), name, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                Log.i(TAG, json);
                ResultEntity resultEntity = parseResult(json);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        // Only a successful result closes the screen. On a rejection or unreadable
                        // data the typed text stays in place for another try.
                        finish();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }


    @Override
    public void initView() {
        setContentView(R.layout.set_name_activity);
        etName = (EditText) findViewById(R.id.et_name);
        imgClear = (ImageView) findViewById(R.id.img_clear);
        assert imgClear != null;
        imgClear.setOnClickListener(this);
        etName.setText(name);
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
            case R.id.img_clear:
                etName.setText("");
                break;
        }
    }
}
