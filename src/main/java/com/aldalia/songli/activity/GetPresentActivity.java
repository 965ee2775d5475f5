/*
 * Lets the user claim one or more presents and have them delivered to an address. onCreate seeds
 * the shared static selection list with the present from the intent and then asks the server for
 * the user's default address, whose first entry becomes mData. setData shows that address and
 * binds the selection list to an adapter whose minus and plus buttons edit each present's quantity
 * in place; onResume runs it again so the list is rebuilt each time the screen returns. The
 * address can be replaced through ChooseAddressActivity (request code 1), and the submit button
 * packs the selection into an "id_quantity" string and posts it with the address id.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ChosenInPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyAddressListEntity;
import com.aldalia.songli.entity.MyPresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetPresentActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = GetPresentActivity.class.getSimpleName();
    private MyApp myApp;

    private MyListView mListView;
    private TextView tvGetName, tvGetPhone, tvGetAddress;
    private Button btnSubmit;
    private FrameLayout layout;
    private LinearLayout layoutAddress, layoutChooseInPresent;

    /**
     * Public and static, so the selection outlives this activity and can be reached from other
     * classes; setData hands this same list to the adapter, so edits to it show after the next
     * setData.
     */
    public static List<MyPresentListEntity.NodesBean> mDataChooseInPresent = new ArrayList<>();
    private ChosenInPresentAdapter mAdapter;
    /**
     * Address the presents go to; while null the address block stays hidden and submit stops at
     * the address check.
     */
    private MyAddressListEntity.NodesBean mData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();

        // The present chosen on the previous screen, read from the "present" extra.
        MyPresentListEntity.NodesBean present = (MyPresentListEntity.NodesBean)getIntent().getSerializableExtra("present");
        // Clear before adding so items from an earlier visit do not carry over. Each open starts
        // with only the present passed in the intent. A recreated screen keeps its selections.
        if (savedInstanceState == null || mDataChooseInPresent.isEmpty()) {
            mDataChooseInPresent.clear();
            mDataChooseInPresent.add(present);
        }

        // Only starts the default-address request; the response comes back later through the
        // handler messages in loadData.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard skips setData until initView has bound the list view; otherwise the adapter is
        // rebuilt here so changes made while another screen was on top appear.
        if (mListView != null) {
            setData();
        }

    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("我要领取");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPresentActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.get_present_activity);
        mListView = (MyListView) findViewById(R.id.listView);
        tvGetName = (TextView) findViewById(R.id.tv_get_name);
        tvGetPhone = (TextView) findViewById(R.id.tv_get_phone);
        tvGetAddress = (TextView) findViewById(R.id.tv_get_address);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        layout = (FrameLayout) findViewById(R.id.layout);
        layoutAddress = (LinearLayout) findViewById(R.id.layout_address_choose);
        layoutChooseInPresent = (LinearLayout) findViewById(R.id.layout_choose_in_present);

        assert layout != null;
        layout.setOnClickListener(this);

        assert layoutChooseInPresent != null;
        layoutChooseInPresent.setOnClickListener(this);

        assert btnSubmit != null;
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void loadData() {

        // Each failure path sends message -1, and only a successful parse sends 1; the user token
        // from the application object identifies whose default address is asked for.
        UserApi.getDefaultAddress(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String rspString) {

                Log.i(TAG, rspString);

                ResultEntity result = parseResult(rspString);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type mType = new TypeToken<MyAddressListEntity>() {
                        }.getType();
                        MyAddressListEntity listEntity = (MyAddressListEntity) parseData(rspString, mType);
                        if (listEntity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);

                        } else {
                            // Only the first node is used as the default; an empty list leaves
                            // mData as it was, null on a first load.
                            if (listEntity.nodes.size() > 0) {
                                mData = listEntity.nodes.get(0);
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        result.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });

    }

    @Override
    public void setData() {

        // Fills the address block from mData or hides it, then builds a fresh adapter over the
        // shared list each call.
        if (mData != null) {
            layoutAddress.setVisibility(View.VISIBLE);
            tvGetName.setText(mData.consignee);
            tvGetPhone.setText(mData.phone);
            tvGetAddress.setText(mData.address);
        } else {
            layoutAddress.setVisibility(View.GONE);
        }

        mAdapter = new ChosenInPresentAdapter(this, mDataChooseInPresent);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnNumClickListener(new ChosenInPresentAdapter.OnNumClickListener() {
            @Override
            public void onSubListener(int position) {
                // Only the first manifest entry carries the quantity; it never drops below 1, so 2
                // becomes 1 and 1 stays 1.
                MyPresentListEntity.NodesBean.ManifestBean manifestBean = mDataChooseInPresent.get(position).manifest.get(0);

                if (manifestBean.quantity > 1) {
                    manifestBean.quantity--;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPlusListener(int position) {
                MyPresentListEntity.NodesBean.ManifestBean manifestBean = mDataChooseInPresent.get(position).manifest.get(0);
                // No upper bound is applied here, so 1 becomes 2, 2 becomes 3, and so on.
                manifestBean.quantity++;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Builds comma-separated "id_quantity" pairs, using the first manifest entry's
                // quantity: presents 7 (quantity 2) and 9 (quantity 1) give "7_2,9_1".
                String gifts = "";
                for (int i = 0, len = mDataChooseInPresent.size(); i < len; i++) {
                    MyPresentListEntity.NodesBean nodesBean = mDataChooseInPresent.get(i);
                    if(isEmpty(gifts)){
                        gifts = nodesBean.id+"_"+nodesBean.manifest.get(0).quantity;
                    }else{
                        gifts = gifts+","+nodesBean.id+"_"+nodesBean.manifest.get(0).quantity;
                    }
                }
                // The address is checked before the gift string, so with both missing only the
                // address message shows; this check also guarantees getPresent can read mData.id.
                if (mData == null) {
                    showShortImageToast("请选择收货地址");
                    return;
                }
                if (isEmpty(gifts)) {
                    showShortImageToast("请选择礼物");
                    return;
                }
                getPresent(gifts);
                break;
            case R.id.layout:
                // Request code 1 ties the chosen address back to the case in onActivityResult.
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.layout_choose_in_present:
                // Started without a request code, so nothing comes back through onActivityResult;
                // onResume rebuilds the list when this screen returns.
                Intent intent1 = new Intent(this, ChooseInPresentGetActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void getPresent(String gifts) {
        // Success closes the screen; a null parse or a network error shows a toast and keeps the
        // screen open for another try.
        UserApi.getPresent(myApp.getToken(), mData.id, gifts, new RequestListener() {
            @Override
            public void requestSuccess(String rspString) {

                Log.i(TAG, rspString);

                ResultEntity result = parseResult(rspString);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        finish();
                    } else {
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only when the chooser returned an intent; for code 1 the "address" extra replaces
        // mData and is shown at once without waiting for setData.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    mData = (MyAddressListEntity.NodesBean)data.getSerializableExtra("address");
                    layoutAddress.setVisibility(View.VISIBLE);
                    tvGetName.setText(mData.consignee);
                    tvGetPhone.setText(mData.phone);
                    tvGetAddress.setText(mData.address);
                    break;
            }
        }
    }

}
