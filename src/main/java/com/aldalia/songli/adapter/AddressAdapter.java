/*
 * Shows saved address entries in an adapter-backed list view, filling name, phone and address text
 * from each MyAddressListEntity.NodesBean and marking entries with state 1 using the open image.
 * Row views are recycled through a ViewHolder stored in the view tag. Taps on the default image,
 * the edit area and the delete area are sent with the row position to a single
 * OnEditClickListener. That listener must be set through setOnEditClickListener before any row is
 * tapped, and the adapter itself never changes mData.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.base.ABaseAdapter;
import com.aldalia.songli.entity.MyAddressListEntity;

import java.util.List;

public class AddressAdapter extends ABaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MyAddressListEntity.NodesBean> mData;
    /**
     * Receives all three row actions and stays null until setOnEditClickListener is called.
     */
    private OnEditClickListener onEditClickListener;

    public AddressAdapter(Context context, List<MyAddressListEntity.NodesBean> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Each position indexes mData, which is the same list object the caller passed to the
     * constructor, so the caller can look up the entry in its own reference.
     */
    public interface OnEditClickListener {
        void onDefaultListener(int position);

        void onEditListener(int position);

        void onDelListener(int position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressAdapter.ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder set as the tag, letting later binds skip the
        // findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.address_list_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_get_name);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_get_phone);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_get_address);
            viewHolder.ivDefault = (ImageView) convertView.findViewById(R.id.img_default);
            viewHolder.llEdit = (LinearLayout) convertView.findViewById(R.id.layout_edit);
            viewHolder.llDel = (LinearLayout) convertView.findViewById(R.id.layout_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyAddressListEntity.NodesBean entity = mData.get(position);
        viewHolder.tvName.setText(entity.consignee);
        viewHolder.tvPhone.setText(entity.phone);
        viewHolder.tvAddress.setText(entity.address);

        // Both branches set an image, so a recycled row never keeps the previous entry's image; 0
        // and any value other than 1 show the closed image.
        if (entity.state == 1) {
            viewHolder.ivDefault.setImageResource(R.mipmap.btn_c_open);
        } else {
            viewHolder.ivDefault.setImageResource(R.mipmap.btn_c_close);
        }

        // The handlers are replaced on every bind so that the captured position matches the entry
        // now shown in a recycled row.
        viewHolder.ivDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onDefaultListener(position);
            }
        });

        viewHolder.llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onEditListener(position);
            }
        });

        viewHolder.llDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onDelListener(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvAddress;
        private ImageView ivDefault;
        private LinearLayout llEdit;
        private LinearLayout llDel;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }
}
