/*
 * Builds and submits a gift order in which one giver sends chosen products to one or more
 * recipients along with a chosen wishes text. Products come from shopping-cart manifests and
 * gift-bank items. Both arrive through the notify callback from child screens sharing this
 * activity's manager, and also from the launching intent. Each change to recipients, items or
 * quantities redraws the lists and recomputes the price summary. Network results from the cart
 * loader and the order service come back through one Handler, which updates the view or moves on
 * to payment.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.gifts.GiftAddressBookListModel;
import com.aldalia.songli.model.gifts.GiftBankListItemModel;
import com.aldalia.songli.model.gifts.GiftBankListModel;
import com.aldalia.songli.model.gifts.GiftPresentModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.manager.ISgNotifyController;
import com.ralvovia.sgframelibrary.manager.SgManager;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.text.DecimalFormat;
import java.util.List;

public class GiftPresentActivity extends SgActivity implements ISgNotifyController {

    private LayoutInflater mLayoutInflater;
    private LinearLayout mRecipientNameLayout;
    private LinearLayout mRecipientQuantityLayout;
    private View mSelectFromCart;
    private View mSelectFromBank;
    private View mSelectWishes;
    private LinearLayout mShopItemList;
    private LinearLayout mBankItemList;
    private Button mConfirmBtn;

    private EditText mGiverName;

    /**
     * Manager looked up by the token below; this activity registers itself in it as controller
     * "giftPresent", and the token plus that name are what the child screens receive in their
     * intents.
     */
    private SgManager mManager;
    private String mManagerToken;

    /**
     * Cart lines chosen for the gift; the list is swapped wholesale by "updatecart" or by a cart
     * load, and row views change each line's quantity in place.
     */
    private List<SgShoppingCartManifestModel> mShoppingCartManifests;
    /**
     * Gift-bank selections; null until the first one arrives, and only manifest item 0 of each
     * entry is priced, shown or submitted.
     */
    private GiftBankListModel mBankListModel;
    /**
     * Recipients chosen on the address book screen; null means none chosen and reads the same as
     * an empty list everywhere.
     */
    private GiftAddressBookListModel mAddressBookListModel;

    private GiftService mService;

    /**
     * Comma-joined cart ids taken from the launching intent when it asks for cart mode (formData
     * 2), sent as-is to the cart loader.
     */
    private String mShopCartIds;

    /**
     * Wishes text returned by request 1003; posting is refused while it is empty or null.
     */
    private String mWishes;

    /**
     * Created on the thread that builds the activity, so service callbacks that send messages here
     * get their results handled on that thread. Code 1 carries the order post result and code 10
     * the cart-load result.
     */
    private Handler mHandler = new Handler(){
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1){
                handlePostResult((SgModel)msg.obj);
            } else if (msg.what == 10){
                SgModel model = (SgModel)msg.obj;
                if (model == null){
                    SgToast.makeText(GiftPresentActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                } else if (model.error != 0) {
                    SgToast.makeText(GiftPresentActivity.this, model.dsp, Toast.LENGTH_LONG).show();
                } else {
                    // On success the model is cast to the cart type, its manifest list replaces
                    // the current cart selection, and the whole page is redrawn.
                    SgShoppingCartModel temp = (SgShoppingCartModel)msg.obj;
                    mShoppingCartManifests = temp.getManifestList();
                    updateView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_present);
        mLayoutInflater = LayoutInflater.from(this);

        mRecipientNameLayout = (LinearLayout)findViewById(R.id.recipient_name_layout);
        mRecipientQuantityLayout = (LinearLayout)findViewById(R.id.recipient_quantity_layout);
        ((TextView)mRecipientNameLayout.findViewById(R.id.item_label)).setText("收礼人");
        ((TextView)mRecipientQuantityLayout.findViewById(R.id.item_label)).setText("收礼人数");

        mRecipientNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectRecipient();
            }
        });

        ((TextView)findViewById(R.id.titleText)).setText("我要送礼");
        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        setTitleBack(title_back);

        // The token is kept so onDestroy can remove this same manager and so it can be passed to
        // every child screen.
        mManagerToken = SgManager.getManagerToken();
        mManager = SgManager.getManager(mManagerToken);
        // Must be registered before any child screen opens, since those screens reach this
        // activity only through the manager and the name "giftPresent".
        mManager.addController("giftPresent", this);


        mRecipientQuantityLayout.findViewById(R.id.user_item_bottom_divider_line).setVisibility(View.VISIBLE);

        mSelectFromCart = findViewById(R.id.select_from_cart);
        mSelectFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShoppingCart();
            }
        });

        mSelectFromBank = findViewById(R.id.select_from_bank);
        mSelectFromBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftBank();
            }
        });

        mSelectWishes = findViewById(R.id.select_wishes);
        mSelectWishes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftWishes();
            }
        });

        mShopItemList = (LinearLayout) findViewById(R.id.shop_item_list);
        mBankItemList = (LinearLayout) findViewById(R.id.bank_item_list);
        mGiverName = (EditText)findViewById(R.id.giver_name);

        mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToServer();
            }
        });

        // Without a login the page opens the login screen (request 1005) and skips reading the
        // intent, so a preselected item passed in is not loaded in that case.
        if (!LoginUserBase.hasLogin()) {
            goLogin();
        } else {
            Intent data = getIntent();
            if (data != null) {
                // formData picks how the page is seeded: 1 takes one bank item from another
                // controller, 2 loads cart items by id, and any other value, including a missing
                // extra (0), starts empty.
                int formData = data.getIntExtra("formData", 0);
                String managerToken = data.getStringExtra("MangerToken");
                String controllerNameKey = data.getStringExtra("ControllerName");
                SgManager mng = SgManager.getManager(managerToken);
                if (formData == 1) {
                    ISgNotifyController ctrl = (ISgNotifyController) mng
                            .getController(controllerNameKey);
                    if (ctrl != null) {
                        // Asks the launching screen's controller, found by the intent's token and
                        // controller name, for its current item through the "getdata" event; the
                        // result is assumed to be a single bank item.
                        GiftBankListItemModel temp =  (GiftBankListItemModel)ctrl.notify("getdata", null, null);

                        if (mBankListModel == null) {
                            mBankListModel = new GiftBankListModel();
                        }
                        mBankListModel.addItem(temp);
                        updateView();
                    }
                } else if (formData == 2) {
                    mShopCartIds = data.getStringExtra("ids");
                    loadDataFromShopCart();
                }
            }
        }
    }

    /**
     * Fetches full cart lines for mShopCartIds with the user's token. Success and failure both go
     * to the Handler as code 10, which tells them apart by null or a nonzero error.
     */
    private void loadDataFromShopCart(){
        SgShoppingCartService scs = new SgShoppingCartService();
        scs.addParam("token", LoginUserBase.getInstance().getToken());
        scs.addParam("ids", mShopCartIds);

        scs.loadCartItems(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = model;
                mHandler.sendMessage(msg);


            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from removing the manager is ignored so that teardown always finishes.
        try{
            SgManager.removeManager(mManagerToken);
        } catch (Exception e){}
    }

    /**
     * Fills the recipient name and count rows. No list or an empty list shows the prompt and a
     * count of 0.
     */
    private void updateRecipientInfo(){
        if (mAddressBookListModel == null) {
            ((TextView)mRecipientNameLayout.findViewById(R.id.item_value)).setText("请选择");
            ((TextView)mRecipientQuantityLayout.findViewById(R.id.item_value)).setText("×"+ 0);
        }else if (mAddressBookListModel.getCount() == 0){
            ((TextView)mRecipientNameLayout.findViewById(R.id.item_value)).setText("请选择");
            ((TextView)mRecipientQuantityLayout.findViewById(R.id.item_value)).setText("×"+ 0);
        }else {

            String str = "";
            for (int i=0;i<mAddressBookListModel.getCount();i++) {
                // Only the first four names are joined. For example, six recipients show four
                // comma-separated names while the count row below shows ×6.
                if ( i > 3)
                    break;

                if ((i == 0)) {
                    str = mAddressBookListModel.getItem(i).name;
                } else {
                    str += "," + mAddressBookListModel.getItem(i).name;
                }
            }
            TextView valueTxt = (TextView)mRecipientNameLayout.findViewById(R.id.item_value);
            valueTxt.setText(str);
            valueTxt = (TextView)mRecipientQuantityLayout.findViewById(R.id.item_value);
            valueTxt.setText(String.format("×%d", mAddressBookListModel.getCount()));
        }
    }

    /**
     * Full redraw: recipients, then bank rows and cart rows rebuilt from scratch, then the totals
     * recomputed from the models.
     */
    private void updateView(){
        updateRecipientInfo();

        updateBankView();
        updateShopCartView();

        updateStatisticsView();
    }

    /**
     * The row keeps its helper as the view tag. init must run after the model is set in the
     * constructor, because it binds the views and draws the row from that model.
     */
    private void addShopCartView(SgShoppingCartManifestModel item){
        View root = mLayoutInflater.inflate(R.layout.item_gift_present_single_product_item, null);
        SingleProductShoppingCartItem crtItem = new SingleProductShoppingCartItem(root, item);

        mShopItemList.addView(root);
        root.setTag(crtItem);
        crtItem.init();
    }

    /**
     * Every call drops all cart rows and rebuilds them, so a row's state lives only in its
     * manifest model.
     */
    private void updateShopCartView(){
        mShopItemList.removeAllViews();

        if (mShoppingCartManifests == null || mShoppingCartManifests.size() == 0)
            return;

        for(int i=0;i < mShoppingCartManifests.size();i++){
            addShopCartView(mShoppingCartManifests.get(i));
        }
    }

    private void addBankView(GiftBankListItemModel item){
        View root = mLayoutInflater.inflate(R.layout.item_gift_present_single_product_item, null);
        SingleProductBankItem bankItem = new SingleProductBankItem(root, item);

        mBankItemList.addView(root);
        root.setTag(bankItem);
        bankItem.init();
    }

    /**
     * Rebuilds bank rows the same way, one per bank entry in list order.
     */
    private void updateBankView(){
        mBankItemList.removeAllViews();

        if (mBankListModel == null)
            return;

        for(int i=0;i < mBankListModel.getCount();i++){
            addBankView(mBankListModel.getItem(i));
        }
    }

    /**
     * Per-recipient amount is the sum of price times quantity over cart lines and bank items; the
     * total multiplies it by the recipient count. Example: a cart line at "12.50" × 2 plus a bank
     * item at "8" × 1 gives 33.00, and three recipients give 99.00.
     */
    private void updateStatisticsView(){
        float single_amount = 0;

        if (mShoppingCartManifests != null) {
            for (int i = 0; i < mShoppingCartManifests.size(); i++) {
                // Prices are strings parsed as floats, so a price that does not parse throws here
                // and stops the redraw.
                float price = Float.valueOf(mShoppingCartManifests.get(i).price);
                single_amount += price * mShoppingCartManifests.get(i).quantity;
            }
        }

        if (mBankListModel != null) {
            for (int i = 0; i < mBankListModel.getCount(); i++) {
                float price = Float.valueOf(mBankListModel.getItem(i).getManifestItem(0).price);
                single_amount += price * mBankListModel.getItem(i).getManifestItem(0).quantity;
            }
        }

        // "#.00" always prints two decimals but no forced integer digit, so 0.5 appears as .50 and
        // zero as .00.
        DecimalFormat f = new DecimalFormat("#.00");
        TextView txt = (TextView)findViewById(R.id.single_amount);
        txt.setText(f.format(single_amount));

        int giftNumber = 0;
        if (mAddressBookListModel != null){
            giftNumber = mAddressBookListModel.getCount();
        }

        txt = (TextView)findViewById(R.id.gifts_number);
        txt.setText(String.format("%d", giftNumber));

        // With no recipients the count is 0, so the total shows .00 even when gifts are selected.
        float totalAmount = single_amount * giftNumber;

        txt = (TextView)findViewById(R.id.total_amount);
        txt.setText(f.format(totalAmount));

    }

    /**
     * The recipient screen gets only the manager token; the chosen list comes back through the
     * "updateAddressBookList" event, not through onActivityResult.
     */
    private void openSelectRecipient(){
        Intent intent = new Intent(GiftPresentActivity.this, GiftSelectRecipientActivity.class);
        intent.putExtra("MangerToken", mManagerToken);
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the cart in viewMode 1 with this controller's name, so the cart screen can query and
     * update the selection through the "testcart" and "updatecart" events.
     */
    private void openShoppingCart(){
        Intent intent = new Intent(this, ShoppingCartNewActivity.class);
        intent.putExtra("MangerToken", mManagerToken);
        intent.putExtra("ControllerName", "giftPresent");
        intent.putExtra("viewMode", 1);
        startActivityForResult(intent, 1002);
    }

    /**
     * The bank screen uses the same request code 1002 as the cart; neither is handled in
     * onActivityResult, as both report selections through notify.
     */
    private void openGiftBank(){
        Intent intent = new Intent(this, GiftBankListActivity.class);
        intent.putExtra("MangerToken", mManagerToken);
        intent.putExtra("ControllerName", "giftPresent");
        intent.putExtra("viewMode", 1);
        startActivityForResult(intent, 1002);
    }

    /**
     * The wishes screen returns its text in the "wishes" extra under request 1003.
     */
    private void openGiftWishes(){
        Intent intent = new Intent(this, GiftWishesActivity.class);
        intent.putExtra("MangerToken", mManagerToken);
        intent.putExtra("ControllerName", "giftPresent");
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 1003 (wishes) and 1005 (login) are handled here; 1001, 1002 and any other code go
        // to the superclass.
        if (requestCode == 1003){
            if (resultCode == RESULT_OK){
                // 选择祝福语的代码
                mWishes = data.getStringExtra("wishes");

                TextView txt = (TextView)findViewById(R.id.wishes_text);
                txt.setText(mWishes);
            }
        } else if (requestCode == 1005){
            if (resultCode != RESULT_OK){
                //取消登录
                SgToastUtils.shortToast(this, "登录失败");
                post(new Runnable() {
                    @Override
                    public void run() {
                        GiftPresentActivity.this.finish();
                    }
                }, 300);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Event entry point for child screens sharing the manager. Event names are compared exactly;
     * unknown names return null, and the "test…" and "select…" events return Boolean results.
     */
    @Override
    public Object notify(String eventName, Object from, Object param) {
        // Replaces the recipients with the given list; clearing the existing model first keeps the
        // same object that "getAddressBookList" handed out earlier.
        if (eventName.equals("updateAddressBookList")){
            GiftAddressBookListModel temp = (GiftAddressBookListModel)param;
            if (mAddressBookListModel == null)
                mAddressBookListModel = new GiftAddressBookListModel();

            mAddressBookListModel.clear();
            mAddressBookListModel.addList(temp);
            updateView();
        }else if (eventName.equals("getAddressBookList")){
            if (mAddressBookListModel == null){
                mAddressBookListModel = new GiftAddressBookListModel();
            }
            return mAddressBookListModel;
        }else if (eventName.equals("testbank")){
            GiftBankListItemModel temp = (GiftBankListItemModel)param;
            if (mBankListModel == null || mBankListModel.getCount() == 0) {
                return false;
            }else{
                for(int i=0; i < mBankListModel.getCount();i++){
                    if (temp.id == mBankListModel.getItem(i).id)
                        return true;
                }
                return false;
            }
        }else if(eventName.equals("selectbank")) {
            GiftBankListItemModel temp = (GiftBankListItemModel) param;

            if (mBankListModel == null) {
                mBankListModel = new GiftBankListModel();
                mBankListModel.addItem(temp);
                updateView();
                return true;
            } else {
                for (int i = 0; i < mBankListModel.getCount(); i++) {
                    if (temp.id == mBankListModel.getItem(i).id)
                        return true;
                }
                mBankListModel.addItem(temp);
                updateView();
                return true;
            }
        }else if(eventName.equals("unselectbank")) {
            GiftBankListItemModel temp = (GiftBankListItemModel) param;
            if (mBankListModel == null) {
                return true;
            } else {
                for (int i = 0; i < mBankListModel.getCount(); i++) {
                    if (temp.id == mBankListModel.getItem(i).id) {
                        mBankListModel.removeItem(i);
                        updateView();
                        return true;
                    }
                }
                return false;
            }
        }else if (eventName.equals("testcart")){
            SgShoppingCartManifestModel temp = (SgShoppingCartManifestModel)param;
            if (mShoppingCartManifests == null || mShoppingCartManifests.size() == 0){
                return false;
            }else{
                for(int i=0; i < mShoppingCartManifests.size();i++){
                    if (temp.id == mShoppingCartManifests.get(i).id)
                        return true;
                }
                return false;
            }
        }else if(eventName.equals("updatecart")){
            List<SgShoppingCartManifestModel> list = (List<SgShoppingCartManifestModel>)param;
            mShoppingCartManifests = null;
            mShoppingCartManifests = list;
            updateView();
            return true;
        }

        return null;
    }

    /**
     * 单个商品条目，数量直接修改在对应的模型中
     */
    public abstract class SingleProductItem {
        private View mRoot;

        protected SimpleDraweeView mProductImage;
        protected TextView mTitle;
        protected TextView mPrice;
        protected ImageButton mReduce;
        protected TextView mNum;
        protected ImageButton mAdd;

        public SingleProductItem(View root) {
            this.mRoot = root;
        }

        /**
         * Looks up the row's child views, wires the minus and plus buttons, and then draws the
         * row; the lookups must come first because updateItemView writes into those fields.
         */
        public void init(){
            mProductImage = (SimpleDraweeView)mRoot.findViewById(R.id.cart_single_product_image);
            mTitle = (TextView)mRoot.findViewById(R.id.cart_single_product_name_new);
            mPrice = (TextView)mRoot.findViewById(R.id.cart_single_product_price);
            mReduce = (ImageButton)mRoot.findViewById(R.id.cart_single_product_num_reduce);
            mNum = (TextView)mRoot.findViewById(R.id.cart_single_product_et_num);
            mAdd = (ImageButton)mRoot.findViewById(R.id.cart_single_product_num_add);

            mReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReduce();
                }
            });

            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdd();
                }
            });

            updateItemView();
        }

        public abstract void onReduce();

        public abstract void onAdd();

        public abstract void updateItemView();
    }

    /**
     * Row for one cart line; edits go straight into the manifest model, which is what postToServer
     * later reads.
     */
    public class SingleProductShoppingCartItem extends SingleProductItem{
        private SgShoppingCartManifestModel mManifestModel;

        public SingleProductShoppingCartItem(View root, SgShoppingCartManifestModel model) {
            super(root);
            mManifestModel = model;
        }

        @Override
        public void onReduce() {
            // Quantity never drops below 1 and has no upper limit here. This row's number and the
            // totals are redrawn.
            if (mManifestModel.quantity > 1) {
                mManifestModel.quantity--;

                updateQuantityView();
            }
        }

        @Override
        public void onAdd() {
            mManifestModel.quantity++;

            updateQuantityView();
        }

        /**
         * Writes the row's number and recomputes the page totals, leaving the other rows
         * untouched.
         */
        public void updateQuantityView(){
            mNum.setText(String.format("%d", mManifestModel.quantity));
            updateStatisticsView();
        }

        @Override
        public void updateItemView() {
            // Image paths from the model are made absolute with the service configuration before
            // loading.
            SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mManifestModel.productImage), mProductImage);
            mTitle.setText(mManifestModel.getShowName());
            mPrice.setText("￥" + mManifestModel.price);
            updateQuantityView();
        }
    }

    /**
     * Row for one gift-bank entry; every read and write goes through manifest item 0 only.
     */
    public class SingleProductBankItem extends SingleProductItem{
        private GiftBankListItemModel mBankModel;

        public SingleProductBankItem(View root, GiftBankListItemModel model) {
            super(root);
            mBankModel = model;
        }

        @Override
        public void onReduce() {
            // Same floor of 1 as the cart row, with no upper limit.
            if (mBankModel.getManifestItem(0).quantity > 1) {
                mBankModel.getManifestItem(0).quantity --;

                updateQuantityView();
            }
        }

        @Override
        public void onAdd() {
            mBankModel.getManifestItem(0).quantity ++;

            updateQuantityView();
        }

        public void updateQuantityView(){
            mNum.setText(String.format("%d", mBankModel.getManifestItem(0).quantity));
            updateStatisticsView();
        }

        @Override
        public void updateItemView() {
            SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mBankModel.getManifestItem(0).productImage1), mProductImage);
            mTitle.setText(mBankModel.getManifestItem(0).showName());
            mPrice.setText("￥" + mBankModel.getManifestItem(0).price);
            updateQuantityView();
        }
    }

    /**
     * Result of the order post. A null model shows a network message and a nonzero error shows the
     * server text; otherwise hasPay chooses the next screen.
     */
    private void handlePostResult(SgModel model){
        if (model == null){
            SgToastUtils.shortToast(this, "网络异常");
        }else if (model.error != 0){
            SgToastUtils.shortToast(this, model.dsp);
        }else {
            GiftPresentModel m = (GiftPresentModel) model;
            // A payable order opens the pay-selection screen with the order number; otherwise the
            // order result screen opens with isNotPay set to 1. Either way this page closes after
            // the 300 passed to post.
            if (m.hasPay) {
                Intent intent = new Intent(this, SelectPayActivity.class);
                intent.putExtra("payOrderNo", m.orderNo);
                startActivity(intent);

                post(new Runnable() {
                    @Override
                    public void run() {
                        GiftPresentActivity.this.finish();
                    }
                }, 300);
            } else {
                Intent intent = new Intent(this, OrderResultActivity.class);
                intent.putExtra("isNotPay", 1);
                startActivity(intent);

                post(new Runnable() {
                    @Override
                    public void run() {
                        GiftPresentActivity.this.finish();
                    }
                }, 300);
            }
        }
    }

    /**
     * Checks in a fixed order, stopping at the first failure with a toast: recipients, at least
     * one cart line or bank item, giver name, wishes. It then posts all fields with the user's
     * token, and the result goes to the Handler as code 1.
     */
    private void postToServer(){
        StringBuilder sbRecipients = new StringBuilder();
        if (mAddressBookListModel == null || mAddressBookListModel.getCount() == 0){
            SgToastUtils.shortToast(this, "请选择收礼人");
            return;
        }else{
            // Recipients are encoded as "mobile|name" pairs joined by commas, e.g. "m1|A,m2|B" for
            // two recipients.
            for(int i=0;i<mAddressBookListModel.getCount();i++){
                if (i != 0)
                    sbRecipients.append(",");
                sbRecipients.append(mAddressBookListModel.getItem(i).mobile);
                sbRecipients.append("|");
                sbRecipients.append(mAddressBookListModel.getItem(i).name);
            }
        }

        int manifestCount = 0;
        StringBuilder sbCarts = new StringBuilder();
        // Cart lines become "id_quantity" joined by commas, e.g. ids 7 and 9 with quantities 2 and
        // 1 give "7_2,9_1"; manifestCount counts lines from both sources.
        if (mShoppingCartManifests != null) {
            for (int i = 0; i < mShoppingCartManifests.size(); i++) {
                if (i != 0)
                    sbCarts.append(",");
                sbCarts.append(mShoppingCartManifests.get(i).id);
                sbCarts.append("_");
                sbCarts.append(mShoppingCartManifests.get(i).quantity);
                manifestCount ++;
            }
        }

        StringBuilder sbGifts = new StringBuilder();
        // Bank entries use the same "id_quantity" form, taking the quantity from manifest item 0;
        // the gifts string stays empty when there are none.
        if (mBankListModel != null && mBankListModel.getCount() > 0){
            for (int i=0;i< mBankListModel.getCount();i++){
                if (i != 0)
                    sbGifts.append(",");
                sbGifts.append(mBankListModel.getItem(i).id);
                sbGifts.append("_");
                sbGifts.append(mBankListModel.getItem(i).getManifestItem(0).quantity);
                manifestCount ++;
            }
        }

        // Either source alone is enough; only when both are empty is the post refused.
        if (manifestCount == 0){
            SgToastUtils.shortToast(this, "请选择礼物");
            return;
        }

        String giverName = mGiverName.getText().toString();
        if (TextUtils.isEmpty(giverName)) {
            SgToastUtils.shortToast(this, "请输入送礼人");
            return;
        }

        if (TextUtils.isEmpty(mWishes)){
            SgToastUtils.shortToast(this, "请选择祝福语");
            return;
        }

        // The service object is created once and reused for later posts from this page.
        if (mService == null){
            mService = new GiftService();
        }

        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("recipients", sbRecipients.toString());
        mService.addParam("carts", sbCarts.toString());
        mService.addParam("gifts", sbGifts.toString());
        mService.addParam("wishes", mWishes);
        mService.addParam("giverName", giverName);

        // Success and failure both send code 1, so handlePostResult alone decides from the model
        // what to show.
        mService.giftPresent(new SgService.OnServiceListener() {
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
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * hasResult 1 with request 1005 lets onActivityResult close this page when login is not
     * completed.
     */
    private void goLogin(){
        Intent intent = new Intent(GiftPresentActivity.this, LoginActivity.class);
        intent.putExtra("hasResult", 1);
        startActivityForResult(intent, 1005);
    }
}
