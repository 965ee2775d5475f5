/*
 * Supplies the thumbnails for the horizontal strip that MyGetPresentAdapter shows for orders with
 * more than one product, one item per manifest entry. Each bind makes the image square at a
 * quarter of the screen width less 50 dp, the same size as the single-product picture, and loads
 * the entry's first product image with Glide.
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
import com.aldalia.songli.entity.MyGetPresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class MyGetPresentImageAdapter extends RecyclerView.Adapter<MyGetPresentImageAdapter.MyViewHolder> {
    private Context mContext;
    private List<MyGetPresentListEntity.NodesBean.ManifestBean> mData;

    public MyGetPresentImageAdapter(Context mContext, List<MyGetPresentListEntity.NodesBean.ManifestBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.my_receive_present_list_image_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // On a 720 px screen at 2x density this gives (720 − 100) / 4 = 155 px per side, so four
        // thumbnails plus margins span the screen.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50)) / 4.00);
        lp.height = lp.width;
        final MyGetPresentListEntity.NodesBean.ManifestBean entity = mData.get(position);
        // The URL is a fixed host prefix followed by the entry's first product image path, faded
        // in when loaded.
        Glide.with(MyApp.getContext()).load("http://www.app.example" + entity.productImage1)
                .crossFade()
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds only the image view, since a thumbnail item has no text or click handling.
     */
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
