/*
 * Hands payment to a separately installed app. The extension JSON in PayParams names the package
 * and activity to start. The serialized PayParams, user ID, channel and notify URL are passed as
 * intent extras. If anything in that sequence throws, for example when the named activity is not
 * installed, a dialog offers apkUrl from the same JSON in a viewer, with payMessage or a default
 * text as its message. No pay result is reported from this class.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cw.sdk.CWSDK;
import com.cw.sdk.PayParams;
import com.cw.sdk.R;
import com.cw.sdk.SDKParams;
import com.cw.sdk.log.Log;
import com.cw.sdk.view.pay.GPAlertDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PluginPaySDK {
    private static PluginPaySDK instance;

    /**
     * Filled by init from the same callback_url_google key that GooglePaySDK reads.
     */
    private String notifyServerUrl;
    private AlertDialog mMaterialDialog;
    /**
     * Kept in a field because the dialog's click handler reads it later. If the extension fails to
     * parse, it keeps the value from an earlier call.
     */
    private String apkUrl;
    private static final String TAG = PluginPaySDK.class.getName();

    private PluginPaySDK() {
    }

    public static PluginPaySDK getInstance(){
        if(instance == null){
            instance = new PluginPaySDK();
        }
        return instance;
    }

    public void init(SDKParams params){
        notifyServerUrl = params.getString("callback_url_google");
    }

    public void pay(PayParams params){
        String message = null;
        try{

            // The extension must be a JSON object; otherwise the exception goes straight to the
            // download dialog.
            JSONObject jsonObject = new JSONObject(params.getExtension());
            String packageName = jsonObject.optString("packageName");
            String payClassName = jsonObject.optString("payClassName");
            message = jsonObject.optString("payMessage");
            Gson gson = new Gson();
            String payParams = gson.toJson(params);
            apkUrl = jsonObject.optString("apkUrl");
            Intent intent = new Intent();
            // Needed so the plugin activity can be started in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("payparams", payParams);
            intent.putExtra("userID", CWSDK.getInstance().getUToken().getUserID());
            intent.putExtra("channelID", CWSDK.getInstance().getCurrChannel());
            intent.putExtra("notifyUrl", notifyServerUrl);
            intent.setComponent(new ComponentName(packageName, payClassName));
            CWSDK.getInstance().getContext().startActivity(intent);

        }catch (Exception e){
            // An empty or missing payMessage falls back to the default string resource.
            message = TextUtils.isEmpty(message) ? CWSDK.getInstance().getContext().getString(R.string.apk_pay_msg) : message;
            Activity context = CWSDK.getInstance().getContext();
            // Without a download URL there is nothing to offer, so the failure is only logged.
            if(!TextUtils.isEmpty(apkUrl)) {
                GPAlertDialog.Companion.newDialog(context, context.getString(R.string.apk_pay_title), message, context.getString(R.string.apk_pay_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(apkUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        CWSDK.getInstance().getContext().startActivity(intent);
                    }
                }).show();
            }else {
                Log.e(TAG, "插件url为空");
            }

        }
    }
}
