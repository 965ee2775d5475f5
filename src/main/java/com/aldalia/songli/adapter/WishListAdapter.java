/*
 * Lists preset wish strings in a RecyclerView: onCreateViewHolder inflates wish_list_item, and
 * onBindViewHolder writes the text and sets a click handler that passes the bound position to the
 * registered OnItemClickListener. The handler reads the listener when the tap happens, so the
 * listener can be set before or after rows are bound.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldalia.songli.R;

import java.util.List;

/**
 * Preset wishes; a tap reports the row's position.
 */
public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mData;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public WishListAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wish_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvWish.setText(mData.get(position));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list live; it is not copied.
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClickListener(int position);
    }

    /**
     * Keeps the root view for the click handler and the text view, so binding skips findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvWish;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvWish = (TextView) view.findViewById(R.id.tv_wish);
        }
    }
}
