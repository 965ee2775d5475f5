/*
 * List adapter over ContactBean rows that shows each contact's display name and phone number in
 * choose_people_list_item. Rows use a view holder: a row is inflated and its two text views are
 * looked up once, then reused through the view's tag.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.ContactBean;

import java.util.List;

/**
 * Recipient rows: name and phone number.
 */
public class ChoosePeopleAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list appear once the list is refreshed.
     */
    private List<ContactBean> mData;

    public ChoosePeopleAdapter(Context mContext, List<ContactBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
        // The row position doubles as its id, so ids change when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.choose_people_list_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view carries the holder stored in its tag when it was inflated, so no
            // lookups are repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ContactBean entity = mData.get(position);
        viewHolder.tvName.setText(entity.getDisplayName());
        viewHolder.tvPhone.setText(entity.getPhoneNum());
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvPhone;
    }
}
