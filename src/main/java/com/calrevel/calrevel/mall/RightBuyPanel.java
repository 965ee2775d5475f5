/*
 * Builds and drives the product detail buy panel, where the shopper picks a colour, a size and a
 * quantity and adds the item to the cart. The view tree is inflated lazily and only once, and
 * setModel fills the colour and size labels and the price, image and serial from the product
 * model. Clicks and quantity edits write the choice back into that shared model, and the parent
 * activity is asked to refresh its own display. Adding to the cart needs a logged-in user; the
 * request's result comes back through a Handler, which shows a toast or opens the login screen.
 */
package com.calrevel.calrevel.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.common.LoginActivity;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductColorModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductSizeModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.util.List;

public class RightBuyPanel {

    /**
     * Used to build views and show toasts. The parent activity starts the login screen and is told
     * to refresh whenever the selection or quantity changes.
     */
    private Context mContext;
    private ProductDetailsActivity mParentActivity;

    private View mView;
    private ScrollView mScrollView;

    private ImageView mGuideImage;
    private View mVipTag;
    private TextView mPrice;
    private TextView mSerial;
    private RelativeLayout mColorLayout;
    private RelativeLayout mSizeLayout;
    private LinearLayout mQuantity;

    private EditText mQuantityInput;
    private ImageButton  mQuantityRelease;
    private ImageButton  mQuantityAdd;

    /**
     * Shared product state. Selection handlers and the quantity controls write colorId, sizeIndex
     * and buyQuantity into it, and addShoppingCart reads them back. It stays null until setModel.
     */
    private SgProductDetailsModel mModel;

    private SgDisplayImageOptions mRoundedImageOptions;

    /**
     * Labels currently shown as selected, one per group, so a click can deselect the old label. A
     * layout pass resets them to null and sets them again only if a label matches the model.
     */
    private TextView mLastSelectColorLabel;
    private TextView mLastSelectSizeLabel;

    private Paint mTextPaint;

    private SgShoppingCartService mShoppingCartService;

    /**
     * Built with the no-argument constructor, so the Handler is bound to the Looper of the thread
     * that creates the panel. The service callbacks post here, and the toasts and login screen
     * therefore run on that thread.
     */
    private Handler mDataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both service callbacks put the returned model in obj and use what 1. Only the
            // failure callback sets arg1 to 1.
            SgModel model = (SgModel)msg.obj;

            switch (msg.what){
                case 1:

                    // The order of checks matters. A null model is reported as a network failure.
                    // An error code of 1 opens login even on the failure path, before the plain
                    // failure toast is considered. Only a non-null, non-error success reaches the
                    // success toast.
                    if (model == null) {
                        SgToast.makeText(mContext, "添加失败,网络异常", Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (model.error == 1) {
                        showLoginActivity();
                        break;
                    }

                    if (msg.arg1 == 1) {
                        SgToast.makeText(mContext, "添加失败", Toast.LENGTH_LONG).show();
                        break;
                    }

                    SgToast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();

                    break;
            }
        }
    };

