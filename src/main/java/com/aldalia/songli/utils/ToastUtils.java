/*
 * Static toast helpers that all use MyApp's global context, so they can be called without an
 * activity at hand. The int overloads take a string resource id, the String overloads take literal
 * text, and the image variants show a centered ToastView.
 */
package com.aldalia.songli.utils;

import android.widget.Toast;

import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.widget.ToastView;

public class ToastUtils {


    /**
     * rid must be a string resource id; it is resolved through the application context.
     */
    public static void showShortToast(int rid) {
        Toast.makeText(MyApp.getContext(), rid, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int rid) {
        Toast.makeText(MyApp.getContext(), rid, Toast.LENGTH_LONG).show();
    }


    public static void showShortToast(String message) {
        Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }


    public static void showLongToast(String message) {
        Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_LONG).show();
    }


    public static void showShortImageToast(int id) {
        ToastView toastView = new ToastView(MyApp.getContext(), id);
        toastView.setGravityCenter();
        toastView.show();
    }


    /**
     * Gravity is set before show so that the toast appears centered from the start.
     */
    public static void showShortImageToast(String text) {
        ToastView toastView = new ToastView(MyApp.getContext(), text);
        toastView.setGravityCenter();
        toastView.show();
    }


    public static void showLongImageToast(String text) {
        ToastView toastView = new ToastView(MyApp.getContext(), text, false);
        toastView.setGravityCenter();
        toastView.show();
    }

}
