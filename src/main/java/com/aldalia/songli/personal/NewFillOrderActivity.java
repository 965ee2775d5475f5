/*
 * Runs the order confirmation screen. It loads the cart entries named by the "ids" intent extra
 * and shows their products and amounts. It lets the user pick a delivery address and a payment and
 * logistics option for each store, then submits the order. Each network request reports back
 * through its own Handler, which checks for a null model, error 1 (not logged in) or another error
 * before touching any state. A successful cart load starts the payment and logistics support
 * request and fills the product and amount views, while the address is reloaded on every onResume.
 * Results from the address editor (request 1101) and the option picker (request 1102) come back
 * through onActivityResult, which updates mAddressId or the selection flags that submitOrder later
 * reads.
 */
package com.aldalia.songli.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.SgProductContainer;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgPriceTextView;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartStoreModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgMakeOrderResultModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportListModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPaySupportModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.address.SgAddressService;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewFillOrderActivity extends SgActivity {

    /**
     * Holds the address block's views and the loaded address. It is built in onCreate after
     * setContentView, because its constructor looks up views in the inflated layout.
     */
    protected AddressView mAddressView;
    protected Button mSubmitOrderButton;

    protected ScrollView mOrderScrollView;
    protected RelativeLayout mLayoutMark;
    protected RelativeLayout mLayoutPaymentInfo;
    protected LinearLayout mSettleCount;
    protected LinearLayout mLayoutCalcInfo;

    /**
     * Created lazily by loadCartData and then reused. Each load adds its "ids" and "token"
     * parameters to this same object.
     */
    protected SgShoppingCartService mShoppingCartService;

    /**
     * Stays null until the first successful cart response. While it is null,
     * selectPaymentAndLogistics returns without opening the picker, and updateCalcInfo shows 0.00
     * for every amount.
     */
    protected SgShoppingCartModel mShoppingCartModel;
    /**
     * Image options for the single-product thumbnail; onCreate sets them to draw with 3dp rounded
     * corners.
     */
    protected SgDisplayImageOptions mDisplayImageOptions;

    protected TextView mTitleText;

    private SgAddressService mAddressService;
    /**
     * Created lazily and shared by loadPayAndLogisticsSupport and submitOrder. Both calls add a
     * "token" and an "ids" parameter to this one object before sending.
     */
    private SgOrderUserHandleService mOrderUserHandleService;

    /**
     * Address id sent as consigneeId and passed to the address editor. A value of 0 means no
     * address is chosen, and loadAddress then asks for the default address instead of a specific
     * one.
     */
    private int mAddressId;
    /**
     * Per-store payment and logistics options from the server. Their payState and logisticsState
     * flags mark the chosen option, are changed in place by onActivityResult, and are read by
     * submitOrder and the summary view.
     */
    private SgPayAndLogisticsSupportListModel mPayAndLogisticsSupportListModel;
    /**
     * Cart entry ids from the launching intent. They are passed unchanged as "ids" to both the
     * cart load and the order submission.
     */
    private String mIds;

    private void setEnabled(boolean isEnabled) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_fill_order);

        // Without an intent, mIds stays null, and that null value is what both requests receive.
        if (getIntent()!=null) {
            mIds = getIntent().getStringExtra("ids");
        }

        mOrderScrollView = (ScrollView) findViewById(R.id.fill_order_scroll_view);

        mTitleText = (TextView) findChildById(R.id.titleText);
        mTitleText.setText(R.string.fill_order_header);
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        // The back arrow goes through confirmLeave, so leaving always asks the user first.
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmLeave();
            }
        });

        // init puts the block into its no-address state and wires the tap handlers. That state
        // shows until the onResume address load answers.
        mAddressView = new AddressView();
        mAddressView.init();

        mDisplayImageOptions = new SgDisplayImageOptions();
        // The 3dp corner radius is converted to pixels for the current screen density before it is
        // handed to the displayer.
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0f)));

        mLayoutPaymentInfo = (RelativeLayout) findViewById(R.id.fill_order_layout_payment_info);
        mLayoutPaymentInfo.setVisibility(View.VISIBLE);
        mLayoutMark = (RelativeLayout) findViewById(R.id.layout_mark);
        mLayoutMark.setVisibility(View.VISIBLE);
        mLayoutCalcInfo = (LinearLayout) findViewById(R.id.layout_calc_info);
        mSettleCount = (LinearLayout) findViewById(R.id.settle_count);
        mSubmitOrderButton = (Button) findViewById(R.id.submit_order);
        mSubmitOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        // Tapping the payment summary opens the option picker. The picker does nothing until the
        // cart has loaded.
        mLayoutPaymentInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPaymentAndLogistics();
            }
        });
        // Only the cart is requested here. The address load starts in onResume, which Android
        // calls after onCreate, and the support request waits for the cart response.
        loadCartData();
    }

    /**
     * Fills the product area from the loaded cart. One entry gets the detailed single-product
     * layout, two or more get an image strip with a total count. It must only run after
     * mShoppingCartModel is set, because it reads the manifest list from it.
     */
    protected void updateView() {
        List<SgShoppingCartManifestModel> manifestList = mShoppingCartModel.getManifestList();

        // A null or empty list only shows a toast. The amount rows are then left untouched.
        if (manifestList != null && !manifestList.isEmpty()) {
            if (manifestList.size() == 1) {
                findViewById(R.id.list_products_more_than_one).setVisibility(View.GONE);
                findViewById(R.id.list_one_product).setVisibility(View.VISIBLE);

                ImageView leftProduct = (ImageView) findViewById(R.id.one_product_left_image);
                SgImageUtils.displayImage(manifestList.get(0).getImage(), leftProduct, mDisplayImageOptions);
                TextView price = (TextView) findViewById(R.id.one_product_price);
                price.setText(manifestList.get(0).getShowPrice());
                TextView productName = (TextView) findViewById(R.id.one_product_name);
                productName.setText(manifestList.get(0).getShowName());
                TextView num = (TextView) findViewById(R.id.one_product_num);
                // With a quantity of 3 the label reads "×3".
                num.setText("×"+manifestList.get(0).getShowQuantity()+"");

            } else {

                findViewById(R.id.list_one_product).setVisibility(View.GONE);
                findViewById(R.id.list_products_more_than_one).setVisibility(View.VISIBLE);

                SgProductContainer pc = (SgProductContainer) findViewById(R.id.product_container);
                List<String> imageList = new ArrayList<String>();
                // Every entry adds one image URL, in list order, for the product container to
                // show.
                for (int i = 0; i < manifestList.size() ; i ++)
                {
                    imageList.add(manifestList.get(i).getImage());
                }
                pc.loadImageWithUrlList(imageList);
                // The total is counted by the model's helper across all entries, so it can be
                // larger than the number of entries.
                int numCount = SgShoppingCartModel.getManifestsProductCount(manifestList);
                TextView num = (TextView) findViewById(R.id.textview_fill_order_product_num);
                // A count of 120 shows "×99+", while a count of 5 shows "×5".
                num.setText("×" + ((numCount > 99) ? "99+" : numCount + ""));

            }

            updateCalcInfo();
        } else {
            SgToast.makeText(this, "没有任何产品", Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * Requests the cart entries for mIds with the current login token. Both outcomes are forwarded
     * to cartHandler, which decides from the model alone.
     */
    private void loadCartData() {
        if (mShoppingCartService == null) {
            mShoppingCartService = new SgShoppingCartService();
        }
        mShoppingCartService.addParam("ids", mIds);
        mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());

        // A Handler built with no arguments uses the Looper of the thread that created it, which
        // here is the main thread where the activity is constructed. Forwarding the result this
        // way keeps all view work on that thread.
        mShoppingCartService.loadCartItems(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel obj) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = obj;
                cartHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel obj) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = obj;
                cartHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the cart response. On success it stores the cart and then starts the dependent
     * work.
     */
    private Handler cartHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what is never read. The case is chosen only from the model: null means no
            // response, error 1 means not logged in, other errors show their message, and error 0
            // is used as cart data.
            SgModel model = (SgModel) msg.obj;

            if (model == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            } else if (model.error == 1) {
                SgToast.makeText(NewFillOrderActivity.this, "未登录", Toast.LENGTH_LONG).show();
            } else if (model.error != 0) {
                SgToast.makeText(NewFillOrderActivity.this, model.dsp, Toast.LENGTH_LONG).show();
            } else {
                // loadPayAndLogisticsSupport reads storeList from this field, so the field has to
                // be assigned before that call.
                mShoppingCartModel = (SgShoppingCartModel) msg.obj;
                loadPayAndLogisticsSupport();
                updateView();
            }
        }

    };

    /**
     * Shows a two-button confirmation dialog. It is queued through post rather than built inline.
     * Only the negative button actually leaves the screen, by calling onTitleBack.
     */
    private void confirmLeave() {
        post(new Runnable() {

            @Override
            public void run() {
                final SgDialog dialog = SgDialogFactory.showDialog(
                        NewFillOrderActivity.this, "确定",
                        getString(R.string.fill_order_dialog_cancel),
                        getString(R.string.fill_order_dialog_ok));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                // The left button just closes the dialog and keeps the user on this screen.
                dialog.setLeft(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // onTitleBack runs first, and the dialog is dismissed afterwards.
                dialog.setNegClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onTitleBack();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Builds and sends the order request from mIds, mAddressId and, for each store, the first
     * payment and logistics option flagged with state 1. The result goes to mSubmitOrderHandler.
     */
    private void submitOrder() {
        if (mOrderUserHandleService == null)
            mOrderUserHandleService = new SgOrderUserHandleService();

        mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
        mOrderUserHandleService.addParam("ids", mIds);
        // When no address is loaded, mAddressId is 0 and this sends consigneeId "0".
        mOrderUserHandleService.addParam("consigneeId", String.valueOf(mAddressId));

        // If the support list never loaded, the order goes out with no payment or logistics
        // parameters at all.
        if (mPayAndLogisticsSupportListModel != null) {
            for (int i = 0; i < mPayAndLogisticsSupportListModel.count() ; i++) {

                SgPayAndLogisticsSupportModel model = mPayAndLogisticsSupportListModel.getItem(i);
                // For store id 7 the keys become "payment7" and "logistics7".
                String payKey = String.format("payment%d",model.storeid);
                String logisticsKey = String.format("logistics%d",model.storeid);

                // Only the first option flagged 1 is sent. A store with no flagged option gets no
                // parameter for that key.
                for (int j = 0; j < model.paySupportList.size();j++) {
                    SgPaySupportModel m = (SgPaySupportModel) model.paySupportList.get(j);
                    if (m.payState == 1) {
                        mOrderUserHandleService.addParam(payKey, String.valueOf(m.payId));
                        break;
                    }
                }
                for (int j = 0; j < model.logisticsSupportList.size(); j++) {
                    SgLogisticsSupportModel m = (SgLogisticsSupportModel) model.logisticsSupportList.get(j);
                    if (m.logisticsState == 1) {
                        mOrderUserHandleService.addParam(logisticsKey, String.valueOf(m.logisticsId));
                        break;
                    }
                }
            }
        }

        mOrderUserHandleService.makeOrder(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mSubmitOrderHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mSubmitOrderHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the order result. On error 0 it opens the pay screen when there is something to pay
     * and the result screen otherwise, and in both cases it shows the first order as a toast.
     */
    private Handler mSubmitOrderHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            if (model == null) {

                SgToast.makeText(NewFillOrderActivity.this, "网络错误!",
                        Toast.LENGTH_SHORT).show();

            } else if (model.error == 1) {

                SgToast.makeText(NewFillOrderActivity.this, "未登录!",
                        Toast.LENGTH_SHORT).show();

            } else if (model.error == 0) {
                // The cast depends on makeOrder returning an SgMakeOrderResultModel whenever error
                // is 0.
                SgMakeOrderResultModel resultModel = (SgMakeOrderResultModel) model;

                if (resultModel.hasPay()) {
                    Intent newIntent = new Intent(NewFillOrderActivity.this,
                            SelectPayActivity.class);
                    // SelectPayActivity receives the pay order number, the amount and the number
                    // of orders created.
                    newIntent.putExtra("payOrderNo", resultModel.payOrderNo);
                    newIntent.putExtra("payMoney", resultModel.payMoney);
                    newIntent.putExtra("orderCount", resultModel.count());
                    startActivity(newIntent);
                }
                else {

                    Intent newIntent = new Intent(NewFillOrderActivity.this,
                            OrderResultActivity.class);
                    startActivity(newIntent);

                }
                // This toast runs on both branches, after the next screen has been started.
                SgToast.makeText(NewFillOrderActivity.this, resultModel.getOrder(0),
                        Toast.LENGTH_SHORT).show();

            } else {
                SgToast.makeText(NewFillOrderActivity.this, model.dsp,
                        Toast.LENGTH_SHORT).show();

            }
        }

    };

    /**
     * Loads the address to show. It uses the default address when mAddressId is 0 and the address
     * with that id otherwise. Both paths report to mAddressHandler.
     */
    private void loadAddress() {

        if (mAddressService == null) {
            mAddressService = new SgAddressService();
        }
        mAddressService.addParam("token", LoginUserBase.getInstance().getToken());

        if (mAddressId == 0) {
            mAddressService.loadDefault(new SgService.OnServiceListener() {

                @Override
                public void success(SgModel obj) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = obj;
                    mAddressHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel obj) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = obj;
                    mAddressHandler.sendMessage(msg);
                }
            });
        } else {
            // The "id" parameter is only added on this path, for the address chosen in the editor.
            mAddressService.addParam("id", String.valueOf(mAddressId));
            mAddressService.loadAddress(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel obj) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = obj;
                    mAddressHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel obj) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = obj;
                    mAddressHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Shows the loaded address. The response is treated as an address list, and only its first
     * item is displayed.
     */
    private Handler mAddressHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SgModel obj = (SgModel) msg.obj;
            if (obj == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络异常", Toast.LENGTH_LONG)
                        .show();
                return;
            }

            // Null and error responses have already returned above, so the cast is only reached
            // for a response to be shown.
            SgAddressListModel listModel = (SgAddressListModel) obj;
            if (listModel.error != 0) {
                SgToast.makeText(NewFillOrderActivity.this, listModel.dsp, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // An empty list clears the block through showAddress(null), which also resets
            // mAddressId to 0.
            if (listModel.isEmpty()) {
                mAddressView.showAddress(null);
                return;
            }
            mAddressView.showAddress(listModel.getItem(0));
        }

    };

    /**
     * Stores the payment and logistics options for each store and refreshes the summary. Null and
     * error responses keep the previous list and only show a toast.
     */
    private Handler mPayAndLogisticsSupportHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SgModel obj = (SgModel) msg.obj;
            if (obj == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络异常", Toast.LENGTH_LONG)
                        .show();
                return;
            }

            if (obj.error != 0) {
                SgToast.makeText(NewFillOrderActivity.this, obj.dsp, Toast.LENGTH_LONG)
                        .show();
                return;
            }

            // From this point, submitOrder and the picker result can read the server's default
            // flags.
            mPayAndLogisticsSupportListModel = (SgPayAndLogisticsSupportListModel)obj;
            updatePayAndLogisticsSupportView();
        }
    };

    /**
     * This reload also runs when returning from the address editor. Android delivers
     * onActivityResult before onResume, so the new mAddressId is already set when the load starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddress();
    }

    /**
     * Handles the two child screens. Request 1101 only records the chosen address id, and the
     * onResume reload then shows it. Request 1102 copies the picker's choices into the state flags
     * of the support list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1101 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // If the extra is absent, the id becomes 0, and the next load fetches the default
                // address.
                mAddressId = data.getIntExtra("addressId", 0);
            }
        }
        else if (1102 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Choices arriving before the support list has loaded are dropped.
                if (mPayAndLogisticsSupportListModel == null) {
                    return;
                }


                // For store id 7, the picker's choices are read from the extras "7-pay" and
                // "7-logistics" as numeric strings.
                for (int i = 0 ; i < mPayAndLogisticsSupportListModel.count() ; i ++) {

                    SgPayAndLogisticsSupportModel model = mPayAndLogisticsSupportListModel.getItem(i);
                    String key = String.format("%d-pay",model.storeid);
                    String payVal = data.getStringExtra(key);
                    // The loop stops at the first store whose value is missing. That store and all
                    // later ones keep their previous flags.
                    if (payVal == null)
                        break;

                    key = String.format("%d-logistics",model.storeid);
                    String logisticsVal = data.getStringExtra(key);
                    if (logisticsVal == null)
                        break;
                    // A non-numeric value makes Integer.valueOf throw NumberFormatException.
                    int val = Integer.valueOf(payVal);
                    // The option whose id matches is flagged 1 and every other option is flagged
                    // 0. If no id matches, no option is left flagged.
                    for (int j = 0 ; j < model.paySupportList.size() ; j ++) {
                        SgPaySupportModel m = (SgPaySupportModel) model.paySupportList.get(j);
                        if (m.payId != val) {
                            m.payState = 0;
                        } else {
                            m.payState = 1;
                        }
                    }
                    val = Integer.valueOf(logisticsVal);
                    for (int j = 0 ; j < model.logisticsSupportList.size() ; j ++) {
                        SgLogisticsSupportModel m = (SgLogisticsSupportModel) model.logisticsSupportList.get(j);
                        if (m.logisticsId != val) {
                            m.logisticsState = 0;
                        } else {
                            m.logisticsState = 1;
                        }
                    }
                }
                // The summary text is rebuilt from the flags that were just set.
                updatePayAndLogisticsSupportView();
            }
        }
    }

    /**
     * Writes the payment and logistics summary. It joins the flagged option name of each store,
     * and shows the placeholder text when nothing is flagged or the list is not loaded.
     */
    private void updatePayAndLogisticsSupportView() {
        String payText = "请选择";
        String logisticsText = "请选择";

        if (mPayAndLogisticsSupportListModel != null) {
            // The sets drop names repeated across stores. HashSet iteration order is unspecified,
            // so the order of names in the text is not fixed.
            HashSet<String> pays = new HashSet<String>();
            HashSet<String> logistics = new HashSet<String>();

            for (int i = 0 ; i < mPayAndLogisticsSupportListModel.count() ; i ++) {
                SgPayAndLogisticsSupportModel model = mPayAndLogisticsSupportListModel.getItem(i);
                for (int j = 0; j < model.paySupportList.size();j++) {
                    SgPaySupportModel m = (SgPaySupportModel) model.paySupportList.get(j);
                    if (m.payState == 1) {
                        pays.add(m.payName);

                        break;
                    }
                }
                for (int j = 0; j < model.logisticsSupportList.size(); j++) {
                    SgLogisticsSupportModel m = (SgLogisticsSupportModel) model.logisticsSupportList.get(j);
                    if (m.logisticsState == 1) {
                        logistics.add(m.logisticsName);
                        break;
                    }
                }
            }
            // With the names A and B, the text becomes "A,B". Every payment name is shown, with no
            // limit.
            int c = 0;
            for (String p : pays) {
                if (c == 0)
                    payText = p;
                else
                    payText += "," + p;
                c ++;
            }
            // at most three logistics names are shown
            c = 0;
            // With four names, c reaches 3 after the third one and the loop breaks, which gives
            // "A,B,C".
            for (String l : logistics) {
                if (c == 0)
                    logisticsText = l;
                else
                    logisticsText += "," + l;
                c ++;
                if (c > 2)
                    break;
            }
        }


        TextView payView = (TextView)mLayoutPaymentInfo.findViewById(R.id.textview_payment_type_content);
        payView.setText(payText);

        TextView logisticsView = (TextView)mLayoutPaymentInfo.findViewById(R.id.textview_shipment_type_content);
        logisticsView.setText(logisticsText);
    }

    /**
     * Requests the payment and logistics options for every store in the loaded cart. The result
     * goes to mPayAndLogisticsSupportHandler.
     */
    private void loadPayAndLogisticsSupport() {
        // comma-separated store ids
        StringBuilder ids = new StringBuilder("");
        // Stores 3 and 8 give "3,8". An empty store list sends an empty string.
        for (int i = 0; i < mShoppingCartModel.storeList.size() ; i ++) {
            SgShoppingCartStoreModel storeModel = mShoppingCartModel.storeList.get(i);
            String storeId = String.valueOf(storeModel.storeId);
            if (i != 0) {
                ids.append(',');
            }
            ids.append(storeId);
        }
        if (mOrderUserHandleService == null)
            mOrderUserHandleService = new SgOrderUserHandleService();

        // These parameters go on the same service object that submitOrder later reuses.
        mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
        mOrderUserHandleService.addParam("ids", ids.toString());

        // The handler reads only the model, so a success and a failure take the same path there.
        mOrderUserHandleService.payAndLogisticsSupportModel(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mPayAndLogisticsSupportHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mPayAndLogisticsSupportHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Opens the option picker with store ids, names and product images. The result returns under
     * request code 1102.
     */
    private void selectPaymentAndLogistics() {
        if (mShoppingCartModel == null) {
            return;
        }
        Intent newInten = new Intent(this, SelectPaymentAndLogisticsActivity.class);
        Bundle newBundle = new Bundle();
        StringBuilder ids = new StringBuilder("");
        for (int i = 0; i < mShoppingCartModel.storeList.size(); i++) {
            SgShoppingCartStoreModel storeModel = mShoppingCartModel.storeList.get(i);
            String storeId = String.valueOf(storeModel.storeId);
            if (i != 0) {
                ids.append(',');
            }
            ids.append(storeId);
            // pass at most five product images per store
            for (int j = 0; j < storeModel.manifestList.size(); j++) {
                SgShoppingCartManifestModel m = storeModel.manifestList.get(j);
                // For store 3, images are stored under the keys "3-image-0" through "3-image-4".
                // Entries after index 4 are skipped.
                if (j > 4) {
                    break;
                }
                String key = String.format("%s-image-%d", storeId, j);
                newBundle.putString(key, m.getImage());
            }
            // The store name is put under the key "3-name" for store 3.
            String key = String.format("%s-name", storeId);
            newBundle.putString(key, storeModel.storeName);
        }
        newBundle.putString("ids", ids.toString());
        newInten.putExtras(newBundle);
        startActivityForResult(newInten, 1102);
    }

    /**
     * Rebuilds the goods and freight rows and the total payable amount. Each value shows 0.00 when
     * no cart has loaded.
     */
    private void updateCalcInfo() {
        // Removing the old rows first keeps repeated calls from stacking duplicate rows.
        mSettleCount.removeAllViews();
        // Each row is stretched to the full width and made 30dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DPIUtil.dip2px(30.0f));

        RelativeLayout goods = (RelativeLayout) SgUtil.getView(R.layout.fill_order_calc_item, null);
        TextView tvKey = (TextView) goods.findViewById(R.id.key_text);
        TextView tvValue = (TextView) goods.findViewById(R.id.value_text);
        tvKey.setText("商品金额");
        if (mShoppingCartModel == null) {
            tvValue.setText("0.00");
        } else {
            tvValue.setText(mShoppingCartModel.total);
        }
        mSettleCount.addView(goods, lp);

        RelativeLayout goods1 = (RelativeLayout) SgUtil.getView(R.layout.fill_order_calc_item, null);
        TextView tvKey1 = (TextView) goods1.findViewById(R.id.key_text);
        tvValue = (TextView) goods1.findViewById(R.id.value_text);
        tvKey1.setText("运费");
        if (mShoppingCartModel == null) {
            tvValue.setText("0.00");
        } else {

            tvValue.setText(mShoppingCartModel.freight);
        }
        mSettleCount.addView(goods1, lp);


        // The total payable comes from the cart's payment value, while the rows above show the
        // goods total and the freight.
        SgPriceTextView priceTextView = (SgPriceTextView)findViewById(R.id.fill_order_money);
        priceTextView.setVisibility(View.VISIBLE);
        if (mShoppingCartModel == null) {
            priceTextView.setText("0.00");
        } else {
            priceTextView.setText(mShoppingCartModel.payment);
        }

    }

    /**
     * Switches the address block between its reminder state and its receiver-details state.
     * Through showAddress, it keeps the activity's mAddressId in step with the address that is
     * shown.
     */
    public class AddressView {

        public SgAddressModel mAddressModel;

        public RelativeLayout mLayoutReceiverAddressReminder2;
        public TextView mReceiverAddressNewReminder;
        public TextView mReceiverAddressReminder;

        public RelativeLayout mLayoutReceiverInfo;
        public TextView mReceiverName;
        public TextView mReceiverMobile;
        public TextView mReceiverAddress;
        public TextView mReceiverAddressFlag;

        /**
         * The views are looked up in the activity's content view, so an instance must only be
         * created after setContentView.
         */
        public AddressView() {
            mLayoutReceiverAddressReminder2 = (RelativeLayout) findViewById(R.id.layout_receiver_address_reminder_ll);
            mReceiverAddressNewReminder = (TextView) findViewById(R.id.textview_receiver_address);
            mReceiverAddressReminder = (TextView) findViewById(R.id.textview_receiver_address_reminder);

            mLayoutReceiverInfo = (RelativeLayout) findViewById(R.id.layout_receiver_info);
            mReceiverName = (TextView) findViewById(R.id.textview_receiver_name_content);
            mReceiverMobile = (TextView) findViewById(R.id.textview_receiver_mobile_content);
            mReceiverAddress = (TextView) findViewById(R.id.textview_receiver_address_content);
            mReceiverAddressFlag = (TextView) findViewById(R.id.textview_receiver_default_address_flag);
        }

        /**
         * Sets the starting state: the reminder layout and reminder text are visible, while the
         * second reminder text and the receiver details are hidden. Both layouts open the address
         * editor when tapped.
         */
        public void init() {
            if (mLayoutReceiverAddressReminder2.getVisibility() != View.VISIBLE) {
                mLayoutReceiverAddressReminder2.setVisibility(View.VISIBLE);
            }
            if (mReceiverAddressNewReminder.getVisibility() == View.VISIBLE) {
                mReceiverAddressNewReminder.setVisibility(View.GONE);
            }
            if (mReceiverAddressReminder.getVisibility() != View.VISIBLE) {
                mReceiverAddressReminder.setVisibility(View.VISIBLE);
            }
            if (mLayoutReceiverInfo.getVisibility() == View.VISIBLE) {
                mLayoutReceiverInfo.setVisibility(View.GONE);
            }
            mLayoutReceiverInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddressEdit();
                }
            });

            mLayoutReceiverAddressReminder2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddressEdit();
                }
            });
        }

        /**
         * The current mAddressId is passed to the editor, and its reply comes back to
         * onActivityResult under request 1101.
         */
        private void openAddressEdit() {
            Intent newInten = new Intent(NewFillOrderActivity.this,
                    EditOrderAddressListActivity.class);
            newInten.putExtra("addressId", mAddressId);
            startActivityForResultNoException(newInten,
                    1101);
        }

        /**
         * This differs from the state set by init in one way: the second reminder text is also
         * made visible.
         */
        private void showEmpty() {
            if (mLayoutReceiverAddressReminder2.getVisibility() != View.VISIBLE) {
                mLayoutReceiverAddressReminder2.setVisibility(View.VISIBLE);
            }
            if (mReceiverAddressNewReminder.getVisibility() != View.VISIBLE) {
                mReceiverAddressNewReminder.setVisibility(View.VISIBLE);
            }
            if (mReceiverAddressReminder.getVisibility() != View.VISIBLE) {
                mReceiverAddressReminder.setVisibility(View.VISIBLE);
            }
            if (mLayoutReceiverInfo.getVisibility() == View.VISIBLE) {
                mLayoutReceiverInfo.setVisibility(View.GONE);
            }
        }

        /**
         * A null model shows the empty state and clears mAddressId. Any other model shows the
         * receiver's name, phone and address, and its id becomes the consigneeId for the order.
         */
        public void showAddress(SgAddressModel model) {
            mAddressModel = model;
            if (model == null) {
                showEmpty();
                // Resetting to 0 makes the next loadAddress fetch the default address.
                mAddressId = 0;
                return;
            }

            mAddressId = model.id;
            if (mLayoutReceiverAddressReminder2.getVisibility() == View.VISIBLE) {
                mLayoutReceiverAddressReminder2.setVisibility(View.GONE);
            }
            if (mLayoutReceiverInfo.getVisibility() != View.VISIBLE) {
                mLayoutReceiverInfo.setVisibility(View.VISIBLE);
            }

            mReceiverName.setText(mAddressModel.consignee);
            mReceiverMobile.setText(mAddressModel.phone);

            // A state of 1 marks the default address, which turns on the flag label shown over the
            // start of the address text.
            boolean isDefault = (model.state == 1);
            if (!isDefault) {
                mReceiverAddressFlag.setVisibility(View.GONE);
                mReceiverAddress.setText(mAddressModel.address);
            } else {
                // leading spaces leave room for the default-address flag
                SpannableString ss = new SpannableString(
                        "                " + mAddressModel.address);
                mReceiverAddress.setText(ss);
                mReceiverAddressFlag.setVisibility(View.VISIBLE);
            }
        }
    }
}
