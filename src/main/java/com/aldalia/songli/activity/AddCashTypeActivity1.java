/*
 * Lets the user pick one of two withdrawal account kinds and opens the matching binding screen.
 * The int field type holds the choice (1 or 2). Tapping a row updates it and swaps which of the
 * two check images is shown. Submit sends type 1 to AddCashTypeActivity2 and any other value to
 * AddCashTypeActivity3, both with request code 1. When that screen returns a result intent, this
 * picker closes as well, so a successful bind goes straight back past the picker.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;

public class AddCashTypeActivity1 extends BaseActivity implements View.OnClickListener {

    private static String TAG = AddCashTypeActivity1.class.getSimpleName();

    private MyApp myApp;

    private LinearLayout layoutType1 , layoutType2;
    private Button btnSubmit;
    private ImageView imgType1 , imgType2;
    /**
     * Starts at 1, so the first row is preselected; initView reads it to set the initial check
     * images.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();

        // Sends empty message 0 to the inherited mHandler; no method of this class calls
        // initHeaderView or initView itself.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("选择绑定方式");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCashTypeActivity1.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.add_cash_type_activity1);
        layoutType1 = (LinearLayout) findViewById(R.id.layout_type_1);
        layoutType2 = (LinearLayout) findViewById(R.id.layout_type_2);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        layoutType1.setOnClickListener(this);
        layoutType2.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        imgType1 = (ImageView) findViewById(R.id.img_1);
        imgType2 = (ImageView) findViewById(R.id.img_2);

        // Only 1 and 2 are handled here; any other value would leave both images as the layout
        // declares them.
        if (type == 1) {
            imgType1.setVisibility(View.VISIBLE);
            imgType2.setVisibility(View.GONE);
        } else if (type == 2) {
            imgType1.setVisibility(View.GONE);
            imgType2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View view) {
        // Row taps only change the selection and images; nothing is sent until btn_submit is
        // pressed.
        switch (view.getId()) {
            case R.id.layout_type_1:
                imgType1.setVisibility(View.VISIBLE);
                imgType2.setVisibility(View.GONE);
                type = 1;
                break;
            case R.id.layout_type_2:
                imgType1.setVisibility(View.GONE);
                imgType2.setVisibility(View.VISIBLE);
                type = 2;
                break;
            case R.id.btn_submit:
                if (type == 1) {
                    Intent intent = new Intent(this, AddCashTypeActivity2.class);
                    // The "type" extra carries the same value that chose the target screen, so the
                    // child receives 1 or 2 to match.
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this, AddCashTypeActivity3.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child screens pass a non-null empty intent to setResult only after a successful
        // server reply. Leaving them through the title bar back icon sets no result, so data is
        // null here and the picker stays open. resultCode itself is not checked.
        if (data != null) {
            switch (requestCode) {
            case 1:
                finish();
                break;
            }
        }
    }
}
