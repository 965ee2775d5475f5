/*
 * Serializable holder of one recipient's display name, phone number, sort key and selected flag,
 * with a plain getter and setter for each and no checks.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * A recipient: name and phone, from the phone book or typed in. selected is 1 when chosen.
 */
public class ContactBean implements Serializable {

    private String displayName;
    private String phoneNum;
    /**
     * Stored as given; this class neither fills nor compares it.
     */
    private String sortKey;
    /**
     * Defaults to 0, so a new bean starts unchosen.
     */
    private int selected;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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
