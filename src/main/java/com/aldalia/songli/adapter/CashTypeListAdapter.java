/*
 * Lists saved payout methods in a RecyclerView and lets each one be deleted. Rows with methodType
 * 1 show an extra bank line, while every other value hides it and uses the other method label. The
 * delete image reports the row position to an OnEditClickListener, which must be set before any
 * tap. The adapter does not remove the entry itself.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.CashTypeEntity;

import java.util.List;

public class CashTypeListAdapter extends RecyclerView.Adapter<CashTypeListAdapter.MyViewHolder> {

    private Context mContext;
    private List<CashTypeEntity.NodesBean> mData;
    private CashTypeListAdapter.OnEditClickListener onEditClickListener;

    public CashTypeListAdapter(Context context, List<CashTypeEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cash_type_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CashTypeEntity.NodesBean entity = mData.get(position);

        // The else branch must hide tvCashBank explicitly, because a recycled holder may still
        // have it visible from a methodType 1 row; the old bank text is left in place but is not
        // shown.
        if (entity.methodType == 1) {
            holder.tvCashBank.setVisibility(View.VISIBLE);
            holder.tvCashType.setText("银行卡");
            holder.tvCashTypeNum.setText("收款人:" + entity.account);
            holder.tvCashName.setText("账户:" + entity.payee);
            holder.tvCashBank.setText("开户行:" + entity.bank);
        } else {
            holder.tvCashBank.setVisibility(View.GONE);
            holder.tvCashType.setText("支付宝");
            holder.tvCashTypeNum.setText("收款人:" + entity.account);
            holder.tvCashName.setText("账户:" + entity.payee);
        }

        // The position is captured at bind time, so if entries are removed without rebinding, a
        // later tap reports the old index.
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onDelListener(position);
            }
        });
    }

    /**
     * Only the index is reported, and removing the entry from the caller's list is left to this
     * callback.
     */
    public interface OnEditClickListener {
        void onDelListener(int position);
    }

    public void setOnEditClickListener(CashTypeListAdapter.OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvCashType;
        private TextView tvCashTypeNum;
        private TextView tvCashName;
        private TextView tvCashBank;
        private ImageView imgDel;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvCashType = (TextView) view.findViewById(R.id.tv_cash_type);
            tvCashTypeNum = (TextView) view.findViewById(R.id.tv_cash_type_num);
            tvCashName = (TextView) view.findViewById(R.id.tv_cash_name);
            tvCashBank = (TextView) view.findViewById(R.id.tv_cash_bank);
            imgDel = (ImageView) view.findViewById(R.id.img_del);
        }
    }
}
