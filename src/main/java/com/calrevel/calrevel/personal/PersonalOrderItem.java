/*
 * Compound view for one row of the personal order area: an icon, a name and an optional notify
 * text, inflated from a fixed layout. The three values come from styled XML attributes when the
 * view is inflated, and each is applied only if present.
 */
package com.calrevel.calrevel.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.calrevel.R;

public class PersonalOrderItem extends RelativeLayout {

    private ImageView mPersonalOrderItemIcon;
    private TextView mPersonalOrderItemName;
    private TextView mPersonalOrderItemNotify;
    private String placeholderText = "";

    /**
     * Resource ids read from the XML attributes, or -1 when an attribute is absent.
     */
    int mOrderIcon;
    int mOrderName;
    int mOrderNotify;

    public PersonalOrderItem(Context context) {
        this(context, null);
    }

    public PersonalOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.personal_view_order_item, this, true);
        // Skipped in the layout editor's preview, so the preview shows the bare inflated layout.
        if (!isInEditMode()) {
            mPersonalOrderItemIcon = (ImageView) findViewById(R.id.personal_order_item_icon);
            mPersonalOrderItemName = (TextView) findViewById(R.id.personal_order_item_name);
            mPersonalOrderItemNotify = (TextView) findViewById(R.id.personal_order_item_notify);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.personalOrderItem);
            // attribute indices: icon, name, notify
            mOrderIcon = typedArray.getResourceId(0,-1);
            mOrderName = typedArray.getResourceId(1,-1);
            mOrderNotify = typedArray.getResourceId(2,-1);

            // -1 marks a missing attribute, so the layout's own defaults stay for any value not
            // given.
            if (mOrderIcon != -1){
                mPersonalOrderItemIcon.setImageResource(mOrderIcon);
            }
            if (mOrderName != -1){
                mPersonalOrderItemName.setText(mOrderName);
            }
            // The notify text is made visible only when its attribute is set; otherwise it keeps
            // the visibility the layout gives it.
            if (mOrderNotify != -1){
                mPersonalOrderItemNotify.setVisibility(VISIBLE);
                mPersonalOrderItemNotify.setText(mOrderNotify);
            }
            // The TypedArray is recycled once all three ids are read and applied.
            typedArray.recycle();
        }
    }
}
