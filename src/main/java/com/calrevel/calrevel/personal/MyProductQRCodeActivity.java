/*
 * Loads and shows a QR code image for one product. onCreate reads productId from the launching
 * intent and sets up the title bar with a back button and a right-hand text button bound to
 * showShare, then starts loadData through post. loadData sends the token and product id to
 * makeChannelQRCode, and both callbacks pass the reply to dataHandler. The handler shows a toast
 * on a null reply or a nonzero error and otherwise loads the returned path into the image view.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.ChannelQRCodeModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 我的产品二维码
 */
public class MyProductQRCodeActivity extends SgActivity {


    private SimpleDraweeView mQrCodeImage;

    private TextView mTitleText;

    /**
     * Zero when the intent carries no productId extra, since 0 is the default passed to
     * getIntExtra.
     */
    private int mProductId;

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

    /**
     * Unlike the list screens, there is no refresh control to reset here, so the handler only
     * reports an error or shows the image.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(MyProductQRCodeActivity.this, "网络异常.");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyProductQRCodeActivity.this, model.dsp);
            } else {
                ChannelQRCodeModel m = (ChannelQRCodeModel) model;
                // The returned path is passed through convertPathToAbsolute before SgImageUtils
                // loads it into the drawee view.
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.path), mQrCodeImage);
            }
        }
    };

    protected void loadData() {
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("productId", String.valueOf(mProductId));
        // The success and failure callbacks have the same body; the handler overrides
        // dispatchMessage, so msg.what plays no part.
        mService.makeChannelQRCode(new SgService.OnServiceListener() {
            public void success(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }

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
