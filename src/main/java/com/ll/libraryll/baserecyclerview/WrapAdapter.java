/*
 * Keeps positions in three bands: headers from 0, inner items next, footer last. Each header has
 * its own view type, TYPE_HEADER plus its index, and the footer has TYPE_FOOTER. Every other type
 * goes to the inner adapter, so the inner adapter's types must avoid those values.
 */
package com.ll.libraryll.baserecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views, then the inner adapter's items, then an optional footer view (set by
 * RecyclerViewWithFooter). The inner adapter gets positions relative to its own items, and its
 * change notifications are passed on with the header offset.
 */
@SuppressWarnings("unchecked")
public class WrapAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types count up from the minimum int, e.g. the third header's type is
     * Integer.MIN_VALUE + 2.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    private final T mAdapter;
    private final List<View> mHeaders = new ArrayList<>();
    private View mFooter;

    public WrapAdapter(T adapter) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Shifts inner positions by the header count, e.g. with two headers, inner item 0
                // is wrapper position 2.
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    /**
     * Package-private; null drops the footer row, since getItemCount adds one only for a non-null
     * footer.
     */
    void setFooterView(View view) {
        mFooter = view;
        notifyDataSetChanged();
    }

    /** Makes headers and the footer span all columns of a GridLayoutManager. */
    public void adjustSpanSize(RecyclerView recyclerView) {
        // The lookup calls isInner each time, so headers added later still get the full span. Call
        // this after the layout manager is set; a non-grid manager is left unchanged.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isInner(position) ? 1 : manager.getSpanCount();
                }
            });
        }
    }

    private boolean isInner(int position) {
        // True for positions in [headers, headers + inner count), e.g. 2 headers and 5 items give
        // 2 to 6.
        return position >= mHeaders.size() && position < mHeaders.size() + mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 5 items and a footer this is 8.
        return mHeaders.size() + mAdapter.getItemCount() + (mFooter == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER + position;
        }
        if (isInner(position)) {
            return mAdapter.getItemViewType(position - mHeaders.size());
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            view = mFooter;
        } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            // Recovers the header index from the type, e.g. Integer.MIN_VALUE + 1 gives header 1.
            view = mHeaders.get(viewType - TYPE_HEADER);
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        // Adds full-width params only when the view has none, so a caller's own params are kept.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as given, so they are never bound.
        if (isInner(position)) {
            mAdapter.onBindViewHolder(holder, position - mHeaders.size());
        }
    }
}
