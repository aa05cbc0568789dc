/*
 * First screen of the carrier flow: a dark, non-cancelable alert that shows the purchase and hands
 * the user's choice to the flow's onPay or onCancel.
 */
package com.jalbenex.payment.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.jalbenex.payment.handler.PaymentFlow;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.util.AmountFormatter;

/**
 * Shows what is bought and the amount; "Confirm" starts the payment (the flow's onPay), "Cancel"
 * calls onCancel.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, final PaymentFlow flow, PaymentRequest request) {
        super(context, DialogStyle.CARRIER);
        setTitle("Pay by mobile");
        // A description "Coins", currency "USD" and amount 5 give "Coins", "USD 5.00" and the
        // charge notice on three lines.
        setMessage(request.getDescription() + "\n" + request.getCurrencyCode() + " "
                + AmountFormatter.format(request.getAmount())
                + "\nThe amount is charged to your mobile account.");
        // Back cannot close it, so one of the two callbacks always decides the flow.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "Confirm", (dialog, which) -> flow.onPay());
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> flow.onCancel());
    }

    @Override
    public void show() {
        super.show();
        // Registered after showing so that DialogManager.dismissAll can close it when the flow
        // ends.
        DialogManager.shown(this);
    }
}
