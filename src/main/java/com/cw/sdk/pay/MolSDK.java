/*
 * Wraps the MOLPayment client in a lazily created singleton that reads its test flag, secret key,
 * application code and currency from the mol_ SDK parameters. pay builds a Bundle from PayParams
 * and hands it to MOLPayment, creating the client first if init failed or never ran. The outcome
 * arrives in paymentListener, which uses the stored payParams to build a PayResult. It counts as a
 * success only when resultCode is 1 and the result string is "A10000". A SecurityException from
 * pay triggers a runtime request for READ_PHONE_STATE. Granting it retries pay, and refusing it
 * shows a dialog that opens the app's settings page.
 */
package com.cw.sdk.pay;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cw.sdk.CWSDK;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.R;
import com.cw.sdk.SDKParams;
import com.google.gson.Gson;
import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MolSDK {
    /**
     * Set only after molPayment.pay returns without throwing; the listener reads it, so a call
     * that throws leaves the previous request's parameters in place.
     */
    private PayParams payParams;
    private boolean testMode;
    private String secretKey;
    private String applicationCode;
    private static MolSDK instance;
    private MOLPayment molPayment;
    private String currencyCode;
    private MolSDK() {

    }

    public static MolSDK getInstance() {
        if (instance == null) {
            instance = new MolSDK();
        }
        return instance;
    }

    /**
     * A failed construction is only logged; molPayment stays null, and pay tries init again.
     */
    public void initSDK(SDKParams params) {
        parseParams(params);
        try {
            MOLPayment.setTestMode(testMode);
            molPayment = new MOLPayment(CWSDK.getInstance().getContext(), secretKey, applicationCode);
        } catch (Exception e) {
            logDebug("mol sdk init failed with exception :" + e.getMessage());
        }
    }
    private void parseParams(SDKParams params) {
        testMode = params.getBoolean("mol_test_mode");
        secretKey = params.getString("mol_secret_key");
        applicationCode = params.getString("mol_application_code");
        currencyCode = params.getString("mol_currency_code");
    }

    public void pay(final PayParams payParams) {
        Bundle params = new Bundle();
        // Values are logged through logDebug, which tolerates nulls.
        logDebug(payParams.getOrderID());
        logDebug(""+ payParams.getPrice());
        logDebug(currencyCode);
        logDebug(payParams.getRoleId());
        logDebug(payParams.getProductDesc());
        params.putString("referenceId", payParams.getOrderID());
        // The price is passed to MOL as a long, unchanged from PayParams.
        params.putLong("amount", payParams.getPrice());
        params.putString("currencyCode", currencyCode);
        params.putString("customerId", payParams.getRoleId());
        params.putString("description", payParams.getProductDesc());
        try {
            // Lazy retry of init. If it fails again, molPayment is still null, the next line
            // throws NullPointerException, and the catch reports code 11 because that is not a
            // SecurityException.
            if(molPayment == null) {
                initSDK(CWSDK.getInstance().getSDKParams());
            }
            molPayment.pay(CWSDK.getInstance().getContext(), params, paymentListener);
            this.payParams = payParams;
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("exception in mol pay :" + e.getMessage());
            // Only a missing phone-state permission is worth asking for and paying again.
            if (!(e instanceof SecurityException)) {
                CWSDK.getInstance().onResult(11, "mol pay failed");
                return;
            }

            // Asks for the permission at runtime; exactly one of the two callbacks below handles
            // the user's answer.
            AndPermission.with(CWSDK.getInstance().getContext())
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // 用户拒绝授权。
                            CWSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(CWSDK.getInstance().getContext())
                                            .setMessage(R.string.cw_permission_request_message_mol)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.cw_dialog_cancel, null)
                                            .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Opens this app's system settings page so the user
                                                    // can grant the permission by hand; this class does
                                                    // not call pay again on that path.
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", CWSDK.getInstance().getContext().getPackageName(), null);
                                                    intent.setData(uri);
                                                    CWSDK.getInstance().getContext().startActivityForResult(intent, 100);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            });
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // 用户同意授权。
                            CWSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Retries with the same parameters; if pay throws
                                    // SecurityException again, the permission request runs once
                                    // more.
                                    pay(payParams);
                                }
                            });
                        }
                    }).start();
        }
    }

    private void logDebug(String str) {
        // Substitutes "null" so parameter values that are absent can still be logged.
        Log.d("MolSDK", (str == null) ? "null" : str);
    }

    /**
     * Receives the MOL outcome and maps it to CWSDK codes: 10 for success, 11 for any failure.
     */
    private PaymentListener paymentListener = new PaymentListener() {

        public void onBack(int resultCode, Bundle backInfo) {
            String result = null;
            try{
                // If backInfo is null or has no result entry, result stays null and the payment is
                // treated as failed.
                result = backInfo.getString("result");
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (resultCode == 1) {
                //Payment Successful
                if (result != null && result.equals("A10000")) {
                    // onPayResult is sent before onResult(10), and only when payParams was stored.
                    if(payParams != null) {
                        PayResult payResult = new PayResult();
                        payResult.setProductID(payParams.getProductId());
                        payResult.setProductName(payParams.getProductName());
                        payResult.setExtension(new Gson().toJson(payParams));
                        CWSDK.getInstance().onPayResult(payResult);
                    }
                    CWSDK.getInstance().onResult(10, "mol pay success");
                } else {
                    //Payment Failure
                    CWSDK.getInstance().onResult(11, "mol pay failed");
                }
            } else {
                //Payment Failure
                CWSDK.getInstance().onResult(11, "mol pay failed");
            }
        }
    };
}
