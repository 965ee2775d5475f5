/*
 * Small popup placed just above an anchor view. Tapping it copies the given text to the clipboard
 * as plain text, shows the given toast and closes it. The window is built on the first
 * showAtAnchor and reused, so later calls only replace the text, toast and position.
 */
package com.calrevel.calrevel;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgUtil;

public class CopyPopupWindow implements View.OnClickListener{

	private PopupWindow popupWindow;
	private Context context;
	private View anchorView;
	private String copyText;
	private String toastText;
	
	public CopyPopupWindow(Context context){
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, this.copyText);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this.context, this.toastText, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Toast.makeText(this.context, "您的操作系统版本太低，暂时不支持剪切板", Toast.LENGTH_LONG).show();
		}
		
		// Closes the popup whether the copy succeeded or failed.
		popupWindow.dismiss();
	}
	
	@SuppressLint("NewApi")
	public void showAtAnchor(View anchorView, String copyText, String toastText){
		this.anchorView = anchorView;
		this.copyText = copyText;
		this.toastText = toastText;
		
		if (popupWindow == null) {
			View view = SgUtil.getView(R.layout.product_detail_popup_window, null);
			int width = DPIUtil.dip2px(105.0F);
			int height = DPIUtil.dip2px(54.0F);
			popupWindow = new PopupWindow(view, width, height);
			// Not focusable and not closed by outside touches, so it stays open until tapped or
			// until dismiss is called.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.setOnClickListener(this);
		}
		
		int[] loc = new int[2];
		this.anchorView.getLocationOnScreen(loc);
		// Centres the popup over the anchor: an anchor at x 100 that is 200 px wide, with a 210 px
		// popup, gives 100 + (200 - 210) / 2 = 95. This uses the measured width, so the anchor
		// must already be laid out.
		int x = loc[0] + (this.anchorView.getMeasuredWidth() - popupWindow.getWidth()) / 2;
		// Puts the popup's bottom edge on the anchor's top edge.
		int y = loc[1] - popupWindow.getHeight();
		popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, x, y);
	}
	
	public final boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}
	
	public final void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
