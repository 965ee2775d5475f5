/*
 * Hosts the app's main screen and three flows that start in onCreate. The first fixes the font
 * scale, builds the navigation fragment and registers with the WeChat SDK. The second asks for an
 * update: checkUpdate passes the result to updateHandler, which opens showUpdateDialog, which
 * starts downFile, whose callback posts messages to updateProgress to move the progress bar,
 * report failure or launch the installer. The third, onAttachFragment, records the last attached
 * SgFragment in mCurrentFrame, which onKeyDown uses to route the back key. The update steps share
 * mUpdateModel and progressDialog and must run in that order.
 */
package com.aldalia.songli;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.aldalia.songli.home.HomeFragment;
import com.aldalia.songli.mall.CategoryFragment;
import com.aldalia.songli.navigation.NavigationFragment;
import com.aldalia.songli.navigation.NavigationOptHelper;
import com.aldalia.songli.personal.PersonalFragment;
import com.aldalia.songli.personal.ShoppingCartFragment;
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

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主框架
 */
public class MainFrameActivity extends SgActivity implements ISgMainActivity,IWXAPIEventHandler {

    /**
     * The same id is passed to both createWXAPI and registerApp in registerMM.
     */
    private final String APP_ID = SgConfig.WEIXIN_APP_ID;

	private NavigationFragment mNavigation;
	/**
	 * Restored from the "lastIndex" key when state is restored, otherwise 0; passed to
	 * NavigationFragment.create.
	 */
	private int mNavigationId;
    /**
     * 当前Frame
     */
	private SgFragment mCurrentFrame;

	private Handler mHandler;
	
	/**
	 * Set to true in onStop and back to false in onResume.
	 */
	private boolean mIsStop;

	private IWXAPI api;

    public NavigationFragment mNavigationFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with the application object before any other setup runs.
        SgBaseApplication.getInstance().setMainFrameActivity(this);

        Resources res = getResources();
        // Forces the font scale to 1 so text size ignores the system font setting; any failure is
        // swallowed and the system scale stays.
        try {
            Configuration config = res.getConfiguration(); // 获得设置对象
            config.fontScale = 1f;
            DisplayMetrics dm = res.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
            res.updateConfiguration(config, dm);
        } catch (Throwable ignore) {
        }

		mHandler = new Handler();


