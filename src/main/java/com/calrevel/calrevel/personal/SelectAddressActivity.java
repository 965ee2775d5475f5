/*
 * Picks an address step by step through province, city and district lists loaded from the location
 * service. mLeave is the current level and mId the id whose children loadList fetches. Each tap
 * records the choice, appends its name to the header text and loads the next level. A district
 * pick, or an empty district list, ends in selectComplete, which returns the location id and name
 * to the caller.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationListModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationModel;
import com.ralvovia.sgframelibrary.service.sige.SgLocationService;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/**
 * 选择地址
 */
public class SelectAddressActivity extends SgActivity {

    private LayoutInflater layoutInflater;
    public TextView mText;
    /**
     * mLeave is 1, 2 or 3 for province, city or district. mId starts at 1 and is the parent id for
     * the next loadList.
     */
    public int mLeave = 1;
    public int mId = 1;
    public ListView mList;
    private SgLocationService mLocationService;
    private SgLocationListModel mModel;
    private SgLocationModel mProvinceModel;
    private SgLocationModel mCityModel;
    private SgLocationModel mDistrictModel;

    /**
     * Reads mModel directly, so calling notifyDataSetChanged after mModel is replaced is enough to
     * refresh the list.
     */
    private MyListAdapter myListAdapter = new MyListAdapter();

    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.size();
        }

        @Override
        public Object getItem(int position) {
            return mModel == null ? null : mModel.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses recycled rows and casts the row root to TextView, so the item layout's
                // root must be a TextView.
                convertView = layoutInflater.inflate(R.layout.select_address_item, parent, false);
            }
            TextView checkedTextView = (TextView) convertView;
            checkedTextView.setText(mModel.getItem(position).name);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_order_address);
        layoutInflater = LayoutInflater.from(this);
        mText = (TextView) findViewById(R.id.text_lbs);
        mList = (ListView) findViewById(R.id.list_area);
        mList.setDivider(getResources().getDrawable(R.drawable.select_address_dashed_line));
        mList.setAdapter(myListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: at level 1, tapping a province with id 12 stores it, moves mLeave to 2,
                // appends its name and sets mId to 12, so loadList fetches that province's cities.
                // At level 3 the tap finishes the pick instead.
                if (mLeave == 1) {
                    mProvinceModel = mModel.getItem(position);
                } else if (mLeave == 2) {
                    mCityModel = mModel.getItem(position);
                } else if (mLeave == 3) {
                    mDistrictModel = mModel.getItem(position);
                    selectComplete();
                    return;
                }

                mLeave++;
                addText(mModel.getItem(position).name);
                mId = mModel.getItem(position).id;

                loadList();
            }
        });
    }

    /**
     * With a district chosen, its id is returned with all three names. The else case is reached
     * when the district list came back empty; it uses the city's id and two names, and needs
     * mProvinceModel and mCityModel already set.
     */
    protected void selectComplete() {
        Intent newIntent = new Intent();
        Bundle data = new Bundle();
        if (mDistrictModel != null) {
            data.putInt("locationId", mDistrictModel.id);
            data.putString("locationName", String.format("%s %s %s", mProvinceModel.name, mCityModel.name, mDistrictModel.name));
        } else {
            data.putInt("locationId", mCityModel.id);
            data.putString("locationName", String.format("%s %s", mProvinceModel.name, mCityModel.name));
        }
        newIntent.putExtras(data);
        this.setResult(RESULT_OK, newIntent);
        finish();
    }

    public void addText(String name) {
        // Appends the name directly to the current header text, with no separator.
        String text = mText.getText() + name;
        mText.setText(text);
    }

    /**
     * Does not check msg.what, so failure replies go through the same null and error checks as
     * successes.
     */
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(SelectAddressActivity.this, "网络错误", 0).show();
            } else {
                if (model.error != 0) {
                    SgToast.makeText(SelectAddressActivity.this, model.dsp, 0).show();
                } else {
                    mModel = (SgLocationListModel)model;
                    // Cities with no districts end the selection at once, with the city as the
                    // result.
                    if (mLeave == 3 && (mModel == null || mModel.size() == 0)) {
                        selectComplete();
                    }else {
                        myListAdapter.notifyDataSetChanged();
                        mList.requestLayout();
                    }
                }
            }
        }
    };

    /**
     * The service is reused between levels; each call adds the current mId as "id" before loading.
     */
    public void loadList() {
        if (mLocationService == null) {
            mLocationService = new SgLocationService();
        }
        mLocationService.addParam("id", String.valueOf(mId));
        mLocationService.loadList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The first list, the children of id 1, is loaded here rather than in onCreate. Each later
     * resume reloads the list for the current mId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }
}
