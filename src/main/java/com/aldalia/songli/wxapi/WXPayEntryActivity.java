/*
 * Screen that shows a WeChat payment result and offers sharing. onCreate requests permissions,
 * builds the layout and title bar, then hands the launching intent to the WeChat API, which calls
 * back onResp; onNewIntent does the same for later intents. onResp turns the result code into a
 * message in tvMessage. The share button opens a share board whose outcome is reported by toasts
 * from umShareListener. The back key or the title bar's left button closes both this screen and
 * the pay screen.
 */
package com.aldalia.songli.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.PayActivity;
import com.aldalia.songli.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 微信客户端回调activity示例
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    private static String TAG = "WXPayEntryActivity";
    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    /**
     * Filled by initView; onResp looks it up again if it is still null.
     */
    private TextView tvMessage;

    private Button btnShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS};
        // The permission request is asynchronous, and the setup below runs without waiting for its
        // outcome.
        ActivityCompat.requestPermissions(this, mPermissionList, 100);
        // initView must come first, because it sets the layout that contains the title bar
        // initHeaderView looks up.
        initView();
        initHeaderView();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        // Dispatches the launching intent's payload to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    public void initHeaderView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("支付结果");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.finish();
                // Also closes the payment screen through its static finishActivity.
                PayActivity.finishActivity();
            }
        });
    }

    public void initView() {
        setContentView(R.layout.share_pay_activity);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnShare = (Button) findViewById(R.id.btn_share);
        assert btnShare != null;
        btnShare.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (tvMessage == null) {
            tvMessage = (TextView) findViewById(R.id.tv_message);
        }
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // Any code other than 0, -1 or -2 leaves the message text unchanged.
            switch (resp.errCode) {
                case 0:
                    tvMessage.setText("支付成功");
                    break;
                case -1:
                    tvMessage.setText("支付错误");
                    break;
                case -2:
                    tvMessage.setText("用户取消");
                    break;
            }


        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                // The share board offers these four platforms, in this order.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                        {
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE
                        };
                //分享
                UMImage image = new UMImage(this, R.mipmap.ic_launcher);
                // Shares a fixed text, title and link with the app icon as the image; results go
                // to umShareListener.
                new ShareAction(this).setDisplayList(displaylist)
                        .withText("www.gift-app.example")
                        .withTitle("额滴个神呐！在“礼物会”APP上收到的礼物还可以全额提现!")
                        .withTargetUrl("http://www.gift-app.example/touch/appdown/index.php")
                        .withMedia(image)
                        .setListenerList(umShareListener)
                        .open();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            PayActivity.finishActivity();
            // The back key finishes both screens and returns false; every other key goes to the
            // default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Initialized with the instance, so it exists before any share can start; each outcome shows a
     * short toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showShortImageToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showShortImageToast( "分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showShortImageToast( "分享取消了");

        }
    };

    /**
     * Delegates to ToastUtils, which takes only the message and no Context.
     */
    protected void showShortImageToast(String msg) {
        ToastUtils.showShortImageToast(msg);
    }

}
