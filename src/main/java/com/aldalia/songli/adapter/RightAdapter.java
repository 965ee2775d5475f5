/*
 * Shows the right pane of the category list: getView binds one NodesBean per row, writing its name
 * and inflating one text view per child into the row's container. Each of these views gets its own
 * OpenListener holding the id and name it was bound with, so a tap starts PresentListActivity for
 * the entry behind that exact view. getCount, getItem and getView read the list passed to the
 * constructor directly; it is not copied.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.activity.PresentListActivity;
import com.aldalia.songli.entity.PresentKindListEntity;

import java.util.List;

/**
 * One row per top category (same index as the left list): its name, then its children.
 * Tapping the name or a child opens PresentListActivity with that category's id and name.
 */
public class RightAdapter extends BaseAdapter {
    private Context mContext;
    private List<PresentKindListEntity.NodesBean> mData;

    public RightAdapter(Context mContext, List<PresentKindListEntity.NodesBean> mData) {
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
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a recycled row keeps its layout and
            // is only rebound below.
            convertView = View.inflate(mContext, R.layout.kind_right_item, null);
        }
        PresentKindListEntity.NodesBean entity = mData.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(entity.name);
        tvName.setOnClickListener(new OpenListener(entity.id, entity.name));
        // Child rows are rebuilt on every bind, since recycled rows hold another category's.
        LinearLayout layoutChilds = (LinearLayout) convertView.findViewById(R.id.layout_childs);
        layoutChilds.removeAllViews();
        // A category without childs keeps the empty container left by the clear above.
        if (entity.childs != null) {
            for (PresentKindListEntity.NodesBean.ChildsBean child : entity.childs) {
                TextView tvChild = (TextView) View.inflate(mContext, R.layout.kind_right_child_item, null);
                tvChild.setText(child.name);
                tvChild.setOnClickListener(new OpenListener(child.id, child.name));
                layoutChilds.addView(tvChild);
            }
        }
        return convertView;
    }

    /**
     * A new listener is made for each bound view, so a recycled row's old listener is replaced and
     * does not point at the earlier category.
     */
    private class OpenListener implements View.OnClickListener {
        private String id;
        private String name;

        OpenListener(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PresentListActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            mContext.startActivity(intent);
        }
    }
}
