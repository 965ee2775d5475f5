/*
 * Shows one product: image banner, name, prices, an HTML description in a WebView, and the like
 * state, with actions to pick a colour, size and count, add to cart, buy now, or call a service
 * number. onCreate reads the product id from the Intent and calls loadData, which sends two
 * network requests. Each callback stores its entity in mData or praiseInfo and posts 1 (success)
 * or -1 (failure) to mHandler. setData then fills the views from those fields. Choices made in
 * RightPopupWindow come back through chooseHandler and update the shared selection fields that
 * addToCar and buyNow send. Calling the service number goes through a generated runtime-permission
 * dispatcher.
 */
package com.aldalia.songli.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.convenientbanner.ConvenientBanner;
import com.ll.libraryll.convenientbanner.holder.CBViewHolderCreator;
import com.ll.libraryll.convenientbanner.listener.OnItemClickListener;
import com.ll.libraryll.dialog.AlertDialog;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.PresentImageHolderView;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.common.RightPopupWindow;
import com.aldalia.songli.entity.AddToCarEntity;
import com.aldalia.songli.entity.CarListEntity;
import com.aldalia.songli.entity.PraiseInfo;
import com.aldalia.songli.entity.PresentDetailEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.entity.ServiceTelEntity;
import com.aldalia.songli.utils.ScreenUtils;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.ObservableScrollView;
import com.aldalia.songli.widget.ScrollViewListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions makes PermissionsDispatcher generate
 * PresentDetailActivityPermissionsDispatcher, which wraps phonePermission in a permission check.
 */
