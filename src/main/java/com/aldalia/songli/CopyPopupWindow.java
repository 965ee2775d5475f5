/*
 * Shows a small popup above an anchor view; tapping the popup copies text to the clipboard, shows
 * a toast and closes the popup. The popup is built on the first show and then reused, so each show
 * stores the text that the shared click handler will copy next.
 */
package com.aldalia.songli;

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

	private Context context;
	private PopupWindow popupWindow;
	private View anchorView;

	/**
	 * Replaced on every show, so the one shared listener copies the latest text.
	 */
	private String copyText, toastText;

	public CopyPopupWindow(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		try {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			// The clip gets a null label; only the text is copied.
			ClipData cp = ClipData.newPlainText(null, copyText);
			cm.setPrimaryClip(cp);
			Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "您的操作系统版本太低，暂时不支持剪切板",
					Toast.LENGTH_LONG).show();
		}
		popupWindow.dismiss();
	}


	@SuppressLint("NewApi")
	public void show(View anchorView, String copyText, String toastText) {
		this.anchorView = anchorView;
		this.copyText = copyText;
		this.toastText = toastText;
		// The layout, size and listener are set up only once, and later calls only move the popup.
		if (popupWindow == null) {
			View view = SgUtil.getView(
					R.layout.product_detail_popup_window, null);
			popupWindow = new PopupWindow(view, DPIUtil.dip2px(105), DPIUtil.dip2px(54));
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			view.setOnClickListener(this);
		}

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		// Centres the popup over the anchor. For an anchor at x=100 that is 300px wide and a popup
		// 210px wide, x = 100 + (300 - 210) / 2 = 145.
		int x = location[0]
				+ (anchorView.getMeasuredWidth() - popupWindow.getWidth()) / 2;
		// Sets the popup's bottom edge on the anchor's top edge.
		int y = location[1] - popupWindow.getHeight();
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
	}


	public final boolean isShowing() {
		return popupWindow == null ? false : popupWindow.isShowing();
	}

	public final void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}
}
