/*
 * Full-screen pager of product images that opens at the "position" page and shows a
 * "current/total" label. The image paths come from the "data" extra. Each path is prefixed with a
 * fixed host and loaded by Glide with a placeholder, and tapping any image finishes the activity.
 * onCreate reads both extras before sending the handler message, and setData builds the adapter
 * from mData and position.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen product images: extras "data" (image paths) and "position" (first page). A tap
 * closes it.
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView tvIndicator;
    private ArrayList<String> mData;
    /**
     * Index of the page to open first; 0 when the extra is missing.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mData = getIntent().getStringArrayListExtra("data");
        position = getIntent().getIntExtra("position", 0);
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.image_pager_activity);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Paths are relative, e.g. "/a.jpg" becomes the host followed by "/a.jpg"; the
                // placeholder shows until the load finishes.
                Glide.with(ImagePagerActivity.this).load("http://www.shop-host.example" + mData.get(position))
                        .placeholder(R.mipmap.default_image336)
                        .crossFade()
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 0 and the label from 1: page index 2 of 5 shows "3/5".
                tvIndicator.setText((position + 1) + "/" + mData.size());
            }
        });
        mViewPager.setCurrentItem(position);
        // The label is also set here because no page-change callback fires when the pager stays on
        // page 0.
        tvIndicator.setText((position + 1) + "/" + mData.size());
    }
}
