/*
 * Shows the details of one repair request whose id arrives in the launching intent's "id" extra.
 * onCreate sets up the title bar and queues loadData, which sends the login token and that id
 * through ServicePageService.repairDetails. Both the success and the failure callback hand the
 * returned SgModel to dataHandler as a message, so every outcome ends up in one place. There a
 * null result or a nonzero error code produces a toast, and a good result is stored in mModel
 * before updateView copies it into the layout. The repair's numeric state decides which repairer,
 * handling and evaluation fields get filled.
 */
package com.aldalia.songli.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.RepairDetailsModel;
import com.aldalia.songli.service.ServicePageService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 维修详情
 */
public class ServiceRepairDetailsActivity extends SgActivity {
    protected TextView mTitleText; // 标题
    /**
     * Repair id sent as the "id" request parameter; it stays 0 when the intent is null or carries
     * no such extra, and the request is still made with 0.
     */
    private int mId;
    private ServicePageService mService;
    /**
     * Last successful detail response; written only by dataHandler and read only by updateView.
     */
    protected RepairDetailsModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_repair_details);

        /**
         * 设置标题
         */
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我要报修");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 页面退出
                onTitleBack();
            }
        });
        if (getIntent() != null) {
            mId = getIntent().getIntExtra("id", 0);
        }
        // The first request is queued with post instead of being started directly inside onCreate.
        post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

    }

    /**
     * Does nothing until a successful response has been stored. Any view this method does not
     * write for the current state keeps whatever text the layout gives it.
     */
    private void updateView() {
        if (mModel != null) {
            // 图片
            SimpleDraweeView img1 = (SimpleDraweeView) findViewById(R.id.img1);
            // Each of the six image slots loads only when its path is non-empty, after passing the
            // path through convertPathToAbsolute; an empty slot is left as the layout draws it.
            if (!TextUtils.isEmpty(mModel.image1)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image1), img1);
            }
            SimpleDraweeView img2 = (SimpleDraweeView) findViewById(R.id.img2);
            if (!TextUtils.isEmpty(mModel.image2)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image2), img2);
            }
            SimpleDraweeView img3 = (SimpleDraweeView) findViewById(R.id.img3);
            if (!TextUtils.isEmpty(mModel.image3)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image3), img3);
            }
            SimpleDraweeView img4 = (SimpleDraweeView) findViewById(R.id.img4);
            if (!TextUtils.isEmpty(mModel.image4)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image4), img4);
            }
            SimpleDraweeView img5 = (SimpleDraweeView) findViewById(R.id.img5);
            if (!TextUtils.isEmpty(mModel.image5)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image5), img5);
            }
            SimpleDraweeView img6 = (SimpleDraweeView) findViewById(R.id.img6);
            if (!TextUtils.isEmpty(mModel.image6)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.image6), img6);
            }
            // 联系人
            TextView name_input = (TextView) findViewById(R.id.name_input);
            name_input.setText(mModel.contacts);
            // 手机号
            TextView mobile_input = (TextView) findViewById(R.id.mobile_input);
            mobile_input.setText(mModel.phone);
            // 地址
            TextView address_input = (TextView) findViewById(R.id.address_input);
            address_input.setText(mModel.address);
            // 添加时间
            TextView time_input = (TextView) findViewById(R.id.time_input);
            time_input.setText(mModel.addTime);
            // 状态
            TextView state_input = (TextView) findViewById(R.id.state_input);
            state_input.setText(mModel.stateText);
            // 内容
            TextView input_content = (TextView) findViewById(R.id.input_content);
            input_content.setText(mModel.repairDescribe);
            // 维修员
            TextView service_input = (TextView) findViewById(R.id.service_input);
            // In state 1 a fixed placeholder replaces the repairer; any other state formats name
            // and phone, so linkman "Wang" and phone "123" give "Wang(123)".
            if (mModel.state == 1) {
                service_input.setText("正在指派");
            } else {
                String str = String.format("%s(%s)", mModel.serverLinkman, mModel.serverPhone);
                service_input.setText(str);
            }
            // 维修时间
            TextView handle_time_input = (TextView) findViewById(R.id.handle_time_input);
            // 内容
            TextView handle_input_content = (TextView) findViewById(R.id.handle_input_content);
            // Handling time and result are written only from state 3 upward, so states below 3
            // keep the layout's text.
            if ( mModel.state >= 3) {
                // 维修时间
                handle_time_input.setText(mModel.handleTime);
                // 内容
                handle_input_content.setText(mModel.handleResult);
            }
            TextView evaluate_time_label = (TextView) findViewById(R.id.evaluate_time_label);
            TextView evaluate_input_content = (TextView) findViewById(R.id.evaluate_input_content);
            // State 4 shows the stored evaluation time and content, state 3 shows fixed waiting
            // and not-evaluated text, and any other state leaves both views untouched.
            if ( mModel.state == 4) {
                // 评价时间
                evaluate_time_label.setText(mModel.evaluateTime);
                // 内容
                evaluate_input_content.setText(mModel.evaluateContent);
            } else if ( mModel.state == 3) {
                // 评价时间
                evaluate_time_label.setText("等待评价");
                // 内容
                evaluate_input_content.setText("未评价");
            }


        }
    }

    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * the view updates below run there whatever thread the service callback used. Overriding
     * dispatchMessage means every message lands here and msg.what is never consulted.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ServiceRepairDetailsActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(ServiceRepairDetailsActivity.this, model.dsp);
            } else {
                // The cast relies on repairDetails producing a RepairDetailsModel when error is 0.
                mModel = (RepairDetailsModel) model;
                updateView();
            }
        }
    };

    private void loadData() {
        // The service object is created once and reused; each call adds the token and id
        // parameters again before issuing the request.
        if (mService == null) {
            mService = new ServicePageService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("id", String.valueOf(mId));
        mService.repairDetails(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                // Failure is routed exactly like success; dataHandler tells them apart only by a
                // null model or the model's error field.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }
        });
    }

}
