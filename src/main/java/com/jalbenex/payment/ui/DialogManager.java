package com.jalbenex.payment.ui;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows every SDK dialog while it is showing, so a finished flow can close them all.
 */
public final class DialogManager {
    private static final List<Dialog> showing = new ArrayList<>();

    static void shown(Dialog dialog) {
        if (!showing.contains(dialog)) {
            showing.add(dialog);
        }
    }

    static void dismissed(Dialog dialog) {
        showing.remove(dialog);
    }

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(showing)) {
            dialog.dismiss();
        }
        showing.clear();
    }
}
