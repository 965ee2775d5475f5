/*
 * Runs the login screen: it checks the user name, password and, when shown, the verification code,
 * then sends the credentials through UserService and handles the outcome. Text watchers and focus
 * listeners keep the confirm button's enabled state and the clear-field icons matched to what is
 * typed. The confirm click validates the fields in order, locks the form with setLoading(true) and
 * starts the request. The service's success or failure callback posts message 1087 or 1088 to
 * mDataHandler. The handler unlocks the form on either outcome; on success it also saves the
 * session in LoginUserBase and finishes.
 */
package com.calrevel.calrevel.common;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.UserLoginModel;
import com.calrevel.calrevel.service.UserService;
import com.ralvovia.sgframelibrary.frame.OnInputSoftListener;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgResizeRelativeLayout;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class LoginActivity extends SgActivity {

    private TextView mTitleText;

    private RelativeLayout mLoginTopLayout;
    private ImageView mLoginUserIcon;
    private Button mConfirmBtn;
    private EditText mLoginInputName;
    private EditText mLoginInputPassword;
    private EditText mLoginInputVerifyInput;
    private CheckBox mLoginSwitchBtn;
    private ImageView mLoginNameDelete;
    private ImageView mLoginPasswordDelete;
    private ImageView mLoginInputVerifyImage;
    /**
     * Name and password text as read on the confirm click, untrimmed; these are the values sent to
     * the service.
     */
    private String mLoginNameText;
    private String mLoginPasswordText;
    private TextView mRegisterLink;
    private TextView mLoginPageFindPassword;
    private SgProgressBar mLoginProgressBar;
    private View mLoginDividerLine;
    private View mLoginDividerVerificationLine;
    private View mLoginDividerVerificationLine2;

    private RelativeLayout mLoginInputVerificationLayout;

    private LinearLayout mBottomLoginLayout;

    private SgResizeRelativeLayout mLoginLayout;

    /**
     * Created on the first confirm click that passes validation, then reused for later attempts.
     */
    private UserService mUserService = null;

    /**
     * Handler made with no Looper argument, so it is tied to the thread that builds the activity.
     * The service callbacks post here, so toasts, setLoading and finish() run on that thread
     * whatever thread the service calls back on.
     */
    private Handler mDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1087:
                    // The success path casts to UserLoginModel, so the service must deliver that
                    // subtype when it sends 1087.
                    UserLoginModel userLoginModel = (UserLoginModel)msg.obj;
                    SgToast.makeText(getBaseContext(), "登陆成功", 1).show();
                    // Unlocks the form before the session is saved and the screen closes.
                    setLoading(false);
                    // Stores token, id, mobile and name in the shared LoginUserBase instance;
                    // save() is the last call in the chain.
                    LoginUserBase.getInstance().setToken(userLoginModel.token)
                            .setUserId(userLoginModel.userId)
                    .setUserMobile(userLoginModel.userMobile)
                    .setUserName(userLoginModel.userName)
                            .save();
                    finish();
                    break;

                case 1088:
                    SgModel sgModel = (SgModel)msg.obj;
                    // A failure with no model still shows a generic message, and the form is
                    // unlocked either way.
                    if(sgModel != null) {
                        SgToast.makeText(getBaseContext(), sgModel.dsp, 1).show();
                    } else {
                        SgToast.makeText(getBaseContext(), "登陆失败", 1).show();
                    }
                    setLoading(false);
                    break;

                default:
                    break;
            }
        }
    };

    public LoginActivity() {
        super();
    }

    /**
     * set the Visibility of softInput
     * @param input input to be operation
     * @param visibility View.GONE hides the soft input, View.VISIBLE shows it
     */
    private  void setSoftInputVisibility(EditText input, int visibility) {
        // A null input or any visibility other than GONE or VISIBLE does nothing. Exceptions from
        // the input method service are dropped, so a failed show or hide never reaches the caller.
        if (input != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            try {
                if (visibility == View.GONE) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(),
                            0);
                } else if (visibility == View.VISIBLE) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * Works out whether the confirm button may be pressed, from the current field contents. A name
     * or password that is empty after trim disables it, and so does an empty verification code
     * while that field is on screen. Example: name "  ", password "abc" gives "" after trim, so
     * the button is disabled. The button is also restyled with a text colour and shadow for each
     * state.
     */
    private void enabledConfirm() {
        boolean bEnabled = true;

        if (mLoginInputName != null) {
            bEnabled = !TextUtils.isEmpty(mLoginInputName.getText().toString().trim());
        } else {
            bEnabled = true;
        }

        if (mLoginInputPassword != null) {
            if (TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())) {
                bEnabled = false;
            }
        }

        if (mLoginInputVerifyInput != null){
            // The code only counts while the field is visible, so a hidden verification row never
            // blocks login.
            if (mLoginInputVerifyInput.isShown()) {
                if (TextUtils.isEmpty(mLoginInputVerifyInput.getText().toString().trim())) {
                    bEnabled = false;
                }
            }
        }

        if(bEnabled){
            mConfirmBtn.setEnabled(true);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.white));
            mConfirmBtn.setShadowLayer(0, 0, 0, getResources().getColor(R.color.white));

        } else {
            mConfirmBtn.setEnabled(false);
            mConfirmBtn.setTextColor(getResources().getColor(R.color.login_confirm_btn_disable_text_color));
            mConfirmBtn.setShadowLayer(1, 0, 2, getResources().getColor(R.color.login_confirm_btn_disable_text_color));
        }
    }

    /**
     * Returns true and marks the field when the trimmed name is empty. It also focuses the field
     * and opens the keyboard so the user can type the name at once.
     */
    private boolean isNameError(){
        if ( TextUtils.isEmpty(mLoginInputName.getText().toString().trim())) {
            mLoginInputName.setError(getString(R.string.login_user_name_error_hint));
            if(!mLoginInputName.hasFocus()){
                mLoginInputName.requestFocus();
            }
            setSoftInputVisibility(mLoginInputName, View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Same check for the password. Unlike the name and code checks, it does not ask for the
     * keyboard.
     */
    private boolean isPasswordError(){
        if ( TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())) {
            mLoginInputPassword.setError(getString(R.string.login_user_password_hint));
            if(!mLoginInputPassword.hasFocus()){
                mLoginInputPassword.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Only applies while the verification layout is shown. The code is tested without trim, so a
     * code made only of spaces passes here, although enabledConfirm trims it.
     */
    private boolean isVerificationError(){
        if (mLoginInputVerificationLayout != null && mLoginInputVerificationLayout.isShown()) {
            if (TextUtils.isEmpty(mLoginInputVerifyInput.getText().toString())) {
                mLoginInputVerifyInput.setError(getString(R.string.login_user_verification_hint));
                if(!mLoginInputVerifyInput.hasFocus()){
                    mLoginInputVerifyInput.requestFocus();
                }
                setSoftInputVisibility(mLoginInputVerifyInput, View.VISIBLE);

                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enables or disables every control together while a request runs and shows or hides the
     * progress bar. The closing enabledConfirm call re-disables the confirm button if the fields
     * no longer allow a submit. It uses fields assigned in onCreate, including mLoginProgressBar
     * near its end, so it is called only from the click and the handler.
     */
    private void setLoading(boolean bLoading) {
        if (bLoading) {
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
        } else {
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
        enabledConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_login);

        mLoginLayout = (SgResizeRelativeLayout)findViewById(R.id.login_layout);
        // The callbacks hide the bottom bar while the soft keyboard is up and show it again
        // afterwards. They read mBottomLoginLayout, which is assigned at the end of onCreate, so
        // they depend on being called after onCreate returns.
        mLoginLayout.setOnInputSoftListener(new OnInputSoftListener() {
            @Override
            public void onShowInputSoft() {
                if(mBottomLoginLayout.getVisibility() != View.GONE){
                    mBottomLoginLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHideInputSoft() {
                if(mBottomLoginLayout.getVisibility() != View.VISIBLE) {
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
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        mLoginNameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the name and keeps focus on it. The name watcher then runs, which also
                // clears any typed password.
                if(mLoginInputName != null){
                    mLoginInputName.setText("");
                    mLoginInputName.requestFocus();
                }
            }
        });

        mLoginPasswordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLoginInputPassword != null) {
                    mLoginInputPassword.setText("");
                    mLoginInputPassword.requestFocus();
                }
            }
        });

        // Each keystroke in the name field updates the confirm button and the visibility of the
        // clear icon for whichever field has focus.
        mLoginInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enabledConfirm();

                if (mLoginInputName != null && mLoginInputName.hasFocus()) {
                    if (TextUtils.isEmpty(mLoginInputName.getText().toString().trim())) {
                        mLoginNameDelete.setVisibility(View.INVISIBLE);
                    } else {
                        mLoginNameDelete.setVisibility(View.VISIBLE);
                    }
                }
                if(mLoginInputPassword != null && mLoginInputPassword.hasFocus()){
                    if (TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())) {
                        mLoginPasswordDelete.setVisibility(View.INVISIBLE);
                    } else {
                        mLoginPasswordDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a changed user name invalidates the typed password
                if (mLoginInputPassword != null && !TextUtils.isEmpty(mLoginInputPassword.getText().toString())) {
                    mLoginInputPassword.setText("");
                }

                // Clears the name error only when the trimmed name is non-empty and the current
                // error text is longer than one character.
                if ((mLoginInputName == null || mLoginInputName.getText() != null)
                        && !TextUtils.isEmpty(mLoginInputName.getText().toString().trim())
                        && mLoginInputName.getError() != null && !TextUtils.isEmpty(mLoginInputName.getError())
                        && mLoginInputName.getError().length() != 1) {
                    mLoginInputName.setError(null);
                }
            }
        });

        // Mirrors the name watcher, so the clear icons and the confirm button follow typing in the
        // password field as well.
        mLoginInputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enabledConfirm();

                if (mLoginInputName != null && mLoginInputName.hasFocus()) {
                    if (TextUtils.isEmpty(mLoginInputName.getText().toString().trim())) {
                        mLoginNameDelete.setVisibility(View.INVISIBLE);
                    } else {
                        mLoginNameDelete.setVisibility(View.VISIBLE);
                    }
                }

                if(mLoginInputPassword != null && mLoginInputPassword.hasFocus()) {
                    if (TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())) {
                        mLoginPasswordDelete.setVisibility(View.INVISIBLE);
                    } else {
                        mLoginPasswordDelete.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strValue = mLoginInputPassword.getText().toString().trim();
                // The error is cleared only when the trimmed password is exactly one character.
                // Example: typing "a" after an empty-password error removes the error; later
                // characters leave the error state as it is.
                if(mLoginInputPassword.getError() != null && !TextUtils.isEmpty(strValue) && strValue.length() == 1){
                    mLoginInputPassword.setError(null);
                }
            }
        });

        mLoginInputVerifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The code field affects only the confirm button; it has no clear icon.
                enabledConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strValue = mLoginInputVerifyInput.getText().toString().trim();
                // Same one-character rule as the password: the error is cleared when the trimmed
                // code reaches length 1.
                if(mLoginInputVerifyInput.getError() != null && !TextUtils.isEmpty(strValue) && strValue.length() == 1){
                    mLoginInputVerifyInput.setError(null);
                }
            }
        });

        mLoginInputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the field always hides its clear icon; on gaining focus the icon appears
                // only if the trimmed text is non-empty.
                if(!hasFocus) {
                    mLoginNameDelete.setVisibility(View.INVISIBLE);
                }else {
                    if (mLoginInputName != null) {
                        if (TextUtils.isEmpty(mLoginInputName.getText().toString().trim())) {
                            mLoginNameDelete.setVisibility(View.INVISIBLE);
                        } else {
                            mLoginNameDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mLoginInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same focus rule as the name field, applied to the password clear icon.
                if (!hasFocus) {
                    mLoginPasswordDelete.setVisibility(View.INVISIBLE);
                } else {
                    if (mLoginInputPassword != null) {
                        if (TextUtils.isEmpty(mLoginInputPassword.getText().toString().trim())) {
                            mLoginPasswordDelete.setVisibility(View.INVISIBLE);
                        } else {
                            mLoginPasswordDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The checks short-circuit in order name, password, code, so only the first
                    // missing field gets an error mark and focus.
                    if(!isNameError() && !isPasswordError() && !isVerificationError()) {
                        // If the verification layout exists but is hidden, no hide request is made
                        // here. The password field's keyboard is hidden only when the layout is
                        // absent altogether.
                        if (mLoginInputVerificationLayout != null) {
                            if (mLoginInputVerificationLayout.isShown()) {
                                setSoftInputVisibility(mLoginInputVerifyInput, View.GONE);
                            }
                        } else {
                            setSoftInputVisibility(mLoginInputPassword, View.GONE);
                        }

                        mLoginNameText = mLoginInputName.getText().toString();
                        mLoginPasswordText = mLoginInputPassword.getText().toString();

                        // The checks above have already ensured a non-blank name and password. The
                        // raw strings are sent as "sUserName" and "sPwd", and the form is locked
                        // before the request so it cannot be sent twice.
                        if (mLoginPasswordText.length() == 0 || mLoginNameText.length() == 0) {

                        } else {
                            setLoading(true);
                            if(mUserService == null) {
                                mUserService = new UserService();
                            }
                            mUserService.addParam("sUserName",mLoginNameText);
                            mUserService.addParam("sPwd",mLoginPasswordText);
                            // Both callbacks only post the model to mDataHandler; all UI work
                            // happens in the handler.
                            mUserService.login(new SgService.OnServiceListener() {
                                @Override
                                public void success(SgModel sgModel) {
                                    Message msg = new Message();
                                    msg.what = 1087;
                                    msg.obj = sgModel;
                                    mDataHandler.sendMessage(msg);
                                }
                                @Override
                                public void failure(SgModel sgModel) {
                                    Message msg = new Message();
                                    msg.what = 1088;
                                    msg.obj = sgModel;
                                    mDataHandler.sendMessage(msg);
                                }
                            });
                        }
                    }
                }catch (Exception e) {

                }
            }
        });

        mRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Registration opens through the base activity's startActivityInFrame, while
                // password recovery below uses plain startActivity.
                startActivityInFrame(newIntent);
            }
        });

        mLoginPageFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(newIntent);
            }
        });

        mLoginInputVerifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mLoginSwitchBtn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the text before the transformation changes, then puts the caret back at
                // the end so it stays after the typed characters. Checked shows the password as
                // plain text; unchecked masks it.
                String val = "";
                if(mLoginInputPassword.getText() != null){
                    val = mLoginInputPassword.getText().toString();
                }
                if(mLoginSwitchBtn.isChecked()){
                    mLoginInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mLoginInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if(!TextUtils.isEmpty(val)){
                    mLoginInputPassword.setSelection(val.length());
                }
            }
        });

        // Sets the initial button state after all listeners are attached, so an empty form starts
        // with the confirm button disabled.
        enabledConfirm();

        findViewById(R.id.titleRightButton).setVisibility(View.GONE);
        // These views are looked up last. mLoginProgressBar and mBottomLoginLayout must be set
        // before any code that reads them runs, which is the confirm click, the handler and the
        // keyboard callbacks.
        mLoginProgressBar = (SgProgressBar) findViewById(R.id.login_progress_bar);
        mLoginTopLayout = (RelativeLayout)findViewById(R.id.login_top_layout);
        mBottomLoginLayout = (LinearLayout)findViewById(R.id.bottom_login_layout);
        mLoginDividerVerificationLine = (View)findViewById(R.id.login_divider_verification_line);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Both branches defer to the base class, so back and every other key get the
                // default handling.
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Asks the base activity to hide the soft keyboard before the activity pauses, so the
        // keyboard does not stay open over the next screen.
        hideSoftInput();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
