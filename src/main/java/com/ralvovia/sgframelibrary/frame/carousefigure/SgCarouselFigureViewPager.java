/*
 * Extends ViewPager to run a wrap-around carousel and to report data positions instead of page
 * indexes. In circular mode the adapter holds a copy of the last item before the real items and a
 * copy of the first after them. When the pager settles on a copy, an internal listener jumps
 * without animation to the matching real page. That listener is installed through the superclass
 * in init, while setOnPageChangeListener only stores an external listener that receives converted
 * positions. During a touch, the given parent is kept from intercepting events.
 */
package com.ralvovia.sgframelibrary.frame.carousefigure;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SgCarouselFigureViewPager extends ViewPager implements View.OnTouchListener {

    public SgCarouselFigureViewPager(Context context) {
        super(context);
    }

    public SgCarouselFigureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a copy page to its real twin: with 3 items, page 0 gives 3 and page 4 gives 1. Other
     * pages come back unchanged.
     */
    int convertToQueuePostion(int position) {
        if (mIsCircle) {
            //如果启动了IsCircle
            int count = this.getDataCount();
            if (count > 1) {
                if (position == 0) {
                    position = this.getDataCount();
                } else if (position == count + 1) {
                    position = 1;
                }
            }
        }

        return position;
    }

    /**
     * 获取数据源数量
     * @return
     */
    public int getDataCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) return 0;
        int count = adapter.getCount();
        // Leaves out the two copy pages. In circular mode a count of 3 or less is returned as is.
        if (mIsCircle && count > 3) {
            //如果循环
            return count - 2;
        }
        return count;
    }

    /**
     * 将当前选中的第几个旋转队列的item转义成显示在第几个print位置
     * @param position
     * @return
     */
    public int convertToPosition(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) return 0;
        int c = 0;
        if (mIsCircle) {
            //如果有循环机制，将最后及最前面弹出
            //0 -> data.count - 1
            //data.count的最后一个 -> 0
            int count = getDataCount();
            // With no items, returns 0 before the modulo below, which would throw for a zero
            // count.
            if (count == 0) return c;
            // Shifts past the leading copy and wraps: with 3 items, page 0 gives 2, page 2 gives 1
            // and page 4 gives 0.
            int p = position - 1;
            int index = p % count;
            return index < 0 ? index + count : index;
        }
        return position;
    }

    /**
     * Set only by init; when false, every conversion here returns its input unchanged and
     * setAdapter starts on page 0.
     */
    protected boolean mIsCircle = false;
    /**
     * The parent whose touch interception onTouch turns off during a gesture.
     */
    private ViewGroup mViewGroup;

    private OnPageChangeListener mInternalPageChangeListener = new OnPageChangeListener() {
        // Offset from the previous scroll callback; two zero offsets in a row on a copy mean the
        // pager has come to rest there.
        private float mLastPositionOffset = -1;
        // The data position last reported to the external listener, used to suppress repeats.
        private float mLastSelectedPosition = -1;

        @Override
        /**
         * @param position 视图当前位于第几个队列,0-Count
         * @param positionOffset 移动的百分比
         * @param positionOffsetPixels 移动的像素
         */
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            Log.i("position onPageScrolled", String.valueOf(position) + " #" + String.valueOf(positionOffset));
            PagerAdapter adapter = getAdapter();

            if (mIsCircle && adapter != null) {
                final int pos = convertToQueuePostion(position);
                // The jump is posted, so it runs after this callback returns rather than inside
                // it.
                if (positionOffset == 0 && mLastPositionOffset == 0
                        && (position == 0 || position == adapter.getCount() - 1)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentItem(pos, false);
                        }
                    });
                }
            }

            mLastPositionOffset = positionOffset;

            int actualPosition = convertToPosition(position);
            if (mExternalOnPageChangeListener != null) {

                if (adapter != null) {
                    // Except on the last data item, the external listener gets the data position
                    // with the real offsets.
                    int last = getDataCount() - 1;
                    if (last != actualPosition) {
                        mExternalOnPageChangeListener.onPageScrolled(actualPosition, positionOffset, positionOffsetPixels);
                        return;
                    }
                }

                //位于最后一个数据时，按偏移量决定回报第一个还是当前位置
                if (positionOffset >= 0.5) {
                    mExternalOnPageChangeListener.onPageScrolled(0, 0, 0);
                } else {
                    mExternalOnPageChangeListener.onPageScrolled(actualPosition, 0, 0);
                }

            }
        }

        /**
         * 选中当前页
         * @param position 主文档中集合中的第几个
         */
        @Override
        public void onPageSelected(int position) {
            int actualPosition = convertToPosition(position);
            // Landing on a copy and then jumping to its real twin gives the same data position, so
            // the external listener is told only once.
            if (mLastSelectedPosition != actualPosition) {
                mLastSelectedPosition = actualPosition;
                if (mExternalOnPageChangeListener != null) {
                    mExternalOnPageChangeListener.onPageSelected(actualPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            PagerAdapter adapter = getAdapter();
            if (adapter != null && mIsCircle) {
                int position = getCurrentItem();
                // When scrolling stops on page 0 or the last page, the pager swaps to its real
                // twin without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || adapter.getCount() - 1 == position)) {
                    position = convertToQueuePostion(position);
                    setCurrentItem(position, false);
                }
            }

            if (mExternalOnPageChangeListener != null) {
                mExternalOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
    private OnPageChangeListener mExternalOnPageChangeListener;

    public void init(ViewGroup viewGroup, boolean isCircle) {
        mViewGroup = viewGroup;
        mIsCircle = isCircle;

        // Registering itself as touch listener sends every touch through onTouch.
        this.setOnTouchListener(this);

        // Goes to the superclass because this class's setOnPageChangeListener only stores the
        // external listener.
        super.setOnPageChangeListener(mInternalPageChangeListener);
    }

    private boolean _isNew = true;

    @Override
    protected void onAttachedToWindow() {
        // Only the first attach runs ViewPager's own onAttachedToWindow; later re-attachments skip
        // it.
        if (_isNew) {
            super.onAttachedToWindow();
        }
        _isNew = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mViewGroup != null) {
                    //释放当前父控件对触摸事件的拦截
                    mViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                // Any event other than up or cancel keeps the parent from intercepting, so it
                // cannot take over a swipe in progress.
                if (mViewGroup != null) {
                    //设置父控件不拦截事件
                    mViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        // Feeds the event to onTouchEvent here and returns true, so the normal dispatch does not
        // call onTouchEvent a second time.
        onTouchEvent(ev);
        return true;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // In circular mode the pager starts on page 1, the first real item, instead of the leading
        // copy.
        if (mIsCircle && adapter != null && adapter.getCount() > 1) {
            this.setCurrentItem(1, false);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Leaves the internal listener in place; the given listener receives data positions from
        // it.
        mExternalOnPageChangeListener = listener;
    }
}
