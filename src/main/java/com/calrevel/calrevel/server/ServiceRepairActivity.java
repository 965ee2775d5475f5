/*
 * Lets the user attach up to six photos, fill in contact, address and description fields, and
 * submit them as one repair request. Tapping a thumbnail records its slot in mCurIndex and opens
 * an action sheet that launches either the camera or a single-photo picker. onActivityResult
 * passes the chosen file path to startUpload, and the upload result comes back through
 * mHandlerUpload, which stores the server-side path in photos and shows the image in that slot.
 * postToService reads photos and the text fields, validates them and sends them, and dataHandler
 * reports the outcome. mUri and mCurIndex go into the saved state so that a camera or picker
 * result arriving after the activity is recreated still finds them.
 */
package com.calrevel.calrevel.server;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.ServicePageService;
import com.facebook.drawee.view.SimpleDraweeView;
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

public class ServiceRepairActivity extends SgActivity  {
    /**
     * The six thumbnail views: slot n is img n, and each one is also the button that picks a photo
     * for that slot.
     */
    private SimpleDraweeView img1,img2,img3,img4,img5,img6;
    private SgUploadService mUploadService;
    /**
     * The 1-based slot (1..6) of the thumbnail tapped last. A photo result is stored in this slot,
     * so it must be set before the camera or picker opens.
     */
    private int mCurIndex;
    /**
     * Server-side paths returned by uploads, at indexes 0..5 for slots 1..6. A null or empty entry
     * means the slot has no photo.
     */
    private String [] photos;
    private ServicePageService mService;
    protected TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_service_repair_activity);
        photos=new String[6];
        // Restores the pending capture Uri and its slot, so a result delivered after recreation
        // lands in the right slot.
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("mUri");
            mCurIndex = savedInstanceState.getInt("mCurIndex", mCurIndex);
        }
        img1 = (SimpleDraweeView)findViewById(R.id.img1);
        img2= (SimpleDraweeView)findViewById(R.id.img2);
        img3= (SimpleDraweeView)findViewById(R.id.img3);
        img4= (SimpleDraweeView)findViewById(R.id.img4);
        img5= (SimpleDraweeView)findViewById(R.id.img5);
        img6= (SimpleDraweeView)findViewById(R.id.img6);
        // Each listener carries its own 1-based slot number, which matches the case labels in
        // mHandlerUpload.
        img1.setOnClickListener(new MySelectPhoto(1));
        img2.setOnClickListener(new MySelectPhoto(2));
        img3.setOnClickListener(new MySelectPhoto(3));
        img4.setOnClickListener(new MySelectPhoto(4));
        img5.setOnClickListener(new MySelectPhoto(5));
        img6.setOnClickListener(new MySelectPhoto(6));
        Button post =(Button)findViewById(R.id.submit_button);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postToService();
            }
        });
        mTitleText=(TextView)findViewById(R.id.titleText);
        mTitleText.setText("报修详情");
        ImageView titleBack =(ImageView)findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
    /**
     * Binds one thumbnail to its slot. It sets mCurIndex before showing the sheet, so the later
     * result knows where to go.
     */
    public class MySelectPhoto implements View.OnClickListener{
        private int mIndex;
        public MySelectPhoto(int index){
            mIndex=index;
        }

        @Override
        public void onClick(View view) {
            mCurIndex=mIndex;
            showActionSheet();
        }
    }
    /**
     * Uri of the pending camera capture. openCamera sets it and onActivityResult reads it.
     */
    protected Uri mUri;
    /**
     * Request code for the photo picker. onActivityResult uses it to tell the picker result apart
     * from the camera result.
     */
    private  final int PHOTO_SELECT=212;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves mUri, mCurIndex and photos unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (7788 == requestCode) // 拍照
        {
            // 如果从拍照过来的,mUri是不会为空的;如果从图库中过来的,data一定不会为空
            if ((data != null) && (data.getData() != null))
                mUri = data.getData();

            // Registers the captured file with the media store by its path and JPEG type, then
            // uploads from that same path into the current slot.
            if(mUri != null)
            {
                ContentValues contentValues = new ContentValues(2);
                contentValues.put(MediaStore.Images.ImageColumns.DATA, mUri.getPath());
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                startUpload(mUri.getPath(),mCurIndex);
            }
        }else if(PHOTO_SELECT==requestCode){
            // The picker is opened with a maximum of one photo, so only the first entry of the
            // returned list is uploaded.
            ArrayList<String> photoList = data.getStringArrayListExtra("photos");
            startUpload(photoList.get(0), mCurIndex);
        }
    }
    /**
     * Receives the upload results posted by startUpload. A null model or a non-zero error shows a
     * toast and leaves the slot as it was. Otherwise arg1 picks the slot: for example, arg1 = 3
     * stores savefile in photos[2] and shows its absolute URL in img3.
     */
    private Handler mHandlerUpload = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
                return;
            }

            if (model.error != 0) {
                SgToastUtils.shortToast(ServiceRepairActivity.this, model.dsp);
                return;
            }

            // startUpload sets what to 1 for both success and failure. The two cases are told
            // apart only by the model checks above.
            if (msg.what == 1) {
                SgUploadImageResultModel m=(SgUploadImageResultModel)model;
                // An arg1 outside 1..6 matches no case and is ignored.
                switch (msg.arg1){
                    case 1:
                        photos[0]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img1);
                        break;
                    case 2:
                        photos[1]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img2);
                        break;
                    case 3:
                        photos[2]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img3);
                        break;
                    case 4:
                        photos[3]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img4);
                        break;
                    case 5:
                        photos[4]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img5);
                        break;
                    case 6:
                        photos[5]=m.savefile;
                        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(m.savefile),img6);
                        break;
                }



            }



        }
    };
    /**
     * Uploads the local file at val with the login token and forwards the result to
     * mHandlerUpload, tagged with the slot index. Success and failure are forwarded the same way.
     * index is final because the anonymous callbacks capture it. The upload service is created on
     * first use and reused after that.
     */
    private void startUpload(String val,final int index){
        try {
            final File file =new File(val);
            if (mUploadService == null) {
                mUploadService = new SgUploadService();
            }
            // The token is added again on every upload, because the same service object is reused.
            mUploadService.addParam("token", LoginUserBase.getInstance().getToken());
            mUploadService.uploadImage(file, new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1=index;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1=index;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }
            }, new SgHttpClient.OnProgressListener() {
                @Override
                public void onProgress(long curLen, long totalLen) {
                }
            });

        }catch (Exception e){

        }
    }
    /**
     * Item 0 opens the camera and any other item opens the picker. Touching outside the menu
     * dismisses it.
     */
    public void showActionSheet() {
        SgActionSheet menuView = new SgActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        menuView.addItems("拍照", "从相册选择");
        menuView.setItemClickListener(new SgActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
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
    protected void openCamera()
    {

            // Keeps the Uri returned by the camera helper, so onActivityResult can find the
            // captured file even when the result intent carries no data.
            mUri = SgCameraUtils.openCamera(this);
    }
    protected void selectPhoto()
    {
        Intent newIntent=new Intent(this,SgPhotoListActivity.class);
        // Limits the picker to one photo per slot.
        newIntent.putExtra("maxCount",1);
        startActivityForResultNoException(newIntent,PHOTO_SELECT);

    }
    /**
     * Builds the request in this order: token, image1..image6, then the four text fields. It stops
     * at the first missing item and shows a toast. Every slot is sent, with an empty string when
     * it has no photo, so the request always has six image keys. For example, photos in slots 1
     * and 4 only give image1 and image4 with paths, the other four blank, and count = 2. The reply
     * goes to dataHandler.
     */
    private void postToService(){
        if (mService == null) {
            mService = new ServicePageService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        int count=0;
        // i is zero-based, so the key suffix is i + 1 (photos[0] becomes image1).
        for(int i=0;i<photos.length;i++){
            if(!TextUtils.isEmpty(photos[i])){
                mService.addParam(String.format("image%d",(i+1)), photos[i]);
                count++;
            }else{
                mService.addParam(String.format("image%d",(i+1)), "");
            }
        }
        // The photo check runs before the text fields are read, so a missing photo is reported
        // first.
        if(count==0){
            SgToastUtils.shortToast(ServiceRepairActivity.this,"请上传一张图片吧.");
            return;
        }
        EditText name_input =(EditText)findViewById(R.id.name_input);
        EditText mobile_input =(EditText)findViewById(R.id.mobile_input);
        EditText adreess_input =(EditText)findViewById(R.id.adreess_input);
        EditText input_content =(EditText)findViewById(R.id.input_content);
        String contacts=name_input.getText().toString();
        String phone=mobile_input.getText().toString();
        String address=adreess_input.getText().toString();
        String describe=input_content.getText().toString();
        if(TextUtils.isEmpty(contacts)){
            SgToastUtils.shortToast(ServiceRepairActivity.this,"请输入联系人.");
            return;
        }
        if(TextUtils.isEmpty(phone)){
            SgToastUtils.shortToast(ServiceRepairActivity.this,"请输入联系电话.");
            return;
        }
        if(TextUtils.isEmpty(address)){
            SgToastUtils.shortToast(ServiceRepairActivity.this,"请输入联系地址.");
            return;
        }
        if(TextUtils.isEmpty(describe)){
            SgToastUtils.shortToast(ServiceRepairActivity.this,"请输入故障描述.");
            return;
        }
        // The text parameters are added only after all four fields pass the empty check.
        mService.addParam("contacts", contacts);
        mService.addParam("phone", phone);
        mService.addParam("address", address);
        mService.addParam("describe", describe);
        mService.addRepair(new SgService.OnServiceListener() {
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
    /**
     * A null model and a non-zero error both show the same generic network message; the server's
     * dsp text is not shown here. On success it shows a toast and closes the activity.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
                return;
            }

            if (model.error != 0) {
                SgToastUtils.shortToast(ServiceRepairActivity.this, "网络异常.");
                return;
            }
            SgToastUtils.shortToast(ServiceRepairActivity.this, "成功.");
            ServiceRepairActivity.this.finish();



        }
    };
}
