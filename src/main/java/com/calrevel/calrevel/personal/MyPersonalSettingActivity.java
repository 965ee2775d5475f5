/*
 * Shows and edits the logged-in user's profile on a settings screen. loadData fetches the profile
 * through UserPersonalService, and dataHandler stores it in mModel and redraws an eight-row
 * adapter made of an avatar row, text rows and a gap. Row taps open the photo action sheet, other
 * profile screens, or a birthday picker whose date is sent with a setting call. An avatar change
 * runs the camera or gallery, then the system crop into a temp file, then an upload started on a
 * worker thread, then a setting call that stores the returned path. Every network reply is passed
 * to a Handler built with the activity, so toasts and list refreshes run on that thread's looper.
 */
package com.calrevel.calrevel.personal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.UserPersonalModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgActionSheet;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgCameraUtils;
import com.ralvovia.sgframelibrary.frame.SgPhotoListActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.upload.SgUploadImageResultModel;
import com.ralvovia.sgframelibrary.net.SgHttpClient;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.upload.SgUploadService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 个人设置
 */
public class MyPersonalSettingActivity extends SgActivity {
    /**
     * Created on the first birthday tap in the China locale. It holds the date the picker opens
     * on, and the date the listener writes before the birthday is sent.
     */
    private Calendar cal;
    /**
     * Profile from the last successful load, set only by dataHandler. While it is null the adapter
     * shows blank values.
     */
    private UserPersonalModel mModel;
    /**
     * One service object shared by the profile load, the birthday setting and the avatar setting.
     * loadData or updateBirthdayView creates it on first use, and setAvatar relies on the load in
     * onCreate having created it.
     */
    private UserPersonalService mService;
    private TextView mTitleText;
    private ListView mListView;
    private CircleImageView mAvatarView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Created on the first upload and reused after that.
     */
    private SgUploadService mUploadService;
    /**
     * URI returned by openCamera. It is replaced by the camera result's data URI when the result
     * carries one.
     */
    protected Uri mUri;
    /**
     * Crop output path, cached by getTempFilePath and reused by every crop. The upload handler
     * deletes the file but keeps the path.
     */
    private String mTempFilePath;
    /**
     * Request codes for gallery picks and crop results. Camera results are matched on 7788 in
     * onActivityResult.
     */
    private final int PHOTO_SELECT = 212;
    private final int PHOTO_CROP = 210;
    /**
     * Width and height in pixels of the square image requested from the crop activity.
     */
    private final int PHOTO_WIDTH = 150;

