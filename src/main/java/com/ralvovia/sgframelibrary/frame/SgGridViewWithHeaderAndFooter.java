/*
 * Each header takes one full grid row, which HeaderAdapter models as numColumns cells. The first
 * cell returns the header view stretched to the full grid width; the others return invisible
 * placeholders of the same height. Positions below getHeaderCellCount() belong to headers, and the
 * wrapped adapter and click listener see positions shifted down by that count. Headers must be
 * added before setAdapter, since the wrapper is only chosen there.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose header views each take a full row. Item click positions are those of the
 * adapter passed to setAdapter (headers excluded).
 */
public class SgGridViewWithHeaderAndFooter extends GridView {

    private static class Header {
        View view;
        Object data;
        boolean isSelectable;
    }

    private final List<Header> mHeaders = new ArrayList<Header>();

    public SgGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        Header header = new Header();
        // The stored view is the full-width container, not v itself.
        header.view = container;
        header.data = data;
        header.isSelectable = isSelectable;
        mHeaders.add(header);
    }

    private int getHeaderCellCount() {
        // One row of cells per header, e.g. 2 headers in 3 columns give 6 cells. The max keeps at
        // least one cell per header when getNumColumns reports less than 1.
        return mHeaders.size() * Math.max(1, getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null || mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on header cells give negative positions and are dropped, e.g. with 6
                // header cells, grid position 7 reaches the listener as 1.
                int pos = position - getHeaderCellCount();
                if (pos >= 0) {
                    listener.onItemClick(parent, view, pos, id);
                }
            }
        });
    }

    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup grid = SgGridViewWithHeaderAndFooter.this;
            // Forces the grid's inner width over the one-column width the grid offers, so the
            // header spans every column.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + mAdapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled per position, which the header cells
            // need.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Recovers the column count from the cell count; mHeaders is non-empty here
                // because headerCells is positive.
                int columns = headerCells / mHeaders.size();
                // Only a header's first cell can be enabled, and only if the header was added as
                // selectable, e.g. in 3 columns cell 3 is header 1's first cell.
                return position % columns == 0 && mHeaders.get(position / columns).isSelectable;
            }
            return mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Every cell of a header row returns that header's data.
                return mHeaders.get(position / (headerCells / mHeaders.size())).data;
            }
            return mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_IGNORE, so they need no extra type here.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // IGNORE keeps header containers and placeholders out of the grid's recycler, so the
            // same container can be returned every time.
            return position < headerCells ? ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                int columns = headerCells / mHeaders.size();
                final View header = mHeaders.get(position / columns).view;
                if (position % columns == 0) {
                    return header;
                }
                // Same height as the header, so the next row starts below it.
                View placeholder = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Takes the header's measured height, so the whole row is as tall as the
                        // header.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                // INVISIBLE still takes space, unlike GONE, so the row keeps its height.
                placeholder.setVisibility(INVISIBLE);
                return placeholder;
            }
            // Because header cells are never recycled, convertView here only comes from the inner
            // adapter's own types.
            return mAdapter.getView(position - headerCells, convertView, parent);
        }
    }
}
