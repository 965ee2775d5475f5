/*
 * Collects up to six photos plus contact details for a repair request and submits them. Tapping
 * one of the six image slots records its 1-based index in mCurIndex and offers camera or gallery.
 * The chosen file comes back through onActivityResult and goes to startUpload. The upload reply,
 * posted to mHandlerUpload, stores the server path in photos and shows it in that slot's view.
 * postToService needs at least one uploaded photo and all four text fields before calling
 * addRepair, and dataHandler finishes the screen on success. mUri and mCurIndex are saved in
 * instance state, so they survive if the activity is recreated while the camera or picker is in
 * front.
 */
package com.aldalia.songli.server;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.ServicePageService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActionSheet;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgCameraUtils;
import com.ralvovia.sgframelibrary.frame.SgPhotoListActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.upload.SgUploadImageResultModel;
import com.ralvovia.sgframelibrary.net.SgHttpClient;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.upload.SgUploadService;

import java.io.File;
import java.util.ArrayList;

public class ServiceRepairActivity extends SgActivity {

    /**
     * Request code for the in-app photo picker; camera results arrive under
     * SgCameraUtils.CAMERA_CODE instead.
     */
    private final int PHOTO_SELECT = 212;
    /**
     * Output location from openCamera. It is replaced by the result's data URI when the camera
     * returns one.
     */
    protected Uri mUri;

    private ServicePageService mService;
    private SgUploadService mUploadService;

    private SimpleDraweeView img1;
    private SimpleDraweeView img2;
    private SimpleDraweeView img3;
    private SimpleDraweeView img4;
    private SimpleDraweeView img5;
    private SimpleDraweeView img6;
    /**
     * Server paths of uploaded images: slot n (1 to 6) is stored at index n-1. A slot stays null
     * until its upload succeeds, and a later upload for the same slot overwrites it.
     */
    private String photos[];

    protected TextView mTitleText;

