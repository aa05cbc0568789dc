/*
 * Wraps one plain Dialog whose content is a ProgressBar and whose window is transparent, so only
 * the spinner shows over the dimmed screen. The setters return this for chaining after create().
 * show and dismiss check isShowing, so repeated calls do nothing, and dismiss can be called from
 * any thread.
 */
package com.cw.sdk.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * Modal spinner over the screen: a transparent dialog holding an indeterminate ProgressBar.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD(Context context) {
        mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        mDialog.setContentView(new ProgressBar(context));
        // Back cannot close the spinner; only dismiss() does.
        mDialog.setCancelable(false);
        if (mDialog.getWindow() != null) {
            // The transparent background removes the theme's dialog frame around the spinner.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // Only the indeterminate spinner exists.
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        // The window's dim runs from 0, no dimming, to 1, fully dark.
        if (mDialog.getWindow() != null) mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        // A second show while visible is ignored.
        if (!mDialog.isShowing()) mDialog.show();
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    // Safe when not showing; from another thread it is posted to the main thread.
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The posted call runs on the main looper, so it takes the else branch and
                    // dismisses only if still showing.
                    dismiss();
                }
            });
        } else if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
