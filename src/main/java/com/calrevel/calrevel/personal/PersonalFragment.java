/*
 * Shows the user's personal page, with login state, avatar, order shortcuts and links to account
 * screens. onCreateViews inflates the layout and wires every click handler. On each resume,
 * loadData requests user data with the stored token. Both the success and failure callbacks post
 * the returned model to dataHandler, which keeps it in mModel only when its error is 0, then calls
 * updateView. updateView switches between the logged-in and logged-out panels and, when a picture
 * path exists, starts loadAvatar, whose background download returns through mAvatarHandle. Since
 * the handlers touch views, onCreateViews must have run before any data arrives.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.MyWebViewActivity;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.TaskModule;
import com.calrevel.calrevel.TempTitle;
import com.calrevel.calrevel.common.LoginActivity;
import com.calrevel.calrevel.model.UserPersonalModel;
import com.calrevel.calrevel.server.ServiceRepairListActivity;
import com.calrevel.calrevel.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PersonalFragment extends SgFragment {

    public static PersonalFragment s_instance;
    /**
     * Creates the single fragment on first call and returns that same instance afterwards, so the
     * task module below always toggles in the same object.
     */
    public static PersonalFragment getInstance() {
        if (s_instance == null) {
            s_instance = new PersonalFragment();
        }
        return s_instance;
    }

//    ===================

    private Handler mAvatarHandle = new Handler(){//定义一个Handler，用于处理下载线程与UI间通讯
        // The bitmap is posted from the download thread. A null, posted when getHttpBitmap
        // fails, leaves the current image.
        public void dispatchMessage(Message msg)//重写消息分发处理函数
        {
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null) {
                mAvatar.setImageBitmap(bitmap);//将下载得到的bitmap显示为头像
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment; service callbacks reach the
     * views only through this handler.
     */
    private Handler dataHandler = new Handler()
    {
        public void dispatchMessage(Message msg)
        {
            SgModel _model = (SgModel)msg.obj;
            // Cleared before checking, so a null model or a nonzero error both leave mModel null
            // and updateView shows the not-logged-in panel.
            mModel = null;
            if (_model == null)
            {
                updateView();
            }
            else if (_model.error != 0)
            {
                updateView();
            }
            else
            {
                // Only an error code of 0 counts as a logged-in result; the cast assumes the
                // service returns a UserPersonalModel.
                mModel = (UserPersonalModel)_model;
                updateView();
            }
        }
    };

//    ===================

    private PersonalOrderItem mPersonalOrderItem1;
    private PersonalOrderItem mPersonalOrderItem2;
    private PersonalOrderItem mPersonalOrderItem3;
    private PersonalOrderItem mPersonalOrderItem4;

    private TempTitle mTempTitle;

    private RelativeLayout mLoginInfo;
    private RelativeLayout mNotLoginInfo;
    private TextView mTextUserName;
    private TextView mTextUserMobile;
    private CircleImageView mAvatar;

    private TextView mCreditsTitle;
    private TextView mQrCodeTitle;

    /**
     * Opens the order list, passing a_queryType as the "orderType" extra for the list screen to
     * filter on.
     */
    private void openOrderList(int a_queryType) {
        Intent dataIntent = new Intent(mThisActivity, MyOrderListActivity.class);
        dataIntent.putExtra("orderType", a_queryType);
        startActivity(dataIntent);
    }

    @Override
    public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_personal, null);

        // Order shortcuts: the section title and the third item both pass 0, the first and second
        // items pass 1 and 2, and the fourth item opens the repair service list instead.
        View personal_order_title = result.findViewById(R.id.personal_order_title);
        personal_order_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(0);
            }
        });

        mPersonalOrderItem1 = (PersonalOrderItem) result.findViewById(R.id.personal_order_item_1);
        mPersonalOrderItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(1);
            }
        });

        mPersonalOrderItem2 = (PersonalOrderItem) result.findViewById(R.id.personal_order_item_2);
        mPersonalOrderItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(2);
            }
        });

        mPersonalOrderItem3 = (PersonalOrderItem) result.findViewById(R.id.personal_order_item_3);
        mPersonalOrderItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderList(0);
            }
        });

        mPersonalOrderItem4 = (PersonalOrderItem) result.findViewById(R.id.personal_order_item_4);
        mPersonalOrderItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(mThisActivity, ServiceRepairListActivity.class);
                mThisActivity.startActivity(newIntent);
            }
        });

        mTempTitle = (TempTitle) result.findViewById(R.id.personal_titlebar);
        // Only the left title button does anything, opening settings; both right-button callbacks
        // are empty.
        mTempTitle.setOnTempTitleClickEvent(new TempTitle.OnTempTitleClickEvent() {
            @Override
            public void onLeftClicked() {
                openSetting();
            }

            @Override
            public void onRightClicked() {

            }

            @Override
            public void onRightClicked2() {

            }
        });
        mLoginInfo = (RelativeLayout) result.findViewById(R.id.personal_for_login_info);
        mNotLoginInfo = (RelativeLayout) result.findViewById(R.id.personal_for_not_login);
        mTextUserName = (TextView) result.findViewById(R.id.text_user_name);
        mTextUserMobile = (TextView) result.findViewById(R.id.text_user_mobile);
        mAvatar = (CircleImageView) result.findViewById(R.id.user_img_view);

        // Tapping the logged-out panel opens the login screen; the next onResume then reloads data
        // and can switch panels.
        mNotLoginInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, LoginActivity.class);
                mThisActivity.startActivity(intent);
            }
        });

        // The avatar is a second way into settings, alongside the title bar's left button.
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });

        mCreditsTitle = (TextView) result.findViewById(R.id.personal_credits_title);
        mQrCodeTitle = (TextView) result.findViewById(R.id.personal_qrcode_title);

        mCreditsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyCreditsActivity.class);
                mThisActivity.startActivity(intent);
            }
        });

        mQrCodeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyProductActivity.class);;
                mThisActivity.startActivity(intent);
            }
        });

        RelativeLayout shoppingCartItem = (RelativeLayout) result.findViewById(R.id.personal_item_shoppingcart);
        shoppingCartItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, ShoppingCartNewActivity.class);
                mThisActivity.startActivity(intent);
            }
        });

        RelativeLayout personal_item_promotion = (RelativeLayout) result.findViewById(R.id.personal_item_promotion);
        personal_item_promotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyPromotionActivity.class);
                mThisActivity.startActivity(intent);
            }
        });

        // This item and the next three open MyWebViewActivity or FeedbackActivity with a title and
        // a page path appended to SgServiceConfig.baseUrl.
        RelativeLayout cashcreditsItem = (RelativeLayout) result.findViewById(R.id.personal_item_cashcredits);
        cashcreditsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyWebViewActivity.class);
                intent.putExtra("title", "现金积分");
                intent.putExtra("url", SgServiceConfig.baseUrl+"/client/User/cashCredits.php");
                mThisActivity.startActivity(intent);
            }
        });

        RelativeLayout serviceItem = (RelativeLayout) result.findViewById(R.id.personal_item_service);
        serviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyWebViewActivity.class);
                intent.putExtra("title", "客户服务");
                intent.putExtra("url", SgServiceConfig.baseUrl+"/client/User/customerService.php");
                mThisActivity.startActivity(intent);
            }
        });

        RelativeLayout scoreItem = (RelativeLayout) result.findViewById(R.id.personal_item_score);
        scoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, MyWebViewActivity.class);
                intent.putExtra("title", "给我评分");
                intent.putExtra("url", SgServiceConfig.baseUrl+"/client/User/giveMeScore.php");
                mThisActivity.startActivity(intent);
            }
        });

        RelativeLayout feedbackItem = (RelativeLayout) result.findViewById(R.id.personal_item_feedback);
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mThisActivity, FeedbackActivity.class);
                intent.putExtra("title", "给我评分");
                intent.putExtra("url", SgServiceConfig.baseUrl+"/client/User/giveMeScore.php.php");
                mThisActivity.startActivity(intent);
            }
        });
        return result;
    }

