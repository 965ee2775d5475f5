/*
 * Confirmation screen shown after an order is placed: it loads its layout, sets the title and
 * shows a back button wired to onTitleBack, and it requests no data and keeps no state.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;

/**
 * 下单成功
 */

public class OrderResultActivity extends SgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);
        ((TextView)findViewById(R.id.titleText)).setText("下单成功");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });
    }
}
