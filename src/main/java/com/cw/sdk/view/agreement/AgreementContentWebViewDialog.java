package com.cw.sdk.view.agreement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.sdk.R;

/**
 * Shows the page of an agreement URL in a WebView, with a close button.
 */
public class AgreementContentWebViewDialog extends Dialog {

    @SuppressLint("SetJavaScriptEnabled")
    public AgreementContentWebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.cw_dialog_agreement_web);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        WebView webView = findViewById(R.id.agreement_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The url is null until the login data has been read.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
        findViewById(R.id.agreement_web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
