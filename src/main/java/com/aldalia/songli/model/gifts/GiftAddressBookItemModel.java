/*
 * Plain contact record; GiftAddressBookListModel.initGroup files it into a letter group by the
 * first character of sortKey.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftAddressBookItemModel extends SgModel {
    //联系人姓名
    public String name;
    //排序的关键字
    public String sortKey;
    //是否选择
    public boolean isSelect;

    //    用户手机号
    public String mobile;
}
