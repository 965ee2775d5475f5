/*
 * Wraps Toast with an inflated custom layout so text, and in the centered style an icon, can be
 * set through one object. The byte constructor picks a layout by style; the int constructor always
 * uses the bottom layout at a vertical offset. setText and setDrawable write into the inflated
 * views and do nothing when those views are absent.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovia.sgframelibrary.R;

/**
 * Title: SgToast
 * Description: 本类屏蔽Android各个版本的Toast差异性，不用每次都重写Custom View，直接使用。可做各应用UI统一
 */
public class SgToast extends Toast {

    // Toast 样式: 屏幕居中
    public static final byte STYLE_CENTER = 1;

    // Toast 样式: 屏幕下方
    public static final byte STYLE_BUTTON = 2;

    // Toast Style
    private int _style;

    public TextView _toastTextView;
    public ImageView _toastImageView;

    /**
     * A byte constant such as STYLE_CENTER selects this overload; a plain int literal selects the
     * yOffset constructor instead, because Java will not narrow int to byte here.
     */
    public SgToast(Context context, byte style) {
        super(context);

        _style = style;

        LayoutInflater inflater = LayoutInflater.from(context);
        View subView = null;
        switch (_style) {
            // 屏幕居中
            case STYLE_CENTER:
                subView = inflater.inflate(R.layout.sg_common_toast_style_center, null);
                setView(subView);

                _toastTextView = (TextView) subView.findViewById(R.id.sg_toast_txt);
                _toastImageView = (ImageView) subView.findViewById(R.id.sg_toast_image);

                setGravity(Gravity.CENTER, 0, 0);
                break;
            // 屏幕下方
            case STYLE_BUTTON:
                subView = inflater.inflate(R.layout.sg_common_toast_style_bottom, null);
                setView(subView);

                _toastTextView = (TextView) subView.findViewById(R.id.sg_toast_txt);
                break;
            // Any other style sets no view and leaves both view fields null, so setText and
            // setDrawable become no-ops.
            default:
                break;
        }

    }

    public SgToast(Context context, int yOffset) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View subView = null;

        subView = inflater.inflate(R.layout.sg_common_toast_style_bottom, null);
        setView(subView);

        _toastTextView = (TextView) subView.findViewById(R.id.sg_toast_txt);
        // yOffset is in pixels, measured up from the bottom edge.
        setGravity(Gravity.BOTTOM, 0, yOffset);
    }

    public void setDrawable(byte drawableStyle) {
        if (_toastImageView == null) {
            return;
        }
        switch (drawableStyle) {
            // Exclamation
            case 1:
                _toastImageView.setBackgroundResource(R.drawable.sg_toast_exclamation);
                break;
            // Tick
            case 2:
                _toastImageView.setBackgroundResource(R.drawable.sg_toast_tick);
                break;
            default:
                break;
        }
    }

    @Override
    public void setText(CharSequence s) {
        if (_toastTextView != null) {
            _toastTextView.setText(s);
        }
    }

}
