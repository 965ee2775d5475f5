/*
 * Lists received-present orders in a RecyclerView. Each item shows order number, state text and
 * time, then either one product in full or a horizontal strip of thumbnails. onBindViewHolder
 * picks between them from the size of the order's manifest. One entry fills the single-product
 * block, while more than one hides it and builds a nested RecyclerView driven by
 * MyGetPresentImageAdapter wrapped in WrapAdapter. Item taps report the adapter position to the
 * listener set through setOnItemClickListener.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGetPresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class MyGetPresentAdapter extends RecyclerView.Adapter<MyGetPresentAdapter.MyViewHolder> {
    private Context mContext;
    private List<MyGetPresentListEntity.NodesBean> mData;

    public MyGetPresentAdapter(Context mContext, List<MyGetPresentListEntity.NodesBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent and attachToRoot false, so the RecyclerView's layout params
        // apply and the RecyclerView does the attaching.
        MyViewHolder vh = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.my_receive_present_list_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The picture is square, with a side of a quarter of the screen width minus 50 dp. On a
        // 1080 px screen at 3x density that is (1080 − 150) / 4 = 232.5, cast to 232.
        // MyGetPresentImageAdapter uses the same formula, so single and multi-product pictures
        // match in size.
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50)) / 4.00);
        lp.height = lp.width;
        final MyGetPresentListEntity.NodesBean entity = mData.get(position);

        holder.tvOrder.setText(entity.orderNo);
        holder.tvState.setText(entity.stateText);
        holder.tvTime.setText(entity.addTime);

        // With an empty manifest neither branch runs, so the row keeps the visibility and content
        // left from its previous bind.
        if (entity.manifest.size() == 1) {
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);

            MyGetPresentListEntity.NodesBean.ManifestBean entityIn = mData.get(position).manifest.get(0);
            // The URL is a fixed host prefix plus the entry's first product image path, cropped to
            // fill the square.
            Glide.with(MyApp.getContext()).load("http://www.app.example" + entityIn.productImage1)
                    .centerCrop()
                    .into(holder.mImageView);
            holder.tvName.setText(entityIn.productName + " " + entityIn.productSerial + " " + entityIn.colorName + " " + entityIn.sizeName);
            // Quantity is shown with a multiplication prefix, e.g. " x 2".
            holder.tvNum.setText(" x " + entityIn.quantity);
            holder.tvPrice.setText("￥" + entityIn.price);
        } else if (entity.manifest.size() > 1) {
            holder.layoutOne.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are built on every bind of a multi-product order,
            // so a recycled holder never keeps showing another order's thumbnails.
            RecyclerView.LayoutManager mLayoutManagerHead = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(mLayoutManagerHead);
            MyGetPresentImageAdapter mAdapter = new MyGetPresentImageAdapter(mContext, entity.manifest);
            WrapAdapter<MyGetPresentImageAdapter> mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(holder.recyclerView);
            holder.recyclerView.setAdapter(mWrapAdapter);
        }


        // The handler calls the listener directly, so setOnItemClickListener must be called before
        // items can be tapped.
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView mImageView;
        private TextView tvOrder;
        private TextView tvState;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvPrice;
        private TextView tvTime;
        private TextView tvGiver;
        private LinearLayout layoutOne;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvOrder = (TextView) view.findViewById(R.id.tv_order);
            tvState = (TextView) view.findViewById(R.id.tv_state);
            mImageView = (ImageView) view.findViewById(R.id.img_image);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvGiver = (TextView) view.findViewById(R.id.tv_giver);
            layoutOne = (LinearLayout) view.findViewById(R.id.layout_one);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }

    public interface OnItemClickListener {
        void onClickListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
