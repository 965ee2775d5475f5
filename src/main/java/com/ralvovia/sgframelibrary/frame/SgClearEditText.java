/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The constructor picks the icon and sets the first
 * state. Focus changes turn text tracking on or off through mUpdateOnTextChange, and onTextChanged
 * then toggles the icon. onTouchEvent clears the text, which fires onTextChanged again and hides
 * the icon.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralvovia.sgframelibrary.R;

//在输入有内容的时候才显示删除按钮
public class SgClearEditText extends EditText implements  TextWatcher, View.OnFocusChangeListener
{
  
    private Drawable mClearDrawable;  //删除按钮图片
    /**
     * False until focus is gained, so text set while the view is unfocused never shows the icon.
     */
    private boolean mUpdateOnTextChange; // 是否在文字改变后在更新按钮状态

    public SgClearEditText(Context context)
    {
        this(context, null);
    }
    
    public SgClearEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle); //EditText中的风格
    }
    
    public SgClearEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mUpdateOnTextChange = false; //是否在文本改变后更新
        // Index 2 of the compound drawables is the right slot; a right drawable given in XML
        // becomes the icon, otherwise the library's delete_selector is loaded.
        mClearDrawable = getCompoundDrawables()[2]; // 默认右边图片
        
        if(mClearDrawable == null)
        {
            mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        }  // 获取删除按钮图片
        
        int iBitmapWidth = mClearDrawable.getIntrinsicWidth();
        int iBitmapHeight = mClearDrawable.getIntrinsicHeight();
        // Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws each drawable at its own bounds.
        mClearDrawable.setBounds(0, 0, iBitmapWidth, iBitmapHeight);
        if (TextUtils.isEmpty(getText()))
        {
            setCompoundDrawables(false);
        }
        else if (getText().length() != 0)
        {
            setCompoundDrawables(true);
        }
        else
        {
            setCompoundDrawables(false);
        }
        
        // The view is its own focus listener, so a later setOnFocusChangeListener call replaces it
        // and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    
    // 设置删除按钮是否可见
    public final void setCompoundDrawables(boolean bCondition)
    {
        // 有文字就显示图片，没文字不显示
        Drawable rightDrawable = null;
        if (bCondition)
        {
            rightDrawable = mClearDrawable;
        }
        // Left, top and bottom drawables are kept; only the right slot is swapped between the icon
        // and null.
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawable, compoundDrawables[3]);  
    }
    
    @Override
    public void afterTextChanged(Editable arg0)
    {
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if(mUpdateOnTextChange == true) // 在文本改变后更新
        {
            if(s.length() == 0) // 没文字了
            { 
                setCompoundDrawables(false);
            }
            else
            {
                setCompoundDrawables(true); // 有文字
            }
        }
    }
    
    @Override
    public void onFocusChange(View arg0, boolean hasFocus)
    {
        // Losing focus hides the icon and stops text tracking until focus returns.
        mUpdateOnTextChange = hasFocus; // 有焦点时才在文字改变后更新对应的显示内容
        if(hasFocus == true)
        { 
            if(getText().length() == 0)
            {  
                setCompoundDrawables(false);
            }
            else
            { 
                setCompoundDrawables(true);
            }        
        }
        else
        {
            setCompoundDrawables(false);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            Drawable deleteDrawable = getCompoundDrawables()[2]; // 右边图标不为空才删除
            if(deleteDrawable != null)
            {
                // The tap zone is everything right of the width minus the total right padding,
                // which covers the icon and the padding around it: with width 300 and total right
                // padding 48, an up event at an x above 252 clears the text.
                if (event.getX() > getWidth() - getTotalPaddingRight()) 
                {
                    setText("");
                }
            }
        }
        
        // The event still goes to EditText, so focus and cursor handling continue after a clear.
        return super.onTouchEvent(event);
    }

}
