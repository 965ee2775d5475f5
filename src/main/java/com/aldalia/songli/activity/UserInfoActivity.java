/*
 * Shows and edits the signed-in user's profile. It reloads the profile on every resume, fills the
 * rows from the result, and sends each row tap to an editor screen, an in-place date wheel or the
 * avatar flow. The avatar flow runs from an action sheet through runtime permission checks to the
 * camera or gallery. It then makes a 200 by 200 system crop into a fixed file, uploads that file,
 * and makes a second call that sets the returned server path as the head image, after which the
 * profile is reloaded. The field type carries the camera-or-gallery choice across the asynchronous
 * permission callbacks. Logging out clears the stored account values in the application object and
 * closes the screen.
 */
package com.aldalia.songli.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.ActionSheetDialog;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.ll.libraryll.roundimageview.CircleImageView;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.common.WheelCommon;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.entity.UploadImageEntity;
import com.aldalia.songli.entity.UserInfoEntity;
import com.aldalia.songli.utils.FileUtils;
import com.aldalia.songli.volley.RequestListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 个人设置界面
 */
@RuntimePermissions
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "UserInfoActivity";

    private MyApp myApp;
    private LinearLayout layoutHead;
    private CircleImageView imgHead;
    private LinearLayout layoutNickName;
    private LinearLayout layoutSex;
    private LinearLayout layoutBirthday;
    private LinearLayout layoutAddress;
    private LinearLayout layoutPassword;
    private TextView tvUserName;
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvRegion;
    private Button btnLogout;
    /**
     * File URI of the fixed avatar file. The camera writes its photo here and every crop in this
     * class writes its result here, so uploadImage reads one known path.
     */
    private Uri imageUriHead;
    private String picPathHead;
    /**
     * Last profile stored by loadData. The nickname, sex and password row handlers read it, so it
     * must be loaded before those rows are tapped.
     */
    private UserInfoEntity mData;

    /**
     * Take Big Picture
     */
    private static final int TAKE_BIG_PICTURE = 1;
    /**
     * Take Small Picture
     */
    private static final int TAKE_SMALL_PICTURE = 2;
    /**
     * Crop big Picture
     */
    private static final int CROP_BIG_PICTURE = 3;
    /**
     * Crop Small Picture
     */
    private static final int CROP_SMALL_PICTURE = 4;
    /**
     * CHOOSE PICTURE
     */
    private static final int CHOOSE_PICTURE = 5;

    /**
     * Date string set by the wheel's scroll callback and sent by SetBirthday. It is null until the
     * wheel first reports a selection.
     */
    private String birthday;
    /**
     * Current wheel selection, seeded with today's date in showDataWheel. The month is 1-based.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();

        // The head image always uses this one file name, so each new photo and crop targets the
        // same file.
        picPathHead = FileUtils.getPicDirectory() + "image_head.jpg";
        File fileHead = new File(picPathHead);
        imageUriHead = Uri.fromFile(fileHead);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the rows after returning from the nickname, sex,
        // address or password screens.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(UserInfoActivity.this, R.color.red_text));
        titleBar.setTitleText("个人设置");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The layout is set here rather than in onCreate, and the findViewById calls below depend
        // on it being set first.
        setContentView(R.layout.user_info_activity);

        layoutHead = (LinearLayout) findViewById(R.id.layout_head);
        imgHead = (CircleImageView) findViewById(R.id.img_head);
        layoutNickName = (LinearLayout) findViewById(R.id.layout_nick_name);
        layoutSex = (LinearLayout) findViewById(R.id.layout_sex);
        layoutBirthday = (LinearLayout) findViewById(R.id.layout_birthday);
        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        layoutPassword = (LinearLayout) findViewById(R.id.layout_password);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvRegion = (TextView) findViewById(R.id.tv_region);
        btnLogout = (Button) findViewById(R.id.btn_logout);

        assert btnLogout != null;
        btnLogout.setOnClickListener(this);
        assert layoutHead != null;
        layoutHead.setOnClickListener(this);
        assert layoutNickName != null;
        layoutNickName.setOnClickListener(this);
        assert layoutSex != null;
        layoutSex.setOnClickListener(this);
        assert layoutBirthday != null;
        layoutBirthday.setOnClickListener(this);
        assert layoutAddress != null;
        layoutAddress.setOnClickListener(this);
        assert layoutPassword != null;
        layoutPassword.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // On success the nickname and avatar path are also copied into myApp, so the
        // application-wide values match the profile. Success sends 1 to mHandler and each failure
        // path sends -1.
        UserApi.getUserInfo(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        // TypeToken carries the full type so parseData can turn the response into
                        // a UserInfoEntity.
                        Type type = new TypeToken<UserInfoEntity>() {
                        }.getType();
                        UserInfoEntity data = (UserInfoEntity) parseData(result, type);
                        if (data == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = data;
                            myApp.setUserName(data.nickname);
                            myApp.setUserHead(data.userPic);
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        entity.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        tvUserName.setText(mData.userName);
        tvNickName.setText(mData.nickname);
        tvBirthday.setText(mData.birthday);
        tvRegion.setText(mData.location);
        // Gender codes: 0 shows 保密 (undisclosed), 1 shows 男性 (male) and 2 shows 女性 (female). Any
        // other value leaves the previous text in place.
        int sex = mData.gender;
        if (sex == 0) {
            tvSex.setText("保密");
        } else if (sex == 1) {
            tvSex.setText("男性");
        } else if (sex == 2) {
            tvSex.setText("女性");
        }
        // When isEmpty reports no avatar path, the bundled default image is shown. Otherwise the
        // relative path is appended to the fixed image host.
        if (isEmpty(mData.userPic)) {
            imgHead.setImageResource(R.mipmap.personal_icon_default_avatar);
        } else {
            Glide.with(MyApp.getContext()).load("http://www.app-images.example" + mData.userPic).into(imgHead);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_head:
                setPhoto();
                break;
            case R.id.layout_nick_name:
                intent = new Intent(this, SetNickNameActivity.class);
                // The current value is passed so the editor can start from it. This reads mData,
                // so the profile must already be loaded.
                intent.putExtra("name", mData.nickname);
                startActivity(intent);
                break;
            case R.id.layout_sex:
                intent = new Intent(this, SetSexActivity.class);
                intent.putExtra("gender", mData.gender);
                startActivity(intent);
                break;
            case R.id.layout_birthday:
                showDataWheel();
                break;
            case R.id.layout_address:
                intent = new Intent(this, ChooseAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_password:
                intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("gender", mData.gender);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                // Logout sets the token, phone, avatar and name in myApp to empty strings and the
                // user id to -1, then closes this screen. No server call is made.
                myApp.setToken("");
                myApp.setUserPhone("");
                myApp.setUserHead("");
                myApp.setUserId(-1);
                myApp.setUserName("");
                finish();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled camera, gallery or crop just writes the
        // codes to the log.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_BIG_PICTURE:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        cropImageUri(originalUri, imageUriHead, 200, 200, CROP_SMALL_PICTURE);
                    }
                    break;
                case TAKE_SMALL_PICTURE:
                    // The camera was given EXTRA_OUTPUT, so the photo is already in imageUriHead
                    // and the returned Intent or its URI may be null. In that case the file is
                    // cropped in place, with the same URI as source and output.
                    if (data == null || data.getData() == null) {
                        cropImageUri(imageUriHead, imageUriHead, 200, 200, CROP_SMALL_PICTURE);
                    } else {
                        Uri originalUri = data.getData();
                        cropImageUri(originalUri, imageUriHead, 200, 200, CROP_SMALL_PICTURE);
                    }
                    break;
                case CHOOSE_PICTURE:
                    if (data != null) {
                        // The picked image's URI is cropped into the fixed avatar file.
                        Uri originalUri = data.getData();
                        cropImageUri(originalUri, imageUriHead, 200, 200, CROP_SMALL_PICTURE);
                    }
                    break;
                case CROP_BIG_PICTURE:
                    if (imageUriHead != null) {
                        // Shows the cropped file locally before uploading it.
                        Glide.with(MyApp.getContext()).load(picPathHead).into(imgHead);
                        uploadImage();
                    }
                    break;
                case CROP_SMALL_PICTURE:
                    if (imageUriHead != null) {
                        // The avatar view is not updated here. It changes through the loadData
                        // call made when setHead succeeds.
                        uploadImage();
                    }
                    break;
            }
        } else {
            Log.e(TAG, "requestCode = " + requestCode);
            Log.e(TAG, "resultCode = " + resultCode);
            Log.e(TAG, "data = " + data);
        }
    }

    /**
     * Choice made in the action sheet: 0 for camera, 1 for gallery, and -1 before any choice. It
     * outlives the asynchronous permission request and is read in storagePermission.
     */
    int type = -1;
    private void uploadImage() {
        final MyProgressDialog dialog = new MyProgressDialog(UserInfoActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        // Only paths ending in .png or .jpg, all lower or all upper case, are uploaded.
        // picPathHead is set in onCreate to end with .jpg.
        if (picPathHead != null && (picPathHead.endsWith(".png") || picPathHead.endsWith(".PNG") || picPathHead.endsWith
                (".jpg") || picPathHead.endsWith(".JPG"))) {
            File file = new File(picPathHead);
            // This is the first of two requests. The upload returns the stored path in savefile,
            // and setHead then registers that path as the user's head image.
            UserApi.uploadImage(myApp.getToken(), file, new RequestListener() {
                @Override
                public void requestSuccess(String result) {
                    dialog.dismiss();
                    Log.i(TAG, result);
                    ResultEntity entity = parseResult(result);
                    if (entity == null) {
                        showShortImageToast(R.string.data_fail);
                    } else {
                        if (entity.isSuccess()) {
                            Type type = new TypeToken<UploadImageEntity>() {
                            }.getType();
                            UploadImageEntity data = (UploadImageEntity) parseData(result, type);
                            if (data == null) {
                                showShortToast(R.string.data_fail);
                            } else {
                                setHead(data.savefile);
                            }
                        } else {
                            entity.getError();
                        }
                    }
                }

                @Override
                public void requestError(VolleyError error) {
                    dialog.dismiss();
                    showShortImageToast(R.string.load_result_fail);
                }
            });
        }
    }

    /**
     * Second step of the avatar change. It sends the server-side path from the upload, and on
     * success reloads the profile so mData and myApp's copy of the head path are refreshed.
     */
    private void setHead(String path) {
        final MyProgressDialog dialog = new MyProgressDialog(UserInfoActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setHead(myApp.getToken(), path, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        loadData();
                    } else {
                        entity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Starts the system crop activity with a 1:1 aspect ratio and the given output size. With
     * return-data false and EXTRA_OUTPUT set, the crop writes to urlOut instead of returning a
     * bitmap in the Intent. The result arrives in onActivityResult under requestCode.
     */
    private void cropImageUri(Uri uri, Uri urlOut, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, urlOut);
        intent.putExtra("return-data", false);
        // JPEG output matches the .jpg name of the avatar file that uploadImage checks.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    private void setPhoto() {
        // The two items are 拍照 (take photo) and 从相册选择 (choose from album).
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (imageUriHead == null) {
                    Log.e(TAG, "image uri can't be null");
                }
                // type is set before the check because the storage step, reached after the camera
                // permission, reads it.
                type = 0;
                // The camera permission is requested first, and cameraPermission then chains to
                // the storage check. The camera opens only after both are granted.
                UserInfoActivityPermissionsDispatcher.cameraPermissionWithCheck(UserInfoActivity.this);
            }
        }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                type = 1;
                // The gallery path needs only the storage permissions.
                UserInfoActivityPermissionsDispatcher.storagePermissionWithCheck(UserInfoActivity.this);
            }
        }).show();
    }

    /**
     * 显示日期滚轮
     */

    private void showDataWheel() {
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        // The year list starts 100 years back, so a year position is an offset from baseYear. For
        // example, position 90 gives the year ten years before the current one.
        final int baseYear = currentYear - 100;
        // updateUserInfo receives the wheel's messages, and message 3 triggers SetBirthday.
        WheelCommon wheel = new WheelCommon(this, updateUserInfo);
        wheel.dateWheel(currentYear, currentMonth, currentDay, tvBirthday, currentYear, 100);
        wheel.setScrollListener(new WheelCommon.OnScrollListener() {

            @Override
            public void onScrollFinishData(int yearPosition, int month, int day) {
                currentYear = baseYear + yearPosition;
                currentMonth = month;
                currentDay = day;
                // Each scroll updates both the field that SetBirthday sends and the displayed
                // text. Nothing reaches the server until the wheel posts message 3.
                birthday = getDateStr(currentYear, month, day);
                tvBirthday.setText(birthday);
            }

            @Override
            public void onScrollFinishSex(int sex) {

            }

            @Override
            public void onSaveData(int yearPosition, int month, int day) {
            }

            @Override
            public void onSaveSex(int sex) {

            }
        });
    }

    /**
     * Pads month and day below 10 with a leading zero and writes the year as is. For example,
     * month 3 and day 7 give -03-07 after the year, while month 11 and day 25 give -11-25.
     */
    private String getDateStr(int year, int month, int day) {
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        sb.append("-");
        if (month < 10) {
            sb.append("0" + month);
        } else {
            sb.append(month);
        }
        sb.append("-");
        if (day < 10) {
            sb.append("0" + day);
        } else {
            sb.append(day);
        }
        return sb.toString();
    }

    /**
     * Handler passed to WheelCommon. Only what 3 has an action, and every other code is ignored.
     */
    Handler updateUserInfo = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // the date wheel reports the chosen day
                case 3:

                    SetBirthday();

                    break;

                default:

                    break;

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Sends the birthday field as last set by the wheel. On success nothing more is done because
     * tvBirthday already shows the new date. On a rejected request the profile is fetched again
     * from the server.
     */
    private void SetBirthday() {
        final MyProgressDialog dialog = new MyProgressDialog(UserInfoActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setBirthday(myApp.getToken(), birthday, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (!entity.isSuccess()) {
                        entity.getError();
                        loadData();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Runs once the camera permission is granted and continues to the storage check, which opens
     * the camera because type is 0.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void cameraPermission() {
        UserInfoActivityPermissionsDispatcher.storagePermissionWithCheck(this);
    }

    /**
     * The rationale step goes straight on to the system prompt without showing any explanation.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void cameraShowRationale(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void cameraOnNeverAskAgain() {
    }

    /**
     * A denial ends the flow with no message, and the avatar stays unchanged.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void cameraOnPermissionDenied() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void storagePermission() {
        // type 0 launches the camera writing to imageUriHead, type 1 opens an image picker, and -1
        // does nothing.
        if (type == 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriHead);
            // The camera result is handled as TAKE_SMALL_PICTURE, which crops the file the camera
            // wrote.
            startActivityForResult(intent, TAKE_SMALL_PICTURE);
        } else if (type == 1) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_PICTURE);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void storageShowRationale(final PermissionRequest request) {
        request.proceed();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void storageOnNeverAskAgain() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void storageOnPermissionDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the PermissionsDispatcher helper, which calls the annotated method
        // that matches the outcome. Without this, the granted-permission methods would not run.
        UserInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
