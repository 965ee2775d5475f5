/*
 * Form for adding or editing a delivery address: recipient name, phone, street address, postcode,
 * and a district picked through the same province, city and district popup as the region screen.
 * When an "address" extra is present, setData fills the form from it and submit calls editAddress;
 * without it, submit calls addNewAddress. Submission checks the fields in a fixed order and stops
 * at the first problem with a toast. dispatchTouchEvent hides the soft keyboard when a tap lands
 * outside the focused input box.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.aldalia.songli.entity.MyAddressListEntity;
import com.aldalia.songli.entity.RegionEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = EditAddressActivity.class.getSimpleName();
    private EditText etName;
    private EditText etTel;
    private EditText etAddress;
    private EditText etCode;
    private ImageView imgClearName;
    private ImageView imgClearTel;
    private ImageView imgClearAddress;
    private ImageView imgClearCode;
    private LinearLayout llRegion;
    private TextView tvRegion;
    private Button btnSubmit;

    private MyApp myApp;
    private String name;
    private String phone;
    private String address;
    private String code;
    /**
     * District id sent to the server; 0 means no district is chosen, which blocks submission.
     * setData copies districtId from an existing address, and chooseHandler overwrites it at the
     * last picker stage.
     */
    private int id = 0;
    private String provinceName;
    private String cityName;
    private String districtName;
    /**
     * Address being edited, read from the "address" extra; null means a new address is being
     * added, and that decides between addNewAddress and editAddress.
     */
    private MyAddressListEntity.NodesBean mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // Null when the extra is absent; setData and the submit branch both check for that case.
        mData = (MyAddressListEntity.NodesBean)getIntent().getSerializableExtra("address");
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.red_text));
        titleBar.setTitleText("编辑收货地址");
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
        setContentView(R.layout.edit_address_activity);
        etName = (EditText) findViewById(R.id.et_name);
        etTel = (EditText) findViewById(R.id.et_tel);
        etAddress = (EditText) findViewById(R.id.et_address);
        etCode = (EditText) findViewById(R.id.et_code);
        imgClearName = (ImageView) findViewById(R.id.img_clear_name);
        imgClearTel = (ImageView) findViewById(R.id.img_clear_tel);
        imgClearAddress = (ImageView) findViewById(R.id.img_clear_address);
        imgClearCode = (ImageView) findViewById(R.id.img_clear_code);
        tvRegion = (TextView) findViewById(R.id.tv_region);
        llRegion = (LinearLayout) findViewById(R.id.ll_region);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        assert llRegion != null;
        llRegion.setOnClickListener(this);
        assert btnSubmit != null;
        btnSubmit.setOnClickListener(this);
        imgClearName.setOnClickListener(this);
        imgClearTel.setOnClickListener(this);
        imgClearAddress.setOnClickListener(this);
        imgClearCode.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {
        // Only an existing address pre-fills the form; a new one keeps empty fields and id 0, so
        // the user must pick a region.
        if (mData != null){
            name = mData.consignee;
            phone = mData.phone;
            address = mData.address;
            code = mData.postCode;
            id = mData.districtId;
            etName.setText(name);
            etTel.setText(phone);
            etAddress.setText(address);
            etCode.setText(code);
            // The label is built from the names stored in mData; the provinceName, cityName and
            // districtName fields stay unset until the user runs the picker.
            tvRegion.setText(mData.provinceName + " " + mData.cityName + " " + mData.districtName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_clear_name:
                etName.setText("");
                break;
            case R.id.img_clear_tel:
                etTel.setText("");
                break;
            case R.id.img_clear_address:
                etAddress.setText("");
                break;
            case R.id.img_clear_code:
                etCode.setText("");
                break;
            case R.id.btn_submit:
                // Fields are read again at submit time, so edits made after setData are sent
                // rather than the values loaded from mData.
                name = etName.getText().toString();
                phone = etTel.getText().toString();
                address = etAddress.getText().toString();
                code = etCode.getText().toString();
                // Checks run in this order and stop at the first failure: name, phone format via
                // isPhoneNumberValid, address, postcode, then district. For example, a fully typed
                // form with no region chosen still fails on id == 0 and shows the region toast.
                if (isEmpty(name)){
                    showShortImageToast("请输入收货人姓名");
                } else if (!isPhoneNumberValid(phone)){
                    showShortImageToast("请输入正确的手机号");
                } else if (isEmpty(address)){
                    showShortImageToast("请输入地址");
                } else if (isEmpty(code)){
                    showShortImageToast("请输入邮编");
                } else if (id == 0){
                    showShortImageToast("请选择区域");
                } else {
                    if (mData == null){
                        addNewAddress();
                    }else {
                        editAddress();
                    }
                }
                break;
            // Starts the picker at stage 0 with parent id -1; on this screen the popup is anchored
            // to tvRegion.
            case R.id.ll_region:
                //获取省级地区数据
                chooseRegion(-1,"请选择",0);
                break;
        }
    }

    /**
     * Posts a new address under the user's token with the chosen district id; no progress dialog
     * is shown, and the screen closes only on a parsed success reply.
     */
    private void addNewAddress(){
        UserApi.addAddress(myApp.getToken(), id, name, address, code, phone, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i(TAG,response);
                ResultEntity resultEntity = parseResult(response);
                if(resultEntity == null){
                    showShortImageToast(R.string.data_fail);
                }
                else {
                    if(resultEntity.isSuccess()){
                        finish();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    private void editAddress(){
        // Passes two ids: mData.id names the address record to change, and id is the district,
        // which differs from mData.districtId if the user picked a new region.
        UserApi.editAddress(myApp.getToken(), mData.id, id, name, address, code, phone, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.i(TAG,response);
                ResultEntity resultEntity = parseResult(response);
                if(resultEntity == null){
                    showShortImageToast(R.string.data_fail);
                }
                else {
                    if(resultEntity.isSuccess()){
                        finish();
                    } else {
                        resultEntity.getError();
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
     * Loads the children of id (-1 for the first level) and dismisses the progress dialog on
     * either outcome. It opens the picker only when both the result parse and the RegionEntity
     * parse succeed.
     */
    private void chooseRegion(int id, final String name, final int what){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.chooseRegion(id, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                dialog.dismiss();
                Log.i(TAG,response);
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

    /**
     * Dims the window to alpha 0.7 and opens the popup anchored to tvRegion, passing chooseHandler
     * and the stage number so the pick comes back to this screen.
     */
    private void setRegionStep(List<RegionEntity.NodesBean> nodes, String name, final int what) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        RightPopupWindow rightPopupWindow = new RightPopupWindow(this);
        rightPopupWindow.setRegionView(chooseHandler, what, tvRegion, nodes, name, lp, getWindow());
    }

    /**
     * Stages 0 and 1 store the picked name and fetch the next level with the next stage number.
     * Stage 2 takes the district's id for submission and writes "province city district" into
     * tvRegion.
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
                    tvRegion.setText(provinceName + " " + cityName + " " + districtName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN checks the keyboard; the event is still passed on afterwards, so the
        // tap reaches its target view after the keyboard is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // If no view in the window consumes the event, the activity's own onTouchEvent gets it, as
        // in the default Activity dispatch.
        return onTouchEvent(event);
    }

    /**
     * Returns true when the focused view is an EditText and the touch lies outside its rectangle;
     * a null or non-EditText focus returns false. It compares the view's position in the window
     * with the event's x and y as delivered to the activity.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a tap exactly on an edge counts as outside. For example, an
            // EditText at (40, 200) sized 600 by 120 spans x 40 to 640 and y 200 to 320. A tap at
            // (100, 250) keeps the keyboard, and one at (100, 400) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
