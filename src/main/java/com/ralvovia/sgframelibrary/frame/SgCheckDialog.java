/*
 * Dialog that lists strings, each with a checkbox, and records the chosen rows in mData, keyed by
 * list position with the row's text as value. bindAdapter attaches the list to the dialog's
 * sg_dialog_list ListView, by default through the inner MyListAdapter. That adapter rebuilds each
 * row's checked state from mData and installs click listeners that update mData. In single-choice
 * mode checking a row clears the others, and in both modes the last checked row cannot be
 * unchecked. setData swaps in a prepared selection and scrolls to its lowest position.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SgCheckDialog extends SgDialog {

    // 已选中的项,key是checkbox的position,value是对应的文本
    public HashMap<Integer, Object> mData;

    // 是否能多选
    public boolean multiChoice = false;

    /**
     * Set by bindAdapter and null until then, which makes setData skip scrolling.
     */
    public ListView mListView;

    public SgCheckDialog(Context context) {
        super(context);
        mData = new HashMap<Integer, Object>();
    }

    public final void bindAdapter(Context context, BaseAdapter adapter, ArrayList<String> list) {

        // Does nothing when the layout lacks a ListView with this id, leaving mListView null.
        View view = findViewById(R.id.sg_dialog_list);
        if (view != null && view instanceof ListView) {
            mListView = (ListView)view;
            // Only the default adapter preselects row 0, and only when no selection was set
            // before; the list then needs at least one entry for list.get(0). A caller-supplied
            // adapter is used as is, with no preselection.
            if (adapter == null) {
                adapter = new MyListAdapter(context, list);
                if (mData.size() == 0) {
                    Object object = list.get(0);
                    mData.put(0, object);
                }
            }
            mListView.setAdapter(adapter);
            fitListViewHeight(mListView);
        }
    }

    /**
     * Replaces the map object itself, so later checkbox clicks write into the caller's map. When
     * the list is bound and data is not empty, it scrolls to the smallest key; the loop is needed
     * because HashMap keys come in no sorted order. Example: keys {5, 2, 9} give setSelection(2).
     */
    public final void setData(HashMap<Integer, Object> data) {
        mData = data;
        if (mListView != null && data.size() != 0) {
            Integer[] arr = new Integer[data.size()];
            Set<Integer> key = data.keySet();
            key.toArray(arr);
            int index = arr[0];
            for (int i = 1; i < arr.length; i++) {
                if (index >= arr[i]) {
                    index = arr[i];
                }
            }
            mListView.setSelection(index);
        }
    }

    class MyListAdapter extends BaseAdapter {

        protected ArrayList<String> _list;
        protected Context _context;

        public MyListAdapter(Context context, ArrayList<String> list) {
            this._context = context;
            this._list = list;
        }

        @Override
        public int getCount() {
            return _list.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0 to size minus 1 yield an empty string instead of throwing, so
            // the cast in getView still gets a String.
            Object object = "";
            if (position < 0) {
                return object;
            }
            if (position >= _list.size()) {
                return object;
            }
            object = _list.get(position);
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            String text = (String)getItem(position);
            // A recycled row without a tag is inflated anew; the tag holds the row's
            // CheckDialogItem, so child lookups happen once per inflated view.
            if (view == null || view.getTag() == null) {
                LayoutInflater li = LayoutInflater.from(_context);

                view = li.inflate(R.layout.sg_common_dialog_style_4_item, null);
                CheckDialogItem newItem = new CheckDialogItem();
                newItem.checkBox = (CheckBox)view.findViewById(R.id.sg_common_dialog_style_4_item_check);
                newItem.textView = (TextView)view.findViewById(R.id.sg_common_dialog_style_4_item_text);
                view.setTag(newItem);
            }
            CheckDialogItem item = (CheckDialogItem)view.getTag();
            // Listeners are rebuilt on every bind because a recycled row may now show a different
            // position and text.
            item.checkBox.setOnClickListener(new CheckBoxOnClickListener(item, position, text));
            item.textView.setOnClickListener(new TextViewOnClickListener(item));

            // 对复用的checkbox进行选择
            if (multiChoice == false) {
                // In single mode the box is checked exactly when mData holds this position, as in
                // the multi branch; this resets any stale state left on a recycled row.
                if (mData.size() > 0) {
                    Object object = mData.get(position);
                    if (object == null) {
                        item.checkBox.setChecked(false);
                    } else {
                        item.checkBox.setChecked(true);
                    }
                } else {
                    item.checkBox.setChecked(false);
                }
            } else {
                Object object = mData.get(position);
                if (object != null) {
                    item.checkBox.setChecked(true);
                } else {
                    item.checkBox.setChecked(false);
                }
            }

            item.textView.setText(text);
            return view;
        }

        public class CheckBoxOnClickListener implements View.OnClickListener {

            private CheckDialogItem _item;
            private int _position;
            private String _text;

            public CheckBoxOnClickListener(CheckDialogItem item, int position, String text) {
                this._item = item;
                this._position = position;
                this._text = text;
            }

            @Override
            public void onClick(View v) {
                // CheckBox has already toggled its own state when this runs, so isChecked reports
                // the new state.
                if (_item.checkBox.isChecked()) {
                    // When multiChoice is false, checking a box first clears every other
                    // selection, so only one entry stays in mData.
                    if (multiChoice == false) {
                        if (mData.size() > 0) {
                            mData.clear();
                            notifyDataSetChanged();
                        }
                    }
                    // Example: in single mode {2=B} followed by a tap on row 5 gives {5=E}, while
                    // in multi mode {2=B} becomes {2=B, 5=E}.
                    mData.put(_position, _text);

                } else {
                    // Unchecking removes the row, but if that empties mData the row is put back
                    // and the list refreshed so its box shows checked again. Example: with only
                    // {5=E}, tapping row 5 leaves {5=E}.
                    mData.remove(_position);
                    if (mData.size() <= 0) {
                        mData.put(_position, _text);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        public class TextViewOnClickListener implements View.OnClickListener {

            private CheckDialogItem _item;

            public TextViewOnClickListener(CheckDialogItem item) {
                this._item = item;
            }

            @Override
            public void onClick(View v) {
                // Tapping the text runs the same toggle and the same checkbox listener as tapping
                // the box.
                _item.checkBox.performClick();
            }

        }
    }

    /**
     * Row view holder stored as the inflated view's tag.
     */
    public class CheckDialogItem {

        public CheckBox checkBox;
        public TextView textView;
    }

}
