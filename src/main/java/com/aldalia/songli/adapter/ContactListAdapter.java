/*
 * Shows phone contacts in a ListView grouped under first-letter headers, and lets the user tick
 * contacts in or out of a shared selection. The constructor maps each letter to the position of
 * its first contact and hands that map to the alphabet side bar, so the bar can jump to a letter.
 * getView draws a header wherever a contact's letter differs from the previous row's, which groups
 * correctly only when the list arrives sorted by sort key. Tapping a row flips the contact's
 * selected flag and keeps ChoosePeopleActivity.mDataPeopleTemp in step, matching entries by phone
 * number.
 */
package com.aldalia.songli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.activity.ChoosePeopleActivity;
import com.aldalia.songli.entity.ContactBean;
import com.aldalia.songli.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactBean> mData;
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Sorted distinct header letters, rebuilt from the index map at the end of the constructor.
     */
    private String[] sections;
    private Context context;

    public ContactListAdapter(Context context, List<ContactBean> mData, QuickAlphabeticBar alpha) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mData = mData;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[mData.size()];

        // Only the first occurrence of each letter is stored. For sort keys "an", "bo", "bu" the
        // map becomes A→0 and B→1, which is the row the side bar scrolls to.
        for (int i = 0; i < mData.size(); i++) {
            //当前汉语拼音首字母
            String currentStr = getAlpha(mData.get(i).getSortKey());
            if (!alphaIndexer.containsKey(currentStr)) {
                alphaIndexer.put(currentStr, i);// 在alphaIndexer中存入或更新{索引值：key 位置：value}
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // Sorting the letters as strings puts "#" ahead of "A" to "Z", because '#' has a lower
        // char code.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        // The side bar shares this map, so its positions are valid only while mData keeps the
        // order it had when the adapter was built.
        alpha.setAlphaIndexer(alphaIndexer);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and keeps its child views in a holder stored as the tag; a
        // recycled row reads the holder back.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_people_in_phone_item, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_layout);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.viewLine = convertView.findViewById(R.id.view_line);
            holder.tvNamePhone = (TextView) convertView.findViewById(R.id.tv_name_phone);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactBean contact = mData.get(position);
        final String name = contact.getDisplayName();
        final String number = contact.getPhoneNum();
        holder.tvNamePhone.setText(name + "  " + number);
        // The label reads selected when the flag is 1, and unselected for any other value.
        if (contact.getSelected() == 1) {
            holder.tvAdd.setText("已选");
        } else {
            holder.tvAdd.setText("未选");
        }

        //根据position获取首字母作为目录catalog
        final String currentStr = getAlpha(contact.getSortKey());
        //上一个汉语拼音首字母，如果不存在为" "
        String previousStr = (position - 1) >= 0 ? getAlpha(mData.get(position - 1).getSortKey()) : " ";
        // Row 0 compares its letter with " ", which getAlpha never returns, so the first row
        // always gets a header. A later row shows one only where its letter changes.
        if (!previousStr.equals(currentStr)) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(currentStr);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 0 means unselected. Any other value is treated as selected and cleared
                // on tap.
                if (contact.getSelected() == 0) {
                    contact.setSelected(1);
                    // Redraws the list so that the label of the tapped row shows the new state.
                    notifyDataSetChanged();
                    String phone = contact.getPhoneNum();
                    List<ContactBean> beanList = ChoosePeopleActivity.mDataPeopleTemp;
                    int size = beanList.size();
                    for (int i = 0; i < size; i++) {
                        ContactBean bean = beanList.get(i);
                        // If a contact with the same phone number is already in the shared list,
                        // the handler returns without adding. A number therefore appears there at
                        // most once, even when two contact rows carry it.
                        if (bean.getPhoneNum().equals(phone)) {
                            return;
                        }
                    }
                    ChoosePeopleActivity.mDataPeopleTemp.add(contact);
                } else {
                    // Deselecting removes the first shared entry whose phone number matches, which
                    // may be a different ContactBean object with the same number.
                    contact.setSelected(0);
                    notifyDataSetChanged();
                    String phone = contact.getPhoneNum();
                    List<ContactBean> beanList = ChoosePeopleActivity.mDataPeopleTemp;
                    int size = beanList.size();
                    for (int i = 0; i < size; i++) {
                        ContactBean bean = beanList.get(i);
                        if (bean.getPhoneNum().equals(phone)) {
                            ChoosePeopleActivity.mDataPeopleTemp.remove(i);
                            // the list holds each number once; stop before indexing past the shrunk list
                            break;
                        }
                    }
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout layout;
        private TextView tvTitle;//按照首字母分类的textVie
        private View viewLine;
        private TextView tvNamePhone;
        private TextView tvAdd;
    }

    /**
     * Maps a sort key to its header letter. Null or blank gives "#", and a first non-space ASCII
     * letter is upper-cased, while anything else gives "#"; for example " wang" gives "W" and
     * "3com" gives "#".
     */
    private String getAlpha(String str) {
        String returnStr = "";
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            // 是英文字母就直接转成大写字母
            returnStr = (c + "").toUpperCase();
        } else {
            returnStr = "#";
        }
        return returnStr;
    }

}
