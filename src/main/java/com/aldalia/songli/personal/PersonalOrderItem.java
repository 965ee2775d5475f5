/*
 * Compound list-row view that inflates its own layout and fills an icon, a name and an optional
 * notify line from the personalOrderItem styleable attributes. Each attribute is read as a
 * resource id, with -1 meaning it was not set, and only attributes that are set change their child
 * view.
 */
package com.aldalia.songli.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalia.songli.R;

public class PersonalOrderItem extends RelativeLayout {
	private String placeholder = "";
	private ImageView mPersonalOrderItemIcon;
	private TextView mPersonalOrderItemName;
	private TextView mPersonalOrderItemNotify;

	int mOrderIcon;
	int mOrderName;
	int mOrderNotify;
	
	public PersonalOrderItem(Context context) {
		this(context, null);
	}

	public PersonalOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.personal_view_order_item, this, true);
		// In the layout editor preview the inflated layout is shown as it is, and the lookups and
		// attribute reads are skipped.
		if (isInEditMode()) {
			return;
		}

		mPersonalOrderItemIcon = (ImageView) findViewById(R.id.personal_order_item_icon);
		mPersonalOrderItemName = (TextView) findViewById(R.id.personal_order_item_name);
		mPersonalOrderItemNotify = (TextView) findViewById(R.id.personal_order_item_notify);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.personalOrderItem);
		// attribute indices: 0 icon, 1 name, 2 notify text
		mOrderIcon = typedArray
				.getResourceId(0, -1);
		mOrderName = typedArray
				.getResourceId(1, -1);
		mOrderNotify = typedArray
				.getResourceId(2, -1);
		
		// -1 is the getResourceId default, so a missing attribute leaves its child as the layout
		// defines it; a notify text also makes that line visible.
		if(mOrderIcon != -1){
			mPersonalOrderItemIcon.setImageResource(mOrderIcon);
		}
		if(mOrderName != -1){
			mPersonalOrderItemName.setText(mOrderName);
		}
		if(mOrderNotify != -1){
			mPersonalOrderItemNotify.setVisibility(View.VISIBLE);
			mPersonalOrderItemNotify.setText(mOrderNotify);
		}
		// Returns the TypedArray to the framework, so it must not be read after this point.
		typedArray.recycle();
	}
}
