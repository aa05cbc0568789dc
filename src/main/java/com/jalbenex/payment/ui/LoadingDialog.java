/*
 * Waiting dialog built in code on first need. prepare creates a row with a spinner and a message
 * text once, and setMessage calls prepare first, so it works before show. A Dialog starts
 * cancelable, so unless the caller changes that, back cancels it, and cancelling calls
 * flow.onCancel; dismiss does not.
 */
package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbenex.payment.handler.PaymentFlow;

/**
 * A spinner with a message while the flow waits; cancelling it (when cancelable) calls onCancel.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context, final PaymentFlow flow, int style) {
        super(context, style);
        // Must come before setContentView, which happens later in prepare.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(dialog -> flow.onCancel());
    }

    /**
     * Builds the content once; later calls keep it.
     */
    public void prepare() {
        // A non-null messageView marks the content as already built.
        if (messageView != null) {
            return;
        }
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        prepare();
        messageView.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // Registered so DialogManager.dismissAll can close it when the flow ends.
        DialogManager.shown(this);
    }
}
