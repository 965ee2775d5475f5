/*
 * Shows two full-height pages stacked one above the other and switches between them by scrolling
 * the container vertically, driven by drag, fling or left/right focus moves. onInterceptTouchEvent
 * claims a gesture only when the move is mostly vertical and the PageController for the current
 * page allows it. onTouchEvent then drags the content and, on release, picks a page by velocity or
 * distance and hands it to goPage, which animates the scroll with a Scroller. computeScroll steps
 * that animation and, at its last frame, commits the target page and reports the direction to the
 * OnComputeListener.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 文档翻页页面布局
 */
public class SgFlipPageLayout extends ViewGroup {
    /**
     * A flip direction is the target page id minus the current one: +1 moves down to the next
     * page, -1 up to the previous one, and 0 snaps back to the current page.
     */
    public static final int FLIP_ACTION_BACKWARD = 1;
    public static final int FLIP_ACTION_FORWARD = -1;
    public static final int FLIP_ACTION_NONE = 0;


    public static final int SCREEN_STATE_CLOSE = 0;
    public static final int SCREEN_STATE_OPEN = 1;
    public static final int TOUCH_STATE_RESTART = 0;
    public static final int TOUCH_STATE_SCROLLING = 1;


    private PageController mFirstPageController;
    private PageController mSecondPageController;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private float mLastY;

    /**
     * OPEN while this view owns the current gesture; onInterceptTouchEvent sets it and a finger
     * lift resets it to CLOSE.
     */
    private int mState = SCREEN_STATE_CLOSE;
    /**
     * Id of the shown child; page ids equal child indices once setPageController has run.
     */
    private int mCurrentPage;
    /**
     * Child index of the shown page, refreshed only when computeScroll commits a page change; the
     * drag and release rules branch on it.
     */
    private int mCurrentIndex;
    private int mTargetPage;
    /**
     * True from goPage until computeScroll reaches the animation's end, so each animation gives
     * one commit and one listener call; drags are ignored meanwhile.
     */
    private boolean mScrolling;
    private Scroller mScroller;
    private int mMaxVelocity;
    private OnComputeListener onComputeListener;
    private ViewGroup parentView;
    private int mflipAction = FLIP_ACTION_NONE;
    private String logTag = "FlipPageLayout";