//    ===============

    public void loadAvatar(final String url){
        // Each call starts its own thread, so repeated updateView calls can run several downloads,
        // and whichever finishes last sets the image.
        new Thread(new Runnable() {
            Bitmap bm;
            @Override
            public void run() {
                bm = getHttpBitmap(url);//通过url下载图片
                Message msg = new Message();
                msg.obj = bm;//将下载得到的图片作为消息处理体存放message中
                // The bitmap, which may be null, is handed to mAvatarHandle because views may only
                // be changed on the looper thread that owns the handler.
                mAvatarHandle.sendMessage(msg);//通过handle将得到头像的消息传递出去
            }
        }).start();
    }
    /**
     * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
     * cannot decode the bytes. The finally block closes the stream and disconnects whether or not
     * decoding succeeded.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            myFileURL = new URL(url);
            //获得连接
            conn = (HttpURLConnection) myFileURL.openConnection();
            //设置连接超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            is = conn.getInputStream();
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            //关闭数据流
            is.close();
        } catch (Exception e) {
            // Failures are only logged; the caller sees a null bitmap and keeps the current
            // avatar.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;

    }

    //    ===============

    private void updateView() {
        // No model means not logged in or a failed load, and only the login prompt panel is shown.
        if (mModel == null) {
            mLoginInfo.setVisibility(View.GONE);
            mNotLoginInfo.setVisibility(View.VISIBLE);
        } else {
            mLoginInfo.setVisibility(View.VISIBLE);
            mNotLoginInfo.setVisibility(View.GONE);
            mTextUserName.setText(mModel.nickname);
            // The mobile number comes from the stored login user, not from the server model.
            mTextUserMobile.setText(LoginUserBase.getInstance().getUserMobile());

            // With an empty picture path no download starts, and the avatar keeps whatever image
            // it already shows.
            if (!TextUtils.isEmpty(mModel.userPic)) {
                // The server may send a relative path; it is resolved against the service
                // configuration before downloading.
                String tmp = SgServiceConfig.convertPathToAbsolute(mModel.userPic);
                loadAvatar(tmp);
            }

        }
    }

    //    ===============
    // 数据通讯模块
    private UserPersonalService mService;
    private UserPersonalModel mModel;

    /**
     * Creates the service once and reuses it; the current token is added before every request.
     */
    private void loadData()
    {
        if (mService == null)
        {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        // Success and failure are handled alike; dataHandler decides by null and the error field.
        mService.loadData(new SgService.OnServiceListener()
        {
            @Override
            public void success(SgModel _model)
            {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = _model;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel _model)
            {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = _model;
                dataHandler.sendMessage(msg);
            }
        });
    }

//    ===============
    private void openSetting() {
        Intent newIntent = new Intent(mThisActivity, MyPersonalSettingActivity.class);;
        startActivity(newIntent);
    }

    /**
     * Connects the fragment to the task framework: doShow switches the shared instance into
     * position 3, and doInit does nothing.
     */
    public static class PersonalFragmentTM extends TaskModule {

        @Override
        public void doInit() {
        }

        @Override
        public void doShow() {
            toggleFragment(PersonalFragment.getInstance(), 3);
        }

    }

    /**
     * Reloads on every resume, so returning from login or settings requests fresh user data.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The load is queued through the base class's post rather than run directly inside
        // onResume.
        post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * Returns false for every key, so this fragment consumes no key events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
