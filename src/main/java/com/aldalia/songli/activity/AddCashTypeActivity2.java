/*
 * Collects an account holder name, account number and opening-bank name, and rejects the form if
 * any is empty. Otherwise it submits them through UserApi.addCashType with cash type 1 and the
 * token from MyApp. Each of the three clear icons empties one field. A parsed success reply sets
 * RESULT_OK with an empty intent and finishes, which is what makes AddCashTypeActivity1 close too.
 * A null parse or a network error only shows a toast and keeps the form. Touch dispatch hides the
 * soft keyboard when a press lands outside the focused text field.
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

public class AddCashTypeActivity2 extends BaseActivity implements View.OnClickListener {

    private static String TAG = AddCashTypeActivity2.class.getSimpleName();

    private MyApp myApp;

    private EditText etName ,  etNameNum , etOpenName ;
    private ImageView imgClear1 , imgClear2 , imgClear3;
    private Button btnSubmit;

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
        titleBar.setTitleText("绑定银行卡");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCashTypeActivity2.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.add_cash_type_activity2);
        etName = (EditText) findViewById(R.id.et_name);
        etNameNum = (EditText) findViewById(R.id.et_name_num);
        etOpenName = (EditText) findViewById(R.id.et_open_name);
        imgClear1 = (ImageView) findViewById(R.id.img_clear1);
        imgClear2 = (ImageView) findViewById(R.id.img_clear2);
        imgClear3 = (ImageView) findViewById(R.id.img_clear3);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        assert imgClear1 != null;
        imgClear1.setOnClickListener(this);
        assert imgClear2 != null;
        imgClear2.setOnClickListener(this);
        assert imgClear3 != null;
        imgClear3.setOnClickListener(this);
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
        switch (view.getId()) {
            case R.id.img_clear1:
                etName.setText("");
                break;
            case R.id.img_clear2:
                etNameNum.setText("");
                break;
            case R.id.img_clear3:
                etOpenName.setText("");
                break;
            case R.id.btn_submit:
                // Text is read as typed, so a value of only spaces is passed to isEmpty unchanged.
                String name = etName.getText().toString();
                String nameNum = etNameNum.getText().toString();
                String openName = etOpenName.getText().toString();
                // Checks run in field order and stop at the first empty one, so with all three
                // blank only the account-name prompt appears.
                if (isEmpty(name)) {
                    showShortImageToast("请输入账户名");
                } else if (isEmpty(nameNum)) {
                    showShortImageToast("请输入账户");
                } else if (isEmpty(openName)) {
                    showShortImageToast("请输入开户行");
                } else {
                    // 1 is the cash type this screen always sends; AddCashTypeActivity3 sends 2.
                    addCashType(1, nameNum, name, openName);
                }
                break;
        }
    }

    private void addCashType(int cashType, String nameNum, String name, String openName) {
        // UserApi takes the account number before the holder name, the reverse of the local
        // variable order in onClick.
        UserApi.addCashType(myApp.getToken(), cashType, nameNum, name, openName, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);

                // parseResult is inherited; a null return is treated as an unreadable reply and
                // gets the data_fail toast.
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (resultEntity.isSuccess()) {
                    // The intent is empty but non-null, which matters because the calling picker
                    // only reacts when data is not null.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    AddCashTypeActivity2.this.finish();
                } else {
                    resultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Any Volley error gives the same toast and leaves the typed values in place for
                // another try.
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard, and the test uses the view that holds focus at
        // the moment of the press.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, because isShouldHideInput returns false for a null
                    // view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // After the keyboard check, down events still go through the normal Activity dispatch.
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go straight to the window, and to onTouchEvent only if no view consumed
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the press lies outside its rectangle, with both
     * in window coordinates. Example: a field at (40, 300) sized 600 by 120 spans x 40..640 and y
     * 300..420. A press at (100, 350) returns false and one at (100, 500) returns true. The
     * comparisons are strict, so a press exactly on an edge such as x = 40 counts as outside.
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
        // A null focus, or focus on a non-text view, never triggers hiding.
        return false;
    }
}
