/*
 * Shows one web page in a WebView under a title bar and lets the user share that page to WeChat.
 * onCreate reads the url and title extras from the launching intent, fills the title bar,
 * configures the WebView and queues the first load. The title bar's share button opens showShare,
 * whose menu calls wxShare, and wxShare builds its request from the same mUrl and mTitle. The
 * WeChat API handle is created in onCreate before any share can run, and onDestroy tears the
 * WebView down after the superclass.
 */
package com.aldalia.songli;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.frame.SgActionSheet;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgShareActionSheet;
import com.ralvovia.sgframelibrary.frame.SgUtil;

/**
 * 用于加载指定webview
 */
public class MyWebViewActivity extends SgActivity {

    public WebView mWebView;
    public String mUrl, mTitle;
    /**
     * Created once in onCreate with the app id from SgConfig; wxShare sends every share request
     * through it.
     */
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_webview_activity);

        mWxApi = WXAPIFactory.createWXAPI(this, SgConfig.WEIXIN_APP_ID);

        if (getIntent() != null) {
            // Either extra may be absent, which leaves the field null; mUrl and mTitle are then
            // used as they are by both the page load and the share.
            mUrl = getIntent().getStringExtra("url");
            mTitle = getIntent().getStringExtra("title");
        }

        TextView titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText(mTitle);

        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTitleBack();
                    }
                });

        mWebView = (WebView) findViewById(R.id.web_webview);
        WebChromeClient webChromeClient = new WebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded into this same WebView, and returning true
                // tells the WebView that the navigation is handled here, so the user stays inside
                // this activity.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            // Guarded because setLoadWithOverviewMode exists only from API level 7 (ECLAIR_MR1)
            // onward.
            webSettings.setLoadWithOverviewMode(true);
        }

        post(
                new Runnable() {
                    @Override
                    public void run() {
                        // mUrl is read when the runnable runs, not when it is handed to post.
                        mWebView.loadUrl(mUrl);
                    }
                });

        TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
        tv.setText("分享");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShare();
                    }
                });
    }

    /**
     * Makes a transaction tag from the type and the current time in milliseconds; for example,
     * type webpage at time 12345 gives webpage12345, and a null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void wxShare(boolean isTimelineCb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = "";

        // The share icon is scaled to 120 by 120 pixels to serve as the thumbnail, and the
        // full-size bitmap is recycled right after scaling because only the scaled copy is sent.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
        int THUMB_SIZE = 120;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        msg.thumbData = SgUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true posts to the WeChat timeline; false sends to a chat session.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    private void showShare() {

        final SgShareActionSheet shareActionSheet = new SgShareActionSheet(this);
        shareActionSheet.addItems("微信好友", "微信朋友圈", "复制链接");
        shareActionSheet.setCancelableOnTouchMenuOutside(true);
        shareActionSheet.showMenu();

        // Items are matched by position: 0 shares to a chat session and 1 shares to the timeline.
        shareActionSheet.setItemClickListener(new SgActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {
                    wxShare(false);
                } else if (itemPosition == 1) {
                    wxShare(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from the teardown is swallowed, so a failure here never propagates out of
        // onDestroy.
        try {
            mWebView.setFocusable(true);
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.destroy();
        } catch (Exception e) {
        }
    }
}
