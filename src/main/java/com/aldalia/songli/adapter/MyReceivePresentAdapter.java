/*
 * Binds each received gift to a row of my_receive_present_list_item, the same layout the sent-gift
 * list uses, filling in tracking number, state, time and giver name. A manifest with exactly one
 * entry fills the single-product block. One with more entries hides that block and shows the
 * entries on the row's nested horizontal MyRecyclerView through a MyReceivePresentImageAdapter
 * wrapped in WrapAdapter. Row taps report the bound position to the listener from
 * setOnItemClickListener, which must be set before any tap.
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
import com.aldalia.songli.entity.MyReceivePresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;
import com.aldalia.songli.widget.MyRecyclerView;

import java.util.List;

public class MyReceivePresentAdapter extends RecyclerView.Adapter<MyReceivePresentAdapter.MyViewHolder> {
    private Context mContext;
    private List<MyReceivePresentListEntity.NodesBean> mData;
    private OnItemClickListener onItemClickListener;

    public MyReceivePresentAdapter(Context context, List<MyReceivePresentListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_receive_present_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        //动态获取图片宽度
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // Four squares fit across after a 50 dp reserve: for a 1080 px screen and a 150 px
        // reserve, (1080 - 150) / 4.0 = 232.5 becomes 232.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50.0F)) / 4.0);
        lp.height = lp.width;
        MyReceivePresentListEntity.NodesBean entity = mData.get(position);
        holder.tvOrder.setText(entity.trackingNumber);
        holder.tvState.setText(entity.stateText);
        holder.tvTime.setText(entity.addTime);
        // The giver line is a fixed label followed by giverName; a null name would print as the
        // text null.
        holder.tvGiver.setText("送礼人:" + entity.giverName);

        // Each branch sets visibility both ways so a recycled holder shows the right block for
        // this gift.
        if (entity.manifest.size() == 1) {
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            MyReceivePresentListEntity.NodesBean.ManifestBean entityIn = mData.get(position).manifest.get(0);
            // Glide uses the application context, and the relative productImage1 path is joined to
            // the host.
            Glide.with(MyApp.getContext())
                    .load("http://www.shop-host.example" + entityIn.productImage1)
                    .centerCrop()
                    .into(holder.mImageView);
            holder.tvName.setText(entityIn.productName + " " + entityIn.productSerial
                    + " " + entityIn.colorName + " " + entityIn.sizeName);
            holder.tvNum.setText(" x " + entityIn.quantity);
            holder.tvPrice.setText("￥" + entityIn.price);
        } else if (entity.manifest.size() > 1) {
            holder.layoutOne.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // Each bind builds a fresh layout manager and wrapped adapter for this gift's
            // manifest, replacing whatever the recycled holder last held.
            RecyclerView.LayoutManager mLayoutManagerHead = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(mLayoutManagerHead);
            MyReceivePresentImageAdapter mAdapter = new MyReceivePresentImageAdapter(mContext, entity.manifest);
            WrapAdapter<MyReceivePresentImageAdapter> mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(holder.recyclerView);
            holder.recyclerView.setAdapter(mWrapAdapter);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time.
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

    public interface OnItemClickListener {
        void onClickListener(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvOrder;
        private TextView tvState;
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvNum;
        private TextView tvPrice;
        private TextView tvTime;
        private TextView tvGiver;
        private LinearLayout layoutOne;
        /**
         * Typed as MyRecyclerView, so the constructor's cast needs the layout's recyclerView view
         * to be that class. MyGivenPresentAdapter inflates the same layout but casts it only to
         * RecyclerView.
         */
        private MyRecyclerView recyclerView;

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
            recyclerView = (MyRecyclerView) view.findViewById(R.id.recyclerView);
        }
    }
}
