/*
 * Reads every phone number from the device contacts into a list shown with a letter index bar,
 * ordered by the contacts provider's primary sort key. Reading needs the READ_CONTACTS permission.
 * If it is already held, loadData runs straight from onCreate. Otherwise the permission result
 * callback runs it, or on refusal shows a toast and closes the screen. Each row starts out marked
 * as selected when its number matches one already in ChoosePeopleActivity.mDataPeopleTemp. After
 * reading, a handler message reports whether any row was found, and setData binds the rows to
 * ContactListAdapter together with the index bar.
 */
package com.aldalia.songli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ContactListAdapter;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.entity.ContactBean;
import com.aldalia.songli.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone book contacts ordered by sort key. Tapping a row adds it to or removes it from
 * ChoosePeopleActivity.mDataPeopleTemp (done by ContactListAdapter).
 */
public class ChoosePeopleInPhoneActivity extends BaseActivity {

    private ListView mListView;
    private QuickAlphabeticBar mAlphabeticBar;
    /**
     * Filled by loadData and passed by reference to the adapter in setData.
     */
    private List<ContactBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, counts as a refusal, so
        // the screen closes instead of showing an empty list.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData();
        } else {
            showShortImageToast("没有读取通讯录的权限");
            finish();
        }
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("手机通讯录");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.choose_people_in_phone_activity);
        mListView = (ListView) findViewById(R.id.listView);
        mAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.alphabeticBar);
        // The index bar gets the same list view that setData later fills.
        mAlphabeticBar.setListView(mListView);
    }

    @Override
    public void loadData() {
        // The projection order fixes the column indexes read below: 0 is the name, 1 the number
        // and 2 the sort key; ordering by SORT_KEY_PRIMARY makes the rows come out in sort-key
        // order.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY}, null, null,
                Phone.SORT_KEY_PRIMARY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactBean bean = new ContactBean();
                bean.setDisplayName(cursor.getString(0));
                // Spaces and hyphens are removed so that numbers compare equal whatever their
                // formatting, e.g. "123-456 789" becomes "123456789".
                bean.setPhoneNum(cursor.getString(1).replaceAll("[\\s-]", ""));
                bean.setSortKey(cursor.getString(2));
                // A contact is marked selected when any already-chosen entry has the same stripped
                // number; names are not compared, so two contacts that share a number are both
                // marked.
                for (ContactBean chosen : ChoosePeopleActivity.mDataPeopleTemp) {
                    if (chosen.getPhoneNum().equals(bean.getPhoneNum()))
                        bean.setSelected(1);
                }
                mData.add(bean);
            }
            cursor.close();
        }
        // Message 1 is sent when at least one row was read, and -1 when none was, including when
        // the query returned no cursor.
        mHandler.sendEmptyMessage(mData.size() > 0 ? 1 : -1);
    }

    @Override
    public void setData() {
        mListView.setAdapter(new ContactListAdapter(this, mData, mAlphabeticBar));
    }
}
