/*
 * Binds a list of present nodes to the same row layout used for cart items. Each node carries a
 * list of manifest entries, and a row shows only the first of them: its image, name, price and
 * quantity. A node whose manifest is empty gets a blank row. Rows are recycled through a
 * ViewHolder kept in the view tag. The minus and plus buttons report the node's position, not a
 * manifest index, to the listener set through setOnNumClickListener.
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
import com.aldalia.songli.entity.MyPresentListEntity;

import java.util.List;

public class ChosenInPresentAdapter extends ABaseAdapter {
    private Context mContext;
    private List<MyPresentListEntity.NodesBean> mData;
    private LayoutInflater mInflater;

    public ChosenInPresentAdapter(Context mContext, List<MyPresentListEntity.NodesBean> mData) {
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
        // A new row inflates the layout and caches its child views in a holder stored as the tag;
        // a recycled row reuses that holder instead of searching the view tree again.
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
        final MyPresentListEntity.NodesBean entity = mData.get(position);
        // Only manifest index 0 is displayed. A node with three entries shows the first one, and
        // the other two do not appear in the row at all.
        if (entity.manifest.size() > 0) {
            MyPresentListEntity.NodesBean.ManifestBean entityIn = entity.manifest.get(0);
            // The image URL is a fixed host prefix followed by the entry's first product image
            // path.
            Glide.with(MyApp.getContext()).load("http://www.app.example" + entityIn.productImage1)
                    .crossFade()
                    .into(viewHolder.mImageView);
            viewHolder.tvName.setText(entityIn.productName + " " + entityIn.productSerial + " " + entityIn.colorName + " " + entityIn.sizeName);
            viewHolder.tvPrice.setText("￥ " + entityIn.price);
            viewHolder.tvNum.setText("" + entityIn.quantity + "");
        } else {
            // A recycled row may still have a load in flight or show an image from another node.
            // The pending Glide request is cleared and the drawable and texts are emptied before
            // the row is shown blank.
            Glide.clear(viewHolder.mImageView);
            viewHolder.mImageView.setImageDrawable(null);
            viewHolder.tvName.setText("");
            viewHolder.tvPrice.setText("");
            viewHolder.tvNum.setText("");
        }
        // Listeners are rebound on each bind so that a recycled row reports its current position.
        // That position indexes the node list, so the handler must look up the node before
        // touching its manifest.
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
     * Receives the minus and plus taps. The click handlers call it without a check, so it has to
     * be set through setOnNumClickListener before the buttons are used.
     */
    private ChosenInPresentAdapter.OnNumClickListener onNumClickListener;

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

    public void setOnNumClickListener(ChosenInPresentAdapter.OnNumClickListener onNumClickListener) {
        this.onNumClickListener = onNumClickListener;
    }


}
