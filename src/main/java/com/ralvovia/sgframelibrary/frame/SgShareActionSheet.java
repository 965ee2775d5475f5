/*
 * Fills an SgActionSheet's panel with share items laid out three to a row. Each item's icon and
 * title are chosen by matching its label. Items come from the inherited items list. Each view gets
 * id 101 plus its index and the sheet itself as its click listener, so the id encodes which item
 * was tapped.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;

public class SgShareActionSheet extends SgActionSheet{

	public SgShareActionSheet(Context context) {
		super(context);
	}
	
	@Override
	protected void createItems(){
		//为item动态创建view
		if(items!= null && items.size() != 0){
			// Rounds up: 7 items give (7 + 2) / 3 = 3 rows, the last holding one item.
			int rowCount = (items.size()+2)/3;
	
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
			// MATCH_PARENT width with weight 1 makes the items in a row share its width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2, 1.0f);
			rowParams.topMargin = DPIUtil.dip2px(10);
	
			int itemId = 100;
			
			for(int i = 0 ;i < rowCount ;i++ ){
				
				LinearLayout dymLineraLayout = new  LinearLayout(mContext);
		        dymLineraLayout.setOrientation(LinearLayout.HORIZONTAL);
		        
		        for(int j = 0; j < 3 ;j++){
		        	int position = i*3+j;
		        	// 最后一行可能不满三个
		        	if(position >= items.size()){
		        		break;
		        	}

					View view = SgUtil.getView(R.layout.share_action_sheet_item, null);
					ImageView icon = (ImageView) view.findViewById(R.id.share_icon);
					TextView title = (TextView) view.findViewById(R.id.share_title);
					// A label matching none of the three known strings keeps the item layout's
					// default icon and title.
					if(items.get(position).equals("微信好友")){
						icon.setImageResource(R.drawable.share_to_wx_friend_icon);
						title.setText("微信好友");
					}else if(items.get(position).equals("微信朋友圈")){
						icon.setImageResource(R.drawable.share_to_wx_circle_icon);
						title.setText("微信朋友圈");
					}else if(items.get(position).equals("复制链接")){
						icon.setImageResource(R.drawable.share_copy_url_icon);
						title.setText("复制链接");
					}
					dymLineraLayout.addView(view, params);
					// Example: the third item, at position 2, gets id 103.
					view.setId(position+itemId +1);
					view.setOnClickListener(SgShareActionSheet.this);

		        }
		        mPanel.addView(dymLineraLayout, rowParams);
		        mPanel.setBackgroundColor(Color.WHITE);

		        // Requires mPanel to already have FrameLayout params; the same bottom margin is
		        // reapplied once per row.
		        FrameLayout.LayoutParams lp  = (FrameLayout.LayoutParams) mPanel.getLayoutParams();
		        lp.bottomMargin = DPIUtil.dip2px(10);
		        mPanel.setLayoutParams(lp);
			}
		}
	}
}
