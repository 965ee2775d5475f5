/*
 * Success screen shown after a payment, offering to share an invitation through four social
 * platforms with the Umeng share SDK and reporting RESULT_OK to its caller however it is left.
 * onCreate requests a set of runtime permissions under code 100 and posts message 0 to the
 * inherited handler, and initView inflates the layout and wires the share button. A click opens
 * the SDK's share panel with umShareListener giving toast feedback. Both the title-bar back arrow
 * and the hardware back key set the result before finishing, so the caller sees the same outcome
 * on either path.
 */
package com.aldalia.songli.activity;

import android.Manifest;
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
import com.aldalia.songli.base.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePayActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = SharePayActivity.class.getSimpleName();

    private TextView tvMessage;
    private Button btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS};
        // Asked on every creation, before the layout is set; request code 100 is what a
        // permission-result callback would receive.
        ActivityCompat.requestPermissions(SharePayActivity.this, mPermissionList, 100);


        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("支付成功");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty intent with RESULT_OK lets the caller's onActivityResult treat this
                // screen as completed; onKeyDown does the same for the hardware back key.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // title_bar in initHeaderView and the lookups below need this layout in place.
        setContentView(R.layout.share_pay_activity);

        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnShare = (Button) findViewById(R.id.btn_share);

        assert btnShare != null;
        btnShare.setOnClickListener(this);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // The panel offers only these four platforms: WeChat chat, WeChat Moments, QQ and
                // Qzone.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                // The launcher icon is the image attached to the share.
                UMImage image = new UMImage(SharePayActivity.this, R.mipmap.ic_launcher);
                // Fills in text, title, target link and image, attaches the listener, and open()
                // shows the panel for the listed platforms.
                new ShareAction(SharePayActivity.this).setDisplayList(displaylist).withText("www.giftshare.example").withTitle("额滴个神呐！在“礼物会”APP上收到的礼物还可以全额提现!").withTargetUrl("http://www.giftshare-app.example/touch/appdown/index.php").withMedia(image).setListenerList(umShareListener).open();
                break;
        }

    }

    /**
     * Built as a field initializer, so it is ready before any click passes it to the SDK; each of
     * the three outcomes shows a single toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showShortImageToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showShortImageToast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showShortImageToast("分享取消了");
        }
    };

    /**
     * Back sets RESULT_OK and finishes, matching the title-bar arrow. Every other key is passed on
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            // Returning false reports the key as not consumed, although finish has already been
            // requested.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
