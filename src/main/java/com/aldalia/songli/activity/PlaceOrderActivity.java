/*
 * Collects the gifts, recipients, giver name and wish for a gift order, shows the per-recipient
 * and total price, and submits the order to the server. Cart items and warehouse gifts come first
 * from the launching intent, then from picker screens. Cart, wish and recipient pickers return
 * through onActivityResult. The warehouse picker is started without a result, and its selection is
 * kept in the public static list, which onResume redraws. Submitting joins ids, quantities and
 * contacts into comma-separated strings, checks that none is missing, calls UserApi.placeOrder,
 * and moves on to either the share screen or the pay screen.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ChosenInCarAdapter;
import com.aldalia.songli.adapter.ChosenInPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.CarListEntity;
import com.aldalia.songli.entity.ContactBean;
import com.aldalia.songli.entity.MyPresentListEntity;
import com.aldalia.songli.entity.OrderEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 我要送礼
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout layoutChooseInCar, layoutChooseInPresent, layoutChoosePeople, layoutChooseWish;
    private MyListView mListViewChooseInCar, mListViewChooseInPresent;
    private TextView tvPrice, tvPresentNum, tvPriceAll, tvWish, tvPeople, tvPeopleNum;
    private Button btnSubmit;
    private ChosenInCarAdapter chosenInCarAdapter;
    private ChosenInPresentAdapter chosenInPresentAdapter;
    private String TAG = "PlaceOrderActivity";
    /**
     * Selected cart items; quantity steppers change these objects in place, and the whole list is
     * replaced by the result of request code 1.
     */
    private List<CarListEntity.NodesBean.ManifestBean> mDataPresentInCarChoose;
    /**
     * Static, so every instance shares one selection, and it outlives this screen; onCreate
     * empties it before loadData replaces it with the intent extra.
     */
    public static List<MyPresentListEntity.NodesBean> mDataPresentInPresentChoose = new ArrayList<>();
    /**
     * Recipients; sent to ChoosePeopleActivity and replaced by its result for request code 3.
     */
    private List<ContactBean> mDataPeople = new ArrayList<>();
    private EditText etGiverName;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // Clears leftover recipients and warehouse gifts before loadData reads the new selection
        // from the intent.
        mDataPeople.clear();
        mDataPresentInPresentChoose.clear();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until initView has bound the views; after that it redraws the warehouse
        // list, recipients and prices, so changes made to the static list while another screen was
        // in front appear here.
        if (tvPeople!=null){
            updatePresentInPresent();
            updatePeople();
            updatePrice();
        }
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("我要送礼");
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
        setContentView(R.layout.place_order_activity);
        mListViewChooseInCar = (MyListView) findViewById(R.id.lv_choose_in_car);
        mListViewChooseInPresent = (MyListView) findViewById(R.id.lv_choose_in_present);
        layoutChooseInCar = (LinearLayout) findViewById(R.id.layout_choose_in_car);
        layoutChooseInPresent = (LinearLayout) findViewById(R.id.layout_choose_in_present);
        layoutChoosePeople = (LinearLayout) findViewById(R.id.layout_choose_people);
        layoutChooseWish = (LinearLayout) findViewById(R.id.layout_choose_wish);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPresentNum = (TextView) findViewById(R.id.tv_present_num);
        tvPriceAll = (TextView) findViewById(R.id.tv_price_all);
        tvWish = (TextView) findViewById(R.id.tv_wish);
        tvPeople = (TextView) findViewById(R.id.tv_people);
        tvPeopleNum = (TextView) findViewById(R.id.tv_people_num);
        etGiverName = (EditText) findViewById(R.id.et_giver_name);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        layoutChooseInCar.setOnClickListener(this);
        layoutChooseInPresent.setOnClickListener(this);
        layoutChoosePeople.setOnClickListener(this);
        layoutChooseWish.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // Unchecked casts of Serializable extras; a missing extra gives null, which the checks
        // below turn into an empty list so later size() calls are never made on null.
        mDataPresentInCarChoose = (List<CarListEntity.NodesBean.ManifestBean>) intent.getSerializableExtra("present_in_car");
        mDataPresentInPresentChoose = (List<MyPresentListEntity.NodesBean>) intent.getSerializableExtra("present_in_present");
        if (mDataPresentInCarChoose==null){
            mDataPresentInCarChoose = new ArrayList<>();
        }
        if (mDataPresentInPresentChoose==null){
            mDataPresentInPresentChoose = new ArrayList<>();
        }
        // Posts message 1 to the inherited mHandler instead of drawing here.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Rebuilds both adapters and the recipient summary, then computes prices last so they use the
     * lists just drawn.
     */
    @Override
    public void setData() {
        updatePresentInCar();
        updatePresentInPresent();
        updatePeople();
        updatePrice();
    }

    @Override
    public void onClick(View view) {
        // Request codes 1 (cart), 2 (wish) and 3 (recipients) must match the cases in
        // onActivityResult; the warehouse picker uses plain startActivity and is picked up in
        // onResume.
        switch (view.getId()){
            case R.id.btn_submit: //下单
                PlaceOrder();
                break;
            case R.id.layout_choose_in_present: //选择仓库礼物
                Intent intent = new Intent(PlaceOrderActivity.this, ChooseInPresentActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_choose_people: //选择收礼人
                Intent intent2 = new Intent(PlaceOrderActivity.this, ChoosePeopleActivity.class);
                // The cast holds because mDataPeople is either an ArrayList or a list read back
                // from a Serializable extra.
                intent2.putExtra("people", (Serializable) mDataPeople);
                startActivityForResult(intent2, 3);
                break;
            case R.id.layout_choose_in_car: //选择购物车内的商品
                Intent intent1 = new Intent(PlaceOrderActivity.this, ChooseInCarActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.layout_choose_wish: //选择祝福语
                Intent intent3 = new Intent(PlaceOrderActivity.this, WishActivity.class);
                startActivityForResult(intent3, 2);
                break;
        }
    }

    /**
     * Builds three strings for the request. Two cart items, id 5 with quantity 2 and id 9 with
     * quantity 1, give "5_2,9_1". Recipients become "phone|name" pairs joined by commas.
     */
    private void PlaceOrder() {
        String carts = "";
        String gifts = "";
        String giverName = etGiverName.getText().toString();
        String recipients = "";
        String wishes = tvWish.getText().toString();

        //将所有选中的购物车内商品id和数量拼接为 id_num,id_num 的格式
        int size = mDataPresentInCarChoose.size();
        for (int j=0; j<size; j++){
            CarListEntity.NodesBean.ManifestBean manifestBean = mDataPresentInCarChoose.get(j);
            // An empty string marks the first entry, so a comma is added only before later
            // entries.
            if (isEmpty(carts)){
                carts = manifestBean.id+"_"+manifestBean.quantity;
            }else {
                carts = carts+","+manifestBean.id+"_"+manifestBean.quantity;
            }
        }

        //将所有选中的仓库礼物id和数量拼接为 id_num,id_num 的格式
        int size2 = mDataPresentInPresentChoose.size();
        for (int j=0; j<size2; j++){
            MyPresentListEntity.NodesBean presentBean = mDataPresentInPresentChoose.get(j);
            if (isEmpty(gifts)){
                // Reads only the first manifest entry's quantity, so each selected warehouse gift
                // needs a non-empty manifest here.
                gifts = presentBean.id+"_"+presentBean.manifest.get(0).quantity;
            }else {
                gifts = gifts+","+presentBean.id+"_"+presentBean.manifest.get(0).quantity;
            }
        }

        //将所有收礼人信息拼接为 手机号|姓名,手机号|姓名 的格式
        int size1 = mDataPeople.size();
        for (int j=0; j<size1; j++){
            ContactBean contactBean = mDataPeople.get(j);
            if (isEmpty(recipients)){
                recipients = contactBean.getPhoneNum()+"|"+contactBean.getDisplayName();
            }else {
                recipients = recipients+","+contactBean.getPhoneNum()+"|"+contactBean.getDisplayName();
            }
        }

        // Checks run in order: at least one gift from either source, then recipients, giver name
        // and wish. Only the first failing check shows a toast, and nothing is sent.
        if (isEmpty(carts) && isEmpty(gifts)){
            showShortImageToast("请选择礼物");
        }else if (isEmpty(recipients)){
            showShortImageToast("请选择收礼人");
        }else if (isEmpty(giverName)){
            showShortImageToast("请输入送礼人姓名");
        }else if(isEmpty(wishes)){
            showShortImageToast("请输入祝福语");
        }else {
            // Dismissed in both the success and the error callback, so the dialog never stays up
            // after the request ends.
            final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
            dialog.show();
            UserApi.placeOrder(myApp.getToken(), carts, gifts, giverName, recipients, wishes, new RequestListener() {
                @Override
                public void requestSuccess(String result) {
                    dialog.dismiss();
                    Log.i(TAG, result);
                    // A null result means the body could not be parsed; a parsed but unsuccessful
                    // result produces no toast here.
                    ResultEntity resultEntity = parseResult(result);
                    if (resultEntity == null) {
                        showShortImageToast(R.string.data_fail);
                    } else if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<OrderEntity>() {
                        }.getType();
                        // Parses the same response body a second time, now as an OrderEntity.
                        OrderEntity orderEntity = parseData(result, type);
                        if (orderEntity == null) {
                            showShortToast(R.string.data_fail);
                        }else {
                           // hasPay 0 opens the share screen; any other value opens PayActivity
                           // with the order number. Both paths finish this screen, so Back does
                           // not return to an order that was already submitted.
                           if (orderEntity.hasPay==0){
                               Intent intent = new Intent(PlaceOrderActivity.this, ShareGiveActivity.class);
                               startActivity(intent);
                               finish();
                           }else {
                               Intent intent = new Intent(PlaceOrderActivity.this, PayActivity.class);
                               intent.putExtra("orderNo", orderEntity.orderNo);
                               startActivity(intent);
                               finish();
                           }
                        }
                    } else {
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

    /**
     * 查询购物车 - 下单 显示的礼物
     */
    private void updatePresentInCar() {
        chosenInCarAdapter = new ChosenInCarAdapter(PlaceOrderActivity.this, mDataPresentInCarChoose);
        mListViewChooseInCar.setAdapter(chosenInCarAdapter);
        chosenInCarAdapter.setOnNumClickListener(new ChosenInCarAdapter.OnNumClickListener() {
            @Override
            public void onSubListener(int position) {
                CarListEntity.NodesBean.ManifestBean manifestBean = mDataPresentInCarChoose.get(position);
                int quantity = manifestBean.quantity;
                if (quantity>1){
                    quantity--;
                    manifestBean.quantity = quantity;
                }
                chosenInCarAdapter.notifyDataSetChanged();
                updatePrice();
            }

            @Override
            public void onPlusListener(int position) {
                CarListEntity.NodesBean.ManifestBean manifestBean = mDataPresentInCarChoose.get(position);
                int quantity = manifestBean.quantity;
                quantity++;
                manifestBean.quantity = quantity;
                chosenInCarAdapter.notifyDataSetChanged();
                updatePrice();
            }
        });
    }

    /**
     * Works like the cart list, but adjusts the quantity of each gift's first manifest entry.
     */
    private void updatePresentInPresent() {
        chosenInPresentAdapter = new ChosenInPresentAdapter(PlaceOrderActivity.this, mDataPresentInPresentChoose);
        mListViewChooseInPresent.setAdapter(chosenInPresentAdapter);
        chosenInPresentAdapter.setOnNumClickListener(new ChosenInPresentAdapter.OnNumClickListener() {
            @Override
            public void onSubListener(int position) {
                MyPresentListEntity.NodesBean nodesBean = mDataPresentInPresentChoose.get(position);
                MyPresentListEntity.NodesBean.ManifestBean manifestBean = nodesBean.manifest.get(0);
                int quantity = manifestBean.quantity;
                if (quantity>1){
                    quantity--;
                    manifestBean.quantity = quantity;
                }
                chosenInPresentAdapter.notifyDataSetChanged();
                updatePrice();
            }

            @Override
            public void onPlusListener(int position) {
                MyPresentListEntity.NodesBean nodesBean = mDataPresentInPresentChoose.get(position);
                MyPresentListEntity.NodesBean.ManifestBean manifestBean = nodesBean.manifest.get(0);
                int quantity = manifestBean.quantity;
                quantity++;
                manifestBean.quantity = quantity;
                chosenInPresentAdapter.notifyDataSetChanged();
                updatePrice();
            }
        });
    }

    /**
     * Joins display names with commas. For two contacts named A and B it shows "A,B" and "x2".
     * With no recipients it shows the two placeholder texts.
     */
    private void updatePeople() {
        String people = "";
        int size = mDataPeople.size();
        for (int i=0; i<size; i++){
            ContactBean contactBean = mDataPeople.get(i);
            if (isEmpty(people)){
                people = contactBean.getDisplayName();
            }else {
                people = people+","+contactBean.getDisplayName();
            }
        }
        if (isEmpty(people)){
            tvPeople.setText("请选择");
            tvPeopleNum.setText("未选择");
        }else {
            tvPeople.setText(people);
            tvPeopleNum.setText("x"+size);
        }
    }

    /**
     * Adds price × quantity only for items whose isChoose is 1; warehouse gifts also need a
     * non-empty manifest. Prices are strings parsed with Double.valueOf, so a non-numeric price
     * throws. Example: a selected cart item at 12.50 × 2 plus a warehouse gift at 5 × 1 gives
     * 30.00. With 3 recipients the total is 90.00.
     */
    private void updatePrice() {
        // Always shows two decimals, e.g. 30 becomes "30.00".
        DecimalFormat df = new DecimalFormat("0.00");
        double price = 0;
        int num = mDataPeople.size();

        //计算购物车中商品总价
        int size = mDataPresentInCarChoose.size();
        for (int i=0; i<size; i++){
            CarListEntity.NodesBean.ManifestBean manifestBean = mDataPresentInCarChoose.get(i);
            if (manifestBean.isChoose==1){
                double priceCar = Double.valueOf(manifestBean.price);
                price = price + priceCar*manifestBean.quantity;
            }
        }

        //计算仓库中商品总价
        int size2 = mDataPresentInPresentChoose.size();
        for (int j=0; j<size2; j++){
            MyPresentListEntity.NodesBean presentBean = mDataPresentInPresentChoose.get(j);
            if (presentBean.manifest.size()>0 && presentBean.isChoose==1){
                double pricePresent = Double.valueOf(presentBean.manifest.get(0).price);
                price = price + pricePresent * presentBean.manifest.get(0).quantity;
            }
        }

        //M：收礼人数    A：礼物单价    总价： A*M 以此类推
        double priceAll = price * num;

        tvPrice.setText(df.format(price));
        // This field shows the number of recipients, not the number of gifts.
        tvPresentNum.setText(num+"");
        tvPriceAll.setText(df.format(priceAll));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data!=null){
            switch (requestCode){
                case 1:
                    // Posts message 2 to the inherited handler instead of redrawing here.
                    mDataPresentInCarChoose = (List<CarListEntity.NodesBean.ManifestBean>) data.getSerializableExtra("present_in_car");
                    mHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    String wish = data.getStringExtra("wish"); //从选择祝福语页面返回的祝福语
                    // PlaceOrder later reads this text as the wishes value.
                    tvWish.setText(wish);
                    break;
                case 3:
                    mDataPeople = (List<ContactBean>) data.getSerializableExtra("people");
                    mHandler.sendEmptyMessage(2);
                    break;
            }
        }
    }


    // 点击EditText外的区域，隐藏键盘  start ====================================
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press, if the focused view is an EditText and the touch lands outside it, the soft
        // keyboard is hidden; the press is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Other actions take the framework's default route: the window's views first, then
            // onTouchEvent.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds from getLocationInWindow. The
     * comparisons are strict, so a touch exactly on an edge counts as outside. Example: a 200×50
     * field at (40,300) keeps the keyboard for a touch at (100,320) but hides it for one at
     * (100,360). A null or non-EditText focus never hides it.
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
    // 点击EditText外的区域，隐藏键盘  end ====================================
}
