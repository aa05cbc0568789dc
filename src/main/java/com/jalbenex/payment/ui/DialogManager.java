package com.jalbenex.payment.ui;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows every SDK dialog that was shown, so a finished flow can close those still showing.
 */
public final class DialogManager {
    private static final List<Dialog> showing = new ArrayList<>();

    static void shown(Dialog dialog) {
        if (!showing.contains(dialog)) {
            showing.add(dialog);
        }
    }

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(showing)) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        showing.clear();
    }
}
