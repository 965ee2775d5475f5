/*
 * Runs the login screen: it takes a username, a password and, when its layout is visible, a
 * verification code, and sends the credentials through UserService.login. Text watchers, focus
 * listeners and enabledConfirm keep the confirm button, the clear icons and the error hints in
 * step with what the fields hold. A confirm click validates the fields, locks the form with
 * setLoadingState(true) and forwards the service callbacks as Messages to mDataHandler. On success
 * the handler either saves the session to LoginUserBase and finishes with RESULT_OK, or, when
 * resolved is 0, first opens UserMarkActivity under request code 1006 and saves the session in
 * onActivityResult once that returns RESULT_OK.
 */
package com.aldalia.songli.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.UserLoginModel;
import com.aldalia.songli.personal.UserMarkActivity;
import com.aldalia.songli.service.UserService;
import com.ralvovia.sgframelibrary.frame.OnInputSoftListener;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgResizeRelativeLayout;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/*
 * 登陆界面
 */
public class LoginActivity extends SgActivity
{
	private SgResizeRelativeLayout mLoginLayout;//登陆页的主体布局
	private RelativeLayout mLoginTopLayout;//登陆页的上部头像区域
	private Button mConfirmBtn;//登陆按钮
	private TextView mRegisterLink;//注册新用户链接
	private ImageView mLoginUserIcon;//用户头像
	private TextView mLoginPageFindPassword;//找回密码
	private TextView mTitleText;//设置界面的title文本内容的view
	private View mLoginDividerLine;//登陆用户名和密码的分割线
	private CheckBox mLoginSwitchBtn;//登陆界面的密码可见隐藏的按钮
	private EditText mLoginInputName;//登陆界面的输入用户名的EText
	private EditText mLoginInputPassword;//登陆界面的输入密码的EText
	private ImageView mLoginNameDelete;//登陆页面的删除文本按钮
	private ImageView mLoginPasswordDelete;//登陆页面的删除密码按钮
	private EditText mLoginInputVerifyInput;//登陆界面的验证码输入的EText
	private ImageView mLoginInputVerifyImage;//登陆界面的验证码的图片
	private RelativeLayout mLoginInputVerificationLayout;//登陆界面的验证码布局
	private View mLoginDividerVerificationLine;//登陆界面的验证码的分割线
	private View mLoginDividerVerificationLine2;//登陆界面的验证码的分割线
	private LinearLayout mBottomLoginLayout;//登陆页面的下半部分的布局
	private SgProgressBar mLoginProgressBar;//登陆页面的登陆过程等待菊花

	/**
	 * Created on the first confirm click and reused by later clicks, which add their parameters to
	 * this same instance.
	 */
	private UserService mUserService = null;
	/**
	 * Filled from the success message; openUserMark and onActivityResult read its token and user
	 * fields, so it must be set before either of them runs.
	 */
	private UserLoginModel mUserLoginModel = null;
	
	/**
	 * Both values are copied untrimmed from the fields just before the request, so surrounding
	 * spaces are sent as typed.
	 */
	private String mLoginNameText;//用户输入的用户名
	private String mLoginPasswordText;//用户输入的密码

