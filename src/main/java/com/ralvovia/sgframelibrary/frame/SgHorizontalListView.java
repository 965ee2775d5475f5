/*
 * Shows every adapter item side by side in one row, spaced by mDividerWidth pixels, and slides the
 * row sideways as the user drags. A change in the adapter sets mDataChanged and requests a layout.
 * onMeasure then rebuilds every child through fillChildren. onLayout places the children at their
 * natural positions shifted left by mOffset and recomputes mMaxOffset. scrollStrip keeps mOffset
 * within 0..mMaxOffset by moving the existing children in place. Every touch is intercepted and
 * passed to a GestureDetector: drags scroll the row and single taps call the click listener. Each
 * item's view is created anew on every rebuild, with no reuse.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal strip of all adapter items, scrolled by dragging. A tap anywhere fires the listener
 * set with setOnClickListener.
 */
public class SgHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mDividerWidth;
    /**
     * Pixels the row is scrolled left, kept within 0..mMaxOffset by scrollStrip.
     */
    private int mOffset;
    /**
     * Content width minus view width, or 0 when the content fits; recomputed in every onLayout.
     */
    private int mMaxOffset;
    /**
     * Tells fillChildren to rebuild the children on the next measure; fillChildren clears it.
     */
    private boolean mDataChanged;
    private OnClickListener mClickListener;
    private final GestureDetector mDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            // The layout pass this requests runs onMeasure, which rebuilds the children because
            // the flag is set.
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled the same way as a changed one: the children are
            // rebuilt from the adapter.
            onChanged();
        }
    };

    public SgHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is what lets the detector go on to report the scroll and tap
                // events of this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag starts, ancestors may not take the gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is previous x minus current x, so it is positive when the finger moves
                // left; that raises mOffset and moves the content left.
                scrollStrip((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mClickListener != null) {
                    // The view passed is this strip, not the item under the finger, so taps on
                    // different items cannot be told apart.
                    mClickListener.onClick(SgHorizontalListView.this);
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering the old adapter stops its changes from rebuilding this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts scrolled to its first item.
        mOffset = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replaces View's click handling. The listener is only called from the detector's
        // onSingleTapUp.
        mClickListener = l;
    }

    private void fillChildren() {
        // Returning early keeps the existing children, so a relayout caused by a divider change
        // does not recreate the item views.
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        // The InLayout variants change children without requesting another layout while measuring
        // is in progress.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed, so the adapter must create a new view for every item.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A child without params is as wide as its content and as tall as the strip.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Index -1 appends the child; true stops this add from requesting another layout.
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        int padding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // An UNSPECIFIED width lets each child take its natural width whatever the strip's
            // width. The height comes from the parent's spec, less the vertical padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, padding, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width follows the parent's spec. The height is the tallest child plus the padding,
        // limited by resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + padding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at their unscrolled x minus the current offset.
            child.layout(x - mOffset, getPaddingTop(), x - mOffset + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mDividerWidth;
        }
        if (getChildCount() > 0) {
            // The last child has no divider after it.
            x -= mDividerWidth;
        }
        // Example: no padding, three 100-px children and a 10-px divider give x = 330 - 10 = 320;
        // with a 200-px view, mMaxOffset = 120.
        mMaxOffset = Math.max(0, x + getPaddingRight() - (right - left));
        // Clamps an offset that the new mMaxOffset no longer allows. With mOffset 150 and max 120,
        // the children shift 30 px right.
        scrollStrip(0);
    }

    private void scrollStrip(int dx) {
        // Example: with mOffset 0 and dx 50, the offset becomes 50 (or mMaxOffset if smaller).
        // Each child then moves by old minus new, so 50 px left.
        int offset = Math.max(0, Math.min(mMaxOffset, mOffset + dx));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(mOffset - offset);
        }
        mOffset = offset;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touch events, so the strip handles all taps and drags itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
