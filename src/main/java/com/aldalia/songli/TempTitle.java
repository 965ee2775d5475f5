/*
 * A composite title bar that inflates R.layout.temp_title into itself and sets up its parts from
 * the tempTitle styleable attributes. The constructor reads nine resource ids, each defaulting to
 * -1, and only fills, shows and wires a child view when its id was supplied. The stored ids are
 * kept, and the setters check them later to decide which right-side view they act on. Clicks on
 * the left image, right image, right text button and second right image all go to one
 * OnTempTitleClickEvent listener, which can be set at any time after construction.
 */
package com.aldalia.songli;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TempTitle extends RelativeLayout {

	/**
	 * Child views are looked up only outside edit mode, so every setter below assumes the view is
	 * running in the app and not in a layout preview.
	 */
	private TextView mTitleText;
	private ImageView mTitleIcon;
	private ImageView mTitleLeftImg;
	private ImageView mTitleRightImg;
	private TextView mTitleRightBtn;
	private ImageView mTitleRightImg2;

	private ImageView mTitleLeftImgPoint;
	private ImageView mTitleRightImgPoint;
	private TextView mTitleRightNumberPoint;

	private View mTitleBg;

	/**
	 * Resource ids read from attributes, where -1 means the attribute was not given; this sentinel
	 * gates both the setup in the constructor and the choices made by the setters.
	 */
	int mTitleBackgroundResId;
	int mTitleDrawableLeft;
	int mTitleDrawableRight;
	int mTitleTextRight;
	int mResTitleText;
	int mResTitleTextTitleColor;
	int mResDrawableTitle;
	int mResTextRightColor;

	int mTitleDrawableRight2;

	/**
	 * Read at click time rather than captured, so a null listener just drops the click.
	 */
	private OnTempTitleClickEvent mOnTempTitleClickEvent;

	/**
	 * Both the right image and the right text button report through onRightClicked; only the
	 * second right image uses onRightClicked2.
	 */
	public interface OnTempTitleClickEvent {
		void onLeftClicked();

		void onRightClicked();

		void onRightClicked2();
	}

	public TempTitle(Context context) {
		this(context, null);
	}

	public TempTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the inflated views children of this RelativeLayout, which is why
		// findViewById below finds them on this view.
		LayoutInflater.from(context).inflate(R.layout.temp_title, this, true);
		//布局编辑器预览时不做初始化
		if (!isInEditMode()) {
			mTitleBg = findViewById(R.id.title_bg);

			mTitleLeftImg = (ImageView) findViewById(R.id.temp_title_left_img);
			mTitleRightImg = (ImageView) findViewById(R.id.temp_title_right_img);
			mTitleRightImg2 = (ImageView) findViewById(R.id.temp_title_right_img2);
			mTitleRightBtn = (TextView) findViewById(R.id.temp_title_right_btn);
			mTitleText = (TextView) findViewById(R.id.temp_title_title_text);
			mTitleIcon = (ImageView) findViewById(R.id.temp_title_title_icon);
			mTitleLeftImgPoint = (ImageView) findViewById(R.id.temp_title_left_img_point);
			mTitleRightImgPoint = (ImageView) findViewById(R.id.temp_title_right_img_point);
			mTitleRightNumberPoint = (TextView) findViewById(R.id.temp_title_right_number_point);

			TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.tempTitle);

			// Indices 0 to 8 follow the attribute order of R.styleable.tempTitle; getResourceId
			// returns the -1 default for any attribute not set in XML.
			mTitleBackgroundResId = TA.getResourceId(0, -1);
			mTitleDrawableLeft = TA.getResourceId(1, -1);
			mTitleDrawableRight = TA.getResourceId(2, -1);
			mTitleDrawableRight2 = TA.getResourceId(3, -1);
			mTitleTextRight = TA.getResourceId(4, -1);
			mResTitleText = TA.getResourceId(5, -1);
			mResTitleTextTitleColor = TA.getResourceId(6, -1);
			mResDrawableTitle = TA.getResourceId(7, -1);
			mResTextRightColor = TA.getResourceId(8, -1);

			if (mTitleBackgroundResId != -1) {
				mTitleBg.setBackgroundResource(mTitleBackgroundResId);
			}
			if (mTitleDrawableLeft != -1) {
				mTitleLeftImg.setImageResource(mTitleDrawableLeft);
				mTitleLeftImg.setVisibility(View.VISIBLE);
				// A click listener is attached only when a drawable was configured; otherwise the
				// image keeps the layout's own visibility and has no handler.
				mTitleLeftImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTempTitleClickEvent != null) {
							mOnTempTitleClickEvent.onLeftClicked();
						}
					}

				});
			}
			if (mTitleDrawableRight != -1) {
				mTitleRightImg.setImageResource(mTitleDrawableRight);
				mTitleRightImg.setVisibility(View.VISIBLE);
				mTitleRightImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTempTitleClickEvent != null) {
							mOnTempTitleClickEvent.onRightClicked();
						}
					}

				});
			}

			if (mTitleDrawableRight2 != -1) {
				mTitleRightImg2.setImageResource(mTitleDrawableRight2);
				mTitleRightImg2.setVisibility(View.VISIBLE);
				mTitleRightImg2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTempTitleClickEvent != null) {
							mOnTempTitleClickEvent.onRightClicked2();
						}
					}

				});
			}

			if (mTitleTextRight != -1) {
				mTitleRightBtn.setText(mTitleTextRight);
				mTitleRightBtn.setVisibility(View.VISIBLE);
				mTitleRightBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnTempTitleClickEvent != null) {
							mOnTempTitleClickEvent.onRightClicked();
						}
					}

				});
			}
			// The color ids are resolved through getColor, and the right button color is applied
			// even when no right text was configured.
			if (mResTextRightColor != -1) {
				mTitleRightBtn.setTextColor(getResources().getColor(mResTextRightColor));
			}
			if (mResTitleText != -1) {
				mTitleText.setText(mResTitleText);
				mTitleText.setVisibility(View.VISIBLE);
			}
			if (mResTitleTextTitleColor != -1) {
				mTitleText.setTextColor(getResources().getColor(mResTitleTextTitleColor));
			}

			if (mResDrawableTitle != -1) {
				mTitleIcon.setImageResource(mResDrawableTitle);
				mTitleIcon.setVisibility(View.VISIBLE);
			}
			// Recycled only after every index has been read, since the TypedArray must not be used
			// after recycle.
			TA.recycle();
		}
	}
	/**
	 * 暴露标题修改方法(标题栏的初始化已经在该类的构造方法中完成)
	 * @param titleId
	 */
	public final void setTitle(int titleId){
		// Hides the icon so that a text title set at runtime replaces an icon title from the
		// attributes.
		mTitleIcon.setVisibility(View.GONE);
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setText(titleId);
	}
	/**
	 * 暴露标题修改方法(标题栏的初始化已经在该类的构造方法中完成)
	 * @param title
	 */
	public final void setTitle(String title){
		mTitleIcon.setVisibility(View.GONE);
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setText(title);
	}
	/**
	 * 右侧按钮是否可用
	 * @param clickable
	 */
	final void setRightClickable(boolean clickable){
		// The right image takes precedence: if both a right image and right text were configured,
		// only the image changes; if neither was, this does nothing.
		if(mTitleDrawableRight!=-1){
			mTitleRightImg.setClickable(clickable);
		}else if(mTitleTextRight!=-1){
			mTitleRightBtn.setClickable(clickable);
		}
	}
	public final void setRightVisibility(int visibility){
		if(mTitleDrawableRight!=-1){
			mTitleRightImg.setVisibility(visibility);
		}else if(mTitleTextRight!=-1){
			mTitleRightBtn.setVisibility(visibility);
		}
	}
	
	public final void setLeftPointVisibility(int visibility){
		mTitleLeftImgPoint.setVisibility(visibility);
	}
	/**
	 * The plain dot and the number badge are exclusive, so any call here also hides the number
	 * badge.
	 */
	public final void setRightPointVisibility(int visibility){
		mTitleRightImgPoint.setVisibility(visibility);
		mTitleRightNumberPoint.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the plain dot, then caps the badge text, e.g. 0 or -3 hides it, 7 shows "7", 99 shows
	 * "99", and 150 shows "99+".
	 */
	public final void setRightNumberPoint(int number){
		mTitleRightImgPoint.setVisibility(View.GONE);
		if(number<=0){
			mTitleRightNumberPoint.setVisibility(View.GONE);
		}else{
			mTitleRightNumberPoint.setVisibility(View.VISIBLE);
			if(number>=100){
				mTitleRightNumberPoint.setText("99+");
			}else{
				mTitleRightNumberPoint.setText(String.valueOf(number));
			}
		}
	}

	/**
	 * Does nothing unless a second right drawable was configured, so an unconfigured image cannot
	 * be made visible.
	 */
	public final void setRightImg2Visibility(int visibility){
		if(mTitleDrawableRight2!=-1){
			mTitleRightImg2.setVisibility(visibility);
		}
	}
	
	public void setOnTempTitleClickEvent(OnTempTitleClickEvent onTempTitleClickEvent) {
		mOnTempTitleClickEvent = onTempTitleClickEvent;
	}
	

}