    /**
     * Fixed eight-row layout built from mModel: row 0 is the avatar, row 5 is an empty gap, and
     * rows 1–4, 6 and 7 are label/value items.
     */
    private BaseAdapter myAdapter = new BaseAdapter() {
        @Override
        public int getViewTypeCount() {
            // Two view types: the avatar layout and everything else.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getCount() {
            // The count stays 8 whether or not mModel has loaded.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rs = null;

            // On every bind where a userPic is loaded, the stored path is turned into an absolute
            // URL and a new download thread is started.
            if (getItemViewType(position) == 0) {
                rs = convertView;
                if (rs == null) {
                    rs = SgUtil.getView(R.layout.activity_personal_setting_avatar, null);
                }

                CircleImageView avatar = (CircleImageView) rs.findViewById(R.id.user_avatar_view);

                if (mModel != null && !TextUtils.isEmpty(mModel.userPic)) {
                    String url = SgServiceConfig.convertPathToAbsolute(mModel.userPic);
                    loadAvatar(url, avatar);
                }
            } else if (position == 5) {
                rs = convertView;
                if (rs == null) {
                    rs = SgUtil.getView(R.layout.activity_personal_setting_gap, null);
                }
            } else {
                rs = convertView;
                if (rs == null) {
                    rs = SgUtil.getView(R.layout.activity_personal_setting_item, null);
                }

                View topLine = rs.findViewById(R.id.user_item_top_divider_line);
                View bottomLine = rs.findViewById(R.id.user_item_bottom_divider_line);
                TextView label = (TextView) rs.findViewById(R.id.item_label);
                TextView value = (TextView) rs.findViewById(R.id.item_value);

                // Only position 7, the last row, shows its bottom divider.
                if (position + 1 == getCount()) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }

                // Cleared first so a reused view keeps no earlier value when mModel is still null.
                value.setText("");

                switch (position) {
                    case 1:
                        label.setText("用户名");

                        if (mModel != null) {
                            value.setText(mModel.userName);
                        }
                        break;
                    case 2:
                        label.setText("昵称");

                        if (mModel != null) {
                            value.setText(mModel.nickname);
                        }
                        break;
                    case 3:
                        label.setText("性别");

                        if (mModel != null) {
                            // Gender codes: 1 shows male and 2 shows female; 0 and any other value
                            // show unknown.
                            if (mModel.gender == 0) {
                                value.setText("未知");
                            } else if (mModel.gender == 1) {
                                value.setText("男");
                            } else if (mModel.gender == 2) {
                                value.setText("女");
                            } else {
                                value.setText("未知");
                            }
                        }
                        break;
                    case 4:
                        label.setText("生日");

                        if (mModel != null) {
                            value.setText(mModel.birthday);
                        }
                        break;
                    // Rows 6 and 7 have fixed text (address management / my shipping addresses,
                    // account security / change password) that does not depend on mModel.
                    case 6:
                        label.setText("地址管理");
                        value.setText("我的收货地址");
                        break;
                    case 7:
                        label.setText("账户安全");
                        value.setText("修改密码");
                        break;
                }
            }

            return rs;
        }
    };

    /**
     * Records the target view in mAvatarView, then downloads on a new thread and passes the bitmap
     * to mAvatarHandle. The handler reads mAvatarView when it runs, so overlapping loads all draw
     * into the last view passed in.
     */
    public void loadAvatar(String url, CircleImageView view) {
        mAvatarView = view;
        final String u = url;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getHttpBitmap(u);
                Message msg = new Message();
                msg.obj = bitmap;
                mAvatarHandle.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built while the activity is constructed, so it runs on that thread's looper. A failed
     * download delivers null, which clears the image.
     */
    private Handler mAvatarHandle = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            mAvatarView.setImageBitmap(bitmap);
        }
    };

    /**
     * 获取网落图片资源
     *
     * @param url
     * @return
     */
    public static Bitmap getHttpBitmap(String url) {
        // Blocking GET with a 6-second connect timeout that decodes the response body. Any
        // exception is printed and null is returned, and a body that cannot be decoded also yields
        // null, so callers run this off the UI thread.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the title bar, the list and the exit button, then starts the profile load. Rows
        // stay blank until that load answers.
        setContentView(R.layout.activity_personal_setting);

        //标题栏
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("个人设置");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        //列表
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.setting_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(myAdapter);
        mListView.setDivider(null);
        // Handled click positions run one above the adapter rows they match: 1 avatar (row 0), 3
        // nickname (row 2), 4 gender (row 3), 5 birthday (row 4), 7 addresses (row 6), 8 password
        // (row 7). Nickname and gender pass values from mModel, so those taps do nothing until the
        // load has succeeded.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    showActionSheet();
                } else if (position == 3 && mModel != null) {
                    //昵称
                    Intent newIntent = new Intent(MyPersonalSettingActivity.this, PersonalNickNameActivity.class);
                    newIntent.putExtra("nickname", mModel.nickname);
                    startActivity(newIntent);
                } else if (position == 4 && mModel != null) {
                    //性别
                    Intent newIntent = new Intent(MyPersonalSettingActivity.this, PersonalSelectActivity.class);
                    newIntent.putExtra("gender", mModel.gender);
                    startActivity(newIntent);
                } else if (position == 5) {
                    // cal is created once, here. showDatePickerDialog reads it with no null check,
                    // so this must run first.
                    if (cal == null) {
                        cal = Calendar.getInstance(Locale.CHINA);
                    }
                    showDatePickerDialog();
                } else if (position == 7) {
                    //地址
                    Intent newIntent = new Intent(MyPersonalSettingActivity.this, EditOrderAddressListActivity.class);
                    startActivity(newIntent);
                } else if (position == 8) {
                    //密码
                    Intent newIntent = new Intent(MyPersonalSettingActivity.this, PersonalModifyPasswordActivity.class);
                    startActivity(newIntent);
                }
            }
        });

        //退出按钮
        Button exit_btn = (Button) findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout clears the stored login and saves the cleared state before the screen
                // closes.
                LoginUserBase.getInstance().clear().save();

                finish();
            }
        });

        loadData();
    }

    /**
     * The picker's month is zero-based like Calendar.MONTH, so the values copy straight into cal.
     * For example, picking 5 March 1990 arrives as (1990, 2, 5).
     */
    DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateBirthdayView();
        }
    };

    /**
     * A null reply shows a network error toast and a nonzero error shows the server's dsp text.
     * Otherwise the list is refreshed to show the birthday already written in the success
     * callback.
     */
    private Handler birthdayHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,"网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,model.dsp);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    private void updateBirthdayView() {
        // For example, cal on 5 March 1990 formats as "1990-03-05", the same form
        // showDatePickerDialog parses back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = cal.getTime();
        final String startTime = sdf.format(date);
        // mModel.birthday is changed only once the server accepts the new date. On failure the
        // handler only shows a toast.

        if (mService == null) {
            mService = new UserPersonalService();
        }
        // Setting key "4" carries the birthday, with the formatted date as its value.
        mService.addParam("key", "4");
        mService.addParam("val", startTime);
        mService.setting(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                // The success callback still checks error, so only a reply with error 0 changes
                // the stored birthday.
                if (model != null && model.error == 0) {
                    mModel.birthday = startTime;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                birthdayHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                // A failure posts its model, which may be null, to the same handler, so it ends in
                // one of the two toasts.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                birthdayHandler.sendMessage(msg);
            }
        });
    }

    public void showDatePickerDialog() {
        Date minDate;
        // Opens the picker on the stored birthday, or on cal's date when none is stored. If it is
        // not yyyy-MM-dd, the parse throws and no dialog is shown.
        try {
            long time = cal.getTimeInMillis();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // If mModel has not loaded, this dereference throws, the catch returns, and no picker
            // appears.
            if (!TextUtils.isEmpty(mModel.birthday)) {
                Date myDate = df.parse(mModel.birthday);
                cal.setTime(myDate);
            }
            // "1930-1-1" parses under yyyy-MM-dd because numeric fields accept fewer digits than
            // the pattern shows.
            minDate = df.parse("1930-1-1");
        } catch (Exception ex) {
            return;
        }

        DatePickerDialog dialog = new DatePickerDialog(this, R.style.date_picker_dialog, myDateSetListener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Selectable range runs from 1 January 1930 up to the current moment.
        dialog.getDatePicker().setMinDate(minDate.getTime());
        dialog.getDatePicker().setMaxDate(Calendar.getInstance(Locale.CHINA).getTimeInMillis());
        dialog.show();
    }

    public void showActionSheet() {
        // Action sheet with a cancel button. Item 0 opens the camera and any other item opens the
        // gallery picker.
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

    //下载用户数据
    public void loadData() {
        // Sends the login token and act "1". Success and failure both post what 1 to dataHandler,
        // so dataHandler decides the outcome from the model alone.
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("act", "1");

        mService.loadData(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.obj = model;
                msg.what = 1;
                dataHandler.sendMessage(msg);
            }
        });
    }

    public Handler dataHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            SgModel model = (SgModel) msg.obj;
            // A null model shows a network error toast and a nonzero error shows the server's dsp
            // text. Only a successful reply reaches the branch that stores the profile.
            if (model == null) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,"网络异常.");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,model.dsp);
            } else {
                if (msg.what == 1) {
                    // mModel is set only here, after a successful load. Until then the rows show
                    // blanks and the nickname and gender taps are ignored.
                    mModel = (UserPersonalModel) msg.obj;//缓存对象

                    myAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    protected void openCamera() {
        // The returned URI is kept in case the camera result arrives without a data URI.
        mUri = SgCameraUtils.openCamera(this);
    }

    protected void selectPhoto() {
        Intent newIntent = new Intent(this, SgPhotoListActivity.class);
        // Only one photo is requested, and onActivityResult reads only the first returned path.
        newIntent.putExtra("maxCount", 1);
        startActivityForResultNoException(newIntent, PHOTO_SELECT);
    }

    //打开系统裁剪图片
    public void doCropPhoto(Activity context, Uri uri) {
        try {
            // Asks a crop activity for a 1:1 square, 150 by 150, saved as JPEG to the temp path,
            // with the result under PHOTO_CROP. If no activity handles the intent, the exception
            // is caught and a "cannot crop" toast is shown.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
            intent.putExtra("aspectX", 1); // 剪辑框比例 1:1 为正方形
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", PHOTO_WIDTH); // 裁剪区的宽
            intent.putExtra("outputY", PHOTO_WIDTH);// 裁剪区的高
            // The output points at the cached temp path, which the crop result branch later passes
            // to startUpload.
            Uri uri2 = Uri.parse("file://" + getTempFilePath());
            intent.putExtra("output", uri2);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, PHOTO_CROP);
        } catch (Exception ex) {
            SgToastUtils.shortToast(MyPersonalSettingActivity.this, "无法裁剪图片");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for all three requests.
        if (resultCode == RESULT_OK) {
            if (7788 == requestCode) {// 相机事件
                // A data URI on the camera result takes priority over the one openCamera returned.
                if (data != null && data.getData() != null) {
                    mUri = data.getData();
                }

                if (mUri != null) {
                    // The photo's path is registered in the media store as a JPEG before the crop
                    // starts.
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put(MediaStore.Images.Media.DATA, mUri.getPath());
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    doCropPhoto(this, mUri);
                }
            } else if (PHOTO_CROP == requestCode) { // 裁剪完成，上传图片
                // The upload is started on a new thread and reads the crop output from
                // mTempFilePath. Its callbacks reply through mHandlerUpload.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startUpload(mTempFilePath);
                    }
                }).start();
            } else if (PHOTO_SELECT == requestCode) {
                // The photo list returns paths under "photos". The first path becomes a file URI
                // for the crop.
                ArrayList<String> photos = data.getStringArrayListExtra("photos");

                Uri uri = Uri.parse("file://" + photos.get(0));
                doCropPhoto(this, uri);
            }
        }
    }

    public String getCropPath(Intent data) {
        // Reads the bitmap from the result's "data" extra, writes it as a quality-100 JPEG to the
        // temp path, and returns that path.
        Bitmap myBitmap = (Bitmap) data.getExtras().get("data");

        String temp = getTempFilePath();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(temp);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        return temp;
    }

    public String getTempFilePath() {
        // Created once through SgCameraUtils and then reused for the life of the activity.
        if (TextUtils.isEmpty(mTempFilePath)) {
            mTempFilePath = SgCameraUtils.getTempFile();
        }
        return mTempFilePath;
    }

    private void startUpload(String val) {
        try {
            // Uploads the file with the login token, and both callbacks post what 1 to
            // mHandlerUpload. Any exception here posts what 1 with no model, which the handler
            // reports as a network error. Progress updates are ignored.
            File file = new File(val);

            if (mUploadService == null) {
                mUploadService = new SgUploadService();
            }
            mUploadService.addParam("token", LoginUserBase.getInstance().getToken());
            mUploadService.uploadImage(file, new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mHandlerUpload.sendMessage(msg);
                }
            }, new SgHttpClient.OnProgressListener() {
                @Override
                public void onProgress(long progress, long total) {

                }
            });
        } catch (Exception ex) {
            Message msg = new Message();
            msg.what = 1;
            mHandlerUpload.sendMessage(msg);
        }
    }

    private Handler mHandlerUpload = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            // what 1 marks an upload reply. The temp file is deleted whatever the outcome, and
            // errors during deletion are ignored, while the path stays cached for the next crop.
            if (msg.what == 1) {
                if (!TextUtils.isEmpty(mTempFilePath)) {
                    try {
                        File file = new File(mTempFilePath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    } catch (Exception ex) {

                    }
                }
            }

            // Both stages share these checks: a null model shows a network toast and a nonzero
            // error shows dsp.
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,"网络异常.");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyPersonalSettingActivity.this,model.dsp);
            } else {
                // On a successful upload (what 1) the model is an upload result, and its savefile
                // path goes to setAvatar. On a successful setting (what 2) the list is refreshed
                // so the avatar row reloads.
                if (msg.what == 1) {
                    SgUploadImageResultModel result = (SgUploadImageResultModel) model;

                    setAvatar(result.savefile);
                } else if (msg.what == 2) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public void setAvatar(final String file) {
        // Setting key "1" carries the avatar, with the server path returned by the upload as its
        // value.
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("key", "1");
        mService.addParam("val", file);
        mService.setting(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;

                // userPic takes the new path in the success callback. The what 2 refresh then
                // turns it into an absolute URL and downloads it into the avatar row.
                mModel.userPic = file;

                mHandlerUpload.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                // Failure also posts what 2, so the handler shows a toast without repeating the
                // temp-file deletion.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandlerUpload.sendMessage(msg);
            }
        });
    }
}
