/*
 * Shows a square, swipeable gallery of product images with a "page/total" counter over a
 * placeholder image. Construction inflates the layout into this FrameLayout and shows the
 * placeholder. setModel then calls updateView, which runs layoutChildView once to find the pager
 * and counter, and installs an adapter for the model's image list. Page changes update the
 * counter, and the adapter keeps a single recycled page view between destroyItem and
 * instantiateItem.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.ISgImageReportListener;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgExceptionDrawable;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.model.image.SgImageModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import java.util.ArrayList;
import java.util.List;

public class SgTopImageView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Context
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * True from init until layoutChildView first runs, so the child lookup happens on the first
     * updateView only.
     */
    protected boolean mHasLayout;

    private View mSubRootView;

    private ViewPager mViewPager;

    private TextView mTextIndicator;

    private ArrayList<String> mBigImages;

    private ImageView mDefaultImage;

    private int mTotalPage;

    private SgProductDetailsModel mModel;

    public SgTopImageView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public SgTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        init();
    }

    public SgTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    private void createView(Context context) {
        try {
            mLayoutInflater = LayoutInflater.from(context);
            // With a non-null root, inflate attaches the layout to this view and returns this
            // view, so mSubRootView is this FrameLayout itself.
            mSubRootView = mLayoutInflater.inflate(R.layout.view_top_image, this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        createView(mContext);

        mDefaultImage = (ImageView) mSubRootView.findViewById(R.id.detail_image_default);
        SgExceptionDrawable drawable = new SgExceptionDrawable(SgConfig.getInstance().getAppName());
        mHasLayout = true;

        mDefaultImage.setImageDrawable(drawable);

    }

    /**
     * position is zero-based: position 2 of 5 gives "3/5". The first character is enlarged 1.2
     * times when page is below 10, so for pages 10 and up no digit is enlarged. On the last page,
     * "/5" in "5/5" is shrunk to 0.8 times.
     */
    protected void updateTextIndicator(int position) {
        int page = position + 1;
        String keyText = String.format("%d/%d", page, mTotalPage);
        SpannableString spannableString = new SpannableString(keyText);

        if (page < 10) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (page == mTotalPage) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(sizeSpan, keyText.indexOf("/"), keyText.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mTextIndicator.setText(spannableString);
    }

    protected final void layoutChildViewIfNeed() {
        if (mHasLayout) {
            layoutChildView();
        }
    }

    /**
     * Must run before updateTextIndicator, because mTextIndicator and mViewPager stay null until
     * here.
     */
    public void layoutChildView() {

        ViewGroup.LayoutParams lp = mSubRootView.getLayoutParams();
        // Height is set to the same DPIUtil.getWidth() value used for each page image, keeping the
        // gallery square.
        lp.height = DPIUtil.getWidth();
        mSubRootView.setLayoutParams(lp);

        mTextIndicator = (TextView) mSubRootView.findViewById(R.id.detail_image_number);

        mViewPager = (ViewPager) mSubRootView.findViewById(R.id.detail_image_pager);
        mViewPager.setOnPageChangeListener(this);
        // The pager keeps one page on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(1);
        mHasLayout = false;
    }

    public void updateView() {
        layoutChildViewIfNeed();

        // Without a model, nothing is shown and the placeholder stays visible.
        if (mModel == null) {
            return;
        }

        List<SgImageModel> imageList = mModel.imageList;
        if (imageList == null || imageList.isEmpty()) {
            mViewPager.setVisibility(View.INVISIBLE);
        } else {
            // mTotalPage counts null entries too, because it is the raw list size.
            mTotalPage = imageList.size();
            mViewPager.setVisibility(View.VISIBLE);

            ProductDetailPagerAdapter adapter = new ProductDetailPagerAdapter(imageList);
            mViewPager.setAdapter(adapter);

            // The counter starts at "1/N" because a new adapter opens on the first page.
            updateTextIndicator(0);

            mBigImages = new ArrayList<String>();
            for (SgImageModel node : imageList) {
                if (node != null) {
                    mBigImages.add(node.big);
                }
            }
        }
        // Hidden for an empty list as well, so then neither pager nor placeholder is shown.
        mDefaultImage.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTextIndicator(position);
    }

    public void setModel(SgProductDetailsModel model) {
        mModel = model;
        updateView();
    }

    /**
     * Each page object is a ViewHolder, and isViewFromObject matches it by its view.
     */
    class ProductDetailPagerAdapter extends PagerAdapter {

        List<SgImageModel> _imageList;
        private List<ViewHolder> _viewList;

        public ProductDetailPagerAdapter(List<SgImageModel> imageList) {
            _imageList = imageList;
            _viewList = new ArrayList<ViewHolder>(4);
        }

        /**
         * 加载图片
         */
        private void loadImage(SgImageModel model, final int pos, ViewHolder holder) {
            // A null entry gets neither placeholder nor image, so a recycled view keeps the
            // cleared bitmap from destroyItem.
            if (model == null) {
                return;
            }

            // The placeholder stays visible until the loader replaces it.
            SgExceptionDrawable drawable = new SgExceptionDrawable(SgConfig.getInstance().getAppName());
            holder.imageView.setImageDrawable(drawable);

            SgDisplayImageOptions loadOption = new SgDisplayImageOptions();
            // Memory caching is turned off for these images.
            loadOption.cacheInMemory(false);
            loadOption.setReportListener(new ISgImageReportListener() {

                @Override
                public void onImageReport(final String imageName, final int exception, final int imageSize,
                                          final int retryCount, long startTime, long endTime) {
                }
            });
            // Loads the small image, after turning its path into an absolute one.
            SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute((model.small)), holder.imageView, loadOption);

        }

        /**
         * A single spare slot: destroyItem stores the removed holder here and the next
         * instantiateItem takes it and clears the slot.
         */
        private ViewHolder recycledHolder;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            recycledHolder = (ViewHolder) object;
            ViewPager pager = (ViewPager) container;
            pager.removeView(recycledHolder.view);
            try {
                if (recycledHolder.imageView != null) {
                    // Clearing the bitmap and listener before reuse stops the old page's image
                    // showing until the new load finishes.
                    recycledHolder.imageView.setImageBitmap(null);
                    recycledHolder.imageView.setOnClickListener(null);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public synchronized Object instantiateItem(ViewGroup container, int position) {

            ViewHolder holder = null;
            // Only when no holder is spare is a new page view inflated, sized square and added to
            // _viewList.
            if (recycledHolder == null) {
                holder = new ViewHolder();
                holder.view = mLayoutInflater.inflate(R.layout.view_item_top_image, null);

                holder.imageView = (ImageView) holder.view.findViewById(R.id.image_item);

                ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
                lp.width = DPIUtil.getWidth();
                lp.height = DPIUtil.getWidth();
                holder.imageView.setLayoutParams(lp);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                _viewList.add(holder);
            } else {
                holder = recycledHolder;
            }

            ViewPager pager = (ViewPager) container;
            pager.addView(holder.view);

            loadImage(_imageList.get(position), position, holder);

            recycledHolder = null;
            return holder;
        }

        @Override
        public int getCount() {
            return _imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object instanceof ViewHolder) {
                return ((ViewHolder) object).view == view;
            }
            return false;
        }

        public class ViewHolder {
            View view;
            ImageView imageView;

            public ViewHolder() {
                super();
            }
        }

    }

}
