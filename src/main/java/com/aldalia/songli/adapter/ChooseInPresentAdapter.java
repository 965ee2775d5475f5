/*
 * Renders records as selectable RecyclerView rows. Each row shows the time, the type text, a
 * choose label set from isChoose, and a preview of the entry's first manifest item with its image,
 * name, count and price. Images are sized to the same quarter-width square as the cart list and
 * loaded through Glide with the application context. Taps on the choose label and on the row are
 * reported separately, with the position, to one OnItemClickListener. The adapter does not change
 * isChoose.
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

public class ChooseInPresentAdapter extends RecyclerView.Adapter<ChooseInPresentAdapter.MyViewHolder> {

    private Context mContext;
    private List<MyPresentListEntity.NodesBean> mData;
    private ChooseInPresentAdapter.OnItemClickListener onItemClickListener;

    public ChooseInPresentAdapter(Context context, List<MyPresentListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.choose_in_my_present_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The square side is (screen width - dp2px(50)) / 4 and is recomputed on every bind; for
        // example, 1080 pixels with a 150-pixel margin gives 232.
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        lp.width = (width - ScreenUtils.dp2px(mContext, 50)) / 4;
        lp.height = lp.width;

        MyPresentListEntity.NodesBean entity = mData.get(position);
        holder.tvTime.setText(entity.addTime);
        holder.tvFrom.setText(entity.typeText);
        // isChoose 1 gives the chosen label, and 0 or any other value gives the choose label.
        holder.tvChoose.setText(entity.isChoose == 1 ? "已选" : "选择");
        // Only the first manifest entry is shown. With an empty manifest, the image, name, count
        // and price are cleared.
        if (mData.get(position).manifest.size() > 0){
            // manifest must be non-null here, since size() is called on it; entries after the
            // first are not shown.
            MyPresentListEntity.NodesBean.ManifestBean entityIn = mData.get(position).manifest.get(0);
            Glide.with(MyApp.getContext())
                    .load("http://www.shop.example" + entityIn.productImage1)
                    .centerCrop()
                    .into(holder.mImageView);
            holder.tvName.setText(entityIn.productName + " " + entityIn.productSerial + " " + entityIn.colorName + " " + entityIn.sizeName);
            // A quantity of 3 shows as " x 3".
            holder.tvNum.setText(" x " + entityIn.quantity);
            holder.tvPrice.setText("￥" + entityIn.price);
        } else {
            // Calling into() on this view also cancels any earlier load still pending for the
            // recycled view, so a late image from a previous row cannot appear here.
            Glide.with(MyApp.getContext())
                    .load((String) null)
                    .into(holder.mImageView);
            holder.tvName.setText("");
            holder.tvNum.setText("");
            holder.tvPrice.setText("");
        }

        // Both handlers need setOnItemClickListener to have been called first, and each passes the
        // position captured at this bind.
        holder.tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onChooseListener(position);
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
     * view is the whole row and receives the general row tap, while tvChoose has its own separate
     * handler.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvTime;
        private TextView tvFrom;
        private TextView tvChoose;
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvPrice;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvFrom = (TextView) view.findViewById(R.id.tv_from);
            tvChoose = (TextView) view.findViewById(R.id.tv_choose);
            mImageView = (ImageView) view.findViewById(R.id.img_image);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    public interface OnItemClickListener {
        void onChooseListener(int position);
        void onClickListener(int position);
    }

    public void setOnItemClickListener(ChooseInPresentAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
