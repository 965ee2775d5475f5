/*
 * setPages installs a PagerAdapter that gets a fresh Holder per page, builds its view, fills it
 * from mData and wires its click to mListener. The dots row is rebuilt whenever the page, the data
 * or the indicator changes. It stays empty until both setPageIndicator and setPages have been
 * called. startTurning and stopTurning post and remove the self-rescheduling mTurn on this view's
 * queue.
 */
package com.ll.libraryll.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ll.libraryll.convenientbanner.holder.CBViewHolderCreator;
import com.ll.libraryll.convenientbanner.holder.Holder;
import com.ll.libraryll.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * A page banner: a ViewPager whose pages come from Holders, with indicator dots at the bottom,
 * optionally turning to the next page (wrapping to the first) at a fixed interval.
 */
@SuppressWarnings("unchecked")
public class ConvenientBanner extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mDots;
    private CBViewHolderCreator mCreator;
    private List mData;
    private int[] mIndicator;
    private OnItemClickListener mListener;
    /**
     * Delay in milliseconds between turns, kept so mTurn can reschedule itself.
     */
    private long mInterval;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
            // With no adapter or a single page, the runnable keeps rescheduling but never moves.
            if (count > 1) {
                // Wraps to the first page, e.g. with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            // Reschedules itself on each run, so turning continues until stopTurning removes it.
            postDelayed(this, mInterval);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mDots, lp);
        // Keeps the dots in step with swipes as well as timed turns.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List data) {
        mCreator = creator;
        mData = data;
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads mData at call time, so a null list gives zero pages.
                return mData == null ? 0 : mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view is itself the key object returned by instantiateItem, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new Holder and view are made on every instantiation; nothing is reused after
                // destroyItem.
                Holder holder = (Holder) mCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, mData.get(position));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Reports the index captured when the page was created.
                            mListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateDots();
        return this;
    }

    /** ids[0] is the dot of an unselected page, ids[1] the dot of the current page. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        mIndicator = ids;
        updateDots();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
        return this;
    }

    public void startTurning(long interval) {
        mInterval = interval;
        // Removing first means a second startTurning restarts the delay instead of running two
        // loops.
        removeCallbacks(mTurn);
        postDelayed(mTurn, interval);
    }

    public void stopTurning() {
        removeCallbacks(mTurn);
    }

    private void updateDots() {
        // Clears first, so the dot count always matches the current data size.
        mDots.removeAllViews();
        if (mIndicator == null || mData == null) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // Uses index 1 for the current page and 0 otherwise, so ids needs at least two
            // entries.
            dot.setImageResource(mIndicator[i == mPager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(dp(3), 0, dp(3), 0);
            mDots.addView(dot);
        }
    }

    private int dp(int value) {
        // Truncates, e.g. 3dp at density 1.5 is 4.5, giving 4px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