		FragmentManager fragmentManager = getSupportFragmentManager();
        // Hands the fragment manager to ApplicationManager before super.onCreate; onKeyDown later
        // uses ApplicationManager to remove fragments and clear the back stack.
        ApplicationManager.setFragmentManager(fragmentManager);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mainframe);
		
		if (savedInstanceState != null) {
			mNavigationId = savedInstanceState.getInt("lastIndex");
		}
		
		// A new NavigationFragment is built on a fresh start, or after a restore with a nonzero
		// index (for example, lastIndex 2 gives create(2)). Only a restore with index 0 skips this
		// step and only logs.
		boolean isFromMainFrameInstance = false;
		if(savedInstanceState != null){
			if(mNavigationId == 0){
				isFromMainFrameInstance = true;
			}
		}

		if (!isFromMainFrameInstance) {
			NavigationFragment navigationFragment = NavigationFragment.create(this.mNavigationId);
			fragmentManager
					.beginTransaction()
					.replace(R.id.navigation_fragment, navigationFragment,
							"SgNavigationBarFragment").commit();
		} else {
			Log.i("创建导航","2");
		}

        //向微信注册程序
        registerMM();

        //更新
        checkUpdate();

	}
	
	@Override
	protected void onStop() {
		
		mIsStop = true;
		
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {

		super.onSaveInstanceState(outState, outPersistentState);
		// Saves the current tab from the NavigationOptHelper singleton, not mNavigationId, so a
		// restore returns to the tab last shown.
		outState.putInt("lastIndex",
                NavigationOptHelper.getInstance().mCurrentIndex);
        outState.putBoolean("isFromMainFrameInstance",true);
	}

	/**
	 * Writes the same keys as the persistable overload above.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt("lastIndex",
                NavigationOptHelper.getInstance().mCurrentIndex);
        outState.putBoolean("isFromMainFrameInstance",true);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		
		super.onAttachFragment(fragment);

        // Each attached fragment that casts to SgFragment becomes mCurrentFrame. A failed cast is
        // swallowed and leaves both fields unchanged. The fragment in the navigation_fragment
        // container is also kept as mNavigation.
        try {
            SgFragment frag = (SgFragment)fragment;
            mCurrentFrame = frag;
            if(fragment.getId() == R.id.navigation_fragment){
                mNavigation = (NavigationFragment) fragment;
            }
        } catch (Exception e) {
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // Back is offered first to the current frame when it is one of the four tab fragments,
            // and a true reply consumes it. Otherwise the current frame is removed, the back stack
            // is cleared and tab 0 is selected, so back never reaches the default handler. This
            // relies on mNavigation having been set by onAttachFragment.
            boolean isEnd = false;

            if (mCurrentFrame instanceof HomeFragment) {
                if(mCurrentFrame.onKeyDown(keyCode, event)){
                    isEnd = true;
                }
            }
            if(mCurrentFrame instanceof CategoryFragment){
                if(mCurrentFrame.onKeyDown(keyCode, event)){
                    isEnd = true;
                }
            }
            if(mCurrentFrame instanceof ShoppingCartFragment){
                if(mCurrentFrame.onKeyDown(keyCode, event)){
                    isEnd = true;
                }
            }
            if(mCurrentFrame instanceof PersonalFragment){
                if(mCurrentFrame.onKeyDown(keyCode, event)){
                    isEnd = true;
                }
            }

            if(isEnd)
            {
                return true;
            }

            // Errors while removing are ignored so the switch to tab 0 still happens.
            try {
                ApplicationManager.removeFragment(mCurrentFrame);
                ApplicationManager.clearBackStack();
            } catch (Exception e) {
            }
            mNavigation.setCurrentTab(0);
            return true;
        }
		return super.onKeyDown(keyCode, event);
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

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Creates the SDK handle with signature checking off and registers the app id; called once
	 * from onCreate.
	 */
	private void registerMM() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
    /**
     * Created anew in downFile and used by updateProgress to show progress and to close.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows a horizontal progress dialog, creates the download service on first use and fetches
     * mUpdateModel.path, so mUpdateModel must already be set by updateHandler. The callback posts
     * to updateProgress: what=1 carries a percent, what=2 reports failure, what=3 carries the
     * saved file path.
     */
    private void downFile() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.show();

        if(mDownService == null){
            mDownService = new SgDownService();
        }
        mDownService.download(mUpdateModel.path, new okhttp3.Callback() {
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
                FileOutputStream fos = null;
                // The file is always written as update.apk in the "down" directory, replacing any
                // earlier download.
                String savePath = SgFileUtil.getDirectory("down");
                try {

                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    File file = new File(savePath, "update.apk");
                    fos = new FileOutputStream(file);
                    long sum = 0;


                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                        sum += len;

                        // Percent of bytes so far against the content length, for example sum
                        // 512000 of total 1024000 gives 0.5 × 100 = 50. An unknown length of -1
                        // yields negative values.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // One progress message is sent per chunk of up to 2048 bytes read.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = progress;
                        updateProgress.sendMessage(msg);
                    }

                    fos.flush();

                    is.close();
                    is = null;

                    // The path is sent only after the whole body has been written and flushed.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = file.getAbsolutePath();
                    updateProgress.sendMessage(msg);


                } catch (Exception e) {

                    // Any exception while reading or writing ends as message 2, the same as a
                    // network failure.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    updateProgress.sendMessage(msg);
                } finally {
                    // After a normal close, is was set to null, so the finally block does not
                    // close it a second time.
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

    // 定义Handler对象
    private Handler updateProgress = new Handler() {
        // Overriding dispatchMessage handles each message directly. The handler is built during
        // field setup, so it runs on the looper of the thread that creates the activity.
        @Override
        public void dispatchMessage(Message msg) {

            if (msg.what == 1) {
                //更新进度
                progressDialog.setProgress(msg.arg1);

            } else if (msg.what == 2) {
                //错误提示
                progressDialog.cancel();
                // The dialog is cancelled before the toast, so the failure message shows over the
                // plain screen.
                SgToastUtils.shortToast(MainFrameActivity.this, "更新失败.");
            } else if (msg.what == 3) {
                //完成
                progressDialog.cancel();
                // 下载完成后自动出现安装界面
                Intent intent = new Intent();

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 执行动作
                intent.setAction(Intent.ACTION_VIEW);
                // 执行的数据类型
                String type = "application/vnd.android.package-archive";
                // 安装
                String path = (String) msg.obj;//得到要安装程序的保存路径
                intent.setDataAndType(Uri.parse("file://" + path), type);
                MainFrameActivity.this.startActivity(intent);
            }
        }
    };

    private SgDownService mDownService;

    /**
     * The dialog cannot be dismissed by back or an outside tap. Confirm downloads only when
     * external storage is mounted, and cancel only closes it.
     */
    private void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + mUpdateModel.version);
        builder.setMessage(mUpdateModel.description);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {

                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    //下载
                    downFile();
                }else{
                    SgToastUtils.shortToast(MainFrameActivity.this, "SD卡不可用，请插入SD卡");
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Ignores a null model, a nonzero error or hasUpdate 0. Any other result is stored in
     * mUpdateModel and the update dialog is shown. The cast expects msg.obj to be an
     * SgUpdateModel.
     */
    private Handler updateHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            SgModel model =  (SgModel)msg.obj;
            if (model == null || model.error != 0) {
                return;
            }

            SgUpdateModel tmp = (SgUpdateModel)msg.obj;
            if(tmp.hasUpdate == 0){
                return;
            }
            mUpdateModel = tmp;
            showUpdateDialog();
        };
    };
    private SgUpdateModel mUpdateModel;

    /**
     * Uses a new service for each check. Success posts the model through updateHandler, so the
     * dialog opens from that handler's looper, and failure is ignored.
     */
    private void checkUpdate(){
        SgUpdateService mService = new SgUpdateService();
        mService.checkUpdate(new SgService.OnServiceListener(){

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                updateHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {

            }
        });
    }

}
