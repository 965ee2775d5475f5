/*
 * Fetches and shows a QR-code image for one product, identified by the productId intent extra.
 * onCreate sets up the title bar and a share button, reads the id, and then posts loadData.
 * loadData sends token and productId through UserPersonalService, and both callbacks hand the
 * result to dataHandler. The handler shows a toast for a null or error model, and otherwise loads
 * the returned image path into the drawee view.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.ChannelQRCodeModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class MyProductQRCodeActivity extends SgActivity {

    private TextView mTitleText;

    private SimpleDraweeView mQrCodeImage;

    /**
     * Stays 0 when the intent carries no productId extra, and that 0 is still sent as the request
     * parameter.
     */
    private int mProductId;

    private Handler dataHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            // A null model is treated as a network failure, while a non-zero error code shows the
            // server's dsp message instead.
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(MyProductQRCodeActivity.this, "网络异常.");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyProductQRCodeActivity.this, model.dsp);
            } else {
                ChannelQRCodeModel m = (ChannelQRCodeModel) model;
                // SgServiceConfig makes the returned path absolute before it is handed to the
                // image loader, which fills mQrCodeImage.
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.path),mQrCodeImage);
            }
        };

    };
    private UserPersonalService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_product_qrcode);

        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我的二维码");

        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleBack();
            }

        });

		// The right-hand title text view doubles as the share button.
		TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("分享");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}

		});

        mQrCodeImage = (SimpleDraweeView) findViewById(R.id.qrcode_image);

        if (getIntent() != null) {
        	mProductId = getIntent().getIntExtra("productId", 0);
        }

        post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }

        });

    }

    protected void loadData() {
    	// Created on the first call and reused if loadData runs again.
    	if(mService==null)mService =new UserPersonalService();
        mService.addParam("token",  LoginUserBase.getInstance().getToken());
        mService.addParam("productId",  String.valueOf(mProductId));
        // Success and failure are handled the same way; the handler decides from the model's
        // content, not from which callback fired.
        mService.makeChannelQRCode(new SgService.OnServiceListener() {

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

	private void showShare() {
	}
}
