package com.cw.sdk.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Sets a drawable resource as a view's background.
 */
public class BackgroundUtil {

    public static void setBackground(Context context, View view, int drawableResId) {
        view.setBackground(ContextCompat.getDrawable(context, drawableResId));
    }
}
