/*
 * Shows the list of gift recipients passed in under the "people" extra and returns it to the
 * caller. The list lives in the public static mDataPeopleTemp, so other classes can reach it
 * without this instance. onResume re-reads that list whenever the screen comes back, for example
 * from AddPeopleActivity or ChoosePeopleInPhoneActivity, which are started without asking for a
 * result. The finish button sends the same list back with RESULT_OK under the same "people" key.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ChoosePeopleAdapter;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.entity.ContactBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoosePeopleActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = ChoosePeopleActivity.class.getSimpleName();

    private ListView mListView;
    private List<ContactBean> mData = new ArrayList<>();
    private ChoosePeopleAdapter mAdapter;
    private TextView tvAdd;
    private TextView tvChoose;//从手机通讯录中选择人
    private Button btnFinish;
    /**
     * Shared recipient list, replaced in onCreate by the incoming extra and read by loadData,
     * onResume and the finish button; assigning it to mData makes both fields refer to the same
     * list object.
     */
    public static List<ContactBean> mDataPeopleTemp = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties the list held from before, then points the field at the list read from the
        // intent; setData reads mData.size(), so callers are expected to supply "people".
        mDataPeopleTemp.clear();
        mDataPeopleTemp = (List<ContactBean>) getIntent().getSerializableExtra("people");
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mListView is set only in initView, so this skips the refresh until the views exist; on
        // later resumes it picks up any change to the shared list and posts message 2 to the base
        // handler.
        if (mListView != null){
            mData = mDataPeopleTemp;
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.red_text));
        titleBar.setTitleText("收礼人列表");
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
        setContentView(R.layout.choose_people_activity);
        mListView = (ListView) findViewById(R.id.listView);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        tvAdd.setOnClickListener(this);
        tvChoose.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        mData = mDataPeopleTemp;
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void setData() {
        mAdapter = new ChoosePeopleAdapter(this,mData);
        mListView.setAdapter(mAdapter);
        // The finish button is shown only when there is at least one recipient; with an empty list
        // it is removed from the layout with GONE.
        if (mData.size() > 0){
            btnFinish.setVisibility(View.VISIBLE);
        }else {
            btnFinish.setVisibility(View.GONE);
        }
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Sends back the shared static list rather than mData; after loadData or onResume
                // both refer to the same list.
                intent.putExtra("people", (Serializable) mDataPeopleTemp);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_add:
                // Neither screen is started for a result; when the user comes back, onResume
                // refreshes from the shared list.
                Intent intent = new Intent(ChoosePeopleActivity.this,AddPeopleActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_choose:
                Intent intent2 = new Intent(ChoosePeopleActivity.this,ChoosePeopleInPhoneActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
