/*
 * Puts an activity window into sticky immersive mode, hiding navigation and status bars, on API 19
 * and later.
 */
package com.cw.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ViewHelper {
    /**
     * 隐藏系统自带的虚拟按键（HOME、BACK、MENU按键）
     */
    public static void hideBottomUIMenu(Activity activity) {
        // Any error, such as from a null activity or window, is only printed, so callers never see
        // a throw.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//隐藏底部导航栏
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }


    }
}
