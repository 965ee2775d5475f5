/*
 * Banner page holder for product detail images. createView builds one centre-cropped image view,
 * and UpdateUI loads the given path into that view, prefixed with a fixed host. The placeholder
 * shows until the image arrives.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.libraryll.convenientbanner.holder.Holder;
import com.aldalia.songli.R;

/**
 * Product detail banner page: one product image path.
 */
public class PresentImageHolderView implements Holder<String> {
    /**
     * Set by createView and written by every UpdateUI call, so each holder serves a single page
     * view.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context).load("http://www.shop-host.example" + data)
                .placeholder(R.mipmap.default_image336)
                .crossFade()
                .into(imageView);
    }
}
