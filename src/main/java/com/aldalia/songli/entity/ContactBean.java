package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * A recipient: name and phone, from the phone book or typed in. selected is 1 when chosen.
 */
public class ContactBean implements Serializable {

    private String desplayName;
    private String phoneNum;
    private String sortKey;
    private int selected;

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
