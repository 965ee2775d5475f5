/*
 * Walks the user through a three-level region choice, province then city then district, loading
 * each level's list from SgLocationService by parent id. mLeave tracks the current level and mId
 * the id to load. An item click records the picked model, appends its name to the header text,
 * moves mLeave on and reloads with the picked id. Replies arrive on mHandler, which swaps mModel
 * and refreshes the list, and the flow ends in selectComplete, which returns the deepest picked id
 * and the joined names.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationListModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationModel;
import com.ralvovia.sgframelibrary.service.sige.SgLocationService;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class SelectAddressActivity extends SgActivity {
	/**
	 * Picked model for each level; selectComplete reads the province and city names, so both must
	 * be set before it runs.
	 */
	private SgLocationModel mProvinceModel;
	private SgLocationModel mCityModel;
	private SgLocationModel mDistrictModel;
	/**
	 * Current level: 1 lists provinces, 2 cities, 3 districts.
	 */
	public int mLeave = 1;
	public TextView mText;
	/**
	 * Parent id sent as the "id" param; 1 is the value used for the first, province-level load.
	 */
	public int mId = 1;
	public ListView mList;
	private LayoutInflater layoutInflater;

	private SgLocationService mLocationService;
	private SgLocationListModel mModel;
	private MyListAdapter myListAdapter = new MyListAdapter();

	/**
	 * Reads the shared mModel, so replacing mModel and calling notifyDataSetChanged is how the
	 * list moves to a new level.
	 */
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
				convertView = layoutInflater.inflate(
						R.layout.select_address_item, parent, false);
			}
			// The cast assumes the root of select_address_item is a TextView.
			TextView checkedTextView = (TextView) convertView;
			checkedTextView.setText(mModel.getItem(position).name);
			return convertView;
		}
	}

	/**
	 * Appends with no separator, so successive picks run together in the header text.
	 */
	public void addText(String name) {
		String text = mText.getText() + name;
		mText.setText(text);
	}

	/**
	 * With a district picked, the result is the district id and "province city district". When the
	 * district level came back empty, the result is the city id and "province city".
	 */
	protected void selectComplete() {
		Intent newIntent = new Intent();
		Bundle data = new Bundle();
		if (mDistrictModel != null) {
			data.putInt("locationId", mDistrictModel.id);
			data.putString("locationName",
					String.format("%s %s %s", mProvinceModel.name,
							mCityModel.name, mDistrictModel.name));
		} else {
			data.putInt("locationId", mCityModel.id);
			data.putString("locationName",
					String.format("%s %s", mProvinceModel.name, mCityModel.name));
		}
		newIntent.putExtras(data);
		setResult(RESULT_OK, newIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_order_address);
		layoutInflater = LayoutInflater.from(this);

		mText = (TextView) findViewById(R.id.text_lbs);
		mList = (ListView) findViewById(R.id.list_area);
		mList.setDivider(getResources().getDrawable(
				R.drawable.select_address_dashed_line));
		mList.setAdapter(myListAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Example: at level 1 a tap stores the province, mLeave becomes 2, its name is
				// appended and its id becomes mId, so loadList fetches that province's cities. A
				// tap at level 3 finishes at once without reloading.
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

		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText("选择区域");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
	}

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
	 * The list loads on every resume rather than in onCreate, using whatever mId and mLeave hold
	 * at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}
	
	/**
	 * msg.what is set to 1 or 2 but not read here. A null model or a nonzero error only shows a
	 * toast and leaves the current list and level unchanged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToast.makeText(SelectAddressActivity.this, "网络错误",
						0).show();
				return;
			}
			if (model.error != 0) {
				SgToast.makeText(SelectAddressActivity.this, model.dsp,
						0).show();
				return;
			}
			
			mModel = (SgLocationListModel) model;
			// At level 3, an empty or missing list ends the choice at city level through
			// selectComplete instead of showing an empty list.
			if (mLeave == 3) {
				if (mModel == null || mModel.size() == 0) {
					selectComplete();
				} else {
					myListAdapter.notifyDataSetChanged();
					mList.requestLayout();
				}
			} else {
				myListAdapter.notifyDataSetChanged();
				mList.requestLayout();
			}
		}
	};

}
