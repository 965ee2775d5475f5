/*
 * Lets the user pick a province, then a city, then a district, and saves the chosen district as
 * the user's region. Tapping the region row fetches the first level (parent id -1) and opens a
 * RightPopupWindow. chooseHandler gets each pick and reads the stage number in msg.what: at the
 * first two stages it fetches the next level, and at the district it stores the id and shows the
 * three names. The title bar's "完成" button sends that district id with the stored token through
 * setRegion, and the screen closes once the server reports success.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.common.RightPopupWindow;
import com.aldalia.songli.entity.RegionEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class ChooseRegionActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mLayoutChoose;
    private static String TAG = ChooseRegionActivity.class.getSimpleName();
    private TextView tvChooseRegion;

    private MyApp myApp;
    private String provinceName;
    private String cityName;
    private String districtName;
    /**
     * District id from the last stage of the picker; it stays 0 until a district is chosen, and 0
     * is what setRegion sends if the user taps finish before that.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for its login token, which setRegion sends with the request.
        myApp = (MyApp) getApplication();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.red_text));
        titleBar.setTitleText("完善资料");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this,R.color.red_text));
        titleBar.setRightText("完成");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads id at click time, so it sends whichever district was picked last.
                setRegion(id);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.choose_region_activity);
        mLayoutChoose = (LinearLayout) findViewById(R.id.layout_choose_region);
        assert mLayoutChoose != null;
        mLayoutChoose.setOnClickListener(this);
        tvChooseRegion = (TextView) findViewById(R.id.tv_choose_region);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Stage 0 marks the coming pick as a province for chooseHandler; "请选择" is the label
            // handed to the popup for this first level.
            case R.id.layout_choose_region:
                //获取省级地区数据
                chooseRegion(-1,"请选择",0);
                break;
        }
    }

    /**
     * Fetches the child regions of id and, when the reply parses as a success, opens the picker
     * for them. name and what pass through unchanged to setRegionStep; chooseHandler's cases 0, 1
     * and 2 match the stage numbers given here.
     */
    private void chooseRegion(int id, final String name, final int what){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.chooseRegion(id, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                // The progress dialog is dismissed first on both the success and the error path,
                // so it closes whatever the reply holds.
                dialog.dismiss();
                Log.i(TAG,response);
                // A null parse result is treated as an unreadable reply; only a successful result
                // is parsed a second time as a RegionEntity to get its node list.
                ResultEntity resultEntity = parseResult(response);
                if(resultEntity == null){
                    showShortImageToast(R.string.data_fail);
                }
                else {
                    if(resultEntity.isSuccess()){
                        Type type = new TypeToken<RegionEntity>() {}.getType();
                        RegionEntity regionEntity = (RegionEntity) parseData(response,type);
                        if (regionEntity == null){
                            showShortToast(R.string.data_fail);
                        }else {
                            setRegionStep(regionEntity.nodes,name,what);
                        }
                    }else {
                        resultEntity.getError();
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

    private void setRegionStep(List<RegionEntity.NodesBean> nodes, String name, final int what) {
        // Lowers the window's alpha to 0.7 to dim the screen behind the popup; the popup gets
        // these same params and window, along with the handler, the stage and the anchor view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        RightPopupWindow rightPopupWindow = new RightPopupWindow(this);
        rightPopupWindow.setRegionView(chooseHandler, what, mLayoutChoose, nodes, name, lp, getWindow());
    }

    /**
     * Steps through the picker. Stage 0 is a province, so it fetches cities with stage 1; stage 1
     * is a city, so it fetches districts with stage 2. Stage 2 stores the district id and fills
     * the label. For example, picking province P, then city C, then district D shows "P C D" and
     * sets id to the id of D. msg.obj must be a RegionEntity.NodesBean at every stage.
     */
    Handler chooseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    RegionEntity.NodesBean nodesBean = (RegionEntity.NodesBean) msg.obj;
                    chooseRegion(nodesBean.id,nodesBean.name,1);
                    provinceName = nodesBean.name;
                    break;
                case 1:
                    RegionEntity.NodesBean nodesBeanCity = (RegionEntity.NodesBean) msg.obj;
                    chooseRegion(nodesBeanCity.id,nodesBeanCity.name,2);
                    cityName = nodesBeanCity.name;
                    break;
                case 2:
                    RegionEntity.NodesBean nodesBeanDistrict = (RegionEntity.NodesBean) msg.obj;
                    districtName = nodesBeanDistrict.name;
                    id = nodesBeanDistrict.id;
                    tvChooseRegion.setText(provinceName + " " + cityName + " " + districtName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the district id with the current token; the screen finishes only when the reply parses
     * and reports success, and otherwise stays open.
     */
    private void setRegion(int id){
        final MyProgressDialog dialog = new MyProgressDialog(this,getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setRegion(myApp.getToken(), id, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                dialog.dismiss();
                Log.i(TAG,response);
                ResultEntity resultEntity = parseResult(response);
                if(resultEntity == null){
                    showShortImageToast(R.string.data_fail);
                }
                else if (resultEntity.isSuccess()){
                    finish();
                }else {
                    resultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
