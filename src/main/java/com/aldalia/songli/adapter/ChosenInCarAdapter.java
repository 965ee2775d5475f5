/*
 * Binds a list of manifest entries to ListView rows, each showing a product image, a descriptive
 * name, a price and a quantity with minus and plus buttons. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, then fills every field from the entry at that position. The
 * adapter never changes a quantity itself. Both buttons only report the row position to the
 * listener registered through setOnNumClickListener, so the caller updates the data and refreshes
 * the list.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.base.ABaseAdapter;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.CarListEntity;

import java.util.List;

public class ChosenInCarAdapter extends ABaseAdapter {
    private Context mContext;
    private List<CarListEntity.NodesBean.ManifestBean> mData;
    private LayoutInflater mInflater;

    public ChosenInCarAdapter(Context mContext, List<CarListEntity.NodesBean.ManifestBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(mContext);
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
        // A new row inflates the layout and caches its six child views in a holder stored as the
        // view tag. A recycled row reads that holder back, so findViewById runs once per row view
        // rather than on every bind.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.place_order_list_item, null);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.img_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.imgSub = (ImageView) convertView.findViewById(R.id.img_sub_num);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.imgPlus = (ImageView) convertView.findViewById(R.id.img_plus_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CarListEntity.NodesBean.ManifestBean entity = mData.get(position);
        // The entry's image path is appended to a fixed host prefix to form the URL, and Glide
        // loads it into the cached ImageView with a cross-fade.
        Glide.with(MyApp.getContext()).load("http://www.app.example" + entity.productImage)
                .crossFade()
                .into(viewHolder.mImageView);
        // The name joins product name, serial, color and size with single spaces, e.g. "Rose 01
        // Red L".
        viewHolder.tvName.setText(entity.productName + " " + entity.productSerial + " " + entity.colorName + " " + entity.sizeName);
        viewHolder.tvPrice.setText("￥ " + entity.price);
        viewHolder.tvNum.setText("" + entity.quantity + "");
        // Listeners are set again on each bind because a recycled row may now stand for a
        // different position, and the captured position must match the data shown.
        viewHolder.imgSub.setOnClickListener(new View.OnClickListener() {
            //减
            @Override
            public void onClick(View v) {
                onNumClickListener.onSubListener(position);
            }
        });
        viewHolder.imgPlus.setOnClickListener(new View.OnClickListener() {
            //加
            @Override
            public void onClick(View v) {
                onNumClickListener.onPlusListener(position);
            }
        });
        return convertView;
    }

    /**
     * Receives the minus and plus taps. The click handlers call it directly, so it has to be set
     * before a button can be pressed.
     */
    private OnNumClickListener onNumClickListener;

    public interface OnNumClickListener {
        void onSubListener(int position);

        void onPlusListener(int position);
    }

    class ViewHolder {
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvPrice;
        private ImageView imgSub;
        private TextView tvNum;
        private ImageView imgPlus;
    }

    public void setOnNumClickListener(OnNumClickListener onNumClickListener) {
        this.onNumClickListener = onNumClickListener;
    }


}
