/*
 * Builds the library's common dialogs from fixed layouts. Each showDialog variant first rejects a
 * null context or an empty required text with IllegalArgumentException. It then creates the
 * dialog, calls setContentView, and only after that looks up views by id and stores them in the
 * dialog's public fields. The static variants wire every button with setCancel, so a tap cancels
 * the dialog. The input variant is an instance method reached through getInstance(); it leaves its
 * button actions to the caller.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;

public class SgDialogFactory 
{
    /**
     * Lazily created by getInstance; the input dialog is the only variant that needs an instance.
     */
    private static SgDialogFactory s_instance;

    // 样式4对话框，items参数不能为空
    public static SgCheckDialog showDialog(final Context context, String message, BaseAdapter items,
        String leftButtonText, String rightButtonText) throws IllegalArgumentException
    {
        // All checks run before anything is built, so a rejected call creates no dialog.
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be empty in this dialog style");
        }
        if (TextUtils.isEmpty(leftButtonText))
        {
            throw new IllegalArgumentException("the param leftButtonText can not be empty in this dialog style");
        }
        if (TextUtils.isEmpty(rightButtonText))
        {
            throw new IllegalArgumentException("the param rightButtonText can not be empty in this dialog style");
        }
        if (items == null)
        {
            throw new IllegalArgumentException("the param items can not be empty in this dialog style");
        }
        
        // Views are looked up only after setContentView, since findViewById searches the inflated
        // layout.
        final SgCheckDialog dialog = new SgCheckDialog(context);
        dialog.setContentView(R.layout.sg_common_dialog_style_4);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);
        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(leftButtonText);
        // Both buttons cancel the dialog; a caller that wants another action replaces the listener
        // with setLeft or setNegClickListener.
        dialog.setCancel(dialog.mPosBtn);
        dialog.mNegBtn = (Button) dialog.findViewById(R.id.sg_dialog_neg_button);
        dialog.mNegBtn.setText(rightButtonText);
        dialog.setCancel(dialog.mNegBtn);
        // items is checked for null above because it is passed straight on here.
        dialog.bindAdapter(context, items, null);
        return dialog;
    }
    
    // 样式1对话框
    public static SgDialog showDialog(Context context, String message, String buttonText)
        throws IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(buttonText))
        {
            throw new IllegalArgumentException("the param buttonText can not be null in this dialog style");
        }

        // Style 1 has a single button; since the back key is disabled, that button is the only way
        // the dialog closes.
        SgDialog dialog = new SgDialog(context);
        dialog.setContentView(R.layout.sg_common_dialog_style_1);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);
        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(buttonText);
        dialog.setCancel(dialog.mPosBtn);
        return dialog;
    }
    
    public static SgDialog showDialog(Context context, String message, String buttonText, int gravity)
        throws IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(buttonText))
        {
            throw new IllegalArgumentException("the param buttonText can not be null in this dialog style");
        }

        SgDialog dialog = new SgDialog(context);
        dialog.setContentView(R.layout.sg_common_dialog_style_1);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);

        // A gravity of -1 keeps the message gravity from the layout; any other value, for example
        // Gravity.CENTER, is applied to the message view.
        if (gravity != -1)
        {
            dialog.mMessage.setGravity(gravity);
        }

        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(buttonText);
        // Unlike the plain single-button style, this variant restyles the button with the button_a
        // background and its text color list.
        dialog.mPosBtn.setBackgroundResource(R.drawable.button_a);
        dialog.mPosBtn.setTextColor(context.getResources().getColorStateList(R.color.button_a_font_color));
        dialog.setCancel(dialog.mPosBtn);
        return dialog;
    }
    
    // 样式2对话框
    public static SgDialog showDialog(Context context, String message, String leftButtonText, String rightButtonText)
        throws IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(leftButtonText))
        {
            throw new IllegalArgumentException("the param leftButtonText can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(rightButtonText))
        {
            throw new IllegalArgumentException("the param rightButtonText can not be null in this dialog style");
        }

        SgDialog dialog = new SgDialog(context);
        dialog.setContentView(R.layout.sg_common_dialog_style_2);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);
        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(leftButtonText);
        dialog.setCancel(dialog.mPosBtn);
        // The left text goes to mPosBtn and the right text to mNegBtn, and both buttons cancel on
        // tap.
        dialog.mNegBtn = (Button) dialog.findViewById(R.id.sg_dialog_neg_button);
        dialog.mNegBtn.setText(rightButtonText);
        dialog.setCancel(dialog.mNegBtn);
        return dialog;
    }
    
    // 样式6对话框
    public static SgDialog showDialog(Context context, String title, String message, String leftButtonText,
        String rightButtonText) throws IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(title))
        {
            throw new IllegalArgumentException("the param title can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(leftButtonText))
        {
            throw new IllegalArgumentException("the param leftButtonText can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(rightButtonText))
        {
            throw new IllegalArgumentException("the param rightButtonText can not be null in this dialog style");
        }

        SgDialog dialog = new SgDialog(context);
        dialog.setContentView(R.layout.sg_common_dialog_style_6);
        // The title is required in this style; the message and buttons are bound the same way as
        // in style 2.
        dialog.mTitle = (TextView) dialog.findViewById(R.id.sg_dialog_title);
        dialog.mTitle.setText(title);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);
        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(leftButtonText);
        dialog.setCancel(dialog.mPosBtn);
        dialog.mNegBtn = (Button) dialog.findViewById(R.id.sg_dialog_neg_button);
        dialog.mNegBtn.setText(rightButtonText);
        dialog.setCancel(dialog.mNegBtn);
        return dialog;
    }

    public static SgDialog showPromptDialog(Context context, String title, String secondTitle, String thirdTitle,
                                             String fourthTitle, String posButton)
            throws IllegalArgumentException
    {
        return null;
    }

    public static SgDialogFactory getInstance()
    {
        // The class lock makes concurrent first calls share one instance.
        synchronized (SgDialogFactory.class)
        {
            try
            {
                if (s_instance == null)
                {
                    s_instance = new SgDialogFactory();
                }
            }
            catch (Exception ex)
            {
            }
            return s_instance;
        }
    }
    
    // 样式7对话框
    public final SgDialog showDialog(final Context context, String title, String message, String hintText,
        String tipMessage, String leftButtonText, String rightButtonText) throws IllegalArgumentException
    {
        // hintText is the only text not checked; an empty one keeps the layout's hint.
        if (context == null)
        {
            throw new IllegalArgumentException("the param context can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(title))
        {
            throw new IllegalArgumentException("the param title can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(message))
        {
            throw new IllegalArgumentException("the param message can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(tipMessage))
        {
            throw new IllegalArgumentException("the param tipMessage can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(leftButtonText))
        {
            throw new IllegalArgumentException("the param leftButtonText can not be null in this dialog style");
        }
        if (TextUtils.isEmpty(rightButtonText))
        {
            throw new IllegalArgumentException("the param rightButtonText can not be null in this dialog style");
        }

        // Unlike the static styles, no button gets setCancel here; the caller binds both with
        // setLeft and setNegClickListener and closes the dialog itself.
        final SgDialog dialog = new SgDialog(context);

        dialog.setContentView(R.layout.sg_common_dialog_style_7);
        dialog.mTitle = (TextView) dialog.findViewById(R.id.sg_dialog_title);
        dialog.mTitle.setText(title);
        dialog.mMessage = (TextView) dialog.findViewById(R.id.sg_dialog_message);
        dialog.mMessage.setText(message);
        dialog.mPosBtn = (Button) dialog.findViewById(R.id.sg_dialog_pos_button);
        dialog.mPosBtn.setText(leftButtonText);
        dialog.mNegBtn = (Button) dialog.findViewById(R.id.sg_dialog_neg_button);
        dialog.mNegBtn.setText(rightButtonText);
        // mEdit is bound only in this style, and SgDialog.setText relies on that field.
        dialog.mEdit = (EditText) dialog.findViewById(R.id.sg_dialog_input_edit);
        final Drawable deleteSelector = context.getResources().getDrawable(R.drawable.delete_selector);
        int iBitmapWidth = deleteSelector.getIntrinsicWidth();
        int iBitmapHeight = deleteSelector.getIntrinsicHeight();
        // One drawable with fixed bounds is reused on every text change, since
        // setCompoundDrawables draws by bounds rather than by intrinsic size.
        deleteSelector.setBounds(0, 0, iBitmapWidth, iBitmapHeight);
        // 添加文本变更处理
        dialog.mEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Drawable rightDrawable = null;
                // The clear icon shows only while the field holds text; the other compound
                // drawables are kept.
                if (s.length() > 0)
                {
                    rightDrawable = deleteSelector;
                }
                Drawable[] compoundDrawables = dialog.mEdit.getCompoundDrawables();
                dialog.mEdit.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawable,
                    compoundDrawables[3]);

                // An empty field greys the right button and makes it unclickable. This runs only
                // when the text changes, so before the first edit the button keeps its layout
                // state.
                if (s.length() == 0)
                {
                    dialog.mNegBtn.setBackgroundResource(R.drawable.dialog_style7_button_bg);
                    dialog.mNegBtn.setTextColor(context.getResources()
                        .getColor(R.color.c_BFBFBF));
                    dialog.mNegBtn.setClickable(false);
                }
                else
                {
                    dialog.mNegBtn.setBackgroundResource(R.drawable.button_a);
                    dialog.mNegBtn.setTextColor(context.getResources().getColor(R.color.button_a_font_color));
                    dialog.mNegBtn.setClickable(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // 添加删除按钮
        dialog.mEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    Drawable deleteDrawable = dialog.mEdit.getCompoundDrawables()[2]; // 右边图标不为空才删除
                    if (deleteDrawable != null)
                    {
                        // The clear zone spans only the icon's own width, from the width minus the
                        // total right padding to the width minus the plain right padding. Example:
                        // width 300, padding 10 and total padding 50 give 250 < x < 290.
                        if (event.getX() > (dialog.mEdit.getWidth() - dialog.mEdit.getTotalPaddingRight())
                            && (event.getX() < ((dialog.mEdit.getWidth() - dialog.mEdit.getPaddingRight()))))
                        {
                            // Clearing fires the watcher above, which hides the icon and disables
                            // the right button.
                            dialog.mEdit.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work normally.
                return false;
            }
        });
        dialog.mTipLayout = (LinearLayout) dialog.findViewById(R.id.sg_dialog_tip_layout);
        dialog.mTipMessage = (TextView) dialog.findViewById(R.id.sg_dialog_tip_message);
        // The tip text is set here, while mTipLayout is only bound; its visibility is left to the
        // layout or the caller.
        dialog.mTipMessage.setText(tipMessage);
        
        if (!TextUtils.isEmpty(hintText))
        {
            dialog.mEdit.setHint(hintText);
        }
        return dialog;
    }
}
