/*
 * Base FragmentActivity that ties each screen into SgBaseApplication and offers guarded helpers.
 * On create and on resume it registers itself as the application's current activity. Its pause,
 * resume and destroy callbacks fan out to listener lists filled through the add methods. Activity
 * starts go through wrappers that skip null input and swallow exceptions, and some attach extras
 * under fixed keys before calling startActivityInFrame. Runnables reach its SgHandler only while
 * the activity is not finishing, and view lookup can be narrowed to a parent set by initFindView.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.common.SgHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SgBaseActivity extends FragmentActivity implements ISgActivity {

	/**
	 * 每个跳转来的activity都会有的属性
	 */
	protected boolean mIsFromNF = false;
	/**
	 * Listeners are only added, never removed here, and are called in registration order; adding
	 * one of the same kind from inside its own callback would make the for-each loop throw
	 * ConcurrentModificationException.
	 */
	private List<ISgDestroyListener> mDestroyListenerList = new ArrayList<>();
	private List<ISgPauseListener> mPauseListenerList = new ArrayList<>();
	private List<ISgResumeListener> mResumeListenerList = new ArrayList<>();
	private List<ISgLogoutListener> mLogoutListenerList = new ArrayList<>();
	private Thread mUiThread;
	private SharedPreferences mSharedPreferences;
	private View mFindParent;
	private ViewGroup mSubRootView;
	private SgHandler mHandler = new SgHandler();
	private AssetManager mAssetManager;
	private int counter;
	private LocalActivityManager mActivityManager;

	@Override
	protected void onCreate(Bundle p_savedInstanceState) {
		super.onCreate(p_savedInstanceState);
		// Every screen is locked to portrait here, before subclasses run their own setup after
		// super.onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mHandler = new SgHandler();
		Intent intent = getIntent();
		// Set here as well as in onResume, so the newest screen is already current before it
		// resumes.
		SgBaseApplication.getInstance().setCurrentMyActivity(this);
		// Captures the thread running onCreate, which Android runs on the main thread.
		mUiThread = Thread.currentThread();

		// Dismisses any soft keyboard attached to this window's token as the screen opens.
		hideSoftInput();

		mSharedPreferences = SgCommonUtil.getSgSharedPreferences();

	}

	@Override
	public void finish() {
		// Hides the keyboard before super.finish so it does not stay on screen after this window
		// goes away.
		hideSoftInput();
		super.finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity returning to the foreground becomes the application's current one again.
		SgBaseApplication.getInstance().setCurrentMyActivity(this);
		for (ISgResumeListener listener : mResumeListenerList) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ISgPauseListener listener : mPauseListenerList) {
			listener.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ISgDestroyListener listener : mDestroyListenerList) {
			listener.onDestroy();
		}
	}

	@Override
	public void onHideModal() {

	}

	@Override
	public void onShowModal() {
	}

	public void setSubRootView(ViewGroup p_ViewGroup) {
		mSubRootView = p_ViewGroup;
	}

	public ViewGroup getSubRootView() {
		return mSubRootView;
	}

	/**
	 * Asks InputMethodManager to hide the keyboard for the token of this window's decor view, with
	 * flags 0.
	 */
	public void hideSoftInput(){
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		IBinder binder= getWindow().getDecorView().getWindowToken();  
		imm.hideSoftInputFromWindow(binder, 0);  
	}
	@Override
	public void addDestroyListener(ISgDestroyListener p_listener) {
		// Null listeners are not rejected, and any Exception while adding is swallowed, so
		// registration does not throw to the caller.
		try {
			if (mDestroyListenerList != null) {
				mDestroyListenerList.add(p_listener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void addLogoutListener(ISgLogoutListener p_listener) {
		try {

			if (mLogoutListenerList != null) {
				mLogoutListenerList.add(p_listener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void addPauseListener(ISgPauseListener p_listener) {
		try {
			if (mPauseListenerList != null) {
				mPauseListenerList.add(p_listener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void addResumeListener(ISgResumeListener p_listener) {
		try {
			if (mResumeListenerList != null) {
				mResumeListenerList.add(p_listener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Activity getThisActivity() {
		return this;
	}

	@Override
	public void post(final Runnable r) {
		// Once finish has been called, posts are dropped without notice, so callers cannot rely on
		// r running.
		if (!isFinishing()) {
			mHandler.post(r);
		}
	}

	@Override
	public void post(final Runnable r, final int delayMillis) {
		// Follows the same rule as post(r): nothing is queued while finishing; otherwise r runs
		// after delayMillis milliseconds.
		if (!isFinishing()) {
			mHandler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * Casts the application's current activity, so this throws ClassCastException when that
	 * activity is not an SgBaseActivity, and returns null when the application has none.
	 */
	public SgBaseActivity getCurrentMyActivity() {
		return (SgBaseActivity) SgBaseApplication.getInstance().getCurrentMyActivity();
	}

	/**
	 * Does nothing when either argument is null and ignores any exception from the fragment's
	 * start, such as no activity matching the intent.
	 */
	private void startActivityForResultNoExceptionForFragment(Fragment p_fragment, Intent p_intent, int p_requestCode) {
		if (p_intent != null && p_fragment != null) {
			try {
				p_fragment.startActivityForResult(p_intent, p_requestCode);
			} catch (Exception e) {
			}
		}
	}

	public void startActivityForResultForFragment(Fragment p_fragment, Intent p_intent, int p_requestCode) {
		startActivityForResultNoExceptionForFragment(p_fragment, p_intent, p_requestCode);
	}

	@Override
	public void startActivityForResultNoException(Intent p_intent, int arg2) {
		startActivityForResultNoExceptionStatic(this, p_intent, arg2);
	}

	@Override
	public void startActivityForResultNoExceptionStatic(Activity p_activity, Intent p_intent, int p_requestCode){
		// Works on whatever activity is passed in, not only this one; null arguments are skipped
		// and exceptions swallowed.
		if (p_intent != null && p_activity !=null) {
			try {
				p_activity.startActivityForResult(p_intent, p_requestCode);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void startActivityInFrame(Intent p_intent) {
		startActivity(p_intent);
	}

	@Override
	public void startActivityInFrameWithNoNavigation(Intent p_intent) {
		// Stores the value -1 under this navigation key on the intent, then starts it through
		// startActivityInFrame.
		p_intent.putExtra("com.360buy:navigationDisplayFlag", -1);
		startActivityInFrame(p_intent);
	}

	@Override
	public void startActivityNoException(Intent p_intent) {
		// With request code -1, startActivityForResult acts as a plain start, so no result comes
		// back to onActivityResult.
		startActivityForResultNoException(p_intent, -1);
	}

	public void startSingleActivityInFrame(Intent p_intent) {
		// Starts the intent from the application's current activity rather than this one, relying
		// on the cast in getCurrentMyActivity.
		getCurrentMyActivity().startActivityInFrame(p_intent);
	}

	public void startSubActivity(Intent p_intent) {
		startActivity(p_intent);

	}

	public void startTaskActivityInFrame(Intent p_intent) {
		// Builds the task map from the intent's target class, then attaches it together with the
		// navigation flag.
		HashMap<String, Object> taskIntentParam = createTaskId(p_intent);
		startTaskActivityInFrame(p_intent, taskIntentParam);
	}

	public void startTaskActivityInFrame(Intent p_intent, HashMap<String, Object> p_taskIntentParam) {
		p_intent.putExtra("com.360buy:taskIdFlag", p_taskIntentParam);
		p_intent.putExtra("com.360buy:navigationDisplayFlag", -1);
		startActivityInFrame(p_intent);
	}

	public HashMap<String, Object> createTaskId(Intent p_Intent) {
		HashMap<String, Object> taskIdParam = new HashMap<>();

		// The intent must name an explicit component, because getComponent returns null for an
		// implicit intent and this line would then throw NullPointerException. Example: an intent
		// aimed at class Foo yields the map {className=Foo}.
		String className = p_Intent.getComponent().getClassName();
		taskIdParam.put("className", className);
		return taskIdParam;
	}

	protected View findChildById(int p_id) {
		// 在指定父视图中查找失败时，退回到当前页面查找
		View view;
		// A null mFindParent, the default until initFindView is called, searches the whole window.
		// A parent that simply lacks the id returns null with no fallback, since only an exception
		// reaches the catch.
		try {
			if (mFindParent == null) {
				view = findViewById(p_id);
			} else {
				view = mFindParent.findViewById(p_id);
			}
		} catch (Exception e) {
			view = findViewById(p_id);
		}
		return view;
	}

	protected void initFindView(View p_FindParent) {
		// Passing null restores whole-window lookup in findChildById.
		mFindParent = p_FindParent;
	}

}
