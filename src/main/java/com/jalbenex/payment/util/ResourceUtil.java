package com.jalbenex.payment.util;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public final class ResourceUtil {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
