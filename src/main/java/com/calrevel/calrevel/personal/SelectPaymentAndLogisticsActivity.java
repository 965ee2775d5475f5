/*
 * Shows, for each store in a set of orders, the payment and logistics options and lets the user
 * pick one of each. onCreate reads the comma-separated "ids" extra and calls loadData, which asks
 * SgOrderUserHandleService for the options; the resulting SgModel reaches dataHandler, which
 * stores it in mModel and calls updateView. The adapter draws each store as a group of six fixed
 * child rows, and label taps in OnLabelClickListener change the state flags on the shared model
 * objects, then redraw. comfirm reads those flags back into "<storeid>-pay" and
 * "<storeid>-logistics" extras and returns RESULT_OK. Store names and product images come from the
 * launching Intent's extras, keyed by storeid.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.SgProductContainer;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.ISgKeyValue;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportListModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPaySupportModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentAndLogisticsActivity extends SgActivity implements LastSectionExpandListView.OnListScroolLisner {
    protected TextView mTitleText;
    private LayoutInflater mLayoutInflater;

    private LastSectionExpandListView mList;
    private ExpandableListView mExpandableList;
    private SgPayAndLogisticsSupportListModel mModel;

    private SgOrderUserHandleService mOrderUserHandleService;

    /**
     * Both service callbacks send their model here with what 1, so the cases are told apart by the
     * model alone: null shows a network error toast, a non-zero error shows the server's dsp text,
     * and zero is taken as loaded data.
     */
    protected Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if(model == null) {
                SgToastUtils.shortToast(SelectPaymentAndLogisticsActivity.this, "网络异常");
            }else if(model.error != 0) {
                SgToastUtils.shortToast(SelectPaymentAndLogisticsActivity.this, model.dsp);
            }else {
                // The cast is only reached when error is 0, so a success response must be an
                // SgPayAndLogisticsSupportListModel.
                mModel = (SgPayAndLogisticsSupportListModel) model;
                updateView();
            }
        }
    };

    /**
     * Filled in onCreate by splitting the "ids" extra on commas; loadData joins it back for the
     * request.
     */
    private String[] idsArray;

    /**
     * Gives radio-style selection within one store and one kind of option: type 1 works on
     * paySupportList, and any other type works on logisticsSupportList.
     */
    private class OnLabelClickListener implements View.OnClickListener {
        private ISgKeyValue mItemModel;
        private int mType;
        private int mGroupPosition;
        public OnLabelClickListener(ISgKeyValue model,
                                    int type,
                                    int groupPosition) {
            mItemModel = model;
            mType = type;
            mGroupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The group is looked up in mModel at click time rather than stored, so the click acts
            // on the model currently held.
            SgPayAndLogisticsSupportModel groupModel = mModel.getItem(mGroupPosition);
            if(mType == 1) {
                SgPaySupportModel model = (SgPaySupportModel) mItemModel;
                // Tapping an already selected label does nothing. Otherwise every entry is cleared
                // before the tapped one is set, so at most one entry per list has state 1; for
                // example, states [1,0,0] become [0,0,1] after a tap on the third.
                if(model.payState != 1) {
                    for(int i = 0; i < groupModel.paySupportList.size(); i++) {
                        SgPaySupportModel model1 = (SgPaySupportModel) groupModel.paySupportList.get(i);
                        model1.payState = 0;
                    }
                    model = (SgPaySupportModel) mItemModel;
                    model.payState = 1;
                    // The redraw makes getChildView rebuild the buttons, and buildButtons reads
                    // payState to set each label's selected look.
                    myExpandableAdapter.notifyDataSetChanged();
                }
            }else {
                SgLogisticsSupportModel model = (SgLogisticsSupportModel) mItemModel;
                if(model.logisticsState != 1) {
                    for(int i = 0; i < groupModel.logisticsSupportList.size(); i++) {
                        SgLogisticsSupportModel model1= (SgLogisticsSupportModel) groupModel.logisticsSupportList.get(i);
                        model1.logisticsState= 0;
                    }
                    model = (SgLogisticsSupportModel) mItemModel;
                    model.logisticsState= 1;
                    myExpandableAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each group is one store, with six children in a fixed order: 0 product images, 1 payment
     * title, 2 payment buttons, 3 logistics title, 4 logistics buttons, 5 bottom row.
     */
    public BaseExpandableListAdapter myExpandableAdapter = new BaseExpandableListAdapter() {
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // The child type equals the row position, so a recycled convertView always comes from
            // the same row kind; the LinearLayout casts at rows 2 and 4 depend on this.
            return childPosition;
        }

        @Override
        public int getChildTypeCount() {
            return 6;
        }

        @Override
        public int getGroupCount() {
            // Reports no groups until a model has loaded, so getGroup and the view methods are
            // never asked to read a null mModel.
            return mModel != null && mModel.count() != 0
                    ? mModel.count()
                    : 0;

        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 6;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mModel.getItem(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // No child objects are exposed; getChildView builds every row straight from the group
            // model.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SgPayAndLogisticsSupportModel model = mModel.getItem(groupPosition);
            if(convertView == null) {
                convertView =  mLayoutInflater.inflate(R.layout.store_for_select_payment_and_logistics, null);
            }
            // The store name is read from the Intent extra "<storeid>-name", so storeid 12 reads
            // "12-name".
            String key = String.format("%d-name", model.storeid);
            TextView tv = (TextView) convertView.findViewById(R.id.store_name);
            tv.setText(getIntent().getStringExtra(key));
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SgPayAndLogisticsSupportModel model = mModel.getItem(groupPosition);
            if(childPosition == 0) {
                // Row 0 is inflated fresh on every bind, ignoring convertView.
                convertView = mLayoutInflater.inflate(R.layout.image_for_select_payment_and_logistics, null);
                SgProductContainer pc = (SgProductContainer) convertView.findViewById(R.id.product_container);
                List<String> imageURl = new ArrayList<String>();
                int i = 0;
                // Reads "<storeid>-image-0", "-image-1" and so on, stopping at the first missing
                // key or after index 9. If store 5 has only images 0 to 2, "5-image-3" returns
                // null, the loop breaks and three URLs are loaded.
                do {
                    String key = String.format("%d-image-%d", model.storeid, i);
                    i++;
                    String val = getIntent().getStringExtra(key);
                    if(val != null) {
                        imageURl.add(val);
                    }else {
                        break;
                    }
                }while(i < 10);
                pc.loadImageWithUrlList(imageURl);
            }else if(childPosition == 2) {
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.buttons_for_select_payment_and_logistics, null);
                }
                LinearLayout c = (LinearLayout) convertView;
                // A recycled row can still hold the buttons from an earlier bind, and buildButtons
                // only appends, so the old ones are cleared first.
                c.removeAllViews();
                buildButtons(model.paySupportList, c, 1, groupPosition);
            }else if(childPosition == 4) {
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.buttons_for_select_payment_and_logistics, null);
                }
                LinearLayout c = (LinearLayout) convertView;
                c.removeAllViews();
                // Type 2 selects logistics; buildButtons and OnLabelClickListener treat any type
                // other than 1 the same way.
                buildButtons(model.logisticsSupportList, c, 2, groupPosition);
            }else if(childPosition == 1) {
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.title_for_select_payment_and_logistics, null);
                }
                TextView titile = (TextView) convertView.findViewById(R.id.title_text);
                titile.setText("支付方式");
            }else if(childPosition == 3) {
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.title_for_select_payment_and_logistics, null);
                }
                TextView titile = (TextView) convertView.findViewById(R.id.title_text);
                titile.setText("物流方式");
            }else {
                if(convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.bottom_for_select_payment_and_logistics, null);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable as a whole; the only taps handled are on the labels built in
            // buildButtons.
            return false;
        }
    };
    private Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_select_payment_and_logistics);

        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("选择支付和物流");

        mLayoutInflater = LayoutInflater.from(this);

        mSaveBtn = (Button) findViewById(R.id.comfirm_btn);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comfirm();
            }
        });

        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        // The "ids" extra must be present, because split is called on it directly.
        idsArray = getIntent().getStringExtra("ids").split(",");
        mList = (LastSectionExpandListView) findViewById(R.id.support_list);
        mList.setListScroolLisner(this);
        // The adapter and the display settings go on the inner ExpandableListView returned by
        // getRefreshableView, not on the wrapper.
        mExpandableList = mList.getRefreshableView();
        mExpandableList.setDivider(null);
        mExpandableList.setHeaderDividersEnabled(false);
        mExpandableList.setGroupIndicator(null);


        mExpandableList.setAdapter(myExpandableAdapter);

        loadData();
    }

    /**
     * Groups start collapsed, so after the refresh every group is expanded, or only the store
     * headers would show. The expansion is handed to post with 300.
     */
    protected void updateView() {
        myExpandableAdapter.notifyDataSetChanged();

        if(mModel != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // mModel.count() is read when the runnable runs, so it uses the model held at
                    // that time.
                    for(int i = 0; i < mModel.count(); i++) {
                        mExpandableList.expandGroup(i);
                    }
                }
            }, 300);
        }
    }

    /**
     * Rejoins idsArray with commas, so the extra "3,7" becomes ["3","7"] and is sent again as
     * "3,7". An empty array sends no request, and the screen stays with no groups.
     */
    protected void loadData() {
        StringBuilder ids = new StringBuilder("");
        if(idsArray == null || idsArray.length == 0)
            return;

        for(int i = 0; i < idsArray.length; i++) {
            if(i != 0) {
                ids.append(",");
            }
            ids.append(idsArray[i]);
        }

        if(mOrderUserHandleService == null) {
            mOrderUserHandleService = new SgOrderUserHandleService();
        }
        mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
        mOrderUserHandleService.addParam("ids", ids.toString());

        // Success and failure build the same message. An error reply reaches the toast through its
        // error field, and a null model reaches the network error toast.
        mOrderUserHandleService.payAndLogisticsSupportModel(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Required by OnListScroolLisner; scroll events are ignored.
     */
    @Override
    public void onScroll(int firstVisibleItem, int totalItemCount) {

    }

    /**
     * Label width is the measured text plus dip2px(15) on each side, with dip2px(64) as the
     * minimum. If dip2px(15) is 30 and dip2px(64) is 128, a 40-pixel text gives 40 + 60 = 100,
     * which is raised to 128.
     */
    private int getLabelWidth(Paint paint, String text) {
        int width =(int) paint.measureText(text);
        width += DPIUtil.dip2px(15) * 2;

        if(width <= DPIUtil.dip2px(54 + 10)) {
            width = DPIUtil.dip2px(54 + 10);
        }

        return width;
    }

    /**
     * Wraps one label per item into horizontal rows inside a new vertical container. A null or
     * empty list returns at once, without changing the container's visibility or adding anything.
     */
    public void buildButtons(List<ISgKeyValue> list, LinearLayout container, int type, int groupPosition) {
        if(list == null || list.size() == 0) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        int margin = getResources().getDimensionPixelOffset(R.dimen.pd_space_width_9);
        // The available row width is the list's measured width minus dip2px(20), so it depends on
        // the list having been measured.
        int mRowWidth = mExpandableList.getMeasuredWidth() - DPIUtil.dip2px(20);

        LinearLayout rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(rowContainer, newLayoutParams);

        LinearLayout row = null;
        int rowWidth = 0;
        int rowCount = 0;
        for(int i = 0; i < list.size(); i++) {
            TextView newLabel = (TextView) mLayoutInflater.inflate(R.layout.button_for_select_payment_and_logistics, null);
            ISgKeyValue item = list.get(i);
            int labelWdith = getLabelWidth(newLabel.getPaint(), item.key());

            // Caps a label at the row width, so a single long label still fits on one row.
            if(labelWdith > mRowWidth) {
                labelWdith = mRowWidth;
            }

            newLabel.setText(item.key());
            // The tag holds the item shown by the label, while the click listener gets the same
            // item directly.
            newLabel.setTag(item);
            boolean isSelected;
            if(type ==  1) {
                SgPaySupportModel model = (SgPaySupportModel) (SgPaySupportModel) item;
                if(model.payState == 1) {
                    isSelected = true;
                }else {
                    isSelected = false;
                }
            }else {
                SgLogisticsSupportModel model = (SgLogisticsSupportModel) (SgLogisticsSupportModel) item;
                if(model.logisticsState == 1) {
                    isSelected = true;
                }else {
                    isSelected = false;
                }
            }
            newLabel.setSelected(isSelected);
            newLabel.setOnClickListener(new OnLabelClickListener(item, type, groupPosition));

            // rowWidth counts each placed label plus its right margin, and a label that would pass
            // mRowWidth starts a new row. With mRowWidth 600, margin 18 and labels 200 wide, the
            // totals go 218, then 436, and the third label (436 + 200 = 636) moves to a new row.
            if(rowWidth + labelWdith > mRowWidth) {
                rowWidth = 0;
            }

            // rowWidth is also 0 for the first label, so a row always exists before the first
            // addView below.
            if(rowWidth == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top margin, which spaces rows apart without
                // adding a gap above the first.
                if(rowCount > 0) {
                    rowLayoutParams.topMargin = margin;
                }
                rowContainer.addView(row, rowLayoutParams);
                rowCount++;
            }

            // Every label has the same fixed height, dip2px(27), with only the width varying by
            // text.
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(labelWdith, DPIUtil.dip2px(27));
            btnLayoutParams.rightMargin = margin;
            row.addView(newLabel, btnLayoutParams);
            rowWidth += labelWdith + margin;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The redraw on return makes the buttons show the flags currently held in mModel.
        if(myExpandableAdapter != null) {
            myExpandableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until the options have loaded. For each store it writes the payId of the first
     * entry with payState 1, or "" if none is set, and does the same for logistics. For example,
     * storeid 12 with payId 3 selected gives "12-pay" = "3".
     */
    protected void comfirm() {
        if(mModel == null) {
            return;
        }
        Bundle args = new Bundle();
        for(int i = 0; i < mModel.count(); i++) {
            SgPayAndLogisticsSupportModel model = mModel.getItem(i);
            String key = String.format("%d-pay", model.storeid);
            String val = "";
            for(int j = 0; j < model.paySupportList.size(); j++) {
                SgPaySupportModel m = (SgPaySupportModel) model.paySupportList.get(j);
                if(m.payState == 1) {
                    val = String.format("%d", m.payId);
                    break;
                }
            }
            args.putString(key, val);

            key = String.format("%d-logistics", model.storeid);
            val = "";
            for(int j = 0; j < model.logisticsSupportList.size(); j++) {
                SgLogisticsSupportModel m = (SgLogisticsSupportModel) model.logisticsSupportList.get(j);
                if(m.logisticsState == 1) {
                    val = String.format("%d", m.logisticsId);
                    break;
                }
            }
            args.putString(key, val);
        }

        Intent newIntent = new Intent();
        newIntent.putExtras(args);
        // The choices go back to the caller only through this result Intent, and then the screen
        // closes.
        setResult(RESULT_OK, newIntent);
        finish();

    }
}
