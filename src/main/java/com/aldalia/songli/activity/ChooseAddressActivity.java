/*
 * Shows the addresses returned for the app's token in a list and lets one be picked, made default,
 * edited, deleted or added. loadData fetches the list once from onCreate; updateData fetches it
 * again behind a progress dialog after a delete, after a default change, or when the screen
 * returns to the foreground. Both store the parsed nodes in mData and signal mHandler: 1 for the
 * first load, 2 for a refresh, and -1 for a failed first load. setData builds the adapter over
 * mData and wires row taps and the adapter's edit callbacks. Tapping a row finishes with RESULT_OK
 * and the chosen address in the "address" extra.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.AddressAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyAddressListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.lang.reflect.Type;
import java.util.List;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ChooseAddressActivity";
    private MyApp myApp;
    private MyListView mListView;
    /**
     * Each successful fetch points this at a new list rather than changing the old one, and every
     * callback reads the current list by position.
     */
    private List<MyAddressListEntity.NodesBean> mData;
    private AddressAdapter mAdapter;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the foreground, such as after EditAddressActivity adds or
        // changes an address. mListView is assigned only in initView, so this check skips the
        // refresh until the views exist; the first list comes from loadData instead.
        if (mListView != null) {
            updateData();
        }
    }

    /**
     * The progress dialog is dismissed on both outcomes. On success this sends message 2, not
     * loadData's 1. On failure it only shows a toast and sends nothing, so the list already shown
     * is left as it was.
     */
    private void updateData() {
        MyProgressDialog dialog = new MyProgressDialog(ChooseAddressActivity.this,
                getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.getAddress(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String URL) {
                dialog.dismiss();
                Log.i(TAG, URL);
                ResultEntity result = parseResult(URL);
                // A null result means the response could not be parsed at all. A parsed but
                // unsuccessful result gets no toast here.
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        // The anonymous TypeToken subclass keeps the generic type at runtime, so
                        // parseData can map the body onto MyAddressListEntity.
                        Type type = new TypeToken<MyAddressListEntity>() {
                        }.getType();
                        MyAddressListEntity entity = (MyAddressListEntity) parseData(URL, type);
                        if (entity == null) {
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        String error = result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,  R.color.red_text));
        titleBar.setTitleText("选择收货地址");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.choose_address_activity);
        mListView = (MyListView) findViewById(R.id.listView);
        btnAdd = (Button) findViewById(R.id.btn_add_new);
        assert btnAdd != null;
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // First fetch, started from onCreate. Each failure path sends -1: an unparsable response,
        // an unsuccessful result, a null entity, or a network error. Only a parsed, successful,
        // non-null entity stores its nodes and sends 1.
        UserApi.getAddress(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String URL) {
                Log.i(TAG, URL);
                ResultEntity result = parseResult(URL);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<MyAddressListEntity>() {
                        }.getType();
                        MyAddressListEntity entity = (MyAddressListEntity) parseData(URL, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        String error = result.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        // mData must already hold the fetched list, since the adapter and all the callbacks below
        // read it by position.
        mAdapter = new AddressAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // NodesBean is Serializable, so the tapped row travels back as the "address"
                // extra.
                intent.putExtra("address", mData.get(position));
                ChooseAddressActivity.this.setResult(RESULT_OK, intent);
                ChooseAddressActivity.this.finish();
            }
        });
        mAdapter.setOnEditClickListener(new AddressAdapter.OnEditClickListener() {
            @Override
            public void onDefaultListener(int position) {
                // A row whose state is already 1 is not sent to the server again. Any other state
                // calls setDefault, which then triggers a refresh.
                if (mData.get(position).state != 1) {
                    setDefault(position);
                }
            }

            @Override
            public void onEditListener(int position) {
                // Opened with startActivity rather than for a result, so an edited address shows
                // up through onResume's refetch and not through a returned extra.
                Intent intent = new Intent(ChooseAddressActivity.this, EditAddressActivity.class);
                intent.putExtra("address", mData.get(position));
                startActivity(intent);
            }

            @Override
            public void onDelListener(int position) {
                // Deletion is refused while only one address remains, so the list cannot be
                // emptied from here. With two rows, either one may be deleted, leaving one.
                if (mData.size() > 1) {
                    del(position);
                }
            }
        });
    }

    /**
     * Deletes by the row's server id. On success it calls updateData to redraw from a fresh fetch
     * rather than removing the row locally.
     */
    private void del(int position) {
        UserApi.delAddress(myApp.getToken(), mData.get(position).id, new RequestListener() {
            @Override
            public void requestSuccess(String URL) {
                Log.i(TAG, URL);
                ResultEntity result = parseResult(URL);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        updateData();
                    } else {
                        String error = result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Works the same way as del: the server sets the default by id, then updateData fetches again
     * so the rows' new state values come from the server.
     */
    private void setDefault(int pos) {
        UserApi.setDefaultAddress(myApp.getToken(), mData.get(pos).id, new RequestListener() {
            @Override
            public void requestSuccess(String URL) {
                Log.i(TAG, URL);
                ResultEntity result = parseResult(URL);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        updateData();
                    } else {
                        String error = result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_new:
                // Starts the editor with no "address" extra; the new entry appears through
                // onResume's refetch.
                Intent intent = new Intent(this, EditAddressActivity.class);
                startActivity(intent);
                break;
        }
    }
}
