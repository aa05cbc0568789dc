/*
 * Two stateless helpers: getKeyHash fingerprints the app's signing certificate, and
 * getStateListBgDrawable builds a pressed/normal background.
 */
package com.cw.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Context helpers.
 */
public class ContextUtils {

    /**
     * Base64 SHA-1 of the app's first signing certificate, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            // Only the first certificate is hashed. Any exception, such as a missing package or
            // digest algorithm, also yields "".
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(info.signatures[0].toByteArray());
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A background that shows pressedResId while pressed, normalResId otherwise.
     */
    public static Drawable getStateListBgDrawable(Context context, int normalResId, int pressedResId) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedResId));
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything. This set must therefore be added after the pressed state, or the pressed
        // drawable would never show.
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normalResId));
        return drawable;
    }
}
