/*
 * Title bar view built from the temp_title layout and configured from XML attributes of the
 * tempTitle styleable. The constructor looks up the bar's child views and reads nine optional
 * resource ids. For each id that is set, it shows the matching view, and for the left image, right
 * image, second right image and right text it wires the click to the OnTempTitleClickEvent
 * listener. The ids stay in fields, and later setters check them to decide which right-hand view
 * to change. The listener can be set at any time, because each click reads it when the click
 * happens.
 */
package com.calrevel.calrevel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TempTitle extends RelativeLayout {
    private View mTitleBg;
    private ImageView mTitleLeftImg;
    private ImageView mTitleRightImg;
    private ImageView mTitleRightImg2;
    private TextView mTitleRightBtn;
    private TextView mTitleText;
    private ImageView mTitleIcon;
    private ImageView mTitleLeftImgPoint;
    private ImageView mTitleRightImgPoint;
    private TextView mTitleRightNumberPoint;
    /**
     * Null until setOnTempTitleClickEvent is called; clicks before then do nothing.
     */
    private OnTempTitleClickEvent mOnTempTitleClickEvent;

    /**
     * Resource ids read from attributes. A value of -1 means the attribute was not set, and each
     * -1 leaves the matching view as the layout defines it.
     */
    int mTitleBackgroundResId;
    int mTitleDrawableLeft;
    int mTitleDrawableRight;
    int mTitleDrawableRight2;
    int mTitleTextRight;
    int mResTitleText;
    int mResTitleTextTitleColor;
    int mResDrawableTitle;
    int mResTextRightColor;

    public TempTitle(Context context) {
        this(context, null);
    }

    public TempTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 填充布局
        LayoutInflater.from(context).inflate(R.layout.temp_title, this, true);
        // In the layout editor the constructor stops after inflating, so the view fields and
        // attribute ids stay unset and only the raw layout is previewed.
        if (isInEditMode()) {
            return;
        }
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
        // 获取设置
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tempTitle);
        // Attributes are read by their position in R.styleable.tempTitle, indexes 0 to 8, and
        // getResourceId returns -1 when an attribute is absent.
        mTitleBackgroundResId = typedArray.getResourceId(0, -1);
        mTitleDrawableLeft = typedArray.getResourceId(1, -1);
        mTitleDrawableRight = typedArray.getResourceId(2, -1);
        mTitleDrawableRight2 = typedArray.getResourceId(3, -1);
        mTitleTextRight = typedArray.getResourceId(4, -1);
        mResTitleText = typedArray.getResourceId(5, -1);
        mResTitleTextTitleColor = typedArray.getResourceId(6, -1);
        mResDrawableTitle = typedArray.getResourceId(7, -1);
        mResTextRightColor = typedArray.getResourceId(8, -1);

        if (mTitleBackgroundResId != -1) {
            mTitleBg.setBackgroundResource(mTitleBackgroundResId);
        }
        if (mTitleDrawableLeft != -1) {
            mTitleLeftImg.setImageResource(mTitleDrawableLeft);
            mTitleLeftImg.setVisibility(VISIBLE);
            mTitleLeftImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (mOnTempTitleClickEvent != null) {
                        mOnTempTitleClickEvent.onLeftClicked();
                    }
                }
            });
        }
        if (mTitleDrawableRight != -1) {
            mTitleRightImg.setImageResource(mTitleDrawableRight);
            mTitleRightImg.setVisibility(VISIBLE);
            mTitleRightImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (mOnTempTitleClickEvent != null) {
                        mOnTempTitleClickEvent.onRightClicked();
                    }
                }
            });
        }
        if (mTitleDrawableRight2 != -1) {
            mTitleRightImg2.setImageResource(mTitleDrawableRight2);
            mTitleRightImg2.setVisibility(VISIBLE);
            mTitleRightImg2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (mOnTempTitleClickEvent != null) {
                        mOnTempTitleClickEvent.onRightClicked2();
                    }
                }
            });
        }
        if (mTitleTextRight != -1) {
            mTitleRightBtn.setText(mTitleTextRight);
            mTitleRightBtn.setVisibility(VISIBLE);
            // The right text button reports onRightClicked, the same callback as the right image,
            // so a listener cannot tell the two apart.
            mTitleRightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (mOnTempTitleClickEvent != null) {
                        mOnTempTitleClickEvent.onRightClicked();
                    }
                }
            });
        }
        if (mResTextRightColor != -1) {
            // The attribute holds a color resource id, which is resolved here to a color value.
            mTitleRightBtn.setTextColor(getResources().getColor(mResTextRightColor));
        }
        if (mResTitleText != -1) {
            this.mTitleText.setText(mResTitleText);
            this.mTitleText.setVisibility(VISIBLE);
        }
        if (mResTitleTextTitleColor != -1) {
            this.mTitleText.setTextColor(getResources().getColor(mResTitleTextTitleColor));
        }
        if (mResDrawableTitle != -1) {
            this.mTitleIcon.setImageResource(mResDrawableTitle);
            this.mTitleIcon.setVisibility(VISIBLE);
        }
        //回收资源
        typedArray.recycle();
    }

    /**
     * 设置title
     *
     * @param resId
     */
    public final void setTitle(int resId) {
        // Showing a text title always hides the icon set through the title drawable attribute.
        this.mTitleIcon.setVisibility(GONE);
        this.mTitleText.setVisibility(VISIBLE);
        this.mTitleText.setText(resId);
    }

    /**
     * 设置title
     *
     * @param title
     */
    public final void setTitle(String title) {
        this.mTitleIcon.setVisibility(GONE);
        this.mTitleText.setVisibility(VISIBLE);
        this.mTitleText.setText(title);
    }

    /**
     * 设置右边按钮是否可点击
     *
     * @param paramBoolean
     */
    final void setRightClickable(boolean paramBoolean) {
        // When both a right image and right text are configured, only the image is changed; if
        // neither is configured, nothing happens.
        if (mTitleDrawableRight != -1) {
            mTitleRightImg.setClickable(paramBoolean);
        } else if (mTitleTextRight != -1) {
            mTitleRightBtn.setClickable(paramBoolean);
        }
    }

    /**
     * 设置右边控件的可见性
     *
     * @param visibility
     */
    public final void setRightVisibility(int visibility) {
        // Makes the same choice as setRightClickable: the image wins over the text, and nothing
        // changes if neither was configured.
        if (mTitleDrawableRight != -1) {
            mTitleRightImg.setVisibility(visibility);
        } else if (this.mTitleTextRight != -1) {
            mTitleRightBtn.setVisibility(visibility);
        }
    }

    public final void setLeftPointVisibility(int visibility) {
        mTitleLeftImgPoint.setVisibility(visibility);
    }

    /**
     * The number badge is always hidden here, so the dot and the number never show together
     * through these setters.
     */
    public final void setRightImgPointVisibility(int visibility) {
        mTitleRightImgPoint.setVisibility(visibility);
        mTitleRightNumberPoint.setVisibility(View.GONE);
    }

    /**
     * Showing a count always hides the dot. Zero or less hides the badge, 1 to 99 are shown as
     * they are (for example, 42 shows 42), and 100 or more shows 99+.
     */
    public final void setRightNumberPoint(int count) {
        mTitleRightImgPoint.setVisibility(View.GONE);
        if (count <= 0) {
            mTitleRightNumberPoint.setVisibility(View.GONE);
        } else {
            mTitleRightNumberPoint.setVisibility(View.VISIBLE);
            if (count >= 100) {
                mTitleRightNumberPoint.setText("99+");
            } else {
                mTitleRightNumberPoint.setText(String.valueOf(count));
            }
        }
    }

    public final void setRightImg2Visibility(int visibility) {
        // Does nothing when no second right drawable was configured, since that view was never
        // made visible or clickable.
        if (mTitleDrawableRight2 != -1) {
            mTitleRightImg2.setVisibility(visibility);
        }
    }

    public void setOnTempTitleClickEvent(OnTempTitleClickEvent onTempTitleClickEvent) {
        this.mOnTempTitleClickEvent = onTempTitleClickEvent;
    }

    /**
     * Callbacks for the title bar's clickable views; each is called only if its view was
     * configured through attributes.
     */
    public interface OnTempTitleClickEvent {

        void onLeftClicked();

        void onRightClicked();

        void onRightClicked2();

    }
}
