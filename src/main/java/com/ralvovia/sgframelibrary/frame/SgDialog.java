/*
 * A dialog whose view fields are left null by the constructor and filled in by the code that
 * inflates its layout, such as SgDialogFactory, after setContentView. The setters check each field
 * for null, so a call made before its field is bound does nothing. setCancel and the left and
 * negative listener setters all write a button's single click listener, so whichever runs last
 * decides whether a tap cancels the dialog.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;

public class SgDialog extends Dialog
{
    public TextView mTitle; // 对话框标题
    public TextView mSubTitle; // 对话框副标题
    public TextView mMessage; // message文字
    public Button mPosBtn; // 确定按钮
    public Button mNegBtn; // 取消按钮
    public EditText mEdit; // 输入框，在输入对话框时此属性才不为空
    public TextView mFootnote; // 脚注文字内容
    public TextView mTipMessage;// 提示文字
    public LinearLayout mTipLayout;// 提示布局
    
    public SgDialog(Context context)
    {
        super(context, R.style.sg_dialog_common);
        // The back key does not dismiss the dialog; a button bound with setCancel, or the caller's
        // own listener, has to do it.
        setCancelable(false); // 设置是否允许无点击回退键消失
    }
    
    public SgDialog(Context context, int flags)
    {
        super(context, R.style.sg_dialog_common);
        setCancelable(false); // 设置是否允许无点击回退键消失
    }
    
    // 设置左侧按钮监听器
    public final void setLeft(View.OnClickListener onLeftClickListener)
    {
        if (mPosBtn != null)
        {
            // This replaces any cancel listener that setCancel put on the button, so the given
            // listener must dismiss the dialog itself if that is wanted.
            mPosBtn.setOnClickListener(onLeftClickListener);
        }
    }
    
    // 设置点击后取消对话框的视图
    public final void setCancel(View cancelView)
    {
        if (cancelView != null)
        {
            // Every cancel view shares one listener that calls cancel(), which also fires any
            // OnCancelListener set on the dialog.
            cancelView.setOnClickListener(mOnCancel);
        }
    }
    
    // 设置ListView高度，超过最大高度时限制为最大高度
    protected final void fitListViewHeight(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null)
        {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++)
            {
                // Passing null as convertView makes the adapter build a fresh item view just for
                // measuring.
                View listItem = adapter.getView(i, null, listView);
                
                // Unspecified specs measure each item at its natural size, without the list's
                // width as a limit.
                int childwidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int childheightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                
                listItem.measure(childwidthSpec, childheightSpec);
                totalHeight += listItem.getMeasuredHeight();
                
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers lie between items, so n items add n-1 divider heights. Example: 5 items of
            // 60 px with 1 px dividers give 304.
            totalHeight += ((listView.getDividerHeight()) * (listView.getCount() - 1));
            int dialogMaxHeight = (int) getContext().getResources().getDimension(
                R.dimen.base_ui_sg_dialog_content_maxheight);
            // Only a list taller than the maximum is capped; a shorter list keeps its layout
            // height. With a 250 px maximum, the 304 px list above is set to 250.
            if (totalHeight > dialogMaxHeight)
            {
                params.height = dialogMaxHeight;
                listView.setLayoutParams(params);
                listView.requestLayout();
            }
        }
    }
    
    
    // 设置输入框的初始值
    public final void setText(String value)
    {
        if (mEdit != null)
        {
            mEdit.setText(value);
        }
    }
    
    // 取消
    private View.OnClickListener mOnCancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            cancel();
        }
    };
    
    public final void setMessage(String text)
    {
        if (mMessage != null)
        {
            if (TextUtils.isEmpty(text))
            {
                // An empty text hides the view. A later non-empty call sets the text and makes
                // the view visible again.
                mMessage.setVisibility(View.GONE);
            }
            else
            {
                mMessage.setText(text);
                mMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    // 设置取消按钮监听器
    public final void setNegClickListener(View.OnClickListener listener)
    {
        if (mNegBtn != null)
        {
            mNegBtn.setOnClickListener(listener);
        }
    }
    
}
