/*
 * Adapter for MyGiverPresentDetailEntity manifest items, drawn in the same order_detail_list_item
 * layout. Each row is reused through a view holder. Glide loads the product image from a fixed
 * host joined with the item's image path, and three labels show the descriptive line, the price
 * and the quantity.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.base.ABaseAdapter;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGiverPresentDetailEntity;

import java.util.List;

/**
 * Product rows of an order detail: image, name, serial, colour, size, price and quantity.
 */
public class GiverDetailAdapter extends ABaseAdapter {
    private Context mContext;
    /**
     * Kept by reference from the constructor; the row count and row contents always follow this
     * list.
     */
    private List<MyGiverPresentDetailEntity.ManifestBean> mData;

    public GiverDetailAdapter(Context mContext, List<MyGiverPresentDetailEntity.ManifestBean> mData) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.order_detail_list_item, null);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.img_image);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already holds its looked-up views in the tag, so it skips inflation and
            // lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyGiverPresentDetailEntity.ManifestBean entity = mData.get(position);
        // The image path is appended to the host as is; loading through the application context
        // means the request outlives the screen that started it.
        Glide.with(MyApp.getContext()).load("http://www.shop-host.example" + entity.productImage1)
                .placeholder(R.mipmap.default_image336)
                .crossFade()
                .into(viewHolder.mImageView);
        // One line holds name, serial, colour and size in that order, separated by spaces.
        viewHolder.tvName.setText(entity.productName + " " + entity.productSerial + " " + entity.colorName + " " + entity.sizeName);
        // A price of 12 shows "￥12", and a quantity of 3 shows " x 3".
        viewHolder.tvPrice.setText("￥" + entity.price);
        viewHolder.tvNum.setText(" x " + entity.quantity);
        return convertView;
    }

    /**
     * Keeps references to the image and three labels, so each inflated row is searched only once.
     */
    class ViewHolder {
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvNum;
    }
}
