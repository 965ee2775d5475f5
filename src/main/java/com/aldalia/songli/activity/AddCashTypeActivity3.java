/*
 * Binds the second withdrawal account kind from a name and an account number. It sends them with
 * cash type 2 and an empty opening-bank string through UserApi.addCashType, using the token held
 * by MyApp. Each of the two clear icons empties its own field, and submit checks both fields
 * before the request. A parsed success reply sets RESULT_OK with an empty intent and finishes,
 * which closes AddCashTypeActivity1 as well; the failure paths only toast. A press outside the
 * focused text field hides the soft keyboard.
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

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class AddCashTypeActivity3 extends BaseActivity implements View.OnClickListener {

    private static String TAG = AddCashTypeActivity3.class.getSimpleName();

    private MyApp myApp;

    private EditText etName ,  etNameNum;
    private ImageView imgClear1 , imgClear2;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MyApp reference is kept so addCashType can read the current token at submit time,
        // not at creation.
        myApp = (MyApp) getApplication();

        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("绑定支付宝");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCashTypeActivity3.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.add_cash_type_activity3);
        etName = (EditText) findViewById(R.id.et_name);
        etNameNum = (EditText) findViewById(R.id.et_name_num);
        imgClear1 = (ImageView) findViewById(R.id.img_clear1);
        imgClear2 = (ImageView) findViewById(R.id.img_clear2);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        assert imgClear1 != null;
        imgClear1.setOnClickListener(this);
        assert imgClear2 != null;
        imgClear2.setOnClickListener(this);
        assert btnSubmit != null;
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View view) {
        // Clear icons reset their field to an empty string, and only btn_submit triggers
        // validation and the request.
        switch (view.getId()) {
            case R.id.img_clear1:
                etName.setText("");
                break;
            case R.id.img_clear2:
                etNameNum.setText("");
                break;
            case R.id.btn_submit:
                String name = etName.getText().toString();
                String nameNum = etNameNum.getText().toString();
                // The name is checked before the account number, and only the first missing value
                // is reported.
                if (isEmpty(name)) {
                    showShortImageToast("请输入姓名");
                } else if (isEmpty(nameNum)) {
                    showShortImageToast("请输入账户");
                } else {
                    // 2 matches the value AddCashTypeActivity1 routes to this screen.
                    addCashType(2, nameNum, name);
                }
                break;
        }
    }

    private void addCashType(int cashType, String nameNum, String name) {
        // The opening-bank argument is fixed to an empty string because this form has no such
        // field.
        UserApi.addCashType(myApp.getToken(), cashType, nameNum, name, "", new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);

                // A null result from the inherited parseResult is shown as a data failure instead
                // of success or error.
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (resultEntity.isSuccess()) {
                    // A non-null intent is required, since the picker ignores results whose data
                    // is null.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    AddCashTypeActivity3.this.finish();
                } else {
                    resultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Every network error shows one generic toast, and the inputs stay filled.
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hiding the keyboard is decided on the press itself, using whatever view is focused
        // before the event is delivered.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events then follow the normal Activity path, so taps still reach their targets.
            return super.dispatchTouchEvent(ev);
        }

        // Moves and releases bypass the Activity override and go to the window first, then to
        // onTouchEvent if nothing consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Example: a field at window position (0, 200) with width 720 and height 96 covers x 0..720
     * and y 200..296. A press at (360, 250) returns false and keeps the keyboard. A press at (360,
     * 296) returns true, because the bottom edge is excluded.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // A non-EditText focus, or no focus at all, leaves the keyboard alone.
        return false;
    }
}
