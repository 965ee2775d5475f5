/*
 * Builds and shows a right-anchored MyPopupWindowRight with one of two contents and reports the
 * choices to a caller's Handler. setRegionView lists region names and sends the caller's what code
 * with the tapped node as obj. setDetailView draws colour radio buttons, the size buttons of the
 * chosen colour and a quantity counter. Each change updates colorPos, sizePos or num and goes out
 * as message 0, 1 or 2 with an int in its data bundle, and OK sends empty message 3. Both paths
 * end in show, which replaces the popupWindow field that the click handlers dismiss.
 */
package com.aldalia.songli.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.PresentDetailEntity;
import com.aldalia.songli.entity.RegionEntity;
import com.aldalia.songli.widget.MyPopupWindowRight;

import java.util.ArrayList;
import java.util.List;

/**
 * Right side panel: a region list, or the colour, size and quantity choice of a product. The
 * choices go back to the caller's handler; the dimmed window is restored on dismiss.
 */
public class RightPopupWindow {

    private Activity activity;
    private MyPopupWindowRight popupWindow;
    /**
     * Seeded from setDetailView's arguments and then changed by clicks; the size and colour
     * handlers read each other's values through these fields.
     */
    private int colorPos;
    private int sizePos;
    private int num;

    public RightPopupWindow(Activity activity) {
        this.activity = activity;
    }

    public void setRegionView(final Handler handler, final int what, View anchor, final List<RegionEntity.NodesBean> nodes,
                              String title, WindowManager.LayoutParams lp, Window window) {
        View view = View.inflate(activity, R.layout.right_popup_region, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        List<String> names = new ArrayList<>();
        for (RegionEntity.NodesBean node : nodes) {
            names.add(node.name);
        }
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The handler gets the tapped node itself as obj, taken at the same index the
                // names list was built in.
                handler.sendMessage(handler.obtainMessage(what, nodes.get(position)));
                popupWindow.dismiss();
            }
        });
        show(view, anchor, lp, window);
    }

    public void setDetailView(final Handler handler, int colorPosition, int sizePosition, int number, View anchor,
                              final PresentDetailEntity entity, WindowManager.LayoutParams lp, Window window) {
        colorPos = colorPosition;
        sizePos = sizePosition;
        num = number;
        View view = View.inflate(activity, R.layout.right_popup_detail, null);
        // colors must be non-null here, since its size drives the button loop.
        final List<PresentDetailEntity.ProductDataBean.ColorsBean> colors = entity.productData.colors;
        ((TextView) view.findViewById(R.id.tv_name)).setText(entity.productData.base.name);
        ((TextView) view.findViewById(R.id.tv_price)).setText("￥ " + entity.productData.base.price);
        final RadioGroup rgSize = (RadioGroup) view.findViewById(R.id.rg_size);
        RadioGroup rgColor = (RadioGroup) view.findViewById(R.id.rg_color);
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            addButton(rgColor, colors.get(i).name, i == colorPos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PresentDetailEntity.ProductDataBean.ColorsBean.SizeBean> sizes = colors.get(position).sizes;
                    // A size index past the new colour's list is reset to 0 and reported before
                    // the colour; e.g. sizePos 3 and a colour with two sizes sends size 0, then
                    // the colour. A null size list leaves sizePos unchanged.
                    if (sizes != null && sizePos >= sizes.size()) {
                        sizePos = 0;
                        send(handler, 1, "size_position", 0);
                    }
                    colorPos = position;
                    send(handler, 0, "color_position", position);
                    // Redrawn after sizePos is settled, so the right size button is checked.
                    setSizes(handler, rgSize, sizes);
                }
            });
        }
        // An out-of-range colorPos, including any value when the colour list is empty, leaves the
        // size group empty.
        if (colors.size() > colorPos)
            setSizes(handler, rgSize, colors.get(colorPos).sizes);
        final TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        tvNum.setText(String.valueOf(num));
        View.OnClickListener numListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_add) {
                    num++;
                } else if (num > 1) {
                    num--;
                } else {
                    return;
                }
                tvNum.setText(String.valueOf(num));
                send(handler, 2, "num", num);
            }
        };
        view.findViewById(R.id.tv_add).setOnClickListener(numListener);
        view.findViewById(R.id.tv_sub).setOnClickListener(numListener);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 3 carries no data; the picks were already sent one by one as they
                // changed.
                handler.sendEmptyMessage(3);
                popupWindow.dismiss();
            }
        });
        show(view, anchor, lp, window);
    }

    /**
     * Old buttons are cleared first because the same group is reused when the colour changes; a
     * null list leaves it empty.
     */
    private void setSizes(final Handler handler, RadioGroup group, List<PresentDetailEntity.ProductDataBean.ColorsBean.SizeBean> sizes) {
        group.removeAllViews();
        if (sizes == null)
            return;
        for (int i = 0; i < sizes.size(); i++) {
            final int position = i;
            addButton(group, sizes.get(i).name, i == sizePos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sizePos = position;
                    send(handler, 1, "size_position", position);
                }
            });
        }
    }

    private RadioButton addButton(RadioGroup group, String text, boolean checked) {
        RadioButton button = new RadioButton(activity);
        button.setText(text);
        group.addView(button);
        button.setChecked(checked);
        return button;
    }

    /**
     * Each value goes under its own key in the Message data Bundle: color_position, size_position
     * or num.
     */
    private void send(Handler handler, int what, String key, int value) {
        Message msg = handler.obtainMessage(what);
        Bundle b = new Bundle();
        b.putInt(key, value);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Each call makes a new popup and stores it, so the dismiss calls in the click handlers act on
     * the latest one.
     */
    private void show(View view, View anchor, final WindowManager.LayoutParams lp, final Window window) {
        popupWindow = new MyPopupWindowRight(activity, view, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
    }
}