    /**
     * Slot most recently tapped (1 to 6), read when the camera or picker result arrives; 0 until a
     * slot is tapped.
     */
    private int mCurIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_service_repair_activity);
        // photos starts empty here and is not part of the saved state, unlike mUri and mCurIndex.
        this.photos = new String[6];
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("mUri");
            mCurIndex = savedInstanceState.getInt("mCurIndex", mCurIndex);
        }

        this.img1 = (SimpleDraweeView) this.findViewById(R.id.img1);
        this.img2 = (SimpleDraweeView) this.findViewById(R.id.img2);
        this.img3 = (SimpleDraweeView) this.findViewById(R.id.img3);
        this.img4 = (SimpleDraweeView) this.findViewById(R.id.img4);
        this.img5 = (SimpleDraweeView) this.findViewById(R.id.img5);
        this.img6 = (SimpleDraweeView) this.findViewById(R.id.img6);

        this.img1.setOnClickListener(new MySelectPhoto(1));
        this.img2.setOnClickListener(new MySelectPhoto(2));
        this.img3.setOnClickListener(new MySelectPhoto(3));
        this.img4.setOnClickListener(new MySelectPhoto(4));
        this.img5.setOnClickListener(new MySelectPhoto(5));
        this.img6.setOnClickListener(new MySelectPhoto(6));

        Button post = (Button) this.findViewById(R.id.submit_button);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToService();
            }
        });

        this.mTitleText = (TextView)findViewById(R.id.titleText);
        mTitleText.setText("报修详情");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mUri", mUri);
        outState.putInt("mCurIndex", mCurIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, and super is not called.
        if (resultCode ==  Activity.RESULT_OK) {
            if (SgCameraUtils.CAMERA_CODE == requestCode) {
                if (data != null && data.getData() != null) {
                    mUri = data.getData();
                }
                if (mUri != null) {
                    // Registers the captured file in MediaStore as image/jpeg using the URI's
                    // path. The same path is then read as a local file for the upload.
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, mUri.getPath());
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    startUpload(mUri.getPath(), mCurIndex);
                }
            } else if (PHOTO_SELECT == requestCode) {
                // The picker was opened with maxCount 1, so only the first returned path is used.
                ArrayList<String> dataList = data.getStringArrayListExtra("photos");
                String path = dataList.get(0);
                startUpload(path, mCurIndex);
            }
        }
    }

    /**
     * arg1 carries the slot index taken when the upload started. For example, tapping img3 makes
     * arg1 3, which writes photos[2] and shows the image in img3. An arg1 outside 1 to 6, such as
     * 0 when no slot was tapped, matches no case and is dropped.
     */
    private Handler mHandlerUpload = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if(model == null){
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
            }else if(model.error != 0){
                SgToastUtils.shortToast(ServiceRepairActivity.this, model.dsp);
            }else if(msg.what == 1){
                SgUploadImageResultModel m = (SgUploadImageResultModel) model;
                switch (msg.arg1){
                    case 1:
                        photos[0] = m.savefile;
                        // The raw savefile is what gets submitted later. Only the display uses the
                        // path converted by SgServiceConfig.convertPathToAbsolute.
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img1);
                        break;
                    case 2:
                        photos[1] = m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img2);
                        break;
                    case 3:
                        photos[2] = m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img3);
                        break;
                    case 4:
                        photos[3] = m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img4);
                        break;
                    case 5:
                        photos[4] = m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img5);
                        break;
                    case 6:
                        photos[5] = m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile), img6);
                        break;
                }
            }
        }
    };

    /**
     * index is captured per call, so each upload reports its own slot even if mCurIndex changes
     * before the reply arrives. Any exception while starting the upload is caught, and then no
     * message is posted.
     */
    private void startUpload(String val, final int index){
        try{
            File file = new File(val);
            if(this.mUploadService == null){
                this.mUploadService = new SgUploadService();
            }
            this.mUploadService.addParam("token", LoginUserBase.getInstance().getToken());
            // Success and failure both post what 1, and mHandlerUpload's error checks tell them
            // apart.
            this.mUploadService.uploadImage(file, new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = index;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = index;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }
            }, new SgHttpClient.OnProgressListener() {
                @Override
                public void onProgress(long progress, long total) {

                }
            });
        }catch (Exception ex){

        }
    }

    public void showActionSheet() {
        SgActionSheet menuView = new SgActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        menuView.addItems("拍照", "从相册选择");
        menuView.setItemClickListener(new SgActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Item 0 opens the camera; any other item opens the gallery picker.
                if (itemPosition == 0) {
                    openCamera();
                } else {
                    selectPhoto();
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    protected void openCamera() {
        // Keeps the returned URI because the camera result may carry no data, and then
        // onActivityResult falls back to this value.
        mUri = SgCameraUtils.openCamera(this);
    }

    protected void selectPhoto(){
        Intent newIntent = new Intent(this, SgPhotoListActivity.class);
        newIntent.putExtra("maxCount", 1);
        startActivityForResultNoException(newIntent, PHOTO_SELECT);
    }

    public class MySelectPhoto implements View.OnClickListener{

        private int mIndex ;

        public MySelectPhoto(int index){
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Records the slot before the sheet opens so the eventual result knows where the photo
            // belongs.
            mCurIndex = mIndex;
            showActionSheet();
        }
    }

    /**
     * Any nonzero error shows the generic network message rather than the server's dsp. Success
     * toasts and closes the screen.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if(model == null){
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
            }else if(model.error != 0){
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
            }else{
                SgToastUtils.shortToast(ServiceRepairActivity.this, "成功.");
                finish();
            }
        }
    };

    private void postToService(){

        if(mService == null){
            mService = new ServicePageService();
        }
        this.mService.addParam("token", LoginUserBase.getInstance().getToken());
        int count = 0;
        // All six keys image1 to image6 are always sent, with an empty string for missing slots.
        // For example, if only slots 2 and 5 are uploaded, count becomes 2, image2 and image5
        // carry paths, and the other four are "".
        for(int i=0; i< this.photos.length; i++){
            if(!TextUtils.isEmpty(this.photos[i])){
                count++;
                this.mService.addParam(String.format("image%d", i+1), this.photos[i]);
            }else{
                this.mService.addParam(String.format("image%d", i+1), "");
            }
        }

        // The photo check runs before the text checks, so with no photos the field messages never
        // appear.
        if(count == 0){
            SgToastUtils.shortToast(this, "请上传一张图片吧.");
            return;
        }

        EditText name_input = (EditText)findViewById(R.id.name_input);
        EditText mobile_input = (EditText)findViewById(R.id.mobile_input);
        EditText adreess_input = (EditText)findViewById(R.id.adreess_input);
        EditText input_content = (EditText)findViewById(R.id.input_content);

        String contacts = name_input.getText().toString();
        String phone = mobile_input.getText().toString();
        String address = adreess_input.getText().toString();
        String describe = input_content.getText().toString();

        // Fields are checked in screen order, and only the first empty one is reported.
        if(TextUtils.isEmpty(contacts)){
            SgToastUtils.shortToast(this, "请输入联系人.");
            return;
        }else if(TextUtils.isEmpty(phone)){
            SgToastUtils.shortToast(this, "请输入联系电话.");
            return;
        }else if(TextUtils.isEmpty(address)){
            SgToastUtils.shortToast(this, "请输入联系地址.");
            return;
        }else if(TextUtils.isEmpty(describe)){
            SgToastUtils.shortToast(this, "请输入故障描述.");
            return;
        }

        // The text fields are added only after all four pass, just before the request is sent.
        this.mService.addParam("contacts", contacts);
        this.mService.addParam("phone", phone);
        this.mService.addParam("address", address);
        this.mService.addParam("describe", describe);

        this.mService.addRepair(new SgService.OnServiceListener() {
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
