/*
 * Binds each order in a list of sent gifts to a row of my_receive_present_list_item, showing order
 * number, state, time and a total line built from the single amount, recipient count and total
 * amount. An order whose manifest has exactly one entry fills the row's single-product block. One
 * with more entries hides that block and fills the row's nested horizontal RecyclerView through a
 * MyGivenPresentImageAdapter wrapped in WrapAdapter. Row taps report the bound position to the
 * listener given to setOnItemClickListener, which must be set before any row is tapped.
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
import com.aldalia.songli.entity.MyGivenPresentListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class MyGivenPresentAdapter extends RecyclerView.Adapter<MyGivenPresentAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter;
     * getItemCount reports its size.
     */
    private List<MyGivenPresentListEntity.NodesBean> mData;
    /**
     * Stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;

    public MyGivenPresentAdapter(Context context, List<MyGivenPresentListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_receive_present_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int width = ScreenUtils.getScreenWidth(mContext);
        //动态获取图片宽度
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        // Four square thumbnails fit across the screen after 50 dp is reserved: with a 1080 px
        // screen and a 150 px reserve, (1080 - 150) / 4.0 = 232.5, which the cast truncates to
        // 232.
        lp.width = (int) ((width - ScreenUtils.dp2px(mContext, 50.0F)) / 4.0);
        lp.height = lp.width;
        MyGivenPresentListEntity.NodesBean entity = mData.get(position);
        holder.tvOrder.setText(entity.orderNo);
        holder.tvState.setText(entity.orderStateText);
        holder.tvTime.setText(entity.addTime);
        // The total is shown as stored, not recomputed: single amount 100, recipient count 3 and
        // total 300 give 合计:￥100 x 3份 = ￥300.
        holder.tvGiver.setText("合计:￥" + entity.giftSingleAmount + " x "
                + entity.recipientCount + "份 = ￥" + entity.giftTotalAmount);

        // Each branch sets visibility on both views because holders are recycled: a row that last
        // showed the nested list must switch back to the single block, and the reverse.
        if (entity.manifest.size() == 1) {
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            MyGivenPresentListEntity.NodesBean.ManifestBean entityIn = mData.get(position).manifest.get(0);
            // Glide is bound to the application context, so the request follows the app lifecycle
            // rather than the screen's. productImage1 is a relative path joined to the host.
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
            // A new horizontal layout manager and adapter are built on every bind, so the nested
            // list shows this order's manifest rather than the one a recycled holder last held.
            RecyclerView.LayoutManager mLayoutManagerHead = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(mLayoutManagerHead);
            MyGivenPresentImageAdapter mAdapter = new MyGivenPresentImageAdapter(mContext, entity.manifest);
            WrapAdapter<MyGivenPresentImageAdapter> mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(holder.recyclerView);
            holder.recyclerView.setAdapter(mWrapAdapter);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound; a later rebind replaces
                // this handler with one holding the new position.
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

    /**
     * Looks up each child view once per inflated row, so binding only sets content.
     */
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
}
