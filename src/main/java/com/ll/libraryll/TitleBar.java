/*
 * Builds a custom title bar: it inflates a fixed layout into this Toolbar, reads the TitleBar XML
 * attributes into fields, then finds each child view and applies those fields to it. The children
 * form three regions: a left region (back arrow, text, text-with-arrow, image), a title region
 * (text, image, text-with-arrow, search box, three-option radio group) and a right region (text,
 * text-with-arrow, image). Construction order matters: inflate, then initAttrs, then initView,
 * because initView both looks up the inflated children and reads the fields that initAttrs filled.
 * Each piece has its own visibility flag, so several pieces in one region can be shown at once.
 * Public setters change any piece later, and click or enable calls act on the three region
 * containers.
 */
package com.ll.libraryll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends Toolbar {


    /**
     * A separate Toolbar found inside the inflated layout, distinct from this view; initView
     * clears its navigation icon and title.
     */
    private Toolbar mToolbar;

    private TextView mLeftText;
    private TextView mRightText;
    private TextView mTitleText;

    private FrameLayout mTitleLayout;
    private FrameLayout mLeftLayout;
    private FrameLayout mRightLayout;
    private FrameLayout flSearch;

    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ImageView mTitleImage;
    private ImageView mBackImage;


    private RelativeLayout mTitleLayoutArrow;
    private ImageView mTitleArrowImage;
    private TextView mTitleArrowText;


    private RelativeLayout mLeftLayoutTextImage;
    private ImageView mLeftArrowImage;
    private TextView mLeftArrowText;

    private RelativeLayout mRightLayoutTextImage;
    private ImageView mRightArrowImage;
    private TextView mRightArrowText;

    private RadioGroup mRadioGroup;
    private RadioButton mRadio0;
    private RadioButton mRadio1;
    private RadioButton mRadio2;

    /**
     * Public so callers can read the search input and attach listeners to it and to the delete
     * icon directly; nothing in this class wires them up.
     */
    public EditText etSearch;
    public ImageView imgDelete;




    /**
     * Defaults start in sp and are converted to pixels in initAttrs before they serve as attribute
     * fallbacks, so after construction these hold pixels.
     */
    private int leftTextSize = 14;
    private int rightTextSize = 14;
    private int titleTextSize = 20;

    private int leftTextColor = Color.WHITE;
    private int rightTextColor = Color.WHITE;
    private int titleTextColor = Color.WHITE;

    private String leftText;
    private String rightText;
    private String titleText;
    private String titleRadio0;
    private String titleRadio1;
    private String titleRadio2;

    /**
     * Fallback drawable resources used when the XML gives no drawable attribute for that slot.
     */
    private int leftImageResource = R.mipmap.search_icon;
    private int rightImageResource = R.mipmap.search_icon;
    private int titleImageResource = R.mipmap.search_icon;
    private int backImageResource = R.mipmap.arrow_left;


    /**
     * With the defaults only the title text is visible; every other piece starts hidden until an
     * attribute or an IsShow call turns it on.
     */
    private boolean isTitleTextShow = true;
    private boolean isTitleTextImageShow = false;
    private boolean isTitleImageShow = false;
    private boolean isTitleSearchShow = false;
    private boolean isTitleCheckShow = false;

    private boolean isRightTextShow = false;
    private boolean isRightImageShow = false;

    private boolean isLeftImageShow = false;
    private boolean isLeftTextShow = false;
    private boolean isBackImageShow = false;

    private boolean isLeftTextImageShow = false;
    private boolean isRightTextImageShow = false;


    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * Constructor used for XML inflation; it passes a default style attribute of 0.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * super must run first, then the layout is inflated into this view so findViewById can see the
     * children, then the attributes are read into fields, and only then does initView apply them.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_titlebar, this);
        initAttrs(context,attrs);
        initView();


    }

    private void initAttrs(Context context, AttributeSet attrs) {

        // applyDimension returns a float that the cast truncates; for example, with a scaled
        // density of 2.0, 14 sp becomes 28 px and 20 sp becomes 40 px.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        leftTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,leftTextSize,dm);
        rightTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,rightTextSize,dm);
        titleTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,titleTextSize,dm);

        // The second argument of each getter below is the fallback used when the attribute does
        // not resolve, so a missing attribute keeps the field's default.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TitleBar);

        isTitleTextShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTitleTextShow,isTitleTextShow);
        isTitleImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTitleImageShow,isTitleImageShow);
        isTitleTextImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTitleTextImageShow,isTitleTextImageShow);
        isTitleSearchShow  = a.getBoolean(R.styleable.TitleBar_titleBar_IsTitleSearchShow,isTitleSearchShow);
        isTitleCheckShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTitleCheckShow,isTitleCheckShow);

        isLeftTextShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsLeftTextShow,isLeftTextShow);
        isLeftImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsLeftImageShow,isLeftImageShow);
        isBackImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsBackImageShow,isBackImageShow);
        isLeftTextImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTextImageLeftShow,isLeftTextImageShow);

        isRightTextShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsRightTextShow,isRightTextShow);
        isRightImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsRightImageShow,isRightImageShow);
        isRightTextImageShow = a.getBoolean(R.styleable.TitleBar_titleBar_IsTextImageRightShow,isRightTextImageShow);

        // getDimensionPixelSize also returns pixels, so every size field is in pixels whether it
        // comes from XML or from the converted default; this is why the size setters use
        // COMPLEX_UNIT_PX.
        leftTextSize = a.getDimensionPixelSize(R.styleable.TitleBar_titleBar_LeftTextSize,leftTextSize);
        rightTextSize = a.getDimensionPixelSize(R.styleable.TitleBar_titleBar_RightTextSize,rightTextSize);
        titleTextSize = a.getDimensionPixelSize(R.styleable.TitleBar_titleBar_TitleTextSize,titleTextSize);

        leftTextColor = a.getColor(R.styleable.TitleBar_titleBar_LeftTextColor,leftTextColor);
        rightTextColor = a.getColor(R.styleable.TitleBar_titleBar_RightTextColor,rightTextColor);
        titleTextColor = a.getColor(R.styleable.TitleBar_titleBar_TitleTextColor,titleTextColor);


        // getString has no fallback and yields null when the attribute is absent, which the
        // setters pass on to setText and which shows as empty text. The left, right and title
        // strings each feed both the plain text view and the text-with-arrow view of their region.
        leftText = a.getString(R.styleable.TitleBar_titleBar_LeftText);
        rightText = a.getString(R.styleable.TitleBar_titleBar_RightText);
        titleText = a.getString(R.styleable.TitleBar_titleBar_TitleText);

        titleRadio0 = a.getString(R.styleable.TitleBar_titleBar_TitleRadio0);
        titleRadio1 = a.getString(R.styleable.TitleBar_titleBar_TitleRadio1);
        titleRadio2 = a.getString(R.styleable.TitleBar_titleBar_TitleRadio2);


        // Resource IDs, not drawables; they are resolved later by setImageResource.
        leftImageResource = a.getResourceId(R.styleable.TitleBar_titleBar_leftDrawable,leftImageResource);
        rightImageResource = a.getResourceId(R.styleable.TitleBar_titleBar_rightDrawable,rightImageResource);
        titleImageResource = a.getResourceId(R.styleable.TitleBar_titleBar_titleDrawable,titleImageResource);
        backImageResource = a.getResourceId(R.styleable.TitleBar_titleBar_backDrawable,backImageResource);




        // The TypedArray must not be read after recycle, so every value is copied into a field
        // above first.
        a.recycle();

    }

    /**
     * Each block finds its views, sets visibility from the flag, then applies size, color, text or
     * drawable. A missing id returns null from findViewById and the next call on it throws; a view
     * of the wrong type fails the cast.
     */
    private void initView() {



        //初始化顶栏
        mToolbar = (Toolbar)findViewById(R.id.tool_bar);

        // Blanks the inner toolbar's built-in navigation icon and title so only this layout's own
        // views show.
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");

        //初始化标题栏布局
        //显示标题
        mTitleLayout =(FrameLayout)findViewById(R.id.fl_title);
        mTitleText = (TextView)findViewById(R.id.tv_title);
        IsShowTitleTextView(isTitleTextShow);
        setTitleTextSize(titleTextSize);
        setTitleTextColor(titleTextColor);
        setTitleText(titleText);


        //显示图片
        mTitleImage = (ImageView)findViewById(R.id.img_title);
        IsShowTitleImageView(isTitleImageShow);
        setTitleDrawable(titleImageResource);


        //显示文字图片
        mTitleLayoutArrow = (RelativeLayout)findViewById(R.id.rl_title);
        mTitleArrowImage = (ImageView)findViewById(R.id.img_arrow_title);
        mTitleArrowText = (TextView)findViewById(R.id.tv_arrow_title);
        IsShowTextImageTitle(isTitleTextImageShow);
        // The title's text-with-arrow variant reuses the title size, color and string, so both
        // title text views show the same content.
        setTitleTextImageTextSize(titleTextSize);
        setTitleTextImageTextColor(titleTextColor);
        setTitleTextImageText(titleText);


        //显示搜索框
        flSearch = (FrameLayout)findViewById(R.id.fl_title_search);
        etSearch = (EditText)findViewById(R.id.et_search_input);
        imgDelete =(ImageView)findViewById(R.id.img_search_delete);
        // The search box only gets its visibility here; its text and icons come from the layout.
        IsShowTitleSearch(isTitleSearchShow);

        //显示选择器
        mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        mRadio0 = (RadioButton)findViewById(R.id.radio0);
        mRadio1 = (RadioButton)findViewById(R.id.radio1);
        mRadio2 = (RadioButton)findViewById(R.id.radio2);
        // Labels are applied even when the group is hidden, so turning it on later shows them
        // without another call.
        IsShowTitleCheck(isTitleCheckShow);
        setTitleRadio0Text(titleRadio0);
        setTitleRadio1Text(titleRadio1);
        setTitleRadio2Text(titleRadio2);

        //初始化左侧布局
        //显示返回键
        mLeftLayout =  (FrameLayout)findViewById(R.id.fl_left);
        mBackImage = (ImageView)findViewById(R.id.img_back);
        IsShowBackImageView(isBackImageShow);
        setBackDrawable(backImageResource);

        //显示文字
        mLeftText = (TextView)findViewById(R.id.tv_left);
        IsShowLeftTextView(isLeftTextShow);
        setLeftTextSize(leftTextSize);
        setLeftTextColor(leftTextColor);
        setLeftText(leftText);

        //显示文字加图片
        mLeftLayoutTextImage =(RelativeLayout)findViewById(R.id.rl_left);
        mLeftArrowImage = (ImageView)findViewById(R.id.img_arrow_left);
        mLeftArrowText = (TextView)findViewById(R.id.tv_arrow_left);
        IsShowTextImageLeft(isLeftTextImageShow);
        // Like the title, the left text-with-arrow view shares the left text's size, color and
        // string.
        setLeftTextImageTextSize(leftTextSize);
        setLeftTextImageTextColor(leftTextColor);
        setLeftTextImageText(leftText);

        //显示图片
        mLeftImage = (ImageView)findViewById(R.id.img_left);
        IsShowLeftImageView(isLeftImageShow);
        setLeftDrawable(leftImageResource);


        //初始化右侧布局
        mRightLayout = (FrameLayout)findViewById(R.id.fl_right);


        //显示文字
        mRightText = (TextView)findViewById(R.id.tv_right);
        IsShowRightTextView(isRightTextShow);
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightText(rightText);


        //显示文字加图片
        mRightLayoutTextImage = (RelativeLayout)findViewById(R.id.rl_right);
        mRightArrowImage = (ImageView)findViewById(R.id.img_arrow_right);
        mRightArrowText = (TextView)findViewById(R.id.tv_arrow_right);
        IsShowTextImageRight(isRightTextImageShow);
        setRightTextImageTextSize(rightTextSize);
        setRightTextImageTextColor(rightTextColor);
        setRightTextImageText(rightText);


        //显示图片
        mRightImage = (ImageView)findViewById(R.id.img_right);
        // The right image takes its visibility from isRightImageShow and its picture from
        // rightImageResource, which is the shared default search icon unless the rightDrawable
        // attribute names another.
        IsShowRightImageView(isRightImageShow);
        setRightDrawable(rightImageResource);




    }


    //设置显示或者不显示相应的View
    public void IsShowTitleTextView(Boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden piece gives up its space in the layout. The
        // parameter is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed; IsShowRightTextView alone takes a primitive.
        mTitleText.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowTitleImageView(Boolean isShow) {
        mTitleImage.setVisibility(isShow ? VISIBLE:GONE);
    }
    public void IsShowTextImageTitle(Boolean isShow){
        // Toggles the whole text-with-arrow container, so its arrow image and text appear or
        // disappear together.
        mTitleLayoutArrow.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowTitleSearch(Boolean isShow){
        flSearch.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowTitleCheck(Boolean isShow){
        mRadioGroup.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowLeftTextView(Boolean isShow) {
        mLeftText.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowLeftImageView(Boolean isShow) {
        mLeftImage.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowBackImageView(Boolean isShow) {
        mBackImage.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowTextImageLeft(Boolean isShow){
        mLeftLayoutTextImage.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void IsShowRightTextView(boolean isShow) {
        mRightText.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void IsShowRightImageView(Boolean isShow) {
        mRightImage.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void IsShowTextImageRight(Boolean isShow){
        mRightLayoutTextImage.setVisibility(isShow ? VISIBLE : GONE);
    }

    //设置图片

    public void setTitleDrawable(int resource) {
        // Changes only the picture; the image stays hidden unless its IsShow method or flag made
        // it visible.
        mTitleImage.setImageResource(resource);
    }

    public void setLeftDrawable(int resource) {
        mLeftImage.setImageResource(resource);
    }

    public void setRightDrawable(int resource) {
        mRightImage.setImageResource(resource);
    }

    public void setBackDrawable(int resource) {
        mBackImage.setImageResource(resource);
    }

    //设置字体大小

    public void setTitleTextSize(int textSize) {
        // The size is read as pixels, not sp: passing 20 gives 20 px text, which on a 2.0
        // scaled-density screen looks like 10 sp.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    public void setTitleTextImageTextSize(int textSize) {
        mTitleArrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    public void setLeftTextSize(int textSize) {
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setLeftTextImageTextSize(int textSize) {
        mLeftArrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    public void setRightTextSize(int textSize) {
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setRightTextImageTextSize(int textSize) {
        mRightArrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    //设置字体颜色

    @Override
    public void setTitleTextColor(int color) {
        // Overrides Toolbar's own method; the null check keeps it from failing if it is called
        // before initView has assigned mTitleText, such as during construction. It colors only the
        // plain title text, not the text-with-arrow title.
        if (mTitleText != null) {
            mTitleText.setTextColor(color);
        }
    }
    public void setTitleTextImageTextColor(int color) {
        // Unlike setTitleTextColor this has no null check, so it must only be called after
        // construction.
        mTitleArrowText.setTextColor(color);
    }



    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setLeftTextImageTextColor(int color) {
        mLeftArrowText.setTextColor(color);
    }


    public void setRightTextColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setRightTextImageTextColor(int color) {
        mRightArrowText.setTextColor(color);
    }


    //设置字体
    public void setTitleText(String text) {
        // Sets only the plain title text; the text-with-arrow title keeps its own string until
        // setTitleTextImageText is called.
        mTitleText.setText(text);
    }
    public void setTitleTextImageText(String text) {
        mTitleArrowText.setText(text);
    }

    /**
     * The three radio labels are set one by one; a null label shows as empty.
     */
    public void setTitleRadio0Text(String text){
        mRadio0.setText(text);
    }
    public void setTitleRadio1Text(String text){
        mRadio1.setText(text);
    }

    public void setTitleRadio2Text(String text){
        mRadio2.setText(text);
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftTextImageText(String text) {
        mLeftArrowText.setText(text);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightTextImageText(String text) {
        mRightArrowText.setText(text);
    }

    //设置监听事件
    public void setOnTitleClickListener(View.OnClickListener onClickListener) {
        // The listener sits on the title region's container, so it fires for clicks on that
        // container.
        mTitleLayout.setOnClickListener(onClickListener);
    }

    public void setOnRightClickListener(View.OnClickListener onClickListener) {
        // The right listener goes on the region's container, not on the right text or image, so
        // either piece shown in that container sits under the same listener.
        mRightLayout.setOnClickListener(onClickListener);
    }

    public void setOnLeftClickListener(View.OnClickListener onClickListener) {
        mLeftLayout.setOnClickListener(onClickListener);
    }
    /**
     * Reports selection changes in the three-option group; pass null to remove the listener.
     */
    public void setTitleRadioClickListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener){mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);}
    /**
     * Takes a view id such as R.id.radio1, not an index 0 to 2; RadioGroup.check with -1 clears
     * the selection, and a change fires the listener set above.
     */
    public void setTitleRadioChecked(int id){mRadioGroup.check(id);}






    /**
     * Enables or disables only the right container; a disabled view does not deliver clicks to its
     * listener, and the enabled state of its children is left as it was.
     */
    public void setOnRightEnable(boolean enabled) {
        mRightLayout.setEnabled(enabled);
    }

    public void setOnLeftEnable(boolean enabled) {
        // Enables or disables only the left container; while disabled it stops delivering clicks
        // to the listener set by setOnLeftClickListener.
        mLeftLayout.setEnabled(enabled);
    }

    /**
     * Enables or disables only the title container; while disabled it stops delivering clicks to
     * the listener set by setOnTitleClickListener.
     */
    public void setTitleEnable(boolean enabled) {
        mTitleLayout.setEnabled(enabled);
    }





}
