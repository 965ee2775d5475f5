package com.aldalia.songli.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvovia.sgframelibrary.frame.SgFlipPageLayout;

/**
 * Second page of the product detail view: the product's HTML details. It never pages up, and
 * pages back down once its page is scrolled to the top.
 */
public class ProductDetailInfoPage extends Fragment implements SgFlipPageLayout.PageController {

    private WebView mWebView;
    private String mUrl;

    @Override
    public boolean allowPageUp() {
        return false;
    }

    @Override
    public boolean allowPageDown() {
        return mWebView == null || mWebView.getScrollY() == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        return mWebView;
    }

    /**
     * May come before the view exists; the page then loads when the view is made.
     */
    public void setUrl(String url) {
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView.destroy();
        mWebView = null;
    }
}
