/*
 * Displays a read-only list of records in RecyclerView rows, copying the time, state text, method
 * name, account with payee, and amount straight from CashListEntity.NodesBean fields. No click
 * handling is attached. Rows change only when the caller edits the shared list and notifies the
 * adapter.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.CashListEntity;

import java.util.List;

public class CashListAdapter extends RecyclerView.Adapter<CashListAdapter.MyViewHolder> {

    private Context mContext;
    private List<CashListEntity.NodesBean> mData;

    public CashListAdapter(Context context, List<CashListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public CashListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CashListAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cash_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CashListAdapter.MyViewHolder holder, final int position) {
        CashListEntity.NodesBean entity = mData.get(position);
        holder.tvTime.setText(entity.addTime);
        holder.tvState.setText(entity.stateText);
        holder.tvCashType.setText(entity.methodName);
        // Account and payee are joined as account(payee), for example "1234(A)"; a null field
        // shows as the text null through string concatenation.
        holder.tvCashTypeNum.setText(entity.account + "(" + entity.payee + ")");
        // The amount gets the currency sign with no space after it.
        holder.tvCashNum.setText("￥" + entity.balance);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Child views are found once per created row and reused on every later bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvTime;
        private TextView tvState;
        private TextView tvCashType;
        private TextView tvCashTypeNum;
        private TextView tvCashNum;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvState = (TextView) view.findViewById(R.id.tv_state);
            tvCashType = (TextView) view.findViewById(R.id.tv_cash_type);
            tvCashTypeNum = (TextView) view.findViewById(R.id.tv_cash_type_num);
            tvCashNum = (TextView) view.findViewById(R.id.tv_cash_num);
        }
    }
}
