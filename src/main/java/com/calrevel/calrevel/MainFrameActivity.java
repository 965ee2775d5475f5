/*
 * Main host activity. On creation it registers itself with the application, fixes the font scale
 * and hands the fragment manager to ApplicationManager. It then creates or keeps the navigation
 * fragment, registers with the WeChat SDK and starts an update check. It remembers the last
 * attached SgFragment, so the back key can let a tab root handle it or else tear the page down and
 * return to tab 0. Updates flow through checkUpdate, updateHandler, showUpdateDialog and downFile,
 * then updateProgress, which ends by opening the installer for a downloaded apk whose package and
 * signatures match the installed app.
 */
package com.calrevel.calrevel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.calrevel.calrevel.home.HomeFragment;
import com.calrevel.calrevel.mall.CategoryFragment;
import com.calrevel.calrevel.navigation.NavigationFragment;
import com.calrevel.calrevel.navigation.NavigationOptHelper;
import com.calrevel.calrevel.personal.PersonalFragment;
import com.calrevel.calrevel.personal.ShoppingCartFragment;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.frame.ISgMainActivity;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgBaseApplication;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.update.SgUpdateModel;
import com.ralvovia.sgframelibrary.service.sige.SgDownService;
import com.ralvovia.sgframelibrary.service.sige.SgFileUtil;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.update.SgUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainFrameActivity extends SgActivity implements ISgMainActivity, IWXAPIEventHandler {

    private Handler mHandler;

    // 保持当前正在展示的页面会话.
    private SgFragment mCurrentFrame;
    private NavigationFragment mNavigation;
    // 导航下标.
    private int mNavigationId;
    //Activity是否已停止
    private boolean mIsStop;
    //新版本更新的model
    private SgUpdateModel mUpdateModel;
    //下载服务
    private SgDownService mDownService;
    private ProgressDialog progressDialog;

    //微信
    private final String APP_ID = SgConfig.WEIXIN_APP_ID;
    private IWXAPI api;

    //导航
    public NavigationFragment mNavigationFragment;

    /**
     * Created with the activity on the main thread, so the download callback can drive the dialog
     * through it. what 1 sets progress from arg1, 2 closes the dialog and toasts a failure, and 3
     * closes it and opens the apk path in obj with the package installer.
     */
    private Handler updateProgress = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                // what 1 is only sent by downFile's callback, after the dialog exists.
                progressDialog.setProgress(msg.arg1);
            } else if (msg.what == 2) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                SgToastUtils.shortToast(MainFrameActivity.this, "更新失败.");
            } else if (msg.what == 3) {
                progressDialog.cancel();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                String apkPath = (String) msg.obj;
                intent.setDataAndType(Uri.parse("file://" + apkPath), type);
                startActivity(intent);
            }
        }
    };

    /**
     * Ignores msg.what. An update dialog appears only when the model is non-null, its error is 0
     * and hasUpdate is non-zero; the cast assumes the service delivers an SgUpdateModel.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                return;
            }
            if (model.error == 0) {
                SgUpdateModel m = (SgUpdateModel) msg.obj;
                if (m.hasUpdate == 0) {
                    return;
                }
                mUpdateModel = m;
                MainFrameActivity.this.showUpdateDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so MainApplication.getMainFrameActivity returns this from the
        // start of creation.
        SgBaseApplication.getInstance().setMainFrameActivity(this);

        Resources res = getResources();
        try {
            Configuration configuration = res.getConfiguration();
            // Pins the font scale to 1 so the system font-size setting does not resize text; any
            // failure is ignored.
            configuration.fontScale = (float) 1;//设置默认
            DisplayMetrics metrics = res.getDisplayMetrics();
            res.updateConfiguration(configuration, metrics);
        } catch (Throwable t) {

        }

        mHandler = new Handler();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Installed before super.onCreate so ApplicationManager can route from that point on.
        ApplicationManager.setFragmentManager(fragmentManager);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mainframe);

        if (savedInstanceState != null) {
            // Tab index written by onSaveInstanceState; a missing key gives 0.
            mNavigationId = savedInstanceState.getInt("lastIndex");
        }

        // is create main frame activity.
        boolean isCreate = (savedInstanceState == null);
        if (savedInstanceState != null) {
            if (mNavigationId != 0) {
                isCreate = true;
            }
        }

        if (isCreate) {
            // 创建newInstance.
            NavigationFragment navigation = NavigationFragment.create(mNavigationId);
            FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.navigation_fragment, navigation, "SgNavigationBarFragment");
            ft.commit();

        } else {
            Log.i("创建导航", "2");
        }

        registerMM();

        checkUpdate();
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // Stores the navigation helper's current tab under the key that onCreate reads back.
        outState.putInt("lastIndex", NavigationOptHelper.getInstance().mCurrentIndex);
        outState.putBoolean("isFromMainFrameInstance", true);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // The cast throws for fragments that are not SgFragment and the exception is
            // swallowed, so mCurrentFrame holds the last attached SgFragment.
            SgFragment baseFragment = (SgFragment) fragment;
            mCurrentFrame = baseFragment;
            if (fragment.getId() == R.id.navigation_fragment) {
                mNavigation = (NavigationFragment) fragment;
            }
        } catch (Exception ex) {
        }
    }

    //# 手机按键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 搜索键.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键，默认Tab的首页面.
            if ((mCurrentFrame instanceof HomeFragment) && mCurrentFrame.onKeyDown(keyCode, event)) {

            } else if ((mCurrentFrame instanceof CategoryFragment) && mCurrentFrame.onKeyDown(keyCode, event)) {

            } else if ((mCurrentFrame instanceof ShoppingCartFragment) && mCurrentFrame.onKeyDown(keyCode, event)) {

            } else if ((mCurrentFrame instanceof PersonalFragment) && mCurrentFrame.onKeyDown(keyCode, event)) {

            } else {
                // Reached when the current page is not a tab root, or the tab root did not consume
                // the key. The page is removed, the back stack and history are cleared, and tab 0
                // is selected.
                try {
                    ApplicationManager.removeFragment(mCurrentFrame);
                    ApplicationManager.clearBackStack();
                } catch (Exception ex) {
                }
                mNavigation.setCurrentTab(0);
            }
        } else {
            // Keys other than search and back keep the default handling.
            return super.onKeyDown(keyCode, event);
        }

        // Search and back are reported as consumed, so super.onKeyDown never sees them.
        return true;
    }

    @Override
    protected void onResume() {
        mIsStop = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public boolean removeGuideView() {
        return false;
    }

    //# 注册微信
    private void registerMM() {
        // The false argument turns off the SDK's signature check for this API object.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    //检查APP是否需要更新
    private void checkUpdate(){
        SgUpdateService mService = new SgUpdateService();
        // Failures are ignored. On success the model goes to updateHandler on the main thread,
        // with a what value that handler does not read.
        mService.checkUpdate(new SgService.OnServiceListener() {
            @Override
            public void failure(SgModel model) {

            }

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                updateHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Shows a determinate progress dialog, reuses one download service across calls and fetches
     * mUpdateModel.path. The callbacks talk to the UI only through updateProgress messages.
     */
    private void downFile() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.show();

        if (this.mDownService == null) {
            this.mDownService = new SgDownService();
        }

        this.mDownService.download(mUpdateModel.path, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 2;
                updateProgress.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String SDPath = SgFileUtil.getDirectory("down");
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(SDPath, "update.apk");
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of bytes received so far: 512000 of 2048000 gives 25. A
                        // content length of -1, which OkHttp reports when the size is unknown,
                        // makes the value negative.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = progress;
                        updateProgress.sendMessage(msg);
                    }
                    fos.flush();
                    fos.close();
                    // Nulling the streams after closing keeps the finally block from closing them
                    // again.
                    fos = null;
                    is.close();
                    is = null;

                    // Checked only once the file is complete and closed. A mismatch deletes the
                    // file and reports failure, so only a matching apk reaches what 3.
                    if (!hasSameSignature(file.getAbsolutePath())) {
                        file.delete();
                        Message failMsg = new Message();
                        failMsg.what = 2;
                        updateProgress.sendMessage(failMsg);
                        return;
                    }

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = file.getAbsolutePath();
                    updateProgress.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message failMsg = new Message();
                    failMsg.what = 2;
                    updateProgress.sendMessage(failMsg);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        });
    }

    /**
     * True only if the archive parses, declares this app's package name, and has a non-empty
     * signature array equal, element by element and in order, to the installed app's. An apk with
     * another package name returns false before signatures are read, and any exception also gives
     * false.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            return archiveSignatures != null && archiveSignatures.length > 0
                    && installedSignatures != null
                    && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dialog naming the new version and its description. Confirming starts the download only when
     * external storage is mounted, otherwise it shows a toast, and cancelling just closes the
     * dialog.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setTitle("请升级APP至版本" + mUpdateModel.version);

        builder.setMessage(mUpdateModel.description);

        builder.setCancelable(false);  //对话框以外的区域是否可以取消

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //先判断 是否挂载了外部存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile();
                } else {
                    SgToastUtils.shortToast(MainFrameActivity.this, "SD卡不可用，请插入SD卡");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }
}
