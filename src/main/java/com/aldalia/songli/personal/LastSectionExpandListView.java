/*
 * Extends the expandable pull-to-refresh list so it can return to the last place the user was
 * viewing. The inner scroll listener records the first visible position when scrolling stops, and
 * the top offset of the first child on each scroll-state change. onResume then restores both
 * values with setSelectionFromTop. Raw scroll positions are also passed to an optional
 * OnListScrollListener. SgPauseOnScrollListener sits in between and passes events through,
 * dropping touch-scroll or fling state changes only when its flags are false.
 */
package com.aldalia.songli.personal;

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

/**
 * 上拉刷新, 以前页面位置恢复
 */
public class LastSectionExpandListView extends
		PullToRefreshExpandableListView
{
	
	// 当前listview开始位置
	private int scrollTop;
	// 当前listview的条目位置
	private int scrollPos;
	/**
	 * Receives the first visible index and total item count on every scroll event; it may be null.
	 */
	private OnListScrollListener listScrollListener;

	public LastSectionExpandListView(Context context)
	{
		super(context);
		init();
	}

	public LastSectionExpandListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public LastSectionExpandListView(Context context, PullToRefreshBase.Mode mode)
	{
		super(context, mode);
		init();
	}

	public void init()
	{
		// Both flags are true, so every scroll-state change reaches rollBackPosition.
		SgPauseOnScrollListener pauseOnScrollListener = new SgPauseOnScrollListener(SgImageLoaderUtil.getImageLoader(), true, 
				true, new AbsListView.OnScrollListener(){

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						rollBackPosition(view, scrollState);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount)
					{
						if(listScrollListener!=null){
							listScrollListener.onScroll(firstVisibleItem, totalItemCount);
						}
					}
			
		});
		// The wrapper is installed in place of a plain listener, so recording depends on it
		// forwarding events.
		setOnScrollListener(pauseOnScrollListener);
	}
	/**
	 * 记录当前listview显示的位置, 已备上拉刷新之前用户浏览位置恢复
	 * 
	 * @param view
	 *            当前listview的视图
	 * @param scrollState
	 *            ListView的当前状态
	 */
	private void rollBackPosition(AbsListView view, int scrollState)
	{
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// The position is taken only when scrolling stops, so it tracks where the user settled
			// rather than rows passing mid-fling.
			scrollPos = view.getFirstVisiblePosition();

		}
		ListAdapter adapter = view.getAdapter();
		// The offset is updated on any state change once the adapter has rows. A child scrolled 40
		// px above the top gives scrollTop -40, and restoring then puts that row 40 px higher.
		if (adapter.getCount() != 0)
		{
			View topCell = view.getChildAt(0);
			if (topCell != null)
			{
				scrollTop = topCell.getTop();
			}
			else
			{
				scrollTop = 0;
			}
		}
	}

	public void onResume()
	{
		if (getRefreshableView()!=null&&getRefreshableView() instanceof ExpandableListView)
		{
			ExpandableListView listView = getRefreshableView();
			// Restores the saved row and pixel offset; callers must call this themselves, because
			// it is a plain method and not a lifecycle override.
			listView.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	public void setListScrollListener(OnListScrollListener listScrollListener)
	{
		this.listScrollListener = listScrollListener;
	}
	
	/**
	 * Lets a caller override the saved position, for example setting 0 together with
	 * setScrollTop(0) so the next onResume shows the top.
	 */
	public void setScrollPos(int i){
		this.scrollPos = i;
	}
	
	public void setScrollTop(int i){
		this.scrollTop = i;
	}
	
	public interface OnListScrollListener{
		void onScroll(int currentpos,int end);
	}
	
	/**
	 * Forwards list scroll events to a custom listener. Touch-scroll and fling
	 * state changes are only forwarded when the matching flag is set.
	 */
	public class SgPauseOnScrollListener implements AbsListView.OnScrollListener 
	{
		/**
		 * The constructor casts its argument, so the loader passed in must be an
		 * SgImageLoaderImpl.
		 */
		private SgImageLoaderImpl imageLoader;
	
		private final boolean pauseOnScroll;
		private final boolean pauseOnFling ;
		private final AbsListView.OnScrollListener scrollListener;
	
		/**
		 * @param pauseOnScroll whether touch-scroll state changes are forwarded
		 * @param pauseOnFling whether fling state changes are forwarded
		 */
		public SgPauseOnScrollListener(ISgImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) 
		{
			this(imageLoader, pauseOnScroll, pauseOnFling, null);
		}
	
		/**
		 * @param pauseOnScroll whether touch-scroll state changes are forwarded
		 * @param pauseOnFling whether fling state changes are forwarded
		 * @param customListener listener that receives the forwarded events
		 */
		public SgPauseOnScrollListener(ISgImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
				AbsListView.OnScrollListener customListener) 
		{
			this.imageLoader = (SgImageLoaderImpl) imageLoader;
			this.pauseOnScroll = pauseOnScroll;
			this.pauseOnFling = pauseOnFling;
			scrollListener = customListener;
		}
	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			// A touch-scroll or fling change is dropped when its flag is false; idle and any other
			// state always go through.
			switch (scrollState) 
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (!pauseOnScroll) 
					{
						return;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (!pauseOnFling) 
					{
						return;
					}
					break;
				default:
					break;
			}
			if (scrollListener != null) 
			{
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			// Scroll position events are forwarded on every call, whatever the flags are.
			if (scrollListener != null) 
			{
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
	
}
