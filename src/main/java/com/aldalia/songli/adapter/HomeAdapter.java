/*
 * Feeds catalog entries to a RecyclerView, each item showing a wide banner image and a praise
 * count with a heart icon. onBindViewHolder sizes the image from the screen width, loads it with
 * Glide and picks the icon from the entry's praise flag. Taps on the praise area and on the whole
 * item are passed as the adapter position to two separate listeners, set through
 * setOnLoveClickListener and setOnItemClickListener. The adapter does not change the praise state
 * itself.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.HomeEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    private Context mContext;
    private List<HomeEntity.CatalogsBean> mData;

    public HomeAdapter(Context mContext, List<HomeEntity.CatalogsBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, so the RecyclerView's layout params
        // apply while the RecyclerView itself attaches the view.
        MyViewHolder vh = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.home_list_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Width is the screen width minus 10 dp, and the height keeps a 50:21 ratio. On a 1080 px
        // screen at 3x density, the width is 1080 − 30 = 1050 and the height is 1050 / 50 × 21 =
        // 441. The params object is changed in place.
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams lp_img_one = holder.mImageView.getLayoutParams();
        lp_img_one.width = width - ScreenUtils.dp2px(mContext, 10);
        lp_img_one.height = (int) (lp_img_one.width / 50.00 * 21.00);

        final HomeEntity.CatalogsBean entity = mData.get(position);

        // The URL is a fixed host prefix plus the entry's image path. Placeholder and error use
        // the same default image, so a slow or failed load still fills the banner area.
        Glide.with(MyApp.getContext()).load("http://www.app.example" + entity.image)
                .placeholder(R.mipmap.default_image336)
                .error(R.mipmap.default_image336)
                .crossFade()
                .into(holder.mImageView);
        holder.mLoveNum.setText("" + entity.praiseCount + "");
        // Flag 0 shows the normal heart and 1 the selected one. Any other value leaves whatever
        // icon the recycled holder last had.
        if (entity.hasPraise == 0) {
            holder.imgLove.setImageResource(R.mipmap.praise_normal);
        } else if (entity.hasPraise == 1) {
            holder.imgLove.setImageResource(R.mipmap.praise_selected);
        }
        // Both click handlers call their listener directly, so both setters must be called before
        // the list can be tapped.
        holder.llLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoveClickListener.onLoveListener(position);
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

    /**
     * Looks up the item's child views once, when RecyclerView creates the holder, and keeps the
     * root view for whole-item clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView imgLove;
        private ImageView mImageView;
        private TextView mLoveNum;
        private LinearLayout llLove;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            imgLove = (ImageView) view.findViewById(R.id.img_love);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mLoveNum = (TextView) view.findViewById(R.id.tv_love_num);
            llLove = (LinearLayout) view.findViewById(R.id.ll_love);
        }
    }

    public interface OnItemClickListener {
        void onClickListener(int position);
    }

    public interface OnLoveClickListener {
        void onLoveListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnLoveClickListener onLoveClickListener;

    public void setOnLoveClickListener(OnLoveClickListener onLoveClickListener) {
        this.onLoveClickListener = onLoveClickListener;
    }
}
