/*
 * Shows saved payout methods as a single-choice list. Rows render like the delete list, but carry
 * a chosen or not-chosen image driven by each entry's isChoose. Tapping a row finds the currently
 * chosen index and passes it, with the tapped index, to the OnItemClickListener, which must be set
 * before any tap. The adapter never changes isChoose itself, so the selection moves only when the
 * callback updates the shared list and the rows are bound again.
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

public class ChooseCashTypeListAdapter extends RecyclerView.Adapter<ChooseCashTypeListAdapter.MyViewHolder> {

    private Context mContext;
    private List<CashTypeEntity.NodesBean> mData;
    private ChooseCashTypeListAdapter.OnItemClickListener onItemClickListener;
    // position of the entry bound last as chosen
    private int oldPosition;

    public ChooseCashTypeListAdapter(Context context, List<CashTypeEntity.NodesBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.choose_cash_type_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CashTypeEntity.NodesBean entity = mData.get(position);

        // methodType 1 shows the bank line, and other types hide it so a recycled row does not
        // show an earlier bank.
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

        // Binding a row with isChoose 1 stores its position in oldPosition. If no chosen row has been
        // bound yet, oldPosition keeps its default of 0.
        if (entity.isChoose == 1) {
            oldPosition = position;
            holder.imgChoose.setImageResource(R.mipmap.btn_c_open);
        } else {
            holder.imgChoose.setImageResource(R.mipmap.btn_c_close);
        }

        // oldPosition is refreshed from the data at tap time, so it names the chosen row even if that row
        // has not been bound.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan stops at the first entry with isChoose 1; if none is found, oldPosition
                // keeps its value from the last bind or the last tap, so the callback may get an
                // index whose entry has isChoose 0.
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).isChoose == 1) {
                        oldPosition = i;
                        break;
                    }
                }
                // Example: with isChoose values 0, 1, 0 and a tap on the third row, the callback
                // receives (1, 2); tapping the already chosen row gives (1, 1).
                onItemClickListener.onChooseListener(oldPosition, position);
            }
        });
    }

    public void setOnItemClickListener(ChooseCashTypeListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        private ImageView imgChoose;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tvCashType = (TextView) view.findViewById(R.id.tv_cash_type);
            tvCashTypeNum = (TextView) view.findViewById(R.id.tv_cash_type_num);
            tvCashName = (TextView) view.findViewById(R.id.tv_cash_name);
            tvCashBank = (TextView) view.findViewById(R.id.tv_cash_bank);
            imgChoose = (ImageView) view.findViewById(R.id.img_choose);
        }
    }

    /**
     * Receives the chosen index found at tap time and the tapped index, both indexes into mData.
     */
    public interface OnItemClickListener {
        void onChooseListener(int oldPosition, int position);
    }
}
