/*
 * Adapter for pay methods, where each row is an icon, a name and a radio button that is checked
 * when isChoose is 1. The adapter never changes isChoose itself. A row tap only reports the old
 * and new positions through OnItemClickListener, and the code that registered the listener updates
 * the data and refreshes. Taps do nothing until a listener is set.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.PayListEntity;

import java.util.List;

/**
 * Pay methods. A row tap reports the currently chosen row (or the tapped one if none is chosen)
 * and the tapped row; the listener updates isChoose and refreshes.
 */
public class PayListAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayListEntity.NodesBean> mData;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public PayListAdapter(Context mContext, List<PayListEntity.NodesBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.pay_list_item, null);
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.rbChoose = (RadioButton) convertView.findViewById(R.id.rb_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PayListEntity.NodesBean entity = mData.get(position);
        // payIcon is loaded as given, with no host prefix.
        Glide.with(MyApp.getContext()).load(entity.payIcon).crossFade().into(viewHolder.imgIcon);
        viewHolder.tvName.setText(entity.payName);
        // Set on every bind, so a recycled radio button never keeps the state of the row it showed
        // before.
        viewHolder.rbChoose.setChecked(entity.isChoose == 1);
        // A new listener is set on each bind, so a recycled view reports the position it now
        // shows, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = position;
                // The last chosen row wins. E.g. with row 1 chosen, tapping row 2 reports (1, 2);
                // with none chosen, tapping row 0 reports (0, 0).
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).isChoose == 1) {
                        oldPos = i;
                    }
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onChooseListener(oldPos, position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * oldPos equals pos when nothing was chosen or when the chosen row was tapped again.
         */
        void onChooseListener(int oldPos, int pos);
    }

    class ViewHolder {
        private ImageView imgIcon;
        private TextView tvName;
        private RadioButton rbChoose;
    }
}