    public SgFlipPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mState = SCREEN_STATE_CLOSE;
        mCurrentPage = 0;
        mCurrentIndex = 0;
        mTargetPage = 0;
        mScrolling = false;
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
    }


    public SgFlipPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Calls made while an animation runs are dropped. The scroll target is an edge of the current
     * child: with height 800 and the current page at top 0, action +1 aims at its bottom 800, -1
     * at -800 and 0 at 0, and any other action leaves the target at 0. The duration in
     * milliseconds equals the distance in pixels.
     */
    private void goPage(int targetPageId) {
        if (!mScroller.isFinished()) {
            return;
        }
        mScrolling = true;
        int action = targetPageId - mCurrentPage;
        mTargetPage = targetPageId;
        // 因为只有两个page,targetPage已被确定
        if (mCurrentPage != targetPageId && getFocusedChild() != null) {
            getFocusedChild().clearFocus();
        }
        int scrolltargetY = 0;
        switch (action) {
            case FLIP_ACTION_FORWARD:
                scrolltargetY = getCurrentView().getTop() - getHeight();
                break;
            case FLIP_ACTION_NONE:
                scrolltargetY = getCurrentView().getTop();
                break;
            case FLIP_ACTION_BACKWARD:
                scrolltargetY = getCurrentView().getBottom();
                break;
            default:
                break;
        }
        int scrollLength = scrolltargetY - getScrollY();
        mScroller.startScroll(0, getScrollY(), 0, scrollLength,
                Math.abs(scrollLength));
        invalidate();
    }

    /**
     * Falls back to the first child when no id matches, as before setPageController assigns ids.
     */
    private View getCurrentView() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == mCurrentPage) {
                return child;
            }
        }
        return getChildCount() == 0 ? null : getChildAt(0);
    }


    public final int getCurrentIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == mCurrentPage) {
                return i;
            }
        }
        return mCurrentIndex;
    }


    /**
     * The first two children must exist; they get ids 0 and 1 so that page ids equal child
     * indices.
     */
    public final void setPageController(PageController firstPageController,
                                        PageController secondPageController) {
        mFirstPageController = firstPageController;
        mSecondPageController = secondPageController;
        getChildAt(0).setId(0);
        getChildAt(1).setId(1);
        postInvalidate();
    }


    public final void goFirstPage() {
        if (mCurrentIndex == 1) {
            goPage(0);
        }
    }


    public final void goLastPage() {
        if (mCurrentIndex == 0) {
            goPage(1);
        }
    }

    /**
     * Each frame sets the scroll position to the Scroller's current value. On the frame where the
     * current Y equals the final Y, a target below the current id is reported as FORWARD and one
     * above as BACKWARD, and both update mCurrentPage and mCurrentIndex; an equal target is
     * reported as NONE. The listener runs before mScrolling is cleared.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrolling && mScroller.getFinalY() == mScroller.getCurrY()) {
                if (mTargetPage <= mCurrentPage) {
                    if (mTargetPage == mCurrentPage) {
                        mflipAction = FLIP_ACTION_NONE;
                    } else {
                        mflipAction = FLIP_ACTION_FORWARD;
                        mCurrentPage = mTargetPage;
                        mCurrentIndex = getCurrentIndex();
                    }
                } else {
                    mflipAction = FLIP_ACTION_BACKWARD;
                    mCurrentPage = mTargetPage;
                    mCurrentIndex = getCurrentIndex();
                }
                if (this.onComputeListener != null) {
                    this.onComputeListener.onCompute(mflipAction);
                }
                mScrolling = false;
            }
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        long drawTime = getDrawingTime();
        for (int i = 0; i < getChildCount(); i++) {
            // A throwable from one child is swallowed so the remaining children are still drawn.
            try {
                drawChild(canvas, getChildAt(i), drawTime);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Left and right focus moves switch pages by child index, which goPage takes as a page id;
        // the two match after setPageController.
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentIndex() > 0) {
                goPage(getCurrentIndex() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentIndex() < getChildCount() - 1) {
                goPage(getCurrentIndex() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                int vmh = view.getMeasuredHeight();
                int vmw = view.getMeasuredWidth();
                view.layout(0, i * vmh, vmw, i * vmh + vmh);
            }
        }
        // After every layout the scroll is re-aimed at the current page, which also realigns it
        // after a size change; nothing happens while an animation runs.
        if (getChildCount() != 0) {
            // 使页面切到当前状态
            goPage(mCurrentPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            try {
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Once this view owns a gesture, later moves are taken at once without checking direction
        // or controllers again.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                && mState != SCREEN_STATE_CLOSE) {
            return true;
        }
        final float lastX = motionEvent.getX();
        final float lastY = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = lastY;
                mLastX = lastX;
                // A touch that lands during a page animation is claimed straight away, so
                // onTouchEvent can finish that animation.
                if (mScroller.isFinished()) {
                    mState = SCREEN_STATE_CLOSE;
                } else {
                    mState = SCREEN_STATE_OPEN;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastX and mLastY are not updated here, so both differences are measured from
                // the down point.
                final int yDiff = (int) (lastY - mLastY);
                final int xDiff = (int) (lastX - mLastX);
                int yDistance = Math.abs(yDiff);
                if (yDistance == 0) {
                    break;
                }
                int xDistance = Math.abs(xDiff);
                // The move must be more than five times as vertical as horizontal: dy 30 with dx 5
                // gives 30 > 25 and qualifies, while dx 6 gives 30 > 30 and does not.
                xDistance *= 5;
                if (yDistance > xDistance) {
                    // Both controllers are used without null checks, so setPageController must
                    // come before touches. On the second page only a downward move counts.
                    if ((yDiff < 0
                            && mFirstPageController.allowPageUp()
                            && mCurrentIndex == 0
                            || yDiff > 0
                            && mSecondPageController.allowPageDown()
                            && mCurrentIndex == 1)) {
                        // Claiming makes this method return true, so the touched child receives a
                        // cancel and the following events go to onTouchEvent.
                        mState = SCREEN_STATE_OPEN;
                        if (parentView != null) {
                            parentView
                                    .requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mState = SCREEN_STATE_CLOSE;
                break;
            default:
                break;
        }
        return mState != SCREEN_STATE_CLOSE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Ends the animation at its final position so computeScroll commits the page.
                    mScroller.extendDuration(0);
                    computeScroll();
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == SCREEN_STATE_OPEN) {
                    mVelocityTracker
                            .computeCurrentVelocity(1000, mMaxVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    int velocityAbs = Math.abs(velocityY);
                    // A fling faster than 1000 px/s decides by direction. Moving the finger down
                    // on the second page returns to the first, moving it up on the first page goes
                    // on to the second, and anything else snaps back.
                    if (velocityAbs > 1000) {
                        if (velocityY > 0 && mCurrentIndex == 1
                                && mSecondPageController.allowPageDown()) {
                            goPage(mCurrentPage - 1);
                        } else if (velocityY < 0 && mCurrentIndex == 0) {
                            goPage(mCurrentPage + 1);
                        } else {
                            goPage(mCurrentPage);
                        }
                    } else {
                        // A slow release decides by distance, using one eighth of the height as
                        // the threshold. With height 800 the threshold is 100, so on the first
                        // page a scroll of 100 px past its top turns the page. On the second page,
                        // top 800 and scrollY 650 give 150 > 100 and return to the first page.
                        final int height = getHeight();
                        final int whichPageThreshold = height / 8;
                        final int currentTop = getCurrentView().getTop();
                        final int myScrollY = getScrollY();
                        if (currentTop < myScrollY
                                && myScrollY - currentTop >= whichPageThreshold
                                && mCurrentIndex == 0) {
                            goPage(mCurrentPage + 1);
                        } else if (myScrollY > 0
                                && currentTop - myScrollY > whichPageThreshold
                                && mCurrentIndex == 1) {
                            goPage(mCurrentPage - 1);
                        } else {
                            goPage(mCurrentPage);
                        }
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                mState = SCREEN_STATE_CLOSE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != SCREEN_STATE_OPEN || mScrolling) {
                    break;
                }
                if (parentView != null) {
                    parentView.requestDisallowInterceptTouchEvent(true);
                }
                // deltaY is positive when the finger moves up, which scrolls the content up toward
                // the second page.
                final int deltaY = (int) (mLastY - y);
                mLastY = y;
                final int myScrollYInner = getScrollY();
                if (mCurrentIndex == 0) {
                    if (mFirstPageController != null
                            && mFirstPageController.allowPageUp()) {
                        // On the first page the step is clamped so scrolling never goes above 0:
                        // scrollY 20 and deltaY -50 give a step of -20, ending at 0.
                        scrollBy(0, Math.max(myScrollYInner * -1, deltaY));
                    }
                } else {
                    if (mSecondPageController != null
                            && mSecondPageController.allowPageDown()) {
                        scrollBy(0, deltaY);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnComputeListener {
        void onCompute(int action);
    }

    /**
     * allowPageUp of the first controller and allowPageDown of the second one gate claiming,
     * dragging and the fling back to the first page.
     */
    public interface PageController {
        boolean allowPageUp();

        boolean allowPageDown();
    }

}
