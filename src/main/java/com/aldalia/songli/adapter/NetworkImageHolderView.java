/*
 * Banner page holder for home adverts. createView makes one centre-cropped image view, and
 * UpdateUI loads the advert's image path into it, prefixed with a fixed host and with a
 * placeholder. UpdateUI draws into the view from createView, so createView must run first on the
 * same holder.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.libraryll.convenientbanner.holder.Holder;
import com.aldalia.songli.R;
import com.aldalia.songli.entity.HomeEntity;

/**
 * Home banner page: one advert image.
 */
public class NetworkImageHolderView implements Holder<HomeEntity.AdvertsBean> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, HomeEntity.AdvertsBean data) {
        Glide.with(context).load("http://www.app-images.example" + data.image)
                .placeholder(R.mipmap.default_image336)
                .crossFade()
                .into(imageView);
    }
}
