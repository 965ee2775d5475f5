/*
 * Binds each gift the user holds to a row of my_present_list_item, showing its time, its type text
 * and the first manifest product's image, name, quantity and price. Every row wires four action
 * views (cash, to give, exchange, get) and the whole-row tap. Each forwards the bound position to
 * the matching method of one OnItemClickListener. That listener must be set through
 * setOnItemClickListener before any of these views is tapped.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyPresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class MyPresentAdapter extends RecyclerView.Adapter<MyPresentAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes appear only after the adapter is notified.
     */
    private List<MyPresentListEntity.NodesBean> mData;
    private OnItemClickListener onItemClickListener;

    public MyPresentAdapter(Context context, List<MyPresentListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_present_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        //动态获取图片宽度
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // Reserves 50 dp and splits the rest into four: a 1080 px screen with a 150 px reserve
        // gives (1080 - 150) / 4.0 = 232.5, cast to 232 and used for both width and height.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50.0F)) / 4.0);
        lp.height = lp.width;
        MyPresentListEntity.NodesBean entity = mData.get(position);
        holder.tvTime.setText(entity.addTime);
        holder.tvFrom.setText(entity.typeText);
        // Only the first manifest entry is shown, even when there are several. With an empty
        // manifest, the image, name, quantity and price are cleared.
        if (mData.get(position).manifest.size() > 0) {
            MyPresentListEntity.NodesBean.ManifestBean entityIn = mData.get(position).manifest.get(0);
            Glide.with(MyApp.getContext())
                    .load("http://www.shop-host.example" + entityIn.productImage1)
                    .centerCrop()
                    .into(holder.mImageView);
            // The name joins product name, serial, colour and size with single spaces.
            holder.tvName.setText(entityIn.productName + " " + entityIn.productSerial
                    + " " + entityIn.colorName + " " + entityIn.sizeName);
            holder.tvNum.setText(" x " + entityIn.quantity);
            holder.tvPrice.setText("￥" + entityIn.price);
        } else {
            // The reset is needed because holders are recycled: without it, a row with no products
            // would keep the previous row's image and texts. Loading a null model also makes Glide
            // cancel any pending request for this view.
            Glide.with(MyApp.getContext())
                    .load((String) null)
                    .into(holder.mImageView);
            holder.tvName.setText("");
            holder.tvNum.setText("");
            holder.tvPrice.setText("");
        }

        // Listeners are replaced on every bind, so each click reports the position this holder was
        // last bound to.
        holder.tvCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onCashListener(position);
            }
        });
        holder.tvToGive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onToGiveListener(position);
            }
        });
        holder.tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onExchangeListener(position);
            }
        });
        holder.tvGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onGetListener(position);
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One callback for each action view plus one for the whole row, each receiving the position
     * captured at bind time.
     */
    public interface OnItemClickListener {
        void onCashListener(int position);

        void onToGiveListener(int position);

        void onExchangeListener(int position);

        void onGetListener(int position);

        void onClickListener(int position);
    }

    /**
     * Caches the row's child views once per inflation, so binding does no view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvTime;
        private TextView tvFrom;
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvPrice;
        private TextView tvCash;
        private TextView tvToGive;
        private TextView tvExchange;
        private TextView tvGet;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvFrom = (TextView) view.findViewById(R.id.tv_from);
            mImageView = (ImageView) view.findViewById(R.id.img_image);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvCash = (TextView) view.findViewById(R.id.tv_cash);
            tvToGive = (TextView) view.findViewById(R.id.tv_to_give);
            tvExchange = (TextView) view.findViewById(R.id.tv_exchange);
            tvGet = (TextView) view.findViewById(R.id.tv_get);
        }
    }

}
