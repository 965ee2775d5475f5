/*
 * Shows one repair request read-only, loaded by the id passed in the launching intent. onCreate
 * sets up the title bar and schedules loadData, which sends the token and id to the service. The
 * reply reaches dataHandler, which stores it in mModel and calls updateView to fill in the images
 * and text. The numeric state decides which optional sections get filled: the assigned service
 * contact, the handling details from state 3 up, and the evaluation section for states 3 and 4.
 */
package com.calrevel.calrevel.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.RepairDetailsModel;
import com.calrevel.calrevel.service.ServicePageService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class ServiceRepairDetailsActivity extends SgActivity {
    protected TextView mTitleText;
    /**
     * Id of the request to show. It stays 0 when the intent has no "id" extra.
     */
    private int mId;
    private ServicePageService mService;
    /**
     * The details loaded last. It stays null until a successful response arrives, and until then
     * updateView does nothing.
     */
    protected RepairDetailsModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_repair_details);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我要报修");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitleBack();
            }
        });

        if (getIntent() != null) {
            mId = getIntent().getIntExtra("id", 0);
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * Fills the screen from mModel. An image with an empty path leaves its view untouched. State 1
     * shows a placeholder in the service field, and any other state shows the service contact as
     * name(phone). Handling time and result are set only for state >= 3. State 4 shows the
     * evaluation time and content, and state 3 shows waiting placeholders. Below state 3 both
     * sections keep whatever the layout holds.
     */
    private void updateView() {
        if (mModel != null) {
            SimpleDraweeView img1 = (SimpleDraweeView) findViewById(R.id.img1);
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
            TextView name_input = (TextView) findViewById(R.id.name_input);
            name_input.setText(mModel.contacts);
            TextView mobile_input = (TextView) findViewById(R.id.mobile_input);
            mobile_input.setText(mModel.phone);
            TextView address_input = (TextView) findViewById(R.id.address_input);
            address_input.setText(mModel.address);
            TextView time_input = (TextView) findViewById(R.id.time_input);
            time_input.setText(mModel.addTime);
            TextView state_input = (TextView) findViewById(R.id.state_input);
            state_input.setText(mModel.stateText);
            TextView input_content = (TextView) findViewById(R.id.input_content);
            input_content.setText(mModel.repairDescribe);
            TextView service_input = (TextView) findViewById(R.id.service_input);
            if (mModel.state == 1) {
                service_input.setText("正在指派");
            } else {
                // For example, linkman "Li" and phone "123" give "Li(123)".
                String str = String.format("%s(%s)", mModel.serverLinkman, mModel.serverPhone);
                service_input.setText(str);
            }
            TextView handle_time_input = (TextView) findViewById(R.id.handle_time_input);
            TextView handle_input_content = (TextView) findViewById(R.id.handle_input_content);
            if (mModel.state >= 3) {
                handle_time_input.setText(mModel.handleTime);
                handle_input_content.setText(mModel.handleResult);
            }
            TextView evaluate_time_label = (TextView) findViewById(R.id.evaluate_time_label);
            TextView evaluate_input_content = (TextView) findViewById(R.id.evaluate_input_content);
            if (mModel.state == 4) {
                evaluate_time_label.setText(mModel.evaluateTime);
                evaluate_input_content.setText(mModel.evaluateContent);
            } else if(mModel.state ==3){
                evaluate_time_label.setText("等待评价");
                evaluate_input_content.setText("未评价");
            }
        }
    }

    /**
     * A null model shows a network toast, and a non-zero error shows the server's dsp text.
     * Otherwise the reply is cast to RepairDetailsModel, kept in mModel and drawn.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ServiceRepairDetailsActivity.this, "网络异常");
                return;
            }

            if (model.error != 0) {
                SgToastUtils.shortToast(ServiceRepairDetailsActivity.this, model.dsp);
                return;
            }
            mModel = (RepairDetailsModel) model;
            updateView();
        }
    };

    /**
     * Creates the service on first use, then adds the token and the id as a string. Both callbacks
     * forward the model to dataHandler with what set to 1, and the handler tells success from
     * failure by the null and error checks.
     */
    private void loadData() {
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
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }
        });
    }
}