	/**
	 * Acts only for View.GONE (hide) and View.VISIBLE (forced show); any other value, such as
	 * View.INVISIBLE, or a null field does nothing. Exceptions from the input method manager are
	 * caught and dropped, so a keyboard failure never interrupts the caller.
	 */
	private void setSoftInputVisibility(EditText editText, int visibility)
	{
		if(editText != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			try
			{
				if(visibility == View.GONE)
				{						
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				else if(visibility == View.VISIBLE)
				{					
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Starts from enabled and clears the flag for any blank field; a field that is null is skipped
	 * and treated as filled.
	 */
	private void enabledConfirm()
	{
		boolean bEnabled = true;
		//判断输入的用户名有没有内容
		if(mLoginInputName != null && TextUtils.isEmpty(mLoginInputName.getText().toString().trim()))
		{
			bEnabled = false;
		}

		//判断输入的密码有没有内容
		if(mLoginInputPassword != null && TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim()))
		{
			bEnabled = false;
		}

		//判断输入验证码文本没有内容
		if(mLoginInputVerifyInput != null && mLoginInputVerifyInput.isShown() && TextUtils.isEmpty(mLoginInputVerifyInput.getText().toString().trim()))
		{
			bEnabled = false;
		}
		// Enabled uses white text with no shadow; disabled uses the grey disabled colour with a
		// 1-pixel shadow shifted 2 pixels down.
		if(bEnabled)//可以登陆的按钮状态
		{
			mConfirmBtn.setEnabled(true);
			mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
			mConfirmBtn.setShadowLayer(0, 0, 0, getResources().getColor(R.color.white));
		}
		else//不可以登陆的按钮状态
		{
			mConfirmBtn.setEnabled(false);
			mConfirmBtn.setTextColor(getResources().getColor(R.color.login_confirm_btn_disable_text_color));
			mConfirmBtn.setShadowLayer(1, 0, 2, getResources().getColor(R.color.login_confirm_btn_disable_text_color));
		}

	}

	/**
	 * Blank means empty after trimming, so a name of "   " fails. On failure it shows the error,
	 * moves focus to the field and forces the keyboard open, returning true.
	 */
	private boolean isNameError()
	{
		boolean bError = false;
		//查看用户名参数合法性
		if(TextUtils.isEmpty(mLoginInputName.getText().toString().trim())){
			mLoginInputName.setError(getString(R.string.login_user_name_error_hint));
			if(!mLoginInputName.hasFocus())
			{mLoginInputName.requestFocus();}
			setSoftInputVisibility(mLoginInputName,View.VISIBLE);
			bError = true;
		}
		return bError;
	}

	/**
	 * Same blank rule as the name check, but it only sets the error and focus and does not open
	 * the keyboard.
	 */
	private boolean isPasswordError()
	{
		boolean bError = false;
		//查看用户密码合法性
		if(TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim()))
		{
			mLoginInputPassword.setError(getString(R.string.login_user_password_hint));
			if(!mLoginInputPassword.hasFocus())
			{mLoginInputPassword.requestFocus();}
			bError = true;
		}
		return bError;
	}

	/**
	 * Applies only while the verification layout is shown. The text is not trimmed here, so a code
	 * of only spaces passes this check even though enabledConfirm treats it as blank.
	 */
	private boolean isVerificationError()
	{
		boolean bError = false;
		//检查密码下面的验证码文本
		if(mLoginInputVerificationLayout != null && mLoginInputVerificationLayout.isShown() && TextUtils.isEmpty(mLoginInputVerifyInput.getText().toString()))
		{
			//验证码文本不能是空的
			mLoginInputVerifyInput.setError(getString(R.string.login_user_verification_hint));//设置错误文件提示
			if(!mLoginInputVerifyInput.hasFocus())
			{mLoginInputVerifyInput.requestFocus();}
			setSoftInputVisibility(mLoginInputVerifyInput,View.VISIBLE);
			bError = true;

		}

		return bError;
	}
	
	/**
	 * Locks or unlocks every interactive view together with the progress spinner, so the form
	 * cannot be edited while a login request is running.
	 */
	private void setLoadingState(boolean loading)//设置界面状态
	{		
		if (loading)
		{
			mConfirmBtn.setEnabled(false);
			mLoginInputVerifyImage.setEnabled(false);
			mLoginInputName.setEnabled(false);
			mLoginInputPassword.setEnabled(false);
			mLoginNameDelete.setEnabled(false);
			mLoginPasswordDelete.setEnabled(false);
			mRegisterLink.setEnabled(false);
			mLoginPageFindPassword.setEnabled(false);
            mLoginSwitchBtn.setEnabled(false);
			mLoginProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mLoginProgressBar.setVisibility(View.GONE);
			mConfirmBtn.setEnabled(true);
			mLoginInputVerifyImage.setEnabled(true);
			mLoginInputName.setEnabled(true);
			mLoginInputPassword.setEnabled(true);
			mLoginNameDelete.setEnabled(true);
			mLoginPasswordDelete.setEnabled(true);
			mRegisterLink.setEnabled(true);
			mLoginPageFindPassword.setEnabled(true);
			mLoginSwitchBtn.setEnabled(true);
		}
        // In the unlock branch this overrides the plain setEnabled(true) above, so the confirm
        // button goes back to the state its field contents call for.
        enabledConfirm();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen is fixed to portrait; the request is only made when the current orientation
		// differs.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_login);
		
		mLoginLayout = (SgResizeRelativeLayout)findViewById(R.id.login_layout);				
		//处理软键盘输入的相关逻辑
		mLoginLayout.setOnInputSoftListener(new OnInputSoftListener()
		{			
			@Override
			public void onShowInputSoft()
			{
				//软键盘弹出时隐藏底部布局
				if(mBottomLoginLayout.getVisibility() != View.GONE) 
				{
					mBottomLoginLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onHideInputSoft()
			{
				//软键盘收起时显示底部布局
				if(mBottomLoginLayout.getVisibility() != View.VISIBLE)
				{
					mBottomLoginLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mConfirmBtn = (Button)findViewById(R.id.login_comfirm_button);
		mRegisterLink = (TextView)findViewById(R.id.register_link);
		mLoginUserIcon = (ImageView)findViewById(R.id.login_user_icon);
		mLoginPageFindPassword = (TextView)findViewById(R.id.login_page_find_password);
		mTitleText = (TextView)findViewById(R.id.titleText);
		mTitleText.setText(R.string.denglu_title);
		ImageView title_back = (ImageView)findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				onTitleBack();
			}
		});
		mLoginDividerLine = (View)findViewById(R.id.login_divider_line);
		mLoginSwitchBtn = (CheckBox)findViewById(R.id.login_switchBtn);
		
		mLoginInputName = (EditText)findViewById(R.id.login_input_name);
		mLoginInputPassword = (EditText)findViewById(R.id.login_input_password);
		mLoginNameDelete = (ImageView)findViewById(R.id.login_name_delete);
		mLoginPasswordDelete = (ImageView)findViewById(R.id.login_password_delete);
		mLoginInputVerifyInput = (EditText)findViewById(R.id.login_input_verify_input);
		mLoginInputVerifyImage = (ImageView)findViewById(R.id.login_input_verify_image);
		mLoginInputVerificationLayout = (RelativeLayout)findViewById(R.id.login_input_verification_layout);
		mLoginDividerVerificationLine = (View)findViewById(R.id.login_divider_verification_line);
		
		//用户名的删除按钮
		mLoginNameDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mLoginInputName != null)
				{
					// setText fires the name TextWatcher, which re-runs enabledConfirm and, in
					// afterTextChanged, also empties the password field.
					mLoginInputName.setText("");
					mLoginInputName.requestFocus();					
				}
			}
		});
		//密码的删除按钮
		mLoginPasswordDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mLoginInputPassword != null)
				{
					// Clearing here fires the password TextWatcher, so the confirm button is
					// disabled again.
					mLoginInputPassword.setText("");
					mLoginInputPassword.requestFocus();					
				}						
			}
		});
		//用户名的输入框发生变化
		mLoginInputName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{					
				enabledConfirm();					 
				if(mLoginInputName != null && mLoginInputName.hasFocus())
				{
					if(TextUtils.isEmpty(mLoginInputName.getText().toString().trim()))
					{
						mLoginNameDelete.setVisibility(View.INVISIBLE);
					}
					else
					{
						mLoginNameDelete.setVisibility(View.VISIBLE);
					}	
				}
				if(mLoginInputPassword != null && mLoginInputPassword.hasFocus())
				{
					if(TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())){
						mLoginPasswordDelete.setVisibility(View.INVISIBLE);
					}else{
						mLoginPasswordDelete.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit to the name empties a non-empty password. For example, with name "ab"
				// and password "123", typing "c" leaves the password blank, and the password
				// watcher then disables the confirm button.
				if(mLoginInputPassword != null && !TextUtils.isEmpty(mLoginInputPassword.getText().toString()))
				{
					mLoginInputPassword.setText("");
				}
				//验证用户名错误是否要改变
				if((mLoginInputName == null || mLoginInputName.getText() != null) && !TextUtils.isEmpty(mLoginInputName.getText().toString().trim()) && mLoginInputName.getError() != null && !TextUtils.isEmpty(mLoginInputName.getError()) && mLoginInputName.getError().length() != 1)
				{
					mLoginInputName.setError(null);
				}
			}
		});
		//当编写密码控件发生变化
		mLoginInputPassword.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{				
				enabledConfirm();
				if(mLoginInputName != null && mLoginInputName.hasFocus())//用户名删除按钮和密码删除按钮的消失与显示问题
				{
					if(TextUtils.isEmpty(mLoginInputName.getText().toString().trim())){
						mLoginNameDelete.setVisibility(View.INVISIBLE);
					}else{
						mLoginNameDelete.setVisibility(View.VISIBLE);
					}
				}
				if(mLoginInputPassword != null && mLoginInputPassword.hasFocus())
				{
					if(TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())){
						mLoginPasswordDelete.setVisibility(View.INVISIBLE);
					}else{
						mLoginPasswordDelete.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{	
				String strValue = mLoginInputPassword.getText().toString().trim();
				//验证密码错误是否要改变
				if((mLoginInputPassword.getError() != null) && (!TextUtils.isEmpty(strValue)) && (strValue.length() == 1))
				{
					mLoginInputPassword.setError(null);				
				}				
			}
		});
		//当编写验证码控件发生变化
		mLoginInputVerifyInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				enabledConfirm();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String strValue = mLoginInputVerifyInput.getText().toString().trim();
				//验证码错误是否要改变
				if((mLoginInputVerifyInput.getError() != null) && (!TextUtils.isEmpty(strValue)) && (strValue.length() == 1))
				{
					mLoginInputVerifyInput.setError(null);				
				}
			}
		});
		//用户名的焦点发生变化
		mLoginInputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus always hides the clear icon; gaining focus shows it only when there
				// is non-blank text.
				if(!hasFocus)
				{
					mLoginNameDelete.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(mLoginInputName != null)
					{
						if(TextUtils.isEmpty(mLoginInputName.getText().toString().trim()))
						{
							mLoginNameDelete.setVisibility(View.INVISIBLE);
						}
						else
						{
							mLoginNameDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		//密码框的焦点发生变化
		mLoginInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					mLoginPasswordDelete.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(mLoginInputPassword != null)
					{
						if(TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim()))
						{
							mLoginPasswordDelete.setVisibility(View.INVISIBLE);
						}
						else
						{
							mLoginPasswordDelete.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		//确定按钮
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v)
			{
				try
				{
					// The || chain stops at the first failing check, so only one field is flagged
					// per click. With name and password both empty, only the name gets an error
					// and focus.
					if(isNameError() ||isPasswordError() || isVerificationError())
					{						
						return;
					}	
					//检察验证码框
					if(mLoginInputVerificationLayout != null)
					{
						if(mLoginInputVerificationLayout.isShown())
						{
							setSoftInputVisibility(mLoginInputVerifyInput, View.GONE);//隐藏软键盘不显示
						}
						else
						{
							setSoftInputVisibility(mLoginInputPassword, View.GONE);//隐藏软键盘不显示
						}
					}
					else
					{
						setSoftInputVisibility(mLoginInputPassword, View.GONE);//隐藏软键盘不显示
					}
					mLoginNameText = mLoginInputName.getText().toString();
					mLoginPasswordText = mLoginInputPassword.getText().toString();
					if(mLoginPasswordText.length() == 0 || mLoginNameText.length() == 0)
					{
						return;//不能为空
					}
					
					// Locks the form before the request starts; both handler branches unlock it
					// again when the result arrives.
					setLoadingState(true);//设置等待菊花加载状态,并且不能按登陆按钮

					if (mUserService == null)
						mUserService = new UserService();
					// The server receives the credentials under the keys sUserName and sPwd.
					mUserService.addParam("sUserName", mLoginNameText);
					mUserService.addParam("sPwd", mLoginPasswordText);
					// Neither callback touches views. Each wraps the returned model in a Message,
					// with what set to the success or failure code, and passes it to mDataHandler.
					mUserService.login(new SgService.OnServiceListener() {
						@Override
						public void success(SgModel model)
						{
							Message msg = new Message();
							msg.what = SgService.MESSAGE_SUCCESS;
							msg.obj = model;
							mDataHandler.sendMessage(msg);
						}

						@Override
						public void failure(SgModel model)
						{
							Message msg = new Message();
							msg.what = SgService.MESSAGE_FAILURE;
							msg.obj = model;
							mDataHandler.sendMessage(msg);
						}
					});
				}
				catch (Exception e)
				{}
			}
		});
		//注册新用户
		mRegisterLink.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{			
				Intent newIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Registration opens through the SgActivity helper startActivityInFrame, while
				// password recovery below uses the plain startActivity.
				startActivityInFrame(newIntent);
			}
		});
		
		//找回密码
		mLoginPageFindPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{					
				Intent newIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(newIntent);
			}
		});
		
		//验证码图片的点击
		mLoginInputVerifyImage.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v)
			{				
			}
		});
		
		//登陆界面的密码可见隐藏按钮
		mLoginSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				String val = "";
				if(mLoginInputPassword.getText()!=null)
				{
					val = mLoginInputPassword.getText().toString();
				}
				if(mLoginSwitchBtn.isChecked())
				{
					mLoginInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else
				{
					mLoginInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if(!TextUtils.isEmpty(val))
				{
					mLoginInputPassword.setSelection(val.length());
				}
			}
		});
		// Sets the confirm button's first state from whatever text the fields hold once all
		// listeners are attached.
		enabledConfirm();
		//隐藏标题栏右边的按钮
		findViewById(R.id.titleRightButton).setVisibility(View.GONE);
		mLoginProgressBar = (SgProgressBar)findViewById(R.id.login_progress_bar);
		mLoginTopLayout = (RelativeLayout)findViewById(R.id.login_top_layout);
		mBottomLoginLayout = (LinearLayout)findViewById(R.id.bottom_login_layout);
		mLoginDividerVerificationLine = (View)findViewById(R.id.login_divider_verification_line);
	}
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The keyboard is closed through the SgActivity helper before the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{		
		hideSoftInput();
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}


	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, the main
	 * thread. The service callbacks post SgService.MESSAGE_SUCCESS or MESSAGE_FAILURE here, so the views are
	 * only touched on the UI thread.
	 */
	private Handler mDataHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case SgService.MESSAGE_SUCCESS: {//登陆成功
					// On success the message's object is treated as a UserLoginModel. A resolved
					// value of 0 sends the user to UserMarkActivity before any session data is
					// saved.
					mUserLoginModel = (UserLoginModel)msg.obj;
					SgToast.makeText(getBaseContext(), "登陆成功",SgToast.LENGTH_LONG).show();
					setLoadingState(false);
					if(mUserLoginModel.resolved==0){
						openUserMark();
					}else{
						// The token, id, mobile and name are saved together; the caller then
						// receives RESULT_OK with an empty Intent.
						LoginUserBase.getInstance()
								.setToken(mUserLoginModel.token)
								.setUserId(mUserLoginModel.userId)
								.setUserMobile(mUserLoginModel.userMobile)
								.setUserName(mUserLoginModel.userName)
								.save();
						LoginActivity.this.setResult(Activity.RESULT_OK, new Intent());
						finish();
					}
				}
				break;
				case SgService.MESSAGE_FAILURE://登陆失败
				{
					// Shows the server's dsp text when a model came back, otherwise a generic
					// failure message. Either way the form is unlocked so the user can retry.
					SgModel model = (SgModel)msg.obj;
					if(model !=null){
						SgToast.makeText(getBaseContext(), model.dsp,SgToast.LENGTH_LONG).show();
					}else{
						SgToast.makeText(getBaseContext(), "登陆失败",SgToast.LENGTH_LONG).show();
					}
					setLoadingState(false);
				}
				break;
			}
		}
	};

	/**
	 * Passes the login token to UserMarkActivity. Request code 1006 must match the check in
	 * onActivityResult, or the session is never saved.
	 */
	private void openUserMark(){
		Intent intent = new Intent(LoginActivity.this, UserMarkActivity.class);
		intent.putExtra("token",mUserLoginModel.token);
		startActivityForResult(intent,1006);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The session is saved from the model kept by the success handler only when
		// UserMarkActivity returns RESULT_OK. Any other result leaves the login screen open with
		// nothing saved. Other request codes go to the superclass.
		if(requestCode== 1006){
			if(resultCode == Activity.RESULT_OK){
				LoginUserBase.getInstance()
						.setToken(mUserLoginModel.token)
						.setUserId(mUserLoginModel.userId)
						.setUserMobile(mUserLoginModel.userMobile)
						.setUserName(mUserLoginModel.userName)
						.save();
				this.setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