    /**
     * Guarded by mView, so getView and updateView can both call this freely and the layout is
     * inflated and wired only once.
     */
    protected void initView() {

        if (mView != null) {
            return;
        }

        mView = SgUtil.getView(R.layout.page_product_detail_style, null);

        View l_layout_1 = mView.findViewById(R.id.l_layout_1);
        mScrollView     = (ScrollView) mView.findViewById(R.id.scrollView);
        mGuideImage     = (ImageView) l_layout_1.findViewById(R.id.img_1);
        mVipTag         = l_layout_1.findViewById(R.id.txt_1);
        mPrice          = (TextView) l_layout_1.findViewById(R.id.txt_2);
        mSerial         = (TextView) l_layout_1.findViewById(R.id.txt_3);
        mColorLayout    = (RelativeLayout)mView.findViewById(R.id.r_layout_1);
        mSizeLayout     = (RelativeLayout)mView.findViewById(R.id.r_layout_2);
        mQuantity       = (LinearLayout)mView.findViewById(R.id.l_layout_3);
        mQuantityInput  = (EditText)mQuantity.findViewById(R.id.edt_1);
        mQuantityRelease= (ImageButton) mQuantity.findViewById(R.id.imgBtn_1);
        mQuantityAdd    = (ImageButton) mQuantity.findViewById(R.id.imgBtn_2);

        // Each button shifts the quantity by one through updateQuantity. That method also keeps
        // the text field, the model and the parent display in step.
        mQuantityAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(1);
            }
        });

        mQuantityRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(-1);
            }
        });

        mQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Typed text goes straight into the model's quantity without the clamping
            // updateQuantity applies. Empty or non-numeric text leaves the last value. This
            // listener also fires when updateQuantity calls setText, and then it just stores the
            // same number again.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    mModel.buyQuantity = Integer.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    // empty or invalid input keeps the previous quantity
                }
            }
        });

        // The guide image is drawn with 4dp rounded corners. updateInfoView reuses these options.
        SgRoundedBitmapDisplayer roundedBitmapDisplayer = new SgRoundedBitmapDisplayer(DPIUtil.dip2px(4));
        SgDisplayImageOptions displayImageOptions = new SgDisplayImageOptions();
        mRoundedImageOptions = displayImageOptions.displayer(roundedBitmapDisplayer);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(DPIUtil.dip2px(12));

        View style_add_2_car = mView.findViewById(R.id.style_add_2_car);

        style_add_2_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShoppingCart();
            }
        });
    }

    /**
     * Only stores the references. Views are built on the first getView or setModel.
     */
    public RightBuyPanel(Context context, ProductDetailsActivity act) {
        mContext = context;
        mParentActivity = act;
    }

    /**
     * Reads the current field value and applies the step. It falls back to 1 when the text does
     * not parse, so an empty field with +1 gives 2. Results at or below zero are raised to 1, so
     * "1" with -1 stays 1. A value of Integer.MAX_VALUE plus 1 wraps negative and is also reset to
     * 1.
     */
    public void updateQuantity(int pos) {

        int quantity = 1;

        try {
            quantity = Integer.valueOf(mQuantityInput.getText().toString());
        } catch (Exception e) {
            // NOP
        }

        quantity += pos;

        if (quantity <= 0) {
            quantity = 1;
        }

        mModel.buyQuantity = quantity;
        mQuantityInput.setText(String.valueOf(quantity));
        // The model's selection text and the parent's info view must be refreshed after the
        // quantity is stored, or they would show the old count.
        mModel.updateShowSelectText();
        mParentActivity.updateInfoView();
    }

    /**
     * Label width is the measured text width plus 15dp of padding on each side, with a floor of
     * 64dp. For example, text 20dp wide gives 50dp, which is raised to 64dp, while text 50dp wide
     * gives 80dp.
     */
    private int getLabelWidth(Paint paint, String name) {

        int w = (int)paint.measureText(name);

        w += (DPIUtil.dip2px(15) * 2);

        if (w <= DPIUtil.dip2px(64)) {
            w = DPIUtil.dip2px(64);
        }

        return w;
    }

    /**
     * Stores the model, then rebuilds the colour and size labels and the price, image and serial.
     * Call this before any click or add-to-cart handler can run, because they all dereference
     * mModel.
     */
    public void setModel(SgProductDetailsModel model) {

        mModel = model;

        updateView();
        updateInfoView();
    }

    public View getView() {

        initView();

        return mView;
    }

    /*
        Color / Size
     */
    private void updateView() {

        if (mModel == null) {
            return;
        }

        initView();

        int i;

        for (i = 0; i <mModel.colorList.size(); ++i) {
            layoutColor(mModel.colorList);
        }

        if (mModel.colorList.isEmpty()) {
            return;
        }

        i = 0;
        SgProductColorModel colorModel = mModel.colorList.get(i);

        if (colorModel.sizeList != null && colorModel.sizeList.size() != 0) {
            layoutSize(colorModel.sizeList);
        }
    }

    /**
     * Requires a model with at least one image, because it always shows the small version of the
     * first image. The price text comes from the model, so it reflects the current selection.
     */
    private void updateInfoView() {

        if (mModel == null) {
            return;
        }

        SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.imageList.get(0).small), mGuideImage, mRoundedImageOptions);
        mPrice.setText(mModel.showPrice());
        mSerial.setText(mModel.productSerial);
    }

    /**
     * Lays the colour labels out as a wrapping flow inside two thirds of the screen width. A new
     * horizontal row starts whenever the next label would run past that width.
     */
    private void layoutColor(List<SgProductColorModel> list) {

        mLastSelectColorLabel = null;
        mColorLayout.setVisibility(View.VISIBLE);

        int margin = DPIUtil.dip2px(9);

        TextView titleLabel = (TextView)mColorLayout.findViewById(R.id.txt_1);
        titleLabel.setText("颜色");

        LinearLayout panel = (LinearLayout)mColorLayout.findViewById(R.id.l_layout_1);
        panel.removeAllViews();
        panel.setVisibility(View.VISIBLE);

        // Available row width. Any single label is capped to it, so an over-long name gets a row
        // to itself instead of overflowing.
        int width = DPIUtil.getWidth() *2 /3;

        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(container, layoutParams);


        int currentPosX   = 0;
        int currentRow    = 0;
        LinearLayout lastLayout   = null;

        for (int i = 0; i < list.size(); ++i) {

            SgProductColorModel m = list.get(i);
            TextView label  = (TextView)SgUtil.getView(R.layout.product_detail_color_size_label,  null);

            int w = getLabelWidth(label.getPaint(), m.colorName);

            if (w > width) {
                w = width;
            }

            label.setText(m.colorName);
            label.setTag(m);

            // A label starts selected when its colour matches the model's colorId, and that label
            // becomes the one a later click deselects.
            boolean isSelected = (m.colorId == mModel.colorId);
            label.setSelected(isSelected);

            if(isSelected) {
                mLastSelectColorLabel = label;
            }

            label.setOnClickListener(new OnColorClickListener(m));

            // Worked case with width 600 and margin 30, for labels 200 wide. The first goes at 0
            // and the position becomes 230. The second fits, since 230+200=430, and the position
            // becomes 460. The third would reach 660, which is over 600, so it starts a new row.
            if ((currentPosX + w) > width) {
                currentPosX = 0;
            }

            // The first label always has position 0, so a row exists before any label is added to
            // lastLayout.
            if (currentPosX == 0) {
                lastLayout = new LinearLayout(mContext);
                lastLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Only rows after the first get a top margin, which spaces the rows without
                // padding above the first one.
                if (currentRow > 0) {
                    layoutParams1.topMargin = margin;
                }

                container.addView(lastLayout, layoutParams1);
                currentRow++;
            }


            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(w, DPIUtil.dip2px(27));
            layoutParams2.rightMargin = margin;
            lastLayout.addView(label, layoutParams2);

            currentPosX += (w + margin);

        }
    }

    /**
     * Same wrapping flow layout as layoutColor, applied to sizes. Selection here is matched on
     * sizeIndex instead of an id.
     */
    private void layoutSize(List<SgProductSizeModel> list) {

        mLastSelectSizeLabel = null;
        mSizeLayout.setVisibility(View.VISIBLE);

        int margin = DPIUtil.dip2px(9);

        TextView titleLabel = (TextView)mSizeLayout.findViewById(R.id.txt_1);
        titleLabel.setText("尺码");

        LinearLayout panel = (LinearLayout)mSizeLayout.findViewById(R.id.l_layout_1);
        panel.removeAllViews();
        panel.setVisibility(View.VISIBLE);

        int width = DPIUtil.getWidth() *2 /3;
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(container, layoutParams);

        int currentPosX   = 0;
        int currentRow    = 0;
        LinearLayout lastLayout   = null;

        for (int i = 0; i < list.size(); ++i) {

            SgProductSizeModel m = list.get(i);
            TextView label  = (TextView)SgUtil.getView(R.layout.product_detail_color_size_label,  null);

            int w = getLabelWidth(label.getPaint(), m.sizeName);

            if (w > width) {
                w = width;
            }

            label.setText(m.sizeName);
            label.setTag(m);
            boolean isSelected = (m.sizeIndex == mModel.sizeIndex);
            label.setSelected(isSelected);

            if(isSelected) {
                mLastSelectSizeLabel = label;
            }

            label.setOnClickListener(new OnSizeClickListener(m));

            if ((currentPosX + w) > width) {
                currentPosX = 0;
            }

            if (currentPosX == 0) {
                lastLayout = new LinearLayout(mContext);
                lastLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (currentRow > 0) {
                    layoutParams1.topMargin = margin;
                }

                container.addView(lastLayout, layoutParams1);
                currentRow++;
            }


            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(w, DPIUtil.dip2px(27));
            layoutParams2.rightMargin = margin;
            lastLayout.addView(label, layoutParams2);

            currentPosX += (w + margin);

        }
    }

    /**
     * Switches the colour selection. Clicking the already-selected label does nothing. Otherwise
     * the old label is cleared, the model's colorId is updated and both this panel and the parent
     * refresh their info. The size labels are not rebuilt here.
     */
    private class OnColorClickListener implements View.OnClickListener{
        public SgProductColorModel m;

        public OnColorClickListener(SgProductColorModel m) {
            this.m = m;
        }

        @Override
        public void onClick(View v) {

            if (v != mLastSelectColorLabel) {
                if (mLastSelectColorLabel != null) {
                    mLastSelectColorLabel.setSelected(false);
                }
                mLastSelectColorLabel =(TextView)v;
                mLastSelectColorLabel.setSelected(true);
                mModel.colorId = this.m.colorId;
                mModel.updateShowSelectText();
                updateInfoView();
                mParentActivity.updateInfoView();
            }
        }
    }

    /**
     * Switches the size selection in the same way. It stores the clicked size's sizeIndex, which
     * addShoppingCart later resolves to a size id.
     */
    private class OnSizeClickListener implements View.OnClickListener{
        public SgProductSizeModel m;

        public OnSizeClickListener(SgProductSizeModel m) {
            this.m = m;
        }

        @Override
        public void onClick(View v) {

            if (v != mLastSelectSizeLabel) {
                if (mLastSelectSizeLabel != null) {
                    mLastSelectSizeLabel.setSelected(false);
                }
                mLastSelectSizeLabel =(TextView)v;
                mLastSelectSizeLabel.setSelected(true);
                mModel.sizeIndex = this.m.sizeIndex;
                mModel.updateShowSelectText();
                updateInfoView();
                mParentActivity.updateInfoView();
            }
        }
    }

    /**
     * Sends the current product, colour, size and quantity to the cart service. A user who is not
     * logged in is sent to login and no request is made. The service object is created on first
     * use and reused afterwards.
     */
    private void addShoppingCart() {

        if (!LoginUserBase.hasLogin()) {
            showLoginActivity();
            return;
        }

        if (mShoppingCartService == null) {
            mShoppingCartService = new SgShoppingCartService();
        }

        mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
        mShoppingCartService.addParam("pid", String.valueOf(mModel.productId));
        mShoppingCartService.addParam("cid", String.valueOf(mModel.colorId));

        // For products with sizes, the stored sizeIndex must resolve to a size model. If it does
        // not, the user is asked to pick a size and the method returns before the request is sent.
        // Products without sizes send "0" as the size id.
        if (mModel.hasSize()) {
            int sid = 0;
            SgProductSizeModel m = mModel.getSelectSizeIdBySizeIndex(mModel.sizeIndex);
            if(m == null) {
                SgToastUtils.shortToast(mParentActivity, "请选择尺码.");
                return;
            } else {
                sid = m.sizeId;
            }

            mShoppingCartService.addParam("sid", String.valueOf(sid));
        } else {
            mShoppingCartService.addParam("sid", "0");
        }

        mShoppingCartService.addParam("q", String.valueOf(mModel.buyQuantity));
        mShoppingCartService.addParam("o", "1");

        // Neither callback touches the views directly. Each wraps the returned model in a message
        // for mDataHandler, and the failure callback is marked with arg1 1.
        mShoppingCartService.add(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;

                mDataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                msg.obj = model;
                mDataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Used both when there is no login before a request and when the server answers with error 1.
     */
    public void showLoginActivity() {

        Intent intent = new Intent(mContext, LoginActivity.class);
        mParentActivity.startActivity(intent);
    }
}