@RuntimePermissions
public class PresentDetailActivity extends BaseActivity
        implements View.OnClickListener{
    /**
     * Tag used for logging each raw JSON response.
     */
    private static final String TAG = "PresentDetailActivity";
    private TextView tvPresentName, tvPrice, tvMarketPrice,tvLove;
    private TextView tvChoose, tvID;
    /**
     * Product id from the launching Intent. It is sent in every product request, prefixed as
     * "1|"+id for like requests, and URI-encoded into the description page URL.
     */
    private String id;

    private LinearLayout layoutChoose;
    private LinearLayout layoutService, layoutLove, layoutAddToCar;
    private ImageView imgLove;
    private TextView tvBuyNow;
    private ImageView imgGoToTop;

    /**
     * Filled only by a successful product-detail response. setData, the chooseHandler cases and
     * the popups all read it, so it must be set before any of them run.
     */
    private PresentDetailEntity mData;
    /**
     * Stays null until the like-info request succeeds. onClick and setData check it before use.
     */
    private PraiseInfo praiseInfo;
    /**
     * Set by getServiceTel just before the permission check. CallStore reads callNumber from it.
     */
    private ServiceTelEntity serviceTelEntity;

    private WebView webView;
    private ObservableScrollView mScrollView;

    private MyApp myApp;

    private ConvenientBanner convenientBanner;
    /**
     * Image URLs shown in the banner. The same list is passed to ImagePagerActivity so that its
     * positions match the banner's.
     */
    private ArrayList<String> mDataBanner = new ArrayList<>();

    /**
     * Current selection: names shown in tvChoose, ids sent to addToCar, and list positions passed
     * to the popup so it can reopen with the same choice. The defaults (empty names, id 0,
     * position 0) stay in effect until setData or chooseHandler sets them.
     */
    private String colorChoose = "";
    private int colorIdChoose = 0;
    private int colorPosition = 0;
    private String sizeChoose = "";
    private int sizeIdChoose = 0;
    private int sizePosition = 0;
    /**
     * Quantity to add to the cart. It starts at 1 and only chooseHandler message 2 changes it.
     */
    private int num = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null or missing id is not rejected here. It flows into every request unchanged.
        id = intent.getStringExtra("id");
        myApp = (MyApp) this.getApplication();

        // The requests are asynchronous, so mData and praiseInfo are still null when onCreate
        // returns.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The Java assert is normally disabled on Android, so a missing title_bar shows up as a
        // NullPointerException on the next line.
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("产品详情");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.present_detail_activity);
        convenientBanner = findViewById(R.id.banner);
        ViewGroup.LayoutParams lp = convenientBanner.getLayoutParams();
        // Makes the banner a square as wide as the screen, e.g. a screen 1080 px wide gives a 1080
        // x 1080 banner.
        lp.width = ScreenUtils.getScreenWidth(this);
        lp.height = lp.width;

        // The banner is filled only if mData is already set when initView runs. Otherwise it stays
        // empty, because setData does not fill it.
        if (mData != null) {
            // Cleared first so that a second call does not append duplicate images. Each of the
            // five image fields is added only if it is non-empty, so the list holds 0 to 5 URLs in
            // field order.
            mDataBanner.clear();
            if (!isEmpty(mData.productData.base.image1))
                mDataBanner.add(mData.productData.base.image1);
            if (!isEmpty(mData.productData.base.image2))
                mDataBanner.add(mData.productData.base.image2);
            if (!isEmpty(mData.productData.base.image3))
                mDataBanner.add(mData.productData.base.image3);
            if (!isEmpty(mData.productData.base.image4))
                mDataBanner.add(mData.productData.base.image4);
            if (!isEmpty(mData.productData.base.image5))
                mDataBanner.add(mData.productData.base.image5);

            convenientBanner.setPages(
                    new CBViewHolderCreator<PresentImageHolderView>() {
                        @Override
                        public PresentImageHolderView createHolder() {
                            return new PresentImageHolderView();
                        }
                    }, mDataBanner)
                    //设置指示器的图片
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Opens the full-screen image pager on the tapped image, using the
                            // same URL list and index.
                            Intent intent = new Intent(PresentDetailActivity.this, ImagePagerActivity.class);
                            intent.putStringArrayListExtra("data", mDataBanner);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    });

            // Auto-scrolls the banner, advancing a page every 3000 ms.
            convenientBanner.startTurning(3000);
        }

        mScrollView = findViewById(R.id.scrollView);
        mScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Shows the back-to-top button once the scroll offset reaches 100 dp, converted to
                // pixels for this screen, and hides it again above that.
                if (y >= ScreenUtils.dp2px(MyApp.getContext(), 100)) {
                    imgGoToTop.setVisibility(View.VISIBLE);
                } else {
                    imgGoToTop.setVisibility(View.GONE);
                }
            }
        });


        tvPresentName = findViewById(R.id.tv_present_name);
        tvPrice = findViewById(R.id.tv_price);
        tvMarketPrice = findViewById(R.id.tv_marketPrice);
        layoutChoose = findViewById(R.id.layout_choose);
        tvChoose = findViewById(R.id.tv_choose);
        tvID = findViewById(R.id.tv_id);
        webView = findViewById(R.id.webView);
        imgLove = findViewById(R.id.img_love);
        tvLove = findViewById(R.id.tv_love);
        layoutService = findViewById(R.id.layout_service);
        layoutLove = findViewById(R.id.layout_love);
        layoutAddToCar = findViewById(R.id.layout_add_to_car);
        tvBuyNow = findViewById(R.id.tv_buy_now);
        imgGoToTop = findViewById(R.id.img_go_to_top);
    }

    @Override
    public void loadData() {
        //获得产品详情
        UserApi.getPresentDetails(id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        Log.i(TAG, json);
                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            // An anonymous TypeToken subclass captures the concrete target type
                            // for parseData.
                            Type entity = new TypeToken<PresentDetailEntity>() {
                            }.getType();
                            // parseData parses the full JSON, not just the data part of the
                            // envelope.
                            PresentDetailEntity data = (PresentDetailEntity) parseData(json, entity);
                            if (data == null) {
                                mHandler.sendEmptyMessage(-1);
                                showShortToast(R.string.data_fail);
                            } else {
                                mData = data;
                                // Posts 1 only after mData is assigned, so code reacting to the
                                // message sees the new data.
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            mResultEntity.getError();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        mHandler.sendEmptyMessage(-1);
                        showShortImageToast(R.string.load_result_fail);
                    }
                });

        //获取收藏点赞信息
        UserApi.praiseInfo(myApp.getToken(), "1|"+id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        Log.i(TAG, json);
                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            Type entity = new TypeToken<PraiseInfo>() {
                            }.getType();
                            PraiseInfo data = (PraiseInfo) parseData(json, entity);
                            if (data == null) {
                                mHandler.sendEmptyMessage(-1);
                                showShortToast(R.string.data_fail);
                            } else {
                                praiseInfo = data;
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            mResultEntity.getError();
                            mHandler.sendEmptyMessage(-1);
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
        if (praiseInfo != null) {
            // hasPraise 1 shows the liked label with the red heart. Any other value shows the like
            // label with the grey heart.
            if (praiseInfo.hasPraise == 1){
                tvLove.setText("已赞");
                imgLove.setImageResource(R.mipmap.love_red);
            } else {
                tvLove.setText("点赞");
                imgLove.setImageResource(R.mipmap.love_grey);
            }
        }

        // Click listeners are attached only once details exist, so before that the buttons do
        // nothing.
        if (mData != null) {
            assert imgGoToTop != null;
            imgGoToTop.setOnClickListener(this);
            assert tvChoose != null;
            tvChoose.setOnClickListener(this);
            assert layoutService != null;
            layoutService.setOnClickListener(this);
            assert layoutLove != null;
            layoutLove.setOnClickListener(this);
            assert layoutAddToCar != null;
            layoutAddToCar.setOnClickListener(this);
            assert tvBuyNow != null;
            tvBuyNow.setOnClickListener(this);

            PresentDetailEntity.ProductDataBean.BaseBean baseBeen = mData.productData.base;
            // Defaults the selection to the first colour and, if it has sizes, that colour's first
            // size. colorPosition and sizePosition already start at 0, so they match. If there are
            // no colours, the names stay empty and both ids stay 0.
            List<PresentDetailEntity.ProductDataBean.ColorsBean> colorsBeen = mData.productData.colors;

            if (colorsBeen.size() > 0) {
                colorChoose = colorsBeen.get(0).name;
                colorIdChoose = colorsBeen.get(0).id;
                if (colorsBeen.get(0).sizes != null && colorsBeen.get(0).sizes.size() > 0) {
                    List<PresentDetailEntity.ProductDataBean.ColorsBean.SizeBean> sizeBeen = colorsBeen.get(0).sizes;
                    sizeChoose = sizeBeen.get(0).name;
                    sizeIdChoose = sizeBeen.get(0).id;
                }
            }
            // Summary text, e.g. colour "Red", size "M" and num 1 end in "Red M x1".
            tvChoose.setText("已选 " + colorChoose + " " + sizeChoose +" x"+num);
            tvPresentName.setText(baseBeen.name);
            tvPrice.setText("￥ " + baseBeen.price);
            tvMarketPrice.setText("￥ " + baseBeen.marketPrice);

            // The serial label is left unchanged when the serial is empty.
            if (!isEmpty(baseBeen.serial))
                tvID.setText("编号  " + baseBeen.serial);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // Starts at 25 percent scale. The wide viewport and overview mode settings below then
            // fit the page width to the view.
            webView.setInitialScale(25);
            WebSettings webSettings=webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);//支持页面缩放
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置加载方式，先从缓存中加载，没有再到网络上获取
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // The id is URI-encoded, so characters such as spaces or '&' cannot break the query,
            // e.g. "a b" becomes "a%20b".
            webView.loadUrl("http://www.gift-shop.example/SgApp/client/User/details.php?id=" + Uri.encode(id));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_go_to_top:
                mScrollView.smoothScrollTo(0,0);
                break;
            case R.id.tv_choose:
                // Dims this window to 70 percent opacity while the selection popup is open. The
                // popup gets the same LayoutParams and Window, along with the current positions
                // and count, and reports changes through chooseHandler.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                RightPopupWindow rightPopupWindow = new RightPopupWindow(this);
                rightPopupWindow.setDetailView(chooseHandler, colorPosition, sizePosition, num,
                        tvChoose, mData, lp, getWindow());
                break;
            case R.id.layout_service:
                getServiceTel();
                break;
            case R.id.layout_love:
                // A like is sent only when praiseInfo has loaded and hasPraise is 0. There is no
                // unlike path, so taps after a successful like do nothing.
                if (praiseInfo != null) {
                    if (praiseInfo.hasPraise == 0)
                        praise();
                }
                break;
            case R.id.layout_add_to_car:
                // Same popup as for tv_choose, but anchored to the add-to-cart layout. An add
                // through it arrives as chooseHandler message 3.
                WindowManager.LayoutParams lpp = getWindow().getAttributes();
                lpp.alpha = 0.7f;
                getWindow().setAttributes(lpp);
                RightPopupWindow rightPopupWindowAddToCar = new RightPopupWindow(this);
                rightPopupWindowAddToCar.setDetailView(chooseHandler, colorPosition, sizePosition, num,
                        layoutAddToCar, mData, lpp, getWindow());
                break;
            case R.id.tv_buy_now:
                buyNow();
                break;
        }
    }

    /**
     * Sends a like for "1|"+id. It is reachable only when praiseInfo is non-null, which the
     * success branch relies on when it updates that object directly.
     */
    private void praise() {
        UserApi.praise(myApp.getToken(), "1|"+id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        Log.i(TAG, json);
                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            // Updates local state and the views without re-fetching. praiseCount
                            // is bumped, but no view here shows it.
                            praiseInfo.hasPraise = 1;
                            praiseInfo.praiseCount++;
                            tvLove.setText("已赞");
                            imgLove.setImageResource(R.mipmap.love_red);
                        } else {
                            mResultEntity.getError();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        mHandler.sendEmptyMessage(-1);
                        showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    /**
     * Fetches the service phone number for this product. On success it stores the number and then
     * asks the dispatcher to check the phone permissions, which leads to CallStore.
     */
    private void getServiceTel() {
        UserApi.getServiceTel(id, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity mResultEntity = parseResult(json);
                if (mResultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                    return;
                }
                if (mResultEntity.isSuccess()) {
                    Type entity = new TypeToken<ServiceTelEntity>() {
                    }.getType();
                    ServiceTelEntity data = (ServiceTelEntity) parseData(json, entity);
                    if (data == null) {
                        showShortToast(R.string.data_fail);
                    } else {
                        serviceTelEntity = data;
                        // The generated method calls phonePermission directly if READ_PHONE_STATE
                        // and CALL_PHONE are both granted. Otherwise it requests them, and the
                        // result arrives through onRequestPermissionsResult.
                        PresentDetailActivityPermissionsDispatcher.phonePermissionWithCheck(PresentDetailActivity.this);
                    }
                } else {
                    mResultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Buy now is two steps: add the current selection to the cart, then use the returned cart
     * entry id to fetch a checkout list and open PlaceOrderActivity. Each step shows its own
     * progress dialog.
     */
    private void buyNow() {
        final MyProgressDialog progressDialog = new MyProgressDialog(this,
                getResources().getString(R.string.hold_on));
        progressDialog.show();
        UserApi.addToCar(id, colorIdChoose, sizeIdChoose, num, myApp.getToken(),
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        // Dismissed before parsing, so the dialog closes on every outcome,
                        // including early returns.
                        progressDialog.dismiss();
                        Log.i(TAG, json);

                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            Type entity = new TypeToken<AddToCarEntity>() {
                            }.getType();
                            AddToCarEntity data = (AddToCarEntity) parseData(json, entity);
                            if (data == null) {
                                showShortToast(R.string.data_fail);
                            } else {
                                // Passes the id of the newly created cart entry, not the product
                                // id, to the next step.
                                getCarListBuyNow(data.id);
                            }
                        } else {
                            mResultEntity.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        progressDialog.dismiss();
                        showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    /**
     * The parameter id shadows the product-id field, so the request uses the cart entry id passed
     * in by buyNow.
     */
    private void getCarListBuyNow(final String id) {
        final MyProgressDialog progressDialog = new MyProgressDialog(this,
                getResources().getString(R.string.hold_on));
        progressDialog.show();
        UserApi.getCarListBuyNow(myApp.getToken(), id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        progressDialog.dismiss();
                        Log.i(TAG, json);
                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            Type entity = new TypeToken<CarListEntity>() {
                            }.getType();
                            CarListEntity data = (CarListEntity) parseData(json, entity);
                            if (data == null) {
                                showShortToast(R.string.data_fail);
                            } else {
                                // count is the size of the first node's manifest. If it is 0,
                                // nothing is opened and the user gets no message.
                                int count = data.nodes.get(0).manifest.size();
                                if (count > 0) {
                                    // Marks the first manifest entry of the first node as chosen,
                                    // so the filter below picks it up.
                                    data.nodes.get(0).manifest.get(0).isChoose = 1;
                                    List<CarListEntity.NodesBean.ManifestBean> mDataPresentInCarChoose = new ArrayList<>();
                                    // For j from 0 to count - 1, takes the first manifest entry of
                                    // node j if it is marked chosen. With count 1, the result is
                                    // just the entry marked above.
                                    for (int j=0; j<count; j++) {
                                        CarListEntity.NodesBean.ManifestBean manifestBean = data.nodes.get(j).manifest.get(0);
                                        if (manifestBean.isChoose == 1) {
                                            mDataPresentInCarChoose.add(manifestBean);
                                        }
                                    }
                                    Intent intent = new Intent(PresentDetailActivity.this,
                                            PlaceOrderActivity.class);
                                    // The chosen items are passed as Serializable, so the list and
                                    // its entries must be serializable to go through the Intent.
                                    intent.putExtra("present_in_car",
                                            (Serializable)mDataPresentInCarChoose);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            mResultEntity.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        progressDialog.dismiss();
                        showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    /**
     * Adds the current selection (ids and num) to the cart and opens CarListActivity on success.
     * It is reached only through chooseHandler message 3.
     */
    private void addToCar() {
        final MyProgressDialog progressDialog = new MyProgressDialog(this,
                getResources().getString(R.string.hold_on));
        progressDialog.show();
        UserApi.addToCar(id, colorIdChoose, sizeIdChoose, num, myApp.getToken(),
                new RequestListener() {
                    @Override
                    public void requestSuccess(String json) {
                        progressDialog.dismiss();
                        Log.i(TAG, json);

                        ResultEntity mResultEntity = parseResult(json);
                        if (mResultEntity == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (mResultEntity.isSuccess()) {
                            Intent intent = new Intent(PresentDetailActivity.this, CarListActivity.class);
                            startActivity(intent);
                        } else {
                            mResultEntity.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        progressDialog.dismiss();
                        showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    /**
     * Receives choices from RightPopupWindow on the main thread: what 0 is a colour index
     * ("color_position"), 1 a size index ("size_position"), 2 a quantity ("num"), and 3 a request
     * to add to the cart. Cases 0 to 2 need mData to be set.
     */
    Handler chooseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    colorPosition = b.getInt("color_position");
                    // Reads the chosen colour by index, so color_position must be valid for the
                    // colours list.
                    colorIdChoose = mData.productData.colors.get(colorPosition).id;
                    colorChoose = mData.productData.colors.get(colorPosition).name;
                    // Keeps the previous sizePosition when the colour changes, so that index must
                    // also be valid for the new colour's size list. A colour with a null size list
                    // keeps the old size name and id.
                    if (mData.productData.colors.get(colorPosition).sizes != null) {
                        sizeIdChoose = mData.productData.colors.get(colorPosition).sizes.get(sizePosition).id;
                        sizeChoose = mData.productData.colors.get(colorPosition).sizes.get(sizePosition).name;
                    }
                    tvChoose.setText("已选 " + colorChoose + " " + sizeChoose +" x"+num);
                    break;
                case 1:
                    Bundle b1 = msg.getData();
                    // Updates only the size. The colour fields stay as they were.
                    sizePosition = b1.getInt("size_position");
                    if (mData.productData.colors.get(colorPosition).sizes != null) {
                        sizeIdChoose = mData.productData.colors.get(colorPosition).sizes.get(sizePosition).id;
                        sizeChoose = mData.productData.colors.get(colorPosition).sizes.get(sizePosition).name;
                    }
                    tvChoose.setText("已选 "
                            + colorChoose
                            + " "
                            + sizeChoose+" x"+num);
                    break;
                case 2:
                    Bundle b2 = msg.getData();
                    // Replaces the count. It is sent with the next addToCar or buyNow.
                    num = b2.getInt("num");
                    tvChoose.setText("已选 "
                            + colorChoose
                            + " "
                            + sizeChoose+" x" + num);
                    break;
                case 3:
                    addToCar();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shows a confirm dialog with the service number. It reads serviceTelEntity, so it must run
     * only after getServiceTel has stored it.
     */
    private void CallStore() {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setMsg(serviceTelEntity.callNumber);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly without opening the dialer, which is why CALL_PHONE
                // is checked before starting the call.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + serviceTelEntity.callNumber));

                // If CALL_PHONE is not granted at this point, nothing happens and the dialog stays
                // open.
                if (ActivityCompat.checkSelfPermission(PresentDetailActivity.this,
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    //有拨打电话权限
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs only once both phone permissions are granted, whether by the first check or after the
     * request dialog.
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})
    void phonePermission() {
        CallStore();
    }

    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})
    void phoneShowRationale(PermissionRequest request) {
        // Continues straight to the system permission request without showing any explanation to
        // the user.
        request.proceed();
    }

    /**
     * If the user has chosen never to be asked again, the call flow stops silently with no
     * message.
     */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})
    void phoneOnNeverAskAgain() {

    }

    /**
     * A plain denial also ends the flow with no feedback.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE})
    void phoneOnPermissionDenied() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher, which then calls phonePermission or the
        // denial handlers. Without this forwarding, the call flow would never continue after the
        // request dialog.
        PresentDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
