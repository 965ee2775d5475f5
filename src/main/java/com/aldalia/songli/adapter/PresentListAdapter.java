/*
 * Binds each product in a present list to a present_list_item card showing its image, title, price
 * and praise count. The image is a square half the screen width less a 20 dp reserve, loaded by
 * Glide from the host plus the relative image1 path. A tap on a card passes its bound position to
 * the listener given to setOnItemClickListener, which must be set before any tap.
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
import com.aldalia.songli.entity.PresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class PresentListAdapter extends RecyclerView.Adapter<PresentListAdapter.MyViewHolder> {
    private List<PresentListEntity.NodesBean> mData;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public PresentListAdapter(Context context, List<PresentListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.present_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        //动态获取图片宽度
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // Two squares fit across after a 20 dp reserve: a 1080 px screen with a 60 px reserve
        // gives (1080 - 60) / 2.0 = 510.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 20.0F)) / 2.0F);
        lp.height = lp.width;
        PresentListEntity.NodesBean entity = mData.get(position);
        holder.tvName.setText(entity.title);
        // The price is shown after a currency sign and a space, exactly as stored in the entity.
        holder.tvPrice.setText("￥ " + entity.price);
        // Appending an empty string turns the count into text; passing an int to setText would be
        // taken as a string resource id.
        holder.mLoveNum.setText(entity.praiseCount + "");
        Glide.with(MyApp.getContext())
                .load("http://www.shop-host.example" + entity.image1)
                .crossFade()
                .into(holder.mImageView);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this holder was bound to; each bind replaces the handler.
                onItemClickListener.onClickListener(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onClickListener(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvPrice;
        private ImageView imgLove;
        private TextView mLoveNum;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            mImageView = (ImageView) view.findViewById(R.id.img_image);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_prise);
            imgLove = (ImageView) view.findViewById(R.id.img_love);
            mLoveNum = (TextView) view.findViewById(R.id.tv_love_num);
        }

    }

}
