/*
 * Shows one image view per ViewPager page, using an IDataSource for the item count, URLs, display
 * options and clicks. In circular mode with more than one item, the page list gets a copy of the
 * last item in front and a copy of the first item at the end. Pages map back to data positions
 * through a wrap-around conversion. reset builds the per-page URL list once at construction.
 * instantiateItem then builds or reuses a view, adds it to the container and loads its image, and
 * each view's click reports a data position rather than a page index.
 */
package com.ralvovia.sgframelibrary.frame.carousefigure;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgExceptionDrawable;
import com.ralvovia.sgframelibrary.common.SgImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SgCarouseFigureImagePagerAdapter extends PagerAdapter {

    /**
     * url and onClick receive data positions in 0..size() - 1, already converted from page
     * indexes.
     */
    public interface IDataSource {
        int size();

        String url(int position);

        SgDisplayImageOptions displayImageOptions();

        void onClick(int position);
    }

    protected IDataSource mDataSource;
    private Context mContext;
    /**
     * The first and last real items' views are made once in reset and returned again for pages 1
     * and getCount() - 2 instead of new views.
     */
    private ImageView mFirstImage;
    private ImageView mLastImage;
    /**
     * The first loadImage call fixes these options, and every later load reuses them.
     */
    private SgDisplayImageOptions mDisplayImageOptions;
    /**
     * Holds one URL per page, wrap-around copies included, so its size is the page count.
     */
    private List<String> mUrlList = new ArrayList<String>();
    private boolean mIsCircle;

    public SgCarouseFigureImagePagerAdapter(Context context, boolean isCircle, IDataSource dataSource) {
        mContext = context;
        mIsCircle = isCircle;
        mDataSource = dataSource;
        reset();
    }

    /**
     * 初始化轮询图片url链接地址
     *
     * 如果isCircle，则在UrlQueue中插入最后一个链接及第一个链接
     */
    private void reset() {
        mUrlList.clear();

        int count = mDataSource.size();
        // Size 3 gives 5 pages. Size 1 stays one page and skips the circular branch below, because
        // count is still 1.
        if (mIsCircle && count > 1) {
            //如果需要设置循环播放
            count = count + 2;
        }
        for (int i = 0; i < count; i++) {
            int position;
            if (mIsCircle && count > 1) {
                //需要循环播放
                position = convertToDataSourcePosition(i);

                // With size 3 the pages map to data positions 2, 0, 1, 2, 0. Page 1 is the first
                // real item and page size() (3 here) is the last real one.
                if (i == 1) {
                    //当前是第一个图
                    mFirstImage = createView(position);
                } else if (mDataSource.size() == i) {
                    //当前是最后一个图
                    mLastImage = createView(position);

                    // Only the last item's view is loaded in advance; the first item's view gets
                    // its image when instantiateItem adds it.
                    loadImage(mLastImage, mDataSource.url(position), mDataSource.displayImageOptions());
                }
            } else {
                //不需要循环播放
                position = i;
            }

            mUrlList.add(mDataSource.url(position));
        }
    }

    /**
     * 当前选中的是循环队列中的第几个图，则将它转换成数据源的position
     * @param position
     * @return
     */
    private int convertToDataSourcePosition(int position) {
        if (mIsCircle) {
            //如果启动了IsCircle
            int dsc = mDataSource.size();
            if (dsc > 1) {
                int p = position - 1;
                // Shifts past the leading copy and wraps negatives: with size 3, page 0 gives -1 %
                // 3 = -1, plus 3 = 2, and page 4 gives 3 % 3 = 0.
                int q = p % dsc;
                position = q < 0 ? q + dsc : q;
            }
        }

        return position;
    }

    private void loadImage(ImageView imageView, String url, SgDisplayImageOptions displayImageOptions) {
        // A null argument on the first call gets a default with resetViewBeforeLoading(false) and
        // a failure drawable built from the configured app name.
        if (mDisplayImageOptions == null) {
            if (displayImageOptions == null) {
                displayImageOptions = new SgDisplayImageOptions();
                displayImageOptions.resetViewBeforeLoading(false);
                displayImageOptions.showImageOnFail(new SgExceptionDrawable(SgConfig.getInstance().getAppName()));
            }

            mDisplayImageOptions = displayImageOptions;
        }


        // RGB_565 is set on every load, replacing whatever bitmap config the options carried.
        mDisplayImageOptions.bitmapConfig(Bitmap.Config.RGB_565);
        //start loading image
        Object last = imageView.getTag(R.id.image_last_url);
        // The same URL was already requested on this view, so skip it unless its status tag is
        // SgImageUtils.STATUS_FAILED.
        if (last != null && url != null) {
            if (last.equals(url)) {
                Object s =imageView.getTag(SgImageUtils.STATUS_TAG);
              if (s!=null && s.equals(SgImageUtils.STATUS_FAILED)) {
                  //状态为3时可以重新请求图片
              } else  {
                  return;
              }
            }
        }

        // The last argument is true only when the view has no URL recorded yet, that is, on its
        // first load.
        if (imageView.getTag(R.id.image_last_url) != null) {
            SgImageUtils.displayImage(url, imageView, mDisplayImageOptions, false);
        } else {
            SgImageUtils.displayImage(url, imageView, mDisplayImageOptions, true);
        }
        // Recording the URL lets the check above skip a repeat request for the same view.
        imageView.setTag(R.id.image_last_url, url);
    }

    private ImageView createView(int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);

        imageView.setPadding(0, 0, 0, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The listener keeps the data position, so a copy page reports the same position as the
        // real page it duplicates.
        CarouseFigureImage_OnClickListener onClickListener = new CarouseFigureImage_OnClickListener(position);
        imageView.setOnClickListener(onClickListener);

        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView v = null;

        try {

            // Pages 1 and getCount() - 2 reuse the views from reset; any other page, including the
            // copies at both ends, gets a fresh view.
            if (mIsCircle && mFirstImage != null && position == 1) {
                //如果循环，且图片未删除，则使用第一个
                v = mFirstImage;
            } else if (mIsCircle && mLastImage != null && getCount() - 2 == position) {
                //如果循环，且图片未删除，则使用最后一个
                v = mLastImage;
            } else {
                //如果不循环，或者image已经被删除掉
                int pos = convertToDataSourcePosition(position);
                v = createView(pos);
            }

            container.addView(v);

            // The list is indexed by page, so copy pages get the wrapped URL stored in reset.
            String url = mUrlList.get(position);
            loadImage(v, url, mDataSource.displayImageOptions());
        } catch (Exception x) {
            // On any failure a bare view is returned for the page.
            try {
                v = new SimpleDraweeView(mContext);

            } catch (Exception x2) {
            }
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Counts pages, not data items: size() + 2 in circular mode with more than one item.
        return mUrlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public class CarouseFigureImage_OnClickListener implements View.OnClickListener {
        int _position;

        CarouseFigureImage_OnClickListener(int position) {
            _position = position;
        }

        @Override
        public void onClick(View v) {
            if (mDataSource != null) {
                mDataSource.onClick(_position);
            }
        }
    }


}
