package com.jalbenex.payment.ui;

/**
 * Dialog looks, as the dialog themes they stand for: carrier billing dark, other flows light.
 */
public final class DialogStyle {
    public static final int STANDARD = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    public static final int CARRIER = android.R.style.Theme_DeviceDefault_Dialog_Alert;
}
