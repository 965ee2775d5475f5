/*
 * Shows a two-pane category browser: a left list and a right list, both built from the node list
 * returned by getPresentKindList. loadData stores that list in mData and posts message 1 to
 * mHandler, or posts -1 on any failure. setData then attaches both adapters. Tapping a left row
 * marks it selected and scrolls the right list to the same index, so row n on the left is matched
 * with row n on the right.
 */
package com.aldalia.songli.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.LeftAdapter;
import com.aldalia.songli.adapter.RightAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseFragment;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.PresentKindListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class KindFragment extends BaseFragment implements View.OnClickListener{
	private String TAG = "KindFragment";
	private ListView mListViewLeft, mListViewRight;
	private LeftAdapter mAdapterLeft;
	private RightAdapter mAdapterRight;
	/**
	 * The same list backs both adapters, which keeps their positions in step.
	 */
	private List<PresentKindListEntity.NodesBean> mData;

	private MyApp myApp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.fragment_content_kind, null);
		myApp = (MyApp) (getActivity().getApplication());
		loadData();
		return mViewRoot;
	}
	
	
	@Override
	public void initHeaderView() {
		
	}


	@Override
	public void initView() {
		mListViewLeft = (ListView) mViewRoot.findViewById(R.id.listViewLeft);
		mListViewRight = (ListView) mViewRoot.findViewById(R.id.listViewRight);
	}

	@Override
	public void loadData() {
		UserApi.getPresentKindList(new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.i(TAG, json);
				// This uses the same two-stage parse as the home screen: the success envelope
				// first, then PresentKindListEntity.
				ResultEntity mResultEntity = parseResult(json);
				if (mResultEntity == null) {
					mHandler.sendEmptyMessage(-1);
					showShortImageToast(R.string.data_fail);
				} else {
					if (mResultEntity.isSuccess()) {
						Type mType = new TypeToken<PresentKindListEntity>() {
						}.getType();
						PresentKindListEntity mPresentKindListEntity = (PresentKindListEntity) parseData(json, mType);
						if (mPresentKindListEntity == null) {
							mHandler.sendEmptyMessage(-1);
							showShortToast(R.string.data_fail);
						} else {
							mData = mPresentKindListEntity.nodes;
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mResultEntity.getError();
						mHandler.sendEmptyMessage(-1);
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				showShortImageToast(R.string.load_result_fail);
				mHandler.sendEmptyMessage(-1);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void setData(){
		mAdapterLeft = new LeftAdapter(getActivity(), mData);
		mListViewLeft.setAdapter(mAdapterLeft);
		mAdapterRight = new RightAdapter(getActivity(), mData);
		mListViewRight.setAdapter(mAdapterRight);
		mListViewRight.setSelected(true);
		
		mListViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored before the redraw, so the left adapter can highlight the
				// tapped row.
				mAdapterLeft.setSelectedPosition(position);				
				mAdapterLeft.notifyDataSetChanged();
				setListViewPos(position);
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only logs the visibility changes.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.i(TAG, "setUserVisibleHint onResume");
		} else {
			Log.i(TAG, "setUserVisibleHint onPause");
		}
	}
	
	private void setListViewPos(int pos) {
		// Smooth scrolling needs API level 8 (FROYO) or later; older devices jump straight to the
		// row instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mListViewRight.smoothScrollToPosition(pos);
		} else {
			mListViewRight.setSelection(pos);
		}
	}
}
