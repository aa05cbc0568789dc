package com.jalbenex.payment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalbenex.payment.handler.PaymentFlow;

/**
 * A message with one or two buttons: the positive one calls the flow's onOk, the other onCancel.
 */
public class PaymentDialog extends AlertDialog {
    public static final int ONE_BUTTON = 1;
    public static final int TWO_BUTTONS = 2;

    private final DialogInterface.OnClickListener ok;

    public PaymentDialog(Context context, final PaymentFlow flow, String description, int buttons, int style) {
        super(context, style);
        setMessage(description);
        setCancelable(false);
        ok = (dialog, which) -> flow.onOk();
        setButton(BUTTON_POSITIVE, "OK", ok);
        if (buttons == TWO_BUTTONS) {
            setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> flow.onCancel());
        }
    }

    public void setPositiveText(String text) {
        setButton(BUTTON_POSITIVE, text, ok);
    }

    public void hideCancel() {
        // A button without text is not shown.
        setButton(BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        DialogManager.shown(this);
    }
}
