/*
 * Lets the user enter a recipient name and phone number, then appends them as a ContactBean to the
 * static list ChoosePeopleActivity.mDataPeopleTemp. That list is how the entry leaves this screen,
 * since no result is set. The right title-bar text button validates the input, checks the list for
 * a duplicate, appends and finishes. The back icon finishes without touching the list. Clear icons
 * empty their fields, and a press outside the focused text field hides the soft keyboard.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.entity.ContactBean;

/**
 * Holds only view references; the collected contact lives in the static list owned by
 * ChoosePeopleActivity.
 */
public class AddPeopleActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName , etPhone;
    private ImageView imgClearName , imgClearPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("编辑收货人");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddPeopleActivity.this.finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("完成");
        // All saving happens in this listener, which reads the fields at tap time.
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString();
                String name = etName.getText().toString();
                // The name is checked first, then the phone through the inherited
                // isPhoneNumberValid; only the first problem is reported.
                if (isEmpty(name)) {
                    showShortImageToast("请输入收货人姓名");
                } else if (!isPhoneNumberValid(phone)) {
                    showShortImageToast("请输入正确的手机号");
                } else {
                    ContactBean contactBean = new ContactBean();
                    contactBean.setPhoneNum(phone);
                    contactBean.setDisplayName(name);

                    // Duplicates are matched by exact phone string only. An existing number under
                    // a new name is rejected, and the same digits typed with extra characters are
                    // seen as different.
                    for (ContactBean bean : ChoosePeopleActivity.mDataPeopleTemp) {
                        if (bean.getPhoneNum().equals(phone)) {
                            showShortImageToast("该联系人已存在");
                            // Returning here keeps the screen open so the user can change the
                            // number.
                            return;
                        }
                    }
                    // The list is changed in place, so any code reading
                    // ChoosePeopleActivity.mDataPeopleTemp after this sees the new contact at its
                    // end.
                    ChoosePeopleActivity.mDataPeopleTemp.add(contactBean);

                    AddPeopleActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.add_people_activity);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        imgClearName = (ImageView) findViewById(R.id.img_clear_name);
        imgClearPhone = (ImageView) findViewById(R.id.img_clear_phone);

        // The two clear icons are the only views routed to onClick; the save button has its own
        // listener.
        imgClearName.setOnClickListener(this);
        imgClearPhone.setOnClickListener(this);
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
            case R.id.img_clear_name:
                etName.setText("");
                break;
            case R.id.img_clear_phone:
                etPhone.setText("");
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, if the focused EditText does not contain the touch point, the keyboard is
        // hidden before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached for non-down events that no view in the window consumed.
        return onTouchEvent(ev);
    }

    /**
     * Compares the press with the focused field's window rectangle using strict bounds. A field at
     * (20, 150) sized 500 by 80 keeps the keyboard for a press at (200, 190) and hides it for a
     * press at (200, 230), since y 230 is past the bottom at 230.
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
        return false;
    }
}
