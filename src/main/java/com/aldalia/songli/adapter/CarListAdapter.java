/*
 * Binds cart manifest entries to RecyclerView rows. Each row shows a product image loaded with
 * Glide, a combined name line, the price, the quantity and a chosen or not-chosen image. On every
 * bind the image is resized to a square a quarter of the screen width after a 50 dp margin. Taps
 * on the row, the choose image and the subtract, add and delete controls are each passed with the
 * row position to one OnItemClickListener. The adapter leaves quantity and choice changes to that
 * listener and shows them only when the rows are bound again.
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
import com.aldalia.songli.entity.CarListEntity;
import com.aldalia.songli.utils.ScreenUtils;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.MyViewHolder> {

    private Context mContext;
    private List<CarListEntity.NodesBean.ManifestBean> mData;
    private OnItemClickListener onItemClickListener;
    private int isChooseAll;

    public CarListAdapter(Context context, List<CarListEntity.NodesBean.ManifestBean> data,int isChooseAll) {
        mContext = context;
        mData = data;
        this.isChooseAll = isChooseAll;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.car_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Example: if the screen is 1080 pixels wide and dp2px returns 150 for 50 dp, the image
        // becomes (1080 - 150) / 4 = 232 pixels on each side.
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams lp = holder.mImageView.getLayoutParams();
        lp.width = (width - ScreenUtils.dp2px(mContext, 50)) / 4;
        lp.height = lp.width;

        CarListEntity.NodesBean.ManifestBean entity = mData.get(position);

        // Glide is given the application context, so the request is not tied to the lifecycle of
        // mContext; the entity's image path is appended to a fixed host prefix.
        Glide.with(MyApp.getContext())
                .load("http://www.shop.example" + entity.productImage)
                .crossFade()
                .into(holder.mImageView);

        // Only 0 and 1 set an image, so any other isChoose value leaves whatever image the
        // recycled holder last showed.
        if (entity.isChoose == 0) {
            holder.imgChoose.setImageResource(R.mipmap.btn_c_close);
        } else if (entity.isChoose == 1){
            holder.imgChoose.setImageResource(R.mipmap.btn_c_open);
        }
        // Joins product name, serial, color and size with single spaces, for example "Shirt 12 Red
        // L".
        holder.tvName.setText(entity.productName + " " + entity.productSerial + " " + entity.colorName + " " + entity.sizeName);
        holder.tvPrice.setText("￥ " + entity.price);
        // Appending an empty string produces a String, so the CharSequence overload of setText is
        // used instead of the resource-id overload.
        holder.tvNum.setText(entity.quantity + "");

        // Every handler calls onItemClickListener directly, so setOnItemClickListener must run
        // before the first tap; each handler reports the position captured when this holder was
        // last bound.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClickListener(position);
            }
        });

        holder.imgChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onChooseListener(position);
            }
        });

        // 减数量
        holder.imgSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onSubListener(position);
            }
        });

        // 加数量
        holder.imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onPlusListener(position);
            }
        });

        // 删除
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onDelListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up each child view once when the row is created; view is the whole row and serves as
     * the general click target.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView imgChoose;
        private ImageView mImageView;
        private TextView tvName;
        private TextView tvPrice;
        private ImageView imgSub;
        private TextView tvNum;
        private ImageView imgPlus;
        private ImageView imgDel;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            imgChoose = (ImageView) view.findViewById(R.id.img_choose);
            mImageView = (ImageView) view.findViewById(R.id.img_image);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            imgSub = (ImageView) view.findViewById(R.id.img_sub_num);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            imgPlus = (ImageView) view.findViewById(R.id.img_plus_num);
            imgDel = (ImageView) view.findViewById(R.id.img_del);
        }
    }

    public interface OnItemClickListener {
        void onClickListener(int position);
        void onChooseListener(int position);
        void onSubListener(int position);
        void onPlusListener(int position);
        void onDelListener(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
