/*
 * Keeps one shared ICustomService, built by init from the CWSDK context, and forwards show, close
 * and isSupport to it. Before init, each call goes through isPluginInited, which logs an error
 * under the CWSDK tag and turns the call into a no-op; isSupport then returns false.
 */
package com.cw.sdk.plugin;

import android.util.Log;

import com.cw.sdk.CWSDK;
import com.cw.sdk.DeskCustomService;
import com.cw.sdk.ICustomService;

/**
 * 客服接口
 */
public class CWCustomService {

    private static CWCustomService instance;
    private ICustomService customService;

    private CWCustomService() {
    }

    public static CWCustomService getInstance() {
        if (instance == null) {
            instance = new CWCustomService();
        }
        return instance;
    }

    public void init() {
        customService = new DeskCustomService(CWSDK.getInstance().getContext());
    }

    public boolean isSupport(String methodName) {
        if (isPluginInited()) {
            return customService.isSupportMethod(methodName);
        }
        return false;
    }

    public void show() {
        if (isPluginInited()) {
            customService.show();
        }
    }

    public void close() {
        if (isPluginInited()) {
            customService.close();
        }
    }

    /**
     * Logs on every guarded call, so repeated calls before init log repeatedly.
     */
    private boolean isPluginInited() {
        if (customService == null) {
            Log.e("CWSDK", "The customservice plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }
}
