/*
 * Extends a pull-to-refresh expandable list so it can remember and restore its scroll position and
 * report scroll progress to an optional listener. Every constructor runs init, which installs an
 * SgPauseOnScrollListener wrapping an inner listener. State changes go to rollBackPosition, which
 * records the first visible position once scrolling goes idle and the top child's offset. onScroll
 * events go to the OnListScroolLisner when one is set. onResume feeds the saved pair back through
 * setSelectionFromTop, and the two setters let callers override either value beforehand.
 */
package com.calrevel.calrevel.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralvovia.sgframelibrary.common.ISgImageLoader;
import com.ralvovia.sgframelibrary.common.SgImageLoaderImpl;
import com.ralvovia.sgframelibrary.common.SgImageLoaderUtil;

public class LastSectionExpandListView extends PullToRefreshExpandableListView {

	/**
	 * Adapter position of the first visible row, captured when scrolling last went idle.
	 */
	private int scrollPos = 0;
	/**
	 * Pixel offset of the first child's top edge, zero or negative when that row is partly
	 * scrolled off.
	 */
	private int scrollTop = 0;
	
	private OnListScroolLisner listScroolLisner;

	public LastSectionExpandListView(Context context) {
		super(context);
		init();
	}

	public LastSectionExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LastSectionExpandListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		init();
	}

	public void init() {
		// Both flags are true, so touch-scroll and fling state changes reach the inner listener
		// along with idle.
		SgPauseOnScrollListener listener = new SgPauseOnScrollListener(
				SgImageLoaderUtil.getImageLoader(), 
				true, true, new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						rollBackPosition(view, scrollState);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if (listScroolLisner != null)
							listScroolLisner.onScroll(firstVisibleItem,
									totalItemCount);
					}
				});
		setOnScrollListener(listener);
	}

	private void rollBackPosition(AbsListView view, int scrollState) {
		// 暂停时，记录位置
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = view.getFirstVisiblePosition();
		}
		// 获取到头部的距离
		ListAdapter listAdapter = view.getAdapter();
		if (listAdapter.getCount() != 0) {
			View top_view = view.getChildAt(0);
			if (top_view != null) {
				scrollTop = top_view.getTop();
			} else {
				scrollTop = 0;
			}
		}
	}

	/**
	 * 滚到之前记录的位置
	 */
	public void onResume() {
		// Restores the saved pair; for example, scrollPos 5 and scrollTop -30 put row 5 with its
		// top 30 pixels above the list's top edge.
		ExpandableListView list = getRefreshableView();
		if (list == null || !(list instanceof ExpandableListView))
			return;
		ExpandableListView listView = (ExpandableListView) list;
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	public void setListScroolLisner(OnListScroolLisner listScroolLisner) {
		this.listScroolLisner = listScroolLisner;
	}

	/**
	 * Receives the first visible index and the total count from each onScroll event.
	 */
	public interface OnListScroolLisner {

		void onScroll(int firstVisibleItem, int totalItemCount);
	}
	
	public void setScrollPos(int scrollPos) {
		this.scrollPos = scrollPos;
	}

	public void setScrollTop(int scrollTop) {
		this.scrollTop = scrollTop;
	}

	/**
	 * Sits between the list and a wrapped listener; onScroll is passed straight through whenever a
	 * delegate exists.
	 */
	public class SgPauseOnScrollListener implements AbsListView.OnScrollListener {

		private SgImageLoaderImpl imageLoader;

		private final boolean pauseOnScroll;
		private final boolean pauseOnFling;
		private final AbsListView.OnScrollListener delegateListener;

		public SgPauseOnScrollListener(ISgImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling) {
			this(imageLoader, pauseOnScroll, pauseOnFling, null);
		}

		public SgPauseOnScrollListener(ISgImageLoader imageLoader,
				boolean pauseOnScroll, boolean pauseOnFling,
				AbsListView.OnScrollListener customListener) {
			// The loader must be an SgImageLoaderImpl, or this cast throws ClassCastException.
			this.imageLoader = (SgImageLoaderImpl) imageLoader;
			this.pauseOnScroll = pauseOnScroll;
			this.pauseOnFling = pauseOnFling;
			delegateListener = customListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// touch-scroll and fling states reach the delegate only when their flag is set
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (!pauseOnScroll) {
					return;
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (!pauseOnFling) {
					return;
				}
				break;
			default:
				break;
			}

			if (delegateListener != null) {
				delegateListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (delegateListener != null) {
				delegateListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	}
}
