/*
 * A full-screen light dialog built from cw_dialog_webview. The constructor inflates the layout,
 * stretches the window and prepares the WebView; setTitleText and loadUrl return the dialog, so a
 * caller can chain them before show().
 */
package com.cw.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cw.sdk.R;

/**
 * A titled dialog with a WebView, used for the payment pages.
 */
public class WebViewDialog extends Dialog {

    private final TextView mTitleView;
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.cw_dialog_webview);
        if (getWindow() != null) {
            // Set after setContentView so the dialog fills the screen instead of wrapping its
            // content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mTitleView = findViewById(R.id.webview_title);
        mWebView = findViewById(R.id.webview_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    public WebViewDialog setTitleText(String title) {
        mTitleView.setText(title);
        return this;
    }

    public WebViewDialog loadUrl(String url) {
        mWebView.loadUrl(url);
        return this;
    }
}
