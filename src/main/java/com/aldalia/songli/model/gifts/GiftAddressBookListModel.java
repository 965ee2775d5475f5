/*
 * Holds a flat contact list and builds an alphabetical grouping of it for display. Callers fill
 * mList through addItem or addList, then call initGroup, which puts each contact into a letter
 * bucket by the first character of its sortKey and drops the empty buckets. The groups hold the
 * same item objects as mList, so initGroup must be rerun after the list changes. getGroupPosition
 * then maps a letter to the nearest group that actually exists.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GiftAddressBookListModel extends SgModel {

    //联系人列表集合
    public List<GiftAddressBookItemModel> mList;
    //通讯录分组集合
    public List<Group> mGroup;
    //分组关键字数组
    private String[] groupKeys = {"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public GiftAddressBookListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftAddressBookItemModel item) {
        if (mList == null) {
            mList = new ArrayList<GiftAddressBookItemModel>();
        }

        mList.add(item);
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public GiftAddressBookItemModel getItem(int pos) {
        if (pos >= getCount()) {
            return null;
        }
        return mList.get(pos);
    }

    public GiftAddressBookItemModel removeItem(int pos) {
        if (pos >= getCount()) {
            return null;
        }
        return mList.remove(pos);
    }

    public void clear() {
        if (mList == null) {
            mList = new ArrayList<GiftAddressBookItemModel>();
        }

        mList.clear();
    }

    /**
     * Appends the other model's items by reference; a null or empty source is a no-op.
     */
    public void addList(GiftAddressBookListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * 根据传入的字符串，提取首字母
     *
     * @param str 原始字符串
     * @return 返回大写字母或'#'(数字)
     */
    private String getAlpha(String str) {
        // Examples: null or "  " gives "#", " bob" gives "B", "3a" gives "#"; only the first
        // non-blank character is checked.
        String sortString;
        if (str == null) {
            sortString = "#";
        } else if (str.trim().length() == 0) {
            sortString = "#";
        } else {
            // 首字符大写(补：需要转换为汉语拼音，现在只能取首字母，如果首字母是中文则分组排在最后)
            char first = str.trim().substring(0, 1).charAt(0);
            // 正则表达式，判断首字母是否是英文字母
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(first + "").matches()) {
                // 首字母大写
                sortString = (first + "").toUpperCase();
            } else {
                sortString = "#";
            }
        }
        return sortString;
    }

    /**
     * 初始化分组
     */
    public void initGroup() {

        // Empties each old Group before dropping it, so anyone still holding a Group from an
        // earlier call sees it empty rather than stale.
        if (mGroup == null) {
            mGroup = new ArrayList<Group>();
        } else {
            for (int i = 0; i < mGroup.size(); i++) {
                mGroup.get(i).clear();
            }
            mGroup.clear();
        }

        // Creates one Group per key in groupKeys order, so mGroup indices match groupKeys indices
        // until the pruning pass below.
        for (int i = 0; i < groupKeys.length; i++) {
            mGroup.add(new Group(groupKeys[i]));
        }

        for (int i = 0; i < getCount(); i++) {
            boolean hasFind = false;
            GiftAddressBookItemModel addressBookItemModel = getItem(i);
            // getAlpha yields a single uppercase A–Z or "#"; items keep their mList order inside
            // each group.
            String key = getAlpha(addressBookItemModel.sortKey);
            for (int j = 0; j < groupKeys.length; j++) {
                if (key.equalsIgnoreCase(groupKeys[j])) {
                    mGroup.get(j).addItem(addressBookItemModel);
                    hasFind = true;
                    break;
                }
            }
            //将未能找到的首字母放到最后一个集合里面
            if (!hasFind) {
                // The last key is "#", so this shares the bucket that non-letter keys already go
                // to.
                mGroup.get(groupKeys.length - 1).addItem(addressBookItemModel);
            }
        }

        // Removes empty groups in place; the index advances only when a group is kept, because a
        // removal shifts the next group into slot i. Afterwards mGroup holds only non-empty groups
        // in groupKeys order, e.g. A, C, #.
        for (int i = 0; i < mGroup.size(); ) {
            if (mGroup.get(i).getCount() > 0) {
                i++;
                continue;
            }
            mGroup.remove(i);
        }
    }

    public int getGroupCount() {
        return mGroup == null ? 0 : mGroup.size();
    }

    public Group getGroup(int pos) {
        if (pos >= getGroupCount()) {
            return null;
        }
        return mGroup.get(pos);
    }

    /**
     * Case-sensitive exact match on the group key; -1 when no current group has that key.
     */
    private int getGroupPositionByLetter(String letter){
        for(int i = 0; i < getGroupCount(); i++) {
            if(getGroup(i).mKey.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the group for the letter if it exists, else the first existing group after it in
     * groupKeys order, else the nearest one before it, else -1 when there are no groups. Example
     * with groups A, C, #: "C" gives 1, "B" gives 1 (C), "Z" gives 2 (#).
     */
    public int getGroupPosition(String letter){
        int position = getGroupPositionByLetter(letter);
        if(position != -1) {
            return position;
        } else {
            // If the letter is not in groupKeys, index ends at groupKeys.length, the forward scan
            // does nothing and the backward scan starts from "#", returning the last group.
            int index = 0;
            for (; index < groupKeys.length; index++) {
                if (letter.equals(groupKeys[index])) {
                    break;
                }
            }

            for(int i = index + 1; i < groupKeys.length; i++) {
                position = getGroupPositionByLetter(groupKeys[i]);
                if(position != -1) {
                    return position;
                }
            }

            for(int i = index - 1; i >= 0; i--) {
                position = getGroupPositionByLetter(groupKeys[i]);
                if(position != -1) {
                    return position;
                }
            }
            return -1;
        }
    }

    /**
     * 分组组织联系人集合
     */
    public static class Group {

        //关键字
        public String mKey;
        //联系人集合
        public List<GiftAddressBookItemModel> mList;

        public Group(String key) {
            this.mKey = key;
            mList = new ArrayList<GiftAddressBookItemModel>();
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public void addItem(GiftAddressBookItemModel item) {
            if (mList == null) {
                mList = new ArrayList<GiftAddressBookItemModel>();
            }

            mList.add(item);
        }

        public GiftAddressBookItemModel getItem(int pos) {
            if (pos >= getCount()) {
                return null;
            }
            return mList.get(pos);
        }

        public void clear() {
            if (mList == null) {
                mList = new ArrayList<GiftAddressBookItemModel>();
            }

            mList.clear();
        }
    }
}
