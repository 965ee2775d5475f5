/*
 * Builds an order-confirmation screen from a set of cart item ids passed in the launching intent,
 * then submits the order. onCreate wires the views and starts the cart request; the cart handler
 * stores the model, asks for per-store payment and delivery options and fills the product and
 * totals areas, while onResume loads the receiver address shown by the inner AddressView. Each
 * service callback hands its model to a Handler, which runs the view updates on the thread that
 * created the Handler. mAddressId and mPayAndLogisticsSupportListModel are shared state: the
 * address and payment/delivery picker screens update them through onActivityResult, and
 * submitOrder reads both to build its request.
 */
package com.calrevel.calrevel.personal;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.SgProductContainer;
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
     * Comma-free opaque id string taken from the intent extra "ids"; it is sent unchanged both to
     * the cart request and to the order submission, and stays null when the extra is absent.
     */
    private String mIds;
    protected ScrollView mOrderScrollView;
    protected TextView mTitleText;

    protected AddressView mAddressView;
    protected SgDisplayImageOptions mDisplayImageOptions;
    protected RelativeLayout mLayoutPaymentInfo;
    protected RelativeLayout mLayoutMark;
    protected LinearLayout mLayoutCalcInfo;
    protected LinearLayout mSettleCount;
    protected Button mSubmitOrderButton;

    protected SgShoppingCartService mShoppingCartService;
    protected SgShoppingCartModel mShoppingCartModel;
    private SgOrderUserHandleService mOrderUserHandleService;
    /**
     * Per-store payment and delivery options; the entry marked with state 1 in each list is the
     * current choice, read by the summary view and by submitOrder and rewritten by
     * onActivityResult.
     */
    private SgPayAndLogisticsSupportListModel mPayAndLogisticsSupportListModel;
    private SgAddressService mAddressService;

    /**
     * Receiver address id sent as consigneeId; 0 means no address is shown, and loadAddress then
     * asks for the default address instead of a specific one.
     */
    private int mAddressId;

    /**
     * Receives the cart reply posted by loadCartData; the success and failure callbacks both land
     * here, so every reply goes through the same null and error checks.
     */
    private Handler cartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is never read here, so the 1 and 2 set by the callbacks make no difference;
            // a null model is reported as a network error and error 1 as not logged in.
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            } else if (model.error == 1) {
                SgToast.makeText(NewFillOrderActivity.this, "未登录", Toast.LENGTH_LONG).show();
            } else if (model.error != 0) {
                SgToast.makeText(NewFillOrderActivity.this, model.dsp, Toast.LENGTH_LONG).show();
            } else {
                // Only a reply with error 0 reaches this branch and is cast to a cart model. The
                // support lookup starts before the view update, and it reads storeList from the
                // model just stored.
                mShoppingCartModel = (SgShoppingCartModel) msg.obj;
                loadPayAndLogisticsSupport();
                updateView();
            }
        }
    };

    private void setPageEnabled(boolean isEnabled) {

    }

    /**
     * Receives the makeOrder reply; on success it opens the payment screen when the result says
     * payment is due, or the order result screen otherwise, and this activity stays on the back
     * stack.
     */
    private Handler mSubmitOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
            } else if (model.error == 1) {
                SgToast.makeText(NewFillOrderActivity.this, "未登录!", Toast.LENGTH_SHORT).show();
            } else if (model.error != 0) {
                SgToast.makeText(NewFillOrderActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
            } else {
                // The cast is only reached for error 0, so a successful reply is expected to be an
                // order result model.
                SgMakeOrderResultModel resultModel= (SgMakeOrderResultModel) model;
                if (resultModel.hasPay()) {
                    Intent newIntent = new Intent(NewFillOrderActivity.this, SelectPayActivity.class);
                    // The payment screen gets the pay order number, amount and the number of
                    // orders in the result.
                    newIntent.putExtra("payOrderNo",resultModel.payOrderNo);
                    newIntent.putExtra("payMoney",resultModel.payMoney);
                    newIntent.putExtra("orderCount",resultModel.count());
                    NewFillOrderActivity.this.startActivity(newIntent);
                } else {
                    Intent newIntent = new Intent(NewFillOrderActivity.this, OrderResultActivity.class);
                    NewFillOrderActivity.this.startActivity(newIntent);
                }

                // Runs in both branches after the new screen is started, showing the first order
                // entry of the result as a toast.
                SgToast.makeText(NewFillOrderActivity.this, resultModel.getOrder(0), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Receives the address reply from loadAddress; unlike the cart handler it has no separate
     * not-logged-in case, so error 1 shows the server's dsp text like any other error.
     */
    private Handler mAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            } else {
                // The cast happens before the error check, so error replies must also be address
                // list models.
                SgAddressListModel listModel = (SgAddressListModel) model;
                if (listModel.error != 0) {
                    SgToast.makeText(NewFillOrderActivity.this, listModel.dsp, Toast.LENGTH_LONG).show();
                } else if (listModel.isEmpty()) {
                    mAddressView.showAddress(null);
                } else {
                    mAddressView.showAddress(listModel.getItem(0));
                }
            }
        }
    };

    /**
     * Receives the payment and delivery options reply; on success it replaces the whole options
     * model, so any choice made earlier in onActivityResult is replaced by the server's state
     * values.
     */
    private Handler mPayAndLogisticsSupportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(NewFillOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            } else if (model.error != 0) {

                SgToast.makeText(NewFillOrderActivity.this, model.dsp, Toast.LENGTH_LONG).show();
            } else {
                mPayAndLogisticsSupportListModel = (SgPayAndLogisticsSupportListModel) model;
                updatePayAndLogisticsSupportView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including those in the
        // AddressView constructor.
        setContentView(R.layout.new_fill_order);

        //获取id
        if (getIntent() != null) {
            mIds = getIntent().getStringExtra("ids");
        }
        //顶部标题
        mOrderScrollView = (ScrollView) findViewById(R.id.fill_order_scroll_view);
        mTitleText = (TextView) findChildById(R.id.titleText);
        mTitleText.setText(R.string.fill_order_header);
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLeave();
            }
        });
        //收货地址
        mAddressView = new AddressView();
        mAddressView.init();
        //图片显示配置
        mDisplayImageOptions = new SgDisplayImageOptions();
        // Rounded corners with a 3 dp radius; these options are used only for the single-product
        // image in updateView.
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0F)));
        //付款和配送信息
        mLayoutPaymentInfo = (RelativeLayout) findViewById(R.id.fill_order_layout_payment_info);
        mLayoutPaymentInfo.setVisibility(View.VISIBLE);
        //备注信息
        mLayoutMark = (RelativeLayout) findViewById(R.id.layout_mark);
        mLayoutMark.setVisibility(View.VISIBLE);
        //计算信息
        mLayoutCalcInfo = (LinearLayout) findViewById(R.id.layout_calc_info);
        //结算信息
        mSettleCount = (LinearLayout) findViewById(R.id.settle_count);
        //提交按钮
        mSubmitOrderButton = (Button) findViewById(R.id.submit_order);
        //按钮提交事件
        mSubmitOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        //点击付款配送信息进行管理
        mLayoutPaymentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentAndLogistics();
            }
        });
        //加载购物车传过来的id详细商品信息
        loadCartData();
    }

    /**
     * 更新界面
     */
    protected void updateView() {
        //订单的商品列表
        List<SgShoppingCartManifestModel> manifestList = mShoppingCartModel.getManifestList();
        // Called only after a successful cart reply; an empty or missing manifest list shows a
        // toast and leaves the product area and totals untouched.
        if (manifestList == null || manifestList.isEmpty()) {
            SgToast.makeText(NewFillOrderActivity.this, "没有任何产品", Toast.LENGTH_LONG).show();
        } else {
            //显示商品图片以及商品名
            if (manifestList.size() == 1) {
                //商品数量为一个时
                //隐藏多数量的容器
                findViewById(R.id.list_products_more_than_one).setVisibility(View.GONE);
                // With one product the detailed single row is shown with image, price, name and
                // quantity; the multi-product container is hidden so only one of the two is
                // visible.
                findViewById(R.id.list_one_product).setVisibility(View.VISIBLE);
                ImageView leftProduct = (ImageView) findViewById(R.id.one_product_left_image);
                SgImageUtils.displayImage(manifestList.get(0).getImage(), leftProduct, mDisplayImageOptions);
                TextView price = (TextView) findViewById(R.id.one_product_price);
                price.setText(manifestList.get(0).getShowPrice());
                TextView product_name = (TextView) findViewById(R.id.one_product_name);
                product_name.setText(manifestList.get(0).getShowName());
                TextView num = (TextView) findViewById(R.id.one_product_num);
                // The quantity is shown with a multiplication sign prefix, for example quantity 3
                // shows "×3".
                num.setText("×" + manifestList.get(0).getShowQuantity());
            } else {
                //商品数量是多个时
                //隐藏表示一个的容器
                findViewById(R.id.list_one_product).setVisibility(View.GONE);
                // With two or more products only a strip of images and a total item count are
                // shown.
                findViewById(R.id.list_products_more_than_one).setVisibility(View.VISIBLE);

                // One image URL per manifest entry is collected in list order and handed to the
                // container in a single call.
                SgProductContainer pc = (SgProductContainer) findViewById(R.id.product_container);
                List<String> imageList=new ArrayList<String>();
                for (int i=0;i<manifestList.size();i++){
                    imageList.add(manifestList.get(i).getImage());
                }
                pc.loadImageWithUrlList(imageList);

                // The count comes from the cart model's static helper over all manifests, not from
                // the number of rows; above 99 it is capped in the text, so 150 shows "×99+" and
                // 12 shows "×12".
                int numCount = SgShoppingCartModel.getManifestsProductCount(manifestList);
                TextView num = (TextView) findViewById(R.id.textview_fill_order_product_num);
                num.setText(new StringBuilder().append("×").append(numCount > 99 ? "99+" :
                        String.valueOf(numCount)).toString());
            }
            //更新结算信息
            updateCalcInfo();
        }
    }

    /**
     * 获取购物车数据并给自身的购物车handler发消息
     */
    private void loadCartData() {
        // The service is created once and reused for later reloads.
        if (mShoppingCartService == null) {
            mShoppingCartService = new SgShoppingCartService();
        }
        // The cart request is keyed by the ids from the intent and the logged-in user's token.
        mShoppingCartService.addParam("ids", mIds);
        mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
        // Both callbacks forward the model unchanged to cartHandler, so all UI work happens in
        // handleMessage rather than in the callback.
        mShoppingCartService.loadCartItems(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                cartHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                cartHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 退出询问
     */
    private void confirmLeave() {
        // The dialog is built inside a Runnable passed to the activity's post method rather than
        // directly in the click handler.
        post(new Runnable() {
            @Override
            public void run() {
                final SgDialog dialog = SgDialogFactory.showDialog(NewFillOrderActivity.this, "确定", getString(R.string.fill_order_dialog_cancel), getString(R.string.fill_order_dialog_ok));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                // The left button only closes the dialog, leaving the user on this screen.
                dialog.setLeft(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The other button calls onTitleBack first and then dismisses the dialog.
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
     * 订单提交
     */
    private void submitOrder() {

        // This service instance is shared with loadPayAndLogisticsSupport, which also sets token
        // and ids on it; here ids is set to the cart ids from the intent.
        if (mOrderUserHandleService == null) {
            mOrderUserHandleService = new SgOrderUserHandleService();
        }

        //token
        mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
        //传过来的id
        mOrderUserHandleService.addParam("ids", mIds);
        //收货地址
        mOrderUserHandleService.addParam("consigneeId", String.valueOf(mAddressId));

        // Without a loaded options model no payment or delivery parameters are added, and only
        // token, ids and consigneeId are sent.
        if (mPayAndLogisticsSupportListModel != null) {
            for (int i = 0; i < mPayAndLogisticsSupportListModel.count(); i++) {
                SgPayAndLogisticsSupportModel model = mPayAndLogisticsSupportListModel.getItem(i);

                // Keys are built per store, so store 12 gives "payment12" and "logistics12".
                String payKey = String.format("payment%d", model.storeid);
                String logisticsKey = String.format("logistics%d", model.storeid);

                // Only the first option with payState 1 in each store is sent; if none is marked,
                // that store gets no payment parameter.
                for (int j = 0; j < model.paySupportList.size(); j++) {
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

        // Both callbacks hand the model to mSubmitOrderHandler, where success and failure are told
        // apart by the model's error field.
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
     * 加载收获地址
     */
    private void loadAddress() {
        // Created once and reused on every onResume.
        if (mAddressService == null) {
            mAddressService = new SgAddressService();
        }
        mAddressService.addParam("token", LoginUserBase.getInstance().getToken());
        // With no chosen address the default address is requested; once an id exists, that exact
        // address is loaded with an extra "id" parameter.
        if (mAddressId == 0) {
            mAddressService.loadDefault(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mAddressHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = model;
                    mAddressHandler.sendMessage(msg);
                }
            });
        } else {
            // mAddressId comes from showAddress or from the address picker result in
            // onActivityResult, which Android delivers before the following onResume.
            mAddressService.addParam("id", String.valueOf(mAddressId));
            mAddressService.loadAddress(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = model;
                    mAddressHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = model;
                    mAddressHandler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * 更新付款和配送信息
     */
    private void updatePayAndLogisticsSupportView() {
        // Both labels keep this placeholder text when no options model has been loaded.
        String payText = "请选择";
        String logisticsText = "请选择";

        if (mPayAndLogisticsSupportListModel != null) {
            int c = 0;
            // Sets gather the chosen name of each store, so two stores choosing the same method
            // show it once; HashSet iteration order is unspecified, so the joined order may differ
            // from store order.
            HashSet<String> pays = new HashSet<String>();
            HashSet<String> logistics = new HashSet<String>();

            for (int i = 0; i < mPayAndLogisticsSupportListModel.count(); i++) {
                SgPayAndLogisticsSupportModel model = mPayAndLogisticsSupportListModel.getItem(i);

                // Per store only the first entry with state 1 counts, matching what submitOrder
                // sends.
                for (int j = 0; j < model.paySupportList.size(); j++) {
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

            // Names are joined with commas and no limit, for example {A, B} gives "A,B".
            c = 0;
            for (String v : pays) {
                if (c == 0) {
                    payText = v;
                } else {
                    payText += "," + v;
                }
                c++;
            }

            //配送方式最多显示三个
            c = 0;
            // Delivery names are capped at three: c reaches 3 after the third name and the loop
            // stops, so A, B, C and D give "A,B,C".
            for (String v : logistics) {
                if (c == 0) {
                    logisticsText = v;
                } else {
                    logisticsText += "," + v;
                }
                c++;
                if (c > 2) {
                    break;
                }
            }
        }

        ((TextView) mLayoutPaymentInfo.findViewById(R.id.textview_payment_type_content)).setText(payText);
        ((TextView) mLayoutPaymentInfo.findViewById(R.id.textview_shipment_type_content)).setText(logisticsText);
    }

    /**
     * 加载完成后给本地的付款和送货服务更新Hander发事件
     */
    private void loadPayAndLogisticsSupport() {
        // Builds a comma-separated list of the cart's store ids, for example stores 7 and 12 give
        // "7,12"; an empty store list gives an empty string.
        StringBuilder ids = new StringBuilder("");

        // Reads storeList from mShoppingCartModel, so it must run only after cartHandler has
        // stored a successful cart model.
        for (int i = 0; i < mShoppingCartModel.storeList.size(); i++) {

            SgShoppingCartStoreModel storeModel = mShoppingCartModel.storeList.get(i);
            String storeId = String.valueOf(storeModel.storeId);

            if (i != 0) {
                ids.append(',');
            }
            ids.append(storeId);
        }

        // Shares the lazily created order service with submitOrder; whichever runs first creates
        // it.
        if (mOrderUserHandleService == null) {
            mOrderUserHandleService = new SgOrderUserHandleService();
        }

        // The ids parameter here holds store ids, unlike submitOrder, which sets it back to the
        // cart ids before its own request.
        mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
        mOrderUserHandleService.addParam("ids", ids.toString());
        // Both callbacks post to mPayAndLogisticsSupportHandler, which checks the model's error
        // field to tell the outcomes apart.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, so an address picked in the
        // address list is reloaded and shown after onActivityResult has stored its id.
        loadAddress();
    }

    /**
     * 更新选择地址或配送付款后返回的信息,更新对应的信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1101 is the request code used by openAddressEdit; only the returned id is stored here,
        // and loading and showing it is left to onResume.
        if (1101 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra gives 0, which makes the next loadAddress fall back to the
                // default address.
                mAddressId = data.getIntExtra("addressId", 0);
            }
        } else if (1102 == requestCode) {
            // 1102 is the request code used by selectPaymentAndLogistics.
            if (resultCode == Activity.RESULT_OK) {

                // A result that arrives before the options model has loaded is ignored.
                if (mPayAndLogisticsSupportListModel != null) {
                    for (int i = 0; i < mPayAndLogisticsSupportListModel.count(); i++) {
                        SgPayAndLogisticsSupportModel model =
                                mPayAndLogisticsSupportListModel.getItem(i);

                        // The picker returns ids as strings under per-store keys, for example
                        // "12-pay" and "12-logistics" for store 12.
                        String key = String.format("%d-pay", model.storeid);
                        String payVal = data.getStringExtra(key);
                        // The loop stops at the first store with a missing key, so that store and
                        // all later ones keep their previous choices, while earlier stores are
                        // already updated.
                        if (payVal == null) {
                            break;
                        }

                        key = String.format("%d-logistics", model.storeid);
                        String logisticsVal = data.getStringExtra(key);
                        if (logisticsVal == null) {
                            break;
                        }

                        // Marks exactly the option whose id matches with state 1 and clears every
                        // other option of that store; a returned string that is not a number makes
                        // Integer.valueOf throw.
                        int val = Integer.valueOf(payVal);
                        for (int j = 0; j < model.paySupportList.size(); j++) {
                            SgPaySupportModel m = (SgPaySupportModel) model.paySupportList.get(j);
                            if (m.payId != val) {
                                m.payState = 0;
                            } else {
                                m.payState = 1;
                            }
                        }

                        val = Integer.valueOf(logisticsVal);
                        for (int j = 0; j < model.logisticsSupportList.size(); j++) {
                            SgLogisticsSupportModel m = (SgLogisticsSupportModel) model.logisticsSupportList.get(j);
                            if (m.logisticsId != val) {
                                m.logisticsState = 0;
                            } else {
                                m.logisticsState = 1;
                            }
                        }
                    }

                    // Refreshes the summary labels from the updated state values.
                    updatePayAndLogisticsSupportView();
                }
            }

        }
    }

    /**
     * 点击跳到选择管理付款和配送界面
     */
    private void selectPaymentAndLogistics() {
        // Does nothing until the cart has loaded, since the picker needs the store list.
        if (mShoppingCartModel == null) {
            return;
        }
        Intent newInten = new Intent(this, SelectPaymentAndLogisticsActivity.class);
        Bundle newBundle = new Bundle();

        // Store ids are joined with commas into the "ids" extra, the same format as in
        // loadPayAndLogisticsSupport.
        StringBuilder ids = new StringBuilder("");

        for (int i = 0; i < mShoppingCartModel.storeList.size(); i++) {

            SgShoppingCartStoreModel storeModel = mShoppingCartModel.storeList.get(i);
            String storeId = String.valueOf(storeModel.storeId);

            if (i != 0) {
                ids.append(',');
            }
            ids.append(storeId);
            for (int j = 0; j < storeModel.manifestList.size(); j++) {
                SgShoppingCartManifestModel m = storeModel.manifestList.get(j);
                // At most five images per store are passed: j runs from 0 to 4, and the loop
                // breaks when j reaches 5.
                if (j > 4) {
                    break;
                }

                // Image keys combine store id and position, for example "12-image-0" to
                // "12-image-4".
                String key = String.format("%s-image-%d", storeId, j);
                newBundle.putString(key, m.getImage());
            }

            // The store name is passed under "<storeId>-name", for example "12-name".
            String key = String.format("%s-name", storeId);
            newBundle.putString(key, storeModel.storeName);
        }


        newBundle.putString("ids", ids.toString());

        newInten.putExtras(newBundle);
        // Uses request code 1102, which onActivityResult handles by reading "<storeId>-pay" and
        // "<storeId>-logistics".
        startActivityForResult(newInten, 1102);
    }

    /**
     * 更新结算信息:商品金额、运费和实付金额
     */
    private void updateCalcInfo() {
        // Clears earlier rows first so repeated calls do not stack duplicate totals.
        mSettleCount.removeAllViews();
        // Each totals row spans the full width and is 30 dp high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(30.0F));

        //商品金额
        RelativeLayout goods = (RelativeLayout) SgUtil.getView(R.layout.fill_order_calc_item, null);
        TextView tvKey = (TextView) goods.findViewById(R.id.key_text);
        TextView tvValue = (TextView) goods.findViewById(R.id.value_text);
        tvKey.setText("商品金额");
        // Amounts are set as the cart model's strings without formatting; "0.00" is shown only
        // when no cart model exists.
        if (mShoppingCartModel == null) {
            tvValue.setText("0.00");
        } else {
            tvValue.setText(mShoppingCartModel.total);
        }
        mSettleCount.addView(goods, lp);

        //运费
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

        //实付金额
        SgPriceTextView priceTextView = (SgPriceTextView) findViewById(R.id.fill_order_money);
        // The amount actually paid goes to a separate price view rather than a row in
        // mSettleCount, and that view is made visible here.
        priceTextView.setVisibility(View.VISIBLE);
        if (mShoppingCartModel == null) {
            priceTextView.setText("0.00");
        } else {
            priceTextView.setText(mShoppingCartModel.payment);
        }
    }


    /**
     * 地址管理自身类
     */
    public class AddressView {
        /**
         * 布局的两个部分,无地址的布局与有地址的布局,两个布局的容器一大一小
         * 布局中
         * 第一部分,无地址时的布局容器
         * mLayoutReceiverAddressReminder2
         * mReceiverAddressNewReminder
         * mReceiverAddressReminder
         * 下面的这些是有地址的布局
         * mLayoutReceiverInfo
         * mReceiverName
         * mReceiverMobile
         * mReceiverAddress
         * mReceiverAddressFlag
         */
        public RelativeLayout mLayoutReceiverAddressReminder2;
        public TextView mReceiverAddressNewReminder;
        public TextView mReceiverAddressReminder;

        public RelativeLayout mLayoutReceiverInfo;
        public TextView mReceiverName;
        public TextView mReceiverMobile;
        public TextView mReceiverAddress;
        public TextView mReceiverAddressFlag;
        public SgAddressModel mAddressModel;

        /**
         * Looks up both address layouts: a reminder container for the no-address case and a
         * receiver info block for a shown address.
         */
        public AddressView() {
            mLayoutReceiverAddressReminder2 = (RelativeLayout)
                    findViewById(R.id.layout_receiver_address_reminder_ll);
            mReceiverAddressNewReminder = (TextView)
                    findViewById(R.id.textview_receiver_address);
            mReceiverAddressReminder = (TextView)
                    findViewById(R.id.textview_receiver_address_reminder);

            mLayoutReceiverInfo = (RelativeLayout)
                    findViewById(R.id.layout_receiver_info);
            mReceiverName = (TextView)
                    findViewById(R.id.textview_receiver_name_content);
            mReceiverMobile = (TextView)
                    findViewById(R.id.textview_receiver_mobile_content);
            mReceiverAddress = (TextView)
                    findViewById(R.id.textview_receiver_address_content);
            mReceiverAddressFlag = (TextView)
                    findViewById(R.id.textview_receiver_default_address_flag);
        }

        /**
         * Starts in the no-address state with the extra reminder text hidden; both containers open
         * the address list, so a tap works whether or not an address is shown.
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
         * Passes the current id, 0 when none, and uses request code 1101, which onActivityResult
         * reads back as "addressId".
         */
        private void openAddressEdit() {
            Intent newInten = new Intent(NewFillOrderActivity.this, EditOrderAddressListActivity.class);
            newInten.putExtra("addressId", mAddressId);
            startActivityForResultNoException(newInten, 1101);
        }

        /**
         * Unlike init, this also shows mReceiverAddressNewReminder, so the layout after an empty
         * load differs from the initial one.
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
         * Single place that keeps mAddressId in step with what is shown; submitOrder sends this id
         * as consigneeId.
         */
        public void showAddress(SgAddressModel model) {
            mAddressModel = model;
            if (model == null) {
                showEmpty();
                // A null model resets the id to 0, so the next loadAddress asks for the default
                // address again.
                mAddressId = 0;
            } else {
                mAddressId = model.id;

                if (mLayoutReceiverAddressReminder2.getVisibility() == View.VISIBLE) {
                    mLayoutReceiverAddressReminder2.setVisibility(View.GONE);
                }

                if (mLayoutReceiverInfo.getVisibility() != View.VISIBLE) {
                    mLayoutReceiverInfo.setVisibility(View.VISIBLE);
                }

                mReceiverName.setText(mAddressModel.consignee);
                mReceiverMobile.setText(mAddressModel.phone);

                // State 1 marks a default address; only then is the default flag view shown.
                boolean isDefault = model.state == 1;
                if (!isDefault) {
                    mReceiverAddressFlag.setVisibility(View.GONE);
                    mReceiverAddress.setText(mAddressModel.address);
                } else {
                    // For a default address the text is prefixed with a run of spaces before being
                    // set, while the flag view is made visible.
                    SpannableString ss = new SpannableString(
                            "                " + mAddressModel.address);
                    mReceiverAddress.setText(ss);
                    mReceiverAddressFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
