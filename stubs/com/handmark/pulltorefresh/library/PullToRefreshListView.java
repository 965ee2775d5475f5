// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // As in the library, the list's first row is the pull header's frame, so item positions start at 1.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
