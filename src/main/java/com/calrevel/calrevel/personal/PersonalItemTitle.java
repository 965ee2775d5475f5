/*
 * A reusable row for the personal page that inflates an icon, title, secondary message, "new"
 * badge, arrow and top and bottom divider lines. The constructor configures the row from
 * personalItemTitle attributes, read by index. Later setters change the message text or colour,
 * the title and the arrow, and an extra string is only stored for callers, never displayed.
 */
package com.calrevel.calrevel.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.calrevel.R;

public class PersonalItemTitle extends RelativeLayout {

    // TARGET 控件///////////////////////////////////////////////////////////

    private ImageView mPersonalItemIcon;
    private TextView mPersonalItemTitle;
    private TextView mMoreMsg;
    private ImageView mPersonalItemNewIcon;
    private ImageView mPersonalItemArrow;
    private View mPersonalItemTopLine;
    private View mPersonalItemBottomLine;

    // ATTRS 属性///////////////////////////////////////////////////////////

    int mDrawableIcon;
    int mColorMoreMsg;
    int mTextTitle;

    int mTextMoreMsg;



    boolean isShowArrow;

    boolean isShowTopLine;
    boolean isShowBottomLine;

    // DATAS 数据//////////////////////////////////////////////////////////

    private String mExtraText = "";

    // CREATOR 构造////////////////////////////////////////////////////////

    public PersonalItemTitle(Context context) {
        this(context, null);
    }

    public PersonalItemTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.personal_view_item_title, this, true);

        // In the layout editor nothing is looked up or configured, so every view field stays null
        // there.
        if (!isInEditMode()) {
            // TARGET 获取控件
            mPersonalItemIcon = (ImageView) findViewById(R.id.personal_item_icon);
            mPersonalItemTitle = (TextView) findViewById(R.id.personal_item_title);

            mMoreMsg = (TextView) findViewById(R.id.personal_item_more_msg);
            mPersonalItemNewIcon = (ImageView) findViewById(R.id.personal_item_new_icon);
            mPersonalItemArrow = (ImageView) findViewById(R.id.personal_item_arrow);

            mPersonalItemTopLine = findViewById(R.id.personal_item_top_line);
            mPersonalItemBottomLine = findViewById(R.id.personal_item_bottom_line);

            // ATTRS 获取属性（按 styleable 下标读取）
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.personalItemTitle);

            // Indices 0 to 6 follow the order of the personalItemTitle styleable. -1 marks a
            // resource that was not given, and by default the arrow is shown and both lines are
            // hidden.
            mDrawableIcon = typedArray.getResourceId(0, -1);
            mTextTitle = typedArray.getResourceId(1, -1);

            mTextMoreMsg = typedArray.getResourceId(2, -1);

            isShowArrow = typedArray.getBoolean(4, true);

            // The colour is read as a resource id and resolved through getColor below, not read as
            // a raw colour value.
            mColorMoreMsg = typedArray.getResourceId(3, -1);

            isShowTopLine = typedArray.getBoolean(5, false);
            isShowBottomLine = typedArray.getBoolean(6, false);

            // TARGET 根据属性设置样式
            if (mDrawableIcon == -1) {
                mPersonalItemIcon.setVisibility(GONE);
            } else {
                mPersonalItemIcon.setImageResource(mDrawableIcon);
            }

            if (mTextTitle != -1) {
                mPersonalItemTitle.setText(mTextTitle);
            }

            // The message becomes visible only when text is supplied; otherwise it keeps the
            // visibility set in the layout.
            if (mTextMoreMsg != -1) {
                mMoreMsg.setVisibility(VISIBLE);
                mMoreMsg.setText(mTextMoreMsg);
            }

            if (mColorMoreMsg != -1) {
                mMoreMsg.setTextColor((getResources().getColor(mColorMoreMsg)));
            }

            if (isShowArrow) {
                mPersonalItemArrow.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
                // arrows stay aligned.
                mPersonalItemArrow.setVisibility(INVISIBLE);
            }

            if (isShowTopLine) {
                mPersonalItemTopLine.setVisibility(VISIBLE);
            } else {
                mPersonalItemTopLine.setVisibility(GONE);
            }

            if (isShowBottomLine) {
                mPersonalItemBottomLine.setVisibility(VISIBLE);
            } else {
                mPersonalItemBottomLine.setVisibility(GONE);
            }


            // ATTRS 回收属性
            typedArray.recycle();
        }
    }

    // CM 公共方法///////////////////////////////////////////////////////////

    public final void resetMoreMsgColor() {
        // Restores the default personal_color_more colour after a call to setMoreMsgColor.
        mMoreMsg.setTextColor(getResources().getColor(R.color.personal_color_more));
    }

    public final void setArrowVisibility(int visibility) {
        mPersonalItemArrow.setVisibility(visibility);
    }

    public final void getPersonalItemTitle(CharSequence title) {
        mPersonalItemTitle.setText(title);
    }

    /**
     * Accepts strings that Color.parseColor understands, such as "#FF0000"; any other string
     * throws, the exception is swallowed, and the current colour stays.
     */
    public final void setMoreMsgColor(String a_color) {
        try {
            mMoreMsg.setTextColor(Color.parseColor(a_color));
        } catch (Exception e) {

        }
    }

    public final ImageView getPersonalItemIcon() { return mPersonalItemIcon; }

    /**
     * Also forces the message visible, even when the layout or attributes left it hidden.
     */
    public final void setMoreMsg(CharSequence moreMsg) {
        mMoreMsg.setVisibility(VISIBLE);
        mMoreMsg.setText(moreMsg);
    }

    /**
     * Held only for callers to read back later; nothing in this view displays it.
     */
    public final void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public final String getExtraText() {
        return mExtraText;
    }

}
