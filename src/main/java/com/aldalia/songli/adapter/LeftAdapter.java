/*
 * Adapter for the top-level category column, with one name per row and one row drawn as selected.
 * The selection is held in selectedPosition, which starts at 0 and changes only through
 * setSelectedPosition. getView compares each row with it while drawing.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.PresentKindListEntity;

import java.util.List;

/**
 * Top categories; the selected row is drawn white with red text.
 */
public class LeftAdapter extends BaseAdapter {
    private Context mContext;
    private List<PresentKindListEntity.NodesBean> mData;
    private int selectedPosition = 0;

    public LeftAdapter(Context mContext, List<PresentKindListEntity.NodesBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Stores the index only; rows change colour when the list next redraws them, e.g. after
     * notifyDataSetChanged on this adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.kind_left_item, null);
        }
        // Looked up on every call, since rows keep no holder.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(mData.get(position).name);
        // Both branches set the background and the text colour, because a recycled view still has
        // the colours of the row it last showed.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.red_text));
        } else {
            convertView.setBackgroundColor(0xFFEEEEEE);
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }
        return convertView;
    }
}
