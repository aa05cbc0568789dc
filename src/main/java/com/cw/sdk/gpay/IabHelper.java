/*
 * Runs in-app purchases through the Play Store billing service. A caller constructs the helper
 * with the app's public key, calls startSetup, and waits for a successful result. Only then may it
 * query the inventory, launch a purchase, passing the activity result back to
 * handleActivityResult, or consume purchases; dispose comes last. The bound service, the setup and
 * disposed flags and the name of the running async call are shared across all these paths. The
 * async name is guarded by mAsyncLock, and a purchase flow holds it from launch until its activity
 * result arrives.
 */
package com.cw.sdk.gpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.cw.sdk.log.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (v3) over the Play Store's billing service: setup (bind), inventory,
 * purchase flow, consume. Async calls run on a worker thread and report on the main thread; only one
 * async call runs at a time. Purchases are accepted only with a valid signature for the public key.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // billing service response codes
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Codes that come from the billing service; the helper's own codes below are negative, which
     * keeps them apart from these.
     */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // the helper's own codes
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's codes, returned in IabResult when the failure happens on this side rather than
     * in the service.
     */
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Every service call below names API version 3 and the inapp item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Setting the package turns the bind intent into an explicit one, which Android requires for
     * binding a service, and limits the bind to the Play Store app.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    // keys of the service's answers
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";

    /**
     * The application context when there is one, so the service binding does not hold on to an
     * activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Results from worker threads are posted through this handler, so listeners run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;

    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected and dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the service connected and reported v3 in-app support; checkSetupDone tests
     * it before the query, purchase and consume calls.
     */
    private boolean mSetupDone;
    /**
     * Set by dispose. It makes a late service connection skip setup and makes postToListener drop
     * results still queued.
     */
    private boolean mDisposed;

    private final Object mAsyncLock = new Object();
    /**
     * Read and written only under mAsyncLock; a purchase keeps it set from launchPurchaseFlow
     * until handleActivityResult.
     */
    private String mAsyncOperation; // the running async call, or null

    /**
     * The request code and listener of the open purchase screen. handleActivityResult matches on
     * both and clears the listener, so each answer is handled once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Receives the same purchase list that was passed in, with one result per purchase at the same
     * index.
     */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Thrown when an async call is started while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Keeps the application context when the given context has one, otherwise the context itself.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to the billing service; the listener hears on the main thread whether in-app billing works. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mSetupDone becomes true only after a successful setup, so a failed setup can be started
        // again, while a second call after success throws.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                if (mService == null) {
                    report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether this package supports v3 in-app items; any code other than 0 is
                    // handed to the listener as it came.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        report(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    report(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // mSetupDone is set before the listener runs, so the listener may start a query or
                // purchase straight away.
                mSetupDone = true;
                report(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            // bindService returns false when no matching service is found, for example on a device
            // without the Play Store; a SecurityException is treated the same way.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // On this path the listener is called before startSetup returns. On success it is
            // called later from onServiceConnected, which Android runs on the main thread.
            mServiceConn = null;
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void report(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug(result.toString());
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /** Unbinds from the billing service; the helper cannot be used afterwards. */
    public void dispose() throws IabAsyncInProgressException {
        // Refused while an async call runs, so no worker thread of this helper is using mService
        // when it is cleared. An open purchase screen also blocks dispose, because its flag stays
        // set until handleActivityResult.
        synchronized (mAsyncLock) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + mAsyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound; that is logged and dispose carries on.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logError("unbind: " + e);
            }
        }
        // Besides blocking a late connection, this makes postToListener drop results already
        // posted but not yet run.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Reads the owned purchases (signature checked) and, when asked, the details of their products. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The setup check runs before the flag is taken, so a helper that is not set up throws
        // IllegalStateException and leaves no flag behind.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    // Product details are fetched only when asked and only after the purchase
                    // query succeeded. A non-zero code or an exception replaces the inventory with
                    // null and the result with that failure.
                    int response = queryPurchases(inv);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inv, moreItemSkus);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory.");
                        inv = null;
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    inv = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inv = null;
                }
                // The flag is cleared on the worker before the result is posted, so the listener
                // may start the next async call at once.
                flagEndAsync();
                final IabResult r = result;
                final Inventory i = inv;
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQueryInventoryFinished(r, i);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the purchase screen for sku (for result with requestCode); the answer comes back through
     * handleActivityResult. extraData becomes the purchase's developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            // Unlike the other async calls, this service call runs on the caller's thread.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A non-zero response ends the flow at once: the flag is released and the listener
            // hears the code before this method returns, with no purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, error response: " + response);
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, null);
                }
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // The request code and listener are stored before the screen starts, and the async
            // flag stays set. The activity's result must therefore reach handleActivityResult to
            // finish the flow and free the helper.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Both exception paths end here: the flag and the stored listener are cleared, and the
        // listener hears the failure before this method returns.
        flagEndAsync();
        mPurchaseListener = null;
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false when the result is not for the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving when no purchase is pending, returns
        // false so the caller can handle it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared and the flag is released before any check. Each path
        // below therefore finishes the flow once, and a repeated result is ignored.
        mPurchaseListener = null;
        flagEndAsync();

        // The checks run in this order: cancelled screen, no data, another non-OK result code,
        // non-zero service response, missing purchase data or signature, unparsable JSON, bad
        // signature. Only a purchase that passes all of them gets Success.
        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            logError("Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Read before the result-code check so that the failure log below can show it.
        int responseCode = getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK) {
            logError("Purchase failed. Result code: " + resultCode + ", response: " + responseCode);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
            return true;
        }
        if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase failed, response: " + responseCode);
            // A service response of 1 also means the user cancelled. It keeps the service code
            // rather than IABHELPER_USER_CANCELLED, so listeners that test for cancelling need to
            // check both.
            String msg = responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED ? "User canceled." : "Problem purchasing item.";
            listener.onIabPurchaseFinished(new IabResult(responseCode, msg), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        if (purchaseData == null || dataSignature == null) {
            logError("BUG: either purchaseData or dataSignature is null.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                    "IAB returned null purchaseData or dataSignature"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
        } catch (JSONException e) {
            logError("Failed to parse purchase data.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // On a bad signature the parsed purchase is still passed along with the error result, so a
        // listener must check the result before granting anything.
        if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
            logError("Purchase signature verification FAILED for sku " + purchase.getSku());
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        logDebug("Purchase signature successfully verified.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** Consumes each purchase; the listener gets one result per purchase, in the same order. */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The purchases are consumed one after another on one worker, so results line up
                // with purchases by index; an empty list gives an empty result list.
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Only inapp items can be consumed; any other type gets an error result without a service
        // call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            logError("Can't consume " + purchase.getSku() + ". No token.");
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            }
            logDebug("Error consuming sku " + purchase.getSku() + ", response: " + response);
            // A failure is recorded in that purchase's result and does not stop the loop over the
            // remaining purchases.
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    // Owned in-app purchases into inv; purchases with a bad signature are left out.
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Pages through the owned purchases. An answer may carry a continuation token, which is
        // sent with the next call until none comes back.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed, response: " + response);
                return response;
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The data and signature lists are read in pairs by index, so a missing list or
            // unequal sizes rejects the whole answer.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is logged and left out, but the query still
                // reports OK, so the inventory simply lacks that item.
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    logDebug("Owned purchase: " + purchase.getSku());
                    inv.addPurchase(purchase);
                } else {
                    logError("Purchase signature verification FAILED, purchase left out: " + purchaseData);
                }
            }
            // A null or empty token ends the loop; purchases from earlier pages stay in inv.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    // Details of the owned products and of moreSkus into inv.
    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned skus come first, then extra skus not already listed, keeping their order and
        // dropping duplicates. Example: owned [a] and more [a, b] give [a, b].
        ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // the service takes at most 20 skus per call
        for (int start = 0; start < skus.size(); start += 20) {
            // Example: 45 skus are sent as slices 0 to 19, 20 to 39 and 40 to 44. A failing slice
            // returns its code at once, and details from earlier slices stay in inv.
            Bundle query = new Bundle();
            query.putStringArrayList(ITEM_ID_LIST,
                    new ArrayList<>(skus.subList(start, Math.min(start + 20, skus.size()))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getSkuDetails() failed, response: " + response);
                return response;
            }
            ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
            if (list == null) {
                logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : list) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    // RESPONSE_CODE of an answer; absent means OK (the service leaves it out on success).
    private int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for RESPONSE_CODE: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    // True when signature is a valid SHA1withRSA signature of signedData for the base64 X.509 public key.
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, empty data or empty signature fails at once, without trying to verify.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signed bytes are the purchase JSON in UTF-8 exactly as the service sent it, so
            // the string must not be reparsed or reformatted before this check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private void postToListener(final Runnable r) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it was posted, so a dispose in between
                // drops the result without calling the listener.
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The test and the set happen under one lock. When two threads start at once, only one gets
     * the flag and the other gets IabAsyncInProgressException.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncLock) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            logDebug("Starting async operation: " + operation);
        }
    }

    /**
     * Clears the flag whichever operation set it.
     */
    private void flagEndAsync() {
        synchronized (mAsyncLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = null;
        }
    }

    /**
     * Debug lines print only after enableDebugLogging(true), while logError writes every time.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
