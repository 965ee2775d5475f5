/*
 * Runs a banner carousel: a ViewPager of images with a row of indicator dots, turning pages on its
 * own at a fixed interval. init must run first to create the pager and the dot row. setDataSource
 * or setPagerAdapter then installs an adapter, builds the dots and schedules the first automatic
 * step. Page changes arrive from the pager already converted to data positions; each one moves the
 * lit dot and schedules the next step. Steps are delayed Runnables tagged with their creation
 * time, and a step turns the page only if its tag equals mSign.
 */
package com.ralvovia.sgframelibrary.frame.carousefigure;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.ISgDisplayListener;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 轮播图片广告
 */
public class SgCarouselFigureView extends RelativeLayout implements ViewPager.OnPageChangeListener, ISgDisplayListener {

    /**
     * 使用固定滚动时长的Scroller
     */
    class CarouselFigureScroller extends Scroller {
        public CarouselFigureScroller(Context context) {
            super(context);
        }

        /**
         * Both startScroll overloads use this duration in milliseconds, whatever duration the
         * caller passes.
         */
        private int _duration = 2000;

        public void setDuration(int duration) {
            _duration = duration;
        }

        public void setViewPager(ViewPager viewPager) {
            // Puts this scroller into ViewPager's private mScroller field by reflection so page
            // animations use it. If the field is missing or inaccessible, the error is printed and
            // the pager keeps its own scroller.
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, _duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, _duration);
        }
    }

    private LinearLayout mPageIndex;//分页控件
    private int mPageCurrentIndex;//当前第几页
    private int mIndicatorIconNormalImage = R.drawable.icon_gallery_point_grey;//底部图标
    private int mIndicatorIconSelectedImage = R.drawable.icon_gallery_point_white;
    private int mIndicatorIconWidth = DPIUtil.dip2px(10);//按钮的宽
    private int mIndicatorIconHeight = DPIUtil.dip2px(10);//按钮的高
    private int mIndicatorIconRightMargin = DPIUtil.dip2px(10);//按钮右边距
    private SgCarouselFigureViewPager mViewPager;//ViewPager
    private boolean mIsCircle = true;//是否循环运行
    /**
     * When false, autoNext schedules nothing.
     */
    private boolean mIsAuto = true;
    private int mInterval = 5000;//间隔时长
    /**
     * Set by pause; nextPage then returns at once, and a pending step clears the task queue when
     * it runs.
     */
    private boolean mIsPause;

    public void setCircle(boolean isCircle) {
        mIsCircle = isCircle;
    }

    public void pause() {
        // Only sets the flag; a step already posted still runs but turns no page.
        mIsPause = true;
    }

    @Override
    public void hideView() {
        control(false);
    }

    @Override
    public void showView(int contentHeight, int headerAndFootHeight) {
        // The height arguments are not used; showing just restarts the automatic cycle.
        control(true);
    }

    public void start() {
        mIsPause = false;
        autoNext(mInterval);
    }


    /**
     * 自动滚屏任务
     */
    public class CarouselFigureItem {
        public CarouselFigureItem(long lastTime, int interval) {
            _lastTime = lastTime;
            _interval = interval;
        }

        /**
         * Creation time in milliseconds, also used as the step's sign, and the delay the step was
         * posted with.
         */
        long _lastTime;
        int _interval;
    }

    /**
     * Holds the creation time of the newest scheduled step; nextPage acts only for a step carrying
     * this value.
     */
    private long mSign = -1;//标记
    /**
     * Holds at most two pending steps, oldest first.
     */
    private Deque<CarouselFigureItem> mAutoTask = new ArrayDeque<CarouselFigureItem>(2);//存储自动滚屏任务

    /**
     * 设置自动切换
     * <p>
     * 如果当前处于IsCircle状态且位于第一个或者最后一个，则文档将置为第一个或者倒数第一个
     *
     * @param curpage
     */
    public synchronized void nextPage(long sign, int curpage) {
        if (mIsPause) return;

        // Needs at least two pages, both as pager children and in the adapter, and the step must
        // be the newest one.
        if (mViewPager != null && mViewPager.getChildCount() > 1 && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() >= 2) {
            if (mSign == sign) {
                if (!mIsCircle) {
                    // Linear mode wraps from the last page to the first: with 4 pages, page 3
                    // gives (3 + 1) % 4 = 0.
                    int p = (curpage + 1) % mViewPager.getAdapter().getCount();
                    mViewPager.setCurrentItem(p);
                } else {
                    // In circular mode with n items, pages run 0..n + 1. If the pager has left
                    // page 0 since the step read it, it is sent to the trailing copy at n + 1.
                    if (curpage == 0) {
                        int c = mViewPager.getCurrentItem();
                        if (c != 0) {
                            mViewPager.setCurrentItem(mViewPager.getDataCount() + 1);
                            return;
                        }
                    }
                    //修改位置，继续滚屏
                    int nPage = mViewPager.getDataCount() + 1;
                    if (curpage == nPage) {
                        mViewPager.setCurrentItem(2);
                    } else {
                        int next = curpage + 1;
                        mViewPager.setCurrentItem(next);
                    }
                }
            }
        }
    }

    private synchronized void autoNext(int interval) {
        if (mViewPager == null || !mIsAuto) return;

        // Drops the oldest entry when full, so at most two remain after the add below.
        if (mAutoTask.size() >= 2) {//将旧任务剔除
            mAutoTask.poll();
        }

        long curtime = System.currentTimeMillis();
        // A request inside the newest step's interval is dropped. With 5000 ms, a swipe 2000 ms
        // after a step was scheduled adds nothing, and that step still fires.
        if (!mAutoTask.isEmpty()) {//如果存有任务，取最后一个任务来判断
            CarouselFigureItem ct = mAutoTask.peekLast();
            long span = curtime - ct._lastTime;
            if (span < ct._interval) {//发现最近有任务在执行，丢弃这个任务
                return;
            }
        }

        // Marking this step as newest turns any step queued before it into a no-op.
        mSign = curtime;//'强制'收回上次'运行'

        CarouselFigureItem currentTask = new CarouselFigureItem(curtime, interval);
        mAutoTask.add(currentTask);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // After pause the queue is emptied, so ret stays 0 and nextPage ignores this run.
                if (mIsPause) {
                    mAutoTask.clear();
                }

                long ret = 0;
                // Each run takes the oldest entry. With two queued, the first run's sign no longer
                // equals mSign and does nothing, and the second run turns the page.
                if (!mAutoTask.isEmpty()) {
                    CarouselFigureItem ct = mAutoTask.poll();
                    ret = ct._lastTime;
                }

                // This is the pager's page index, copies included, not a data position.
                int curpage = mViewPager.getCurrentItem();
                nextPage(ret, curpage);
            }
        }, interval);
    }

    private void setSelected(int position) {
        // The position is stored even when there is no dot row or no dot at that index, so
        // onPageSelected can later reset the right dot.
        if (mPageIndex == null) {
            mPageCurrentIndex = position;
            return;
        }

        ImageView v = (ImageView) mPageIndex.getChildAt(position);
        if (v == null) {
            mPageCurrentIndex = position;
            return;
        }

        v.setImageResource(mIndicatorIconSelectedImage);
        mPageCurrentIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reverts the previously lit dot before lighting the new one; position is already a data
        // position, converted by the pager.
        if (mPageIndex != null) {
            ImageView v = (ImageView) mPageIndex.getChildAt(mPageCurrentIndex);
            if (v != null) {
                v.setImageResource(mIndicatorIconNormalImage);
            }
        }

        setSelected(position);
        // Every page change, manual or automatic, schedules the next automatic step.
        autoNext(mInterval);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setAuto(boolean isAuto) {
        mIsAuto = isAuto;
    }

    public SgCarouselFigureView(Context context) {
        super(context);
    }

    /**
     * 创建并填充ViewPager底部标志位
     */
    private void createIndicatorButton(int count) {
        // An empty source hides the whole carousel.
        if (count <= 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            int visibility = this.getVisibility();
            if (visibility == View.GONE) {
                this.setVisibility(View.VISIBLE);
            }
        }

        // A single item shows its image but no dots.
        if (count < 2) {
            mPageIndex.setVisibility(View.GONE);
            return;
        } else {
            if (mPageIndex.getVisibility() == View.GONE) {
                mPageIndex.setVisibility(View.VISIBLE);
            }
        }

        //创建indicator
        mPageIndex.removeAllViews();

        // All dots share this one LayoutParams: a fixed size, centred, with a right margin between
        // dots.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(mIndicatorIconWidth, mIndicatorIconHeight);
        layout.gravity = Gravity.CENTER;
        layout.setMargins(0, 0, mIndicatorIconRightMargin, 0);
        for (int i = 0; i < count; i++) {
            if (count <= 1)
                return;

            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setLayoutParams(layout);

            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(mIndicatorIconNormalImage);

            mPageIndex.addView(imageView);
        }

        // Converts the page index to a data position: page 1, where setAdapter starts in circular
        // mode, lights dot 0.
        int current = mViewPager.getCurrentItem();
        current = mViewPager.convertToPosition(current);

        setSelected(current);//默认点亮

        // The dot row is added to this layout only once, the first time there are at least two
        // items.
        ViewParent parent = mPageIndex.getParent();
        if (parent == null) {
            this.addView(mPageIndex);
        }
    }

    public void control(boolean bStart) {
        if (bStart) {
            //让自动切换任务自行启动
            start();
        } else {
            pause();
        }
    }

    /**
     * @param context
     * @param displayList
     * @param adHeight
     * @param indicatorBottomMargin 底部容器间隙垂直空间
     */
    public void init(final Context context, ViewGroup displayList, int adHeight, int indicatorBottomMargin) {
        // The pager and dot row are created only on the first call; later calls just reinitialise
        // the pager with the current circular flag.
        if (mViewPager == null) {
            mViewPager = new SgCarouselFigureViewPager(context);

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    adHeight);
            layout.setMargins(0, 0, 0, 0);
            mViewPager.setLayoutParams(layout);
            // The pager stores this as its external listener, so this view receives data positions
            // rather than page indexes.
            mViewPager.setOnPageChangeListener(this);
            this.addView(mViewPager);
        }

        if (mPageIndex == null) {
            mPageIndex = new LinearLayout(this.getContext());
            RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            frame.setMargins(0, 0, 0, indicatorBottomMargin);//设置四周Margin
            frame.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//将按钮组显示在居中底部
            frame.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPageIndex.setPadding(0, 0, 0, 0);

            mPageIndex.setOrientation(LinearLayout.HORIZONTAL);

            mPageIndex.setLayoutParams(frame);
        }

        // Passes mIsCircle, so setCircle must be called before init. The pager must also be
        // initialised before an adapter is set, or it will not start on page 1.
        mViewPager.init(displayList, mIsCircle);
    }

    protected void setPagerAdapter(PagerAdapter adapter) {
        // Accepts any adapter. The dot count comes from the pager, which subtracts two copies only
        // when a circular adapter has more than three pages.
        if (adapter == null) return;

        mViewPager.setAdapter(adapter);
        createIndicatorButton(mViewPager.getDataCount());

        //自动启动自动切换
        autoNext(mInterval);
    }

    public void setScrollDuration(int duration) {
    }

    public void setDataSource(SgCarouseFigureImagePagerAdapter.IDataSource pagerDataSource) {
        // Ignored before init or for an empty source, and the current adapter stays in place.
        if (mViewPager == null || pagerDataSource == null) return;

        int count = pagerDataSource.size();
        if (count <= 0) {
            return;
        }

        // Built with the view's current circular flag, which has to match the flag given to the
        // pager in init.
        SgCarouseFigureImagePagerAdapter pagerAdapter = new SgCarouseFigureImagePagerAdapter(getContext(), mIsCircle, pagerDataSource);
        mViewPager.setAdapter(pagerAdapter);
        count = mViewPager.getDataCount();
        createIndicatorButton(count);

        //自动启动自动切换
        autoNext(mInterval);

    }
}
