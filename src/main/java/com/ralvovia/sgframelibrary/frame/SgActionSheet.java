/*
 * Items from addItems and the settings are read only when showMenu builds the dialog, so they must
 * be set before it. Each showMenu call makes a new translucent full-screen Dialog: a dimmed root
 * that dismisses on touch when allowed, with a bottom panel of buttons. Every button routes to
 * this class's onClick, which dismisses the dialog and derives the item index from the view id.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvovia.sgframelibrary.common.DPIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom menu. Item views have id 101 + index, the cancel button 100.
 */
public class SgActionSheet implements View.OnClickListener {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    protected Context mContext;
    /**
     * showMenu does not clear this list, so a later addItems adds to the earlier items.
     */
    protected List<String> items = new ArrayList<String>();
    protected LinearLayout mPanel;

    private Dialog mDialog;
    private String mCancelTitle = "取消";
    private boolean mCancelableOnTouchOutside;
    private MenuItemClickListener mListener;

    public SgActionSheet(Context context) {
        mContext = context;
    }

    public void setCancelButtonTitle(String title) {
        mCancelTitle = title;
    }

    public void addItems(String... titles) {
        items.addAll(Arrays.asList(titles));
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        mListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
    }

    public void showMenu() {
        FrameLayout root = new FrameLayout(mContext);
        // Half-transparent black; the alpha byte 0x80 is about 50%.
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelableOnTouchOutside) {
                    dismissMenu();
                }
            }
        });
        mPanel = new LinearLayout(mContext);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        // Clickable, so taps on the panel are consumed there instead of reaching the root's
        // dismiss handler.
        mPanel.setClickable(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, at the bottom.
        root.addView(mPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        // Items are added before cancel, so cancel sits last.
        createItems();
        Button cancel = createButton(mCancelTitle);
        cancel.setId(100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = DPIUtil.dip2px(8);
        mPanel.addView(cancel, lp);

        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(root);
        mDialog.show();
    }

    protected void createItems() {
        for (int i = 0; i < items.size(); i++) {
            Button button = createButton(items.get(i));
            // Ids start at 101, e.g. the third item gets 103, which onClick maps back to 2.
            button.setId(101 + i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = 1;
            mPanel.addView(button, lp);
        }
    }

    private Button createButton(String title) {
        Button button = new Button(mContext);
        button.setText(title);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(this);
        return button;
    }

    private void dismissMenu() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissMenu();
        // The cancel id 100 fails this check, so cancel only dismisses.
        if (v.getId() > 100 && mListener != null) {
            mListener.onItemClick(v.getId() - 101);
        }
    }
}
