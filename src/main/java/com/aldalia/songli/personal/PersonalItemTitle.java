/*
 * Provides a reusable row view: an icon, a title, a right-side message, an optional new-mark, an
 * arrow and top and bottom divider lines. The constructor inflates the row layout into this view.
 * It then reads the personalItemTitle styled attributes and sets each child's content and
 * visibility from them. The public setters change the title, the message, the colors and the arrow
 * after construction. A free-form label can also be stored for callers to read back.
 */
package com.aldalia.songli.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.R;

public class PersonalItemTitle extends RelativeLayout {

	// 图标
	private ImageView mPersonalItemIcon;
	// 条目标题
	private TextView mPersonalItemTitle;
	// 右侧的消息
	private TextView mMoreMsg;
	// 右侧的消息new icon
	private ImageView mPersonalItemNewIcon;
	// 右箭头
	private ImageView mPersonalItemArrow;
	// 分割线
	private View mPersonalItemTopLine;
	private View mPersonalItemBottomLine;

	// 用于标记
	private String label = "";

	// xml属性
	int mDrawableIcon, mTextTitle, mTextMoreMsg, mColorMoreMsg;
	boolean isShowTopLine, isShowBottomLine, isShowArrow;

	public PersonalItemTitle(Context context) {
		this(context, null);
	}

	// 加载xml布局文件
	public PersonalItemTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.personal_view_item_title,
				this, true);

		// 获取控件
		if (isInEditMode()) {
			return;
		}
		mPersonalItemIcon = (ImageView) findViewById(R.id.personal_item_icon);
		mPersonalItemTitle = (TextView) findViewById(R.id.personal_item_title);
		mMoreMsg = (TextView) findViewById(R.id.personal_item_more_msg);
		mPersonalItemNewIcon = (ImageView) findViewById(R.id.personal_item_new_icon);
		mPersonalItemArrow = (ImageView) findViewById(R.id.personal_item_arrow);
		mPersonalItemTopLine = findViewById(R.id.personal_item_top_line);
		mPersonalItemBottomLine = findViewById(R.id.personal_item_bottom_line);

		// 获取属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.personalItemTitle);

		// 初始化xml属性
		mDrawableIcon = typedArray.getResourceId(0, -1);
		mTextTitle = typedArray.getResourceId(1, -1);
		mTextMoreMsg = typedArray.getResourceId(2, -1);
		// The arrow is shown unless the XML turns it off. Both lines are hidden unless the XML
		// turns them on.
		isShowArrow = typedArray.getBoolean(4, true);
		mColorMoreMsg = typedArray.getResourceId(3, -1);
		isShowTopLine = typedArray.getBoolean(5, false);
		isShowBottomLine = typedArray.getBoolean(6, false);
		// 初始化xml的值
		if (mDrawableIcon != -1) {
			mPersonalItemIcon.setImageResource(mDrawableIcon);
		} else {
			mPersonalItemIcon.setVisibility(View.GONE);
		}
		if (mTextTitle != -1) {
			mPersonalItemTitle.setText(mTextTitle);
		}
		// The message is made visible only when a text resource is given. Otherwise it keeps the
		// visibility set in the inflated layout.
		if (mTextMoreMsg != -1) {
			mMoreMsg.setVisibility(View.VISIBLE);
			mMoreMsg.setText(mTextMoreMsg);
		}
		if (mColorMoreMsg != -1) {
			mMoreMsg.setTextColor(this.getResources().getColor(mColorMoreMsg));
		}
		if (isShowArrow) {
			mPersonalItemArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the arrow's space is kept and the right side stays
			// aligned across rows.
			mPersonalItemArrow.setVisibility(View.INVISIBLE);
		}
		if (isShowTopLine) {
			mPersonalItemTopLine.setVisibility(View.VISIBLE);
		} else {
			mPersonalItemTopLine.setVisibility(View.GONE);
		}
		if (isShowBottomLine) {
			mPersonalItemBottomLine.setVisibility(View.VISIBLE);
		} else {
			mPersonalItemBottomLine.setVisibility(View.GONE);
		}
		// Recycled after every value has been read, because TypedArray instances are shared and
		// pooled.
		typedArray.recycle();
	}

	// 设置更多消息的默认颜色
	public final void setMoreMsgDefaultColor() {
		mMoreMsg.setTextColor(this.getResources().getColor(R.color.personal_color_more));
	}

	// 设置右箭头显示
	public final void setArrowVisibility(int visibility) {
		mPersonalItemArrow.setVisibility(visibility);
	}

	// 设置标题
	public final void getPersonalItemTitle(CharSequence title) {
		// Despite the get prefix, this sets the title text and returns nothing.
		mPersonalItemTitle.setText(title);
	}

	// 设置更多消息颜色
	public final void setMoreMsgColor(String color) {
		// Color.parseColor throws for an unrecognized color string. The throw is caught here, so
		// bad input leaves the current color unchanged.
		try {
			mMoreMsg.setTextColor(Color.parseColor(color));
		} catch (Exception e) {

		}
	}

	// 获取图标
	public final ImageView getPersonalItemIcon() {
		return mPersonalItemIcon;
	}

	// 设置右侧消息
	public final void setMoreMsg(CharSequence notice) {

		// Setting a message always makes the message view visible, even if the XML left it hidden.
		mMoreMsg.setVisibility(View.VISIBLE);
		mMoreMsg.setText(notice);
	}

	// 设置标记
	public final void setLabel(final String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

}
