package com.jalbenex.payment.util;

import android.content.Context;

import java.util.Locale;

/**
 * The user's locale, and amounts as shown in the dialogs.
 */
public final class AmountFormatter {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The amount is in whole currency units (the app's price), shown with two decimals.
     */
    public static String format(long amount) {
        return String.format(Locale.US, "%.2f", (double) amount);
    }
}
