/*
 * Shows a payment or gift result screen whose title and message come from intent extras, with a
 * share button that posts a webpage link to WeChat. When those extras are missing or empty,
 * onCreate picks default texts by the isNotPay flag, and it also wires the back and share buttons.
 * wxShare builds the WeChat message from SgConfig values and a scaled thumbnail, and tags the
 * request with an id from buildTransaction.
 */
package com.aldalia.songli.personal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgUtil;

public class OrderResultActivity extends SgActivity {

    /**
     * Created on the first share and reused afterwards.
     */
    private IWXAPI mWxApi;
    private boolean isNotPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);

        TextView mTitleText = (TextView) findViewById(R.id.titleText);
        String title = "";
        String content = "";
        if (getIntent() != null) {
        	// Only the value 1 marks the gift case; a missing extra reads as 0 and selects the
        	// payment texts.
        	isNotPay = getIntent().getIntExtra("isNotPay",0)==1;
        	title = getIntent().getStringExtra("title");
        	content = getIntent().getStringExtra("content");
        }

		TextView sg_tip_text = (TextView) findViewById(R.id.sg_tip_text);
        if (isNotPay) {
        	// TextUtils.isEmpty is true for both null and the empty string, so a missing extra
        	// also falls back to the default text.
        	if(TextUtils.isEmpty(title)){
        		mTitleText.setText("送礼成功");
        	} else {
        		mTitleText.setText(title);
        	}
        	if(TextUtils.isEmpty(content)){
        		sg_tip_text.setText("送礼成功");
        	} else {
        		sg_tip_text.setText(content);
        	}
        } else {
        	if(TextUtils.isEmpty(title)){
        		mTitleText.setText("支付成功");
        	} else {
        		mTitleText.setText(title);
        	}
        	if(TextUtils.isEmpty(content)){
        		sg_tip_text.setText("支付成功");
        	} else {
        		sg_tip_text.setText(content);
        	}
		}

		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBack();
			}

		});

        View share_icon = findViewById(R.id.share_icon);
        share_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share button always targets the WeChat timeline scene.
                wxShare(true);
            }

        });

    }

    private void wxShare(boolean isTimelineCb) {
        if(mWxApi==null){
            mWxApi = WXAPIFactory.createWXAPI(this, SgConfig.WEIXIN_APP_ID);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SgConfig.s_share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = SgConfig.s_share_title;
        msg.description = SgConfig.s_share_description;
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
        // The icon is scaled to 120×120 before it is encoded as thumbData. The full-size bitmap is
        // recycled right after scaling, since only the scaled copy is used.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        thumb.recycle();
        msg.thumbData = SgUtil.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true selects WXSceneTimeline and false selects WXSceneSession.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Builds the request tag by appending the current time in milliseconds to the type, for
        // example "webpage" followed by the millis value; a null type yields the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
