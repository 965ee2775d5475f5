/*
 * Shows each manifest entry of a sent-gift order as one thumbnail in the nested horizontal list
 * that MyGivenPresentAdapter builds for orders with more than one entry. Each thumbnail is square
 * and sized by the same formula as the parent row's single-product image. Glide loads it from the
 * host plus the entry's relative productImage1 with a cross-fade. Items take no clicks.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGivenPresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class MyGivenPresentImageAdapter extends RecyclerView.Adapter<MyGivenPresentImageAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The manifest of one order, the same list object the parent row's entity holds.
     */
    private List<MyGivenPresentListEntity.NodesBean.ManifestBean> mData;

    public MyGivenPresentImageAdapter(Context context, List<MyGivenPresentListEntity.NodesBean.ManifestBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_receive_present_list_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        //动态获取图片宽度
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // Uses the same 50 dp reserve and divisor of 4 as MyGivenPresentAdapter, so nested
        // thumbnails match the single-product image; for example, (1080 - 150) / 4.0 is cast to
        // 232.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50.0F)) / 4.0);
        lp.height = lp.width;
        MyGivenPresentListEntity.NodesBean.ManifestBean entity = mData.get(position);
        Glide.with(MyApp.getContext())
                .load("http://www.shop-host.example" + entity.productImage1)
                .crossFade()
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView mImageView;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            mImageView = (ImageView) view.findViewById(R.id.img_image);
        }
    }
}
