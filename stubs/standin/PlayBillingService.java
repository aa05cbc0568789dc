// Stand-in for the Play Store's in-app billing service (the bound service an app reaches with the billing
// intent), in memory: knows a few products and describes any other sku plainly; the purchase screen answers
// "user canceled" (unpaid) unless a test calls setPaid(true), then the purchase is owned until consumed
// (a test may make consume fail with setConsumeResponse).
// Purchase data is signed with a test key whose public half is public_key in assets/dev_props.properties.
// Under Robolectric the caller registers binder(context) for bindIntent()/componentName() with
// ShadowApplication, and plays the purchase screen with purchaseScreenResultCode()/purchaseScreenResult().
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /** Action of the purchase screen's intent (inside the BUY_INTENT PendingIntent). */
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    // Test key (PKCS#8, base64) of this stand-in; its public half is public_key in dev_props.properties.
    private static final String PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC/fnfdTo3aZIdTNnhnOvgAo5h2ScqH1ePbGmSBNrGUH6DCAzL9"
            + "bl6nrQnV3m2DlvSaNFA5YbtLKzUxNohvMwaN2pjp6JFVm/lyYCsbW+9wFIiM793beqBaNnj0mRJjWA4CbHGf225ykBNVPzVxRkCU"
            + "vyJLgjf6hUN5vJkwmAAvoqURzsuFC/zLaxu9KKz4xM98lsGf2QbI2ZnK9dj4P1jxrMEkpb7T9lbFKVBE41LtSgeJg4n4TD3FaK1V"
            + "CKhe10itmcaagDYracuqtunCsOAso+sk9C353qopqKG1qupdi8/WP6Pmquf3A3m+fLDSSKd1UEe+okLvdR42Aif19e4bAgMBAAEC"
            + "ggEADcUByHuUDq6o3m5txPqEB8O7vFG9Cvxx2Hjy3im5Ji4KCLljKr8LdmImcWb/l/U8XHRDioTBC3wtZH8H23sfTwb3dOZgwPeo"
            + "vbU1lE+NjZEkaoH7AYO1URdWpjv1iwgzZbA3kWedbwZ2JWyYoq8LCMcfp69S6CQ6AGBz4X8kkEgxX5gv1MVfpePQ0lAClH9Dx8on"
            + "EZuTwFDgNvaozqX9F0lK9yLytpKWoieVp+W7/m+B/jilMH13c24G3NX/r/nGAAJNlLJTfXVsqKWLBsvcgiEypECb2mP+zzqxhPBc"
            + "lGAQGgkLgLqcCgArpoe8wHnt33LcuQLkFWELz/jQXcIQZQKBgQDfYRUgWxA8eIjnNxzmlYFt+38Yt6ua8TQSnHfjS7jvIYHjc5LO"
            + "wiSXw8KyTs+mgXWO5LOH8dIuQ9JWx+8/vYqCICNq0j18A8WsA+pCz+nUrotFfvufC74Jd2VvxxPfQEx+u55HFBN/lLo0OFhpZ1oI"
            + "IDX+DfWtN915k8AD7ALujQKBgQDbdV+apuOwt/RkYDEL+dRbAne9INsu17+TFlMqRQXDFD3BxfBedDzAnznrQ8P8l/fCIZYaknzH"
            + "qzo+YnZ2unskYZtSI80NVgLNpW4sifBlUS/GMNzf7T1Fxgk+05/zlEouyxe0Wak2GfhZLaCjNob0OD58N8xHCrpDlW5edcIZRwKB"
            + "gQCtO/QPYK/pxayea75tEJsMuVMqzx41jkPM/y12x73HLhw2UeYTlLqePAIdGEOvpIyP4ctdbWuL16sjA/EGZK8rFVOCP0PRjndZ"
            + "XLvrTqTP/QEjR0RKZufdHYw8MI63v3zTeBtakjZA5g21+9CNBcrrrFdTDG5wBHgtFil+oSTw7QKBgQDPo0r0cQim8DWcLuLY+ORx"
            + "w3D1EbwvotPQX+QJ70pXW7RevWACjinY+g37yZ8KQ+KX291AgO7sn9Y4pkJ9bU0LjAo/+j2Na561YdtO6qf3xIvWEe85Myaw+IFQ"
            + "3zvMY7aYdXGVIuwVkxbFkYUWR4YCVaDROJ3fbYf0X9MQLoyaCwKBgHcj8sa+hPSyM7VI6ozg/0yCy6YHa5yaraA8V7dfafLR94au"
            + "1jbVScUTg4BiAX9Ul1E19ZQIDpgem9zDYpBk0hzHhfCOPuYUG/IvRzudweeTBbzWHs3rsK/XnFT5pziy97aTF8iWwxfa3sYjBr63"
            + "jmB9GtiWIgjHr9rrivnYQcum";

    // sku -> title, description, price, price_amount_micros
    private static final String[][] PRODUCTS = {
            {"gem_60", "60 Gems", "A pouch of 60 gems", "$0.99", "990000"},
            {"gem_330", "330 Gems", "A bag of 330 gems", "$4.99", "4990000"},
            {"gem_680", "680 Gems", "A chest of 680 gems", "$9.99", "9990000"},
    };

    private static final Object LOCK = new Object();
    private static boolean sPaid;
    private static int sConsumeResponse; // 0: consume works
    private static int sOrderCount;
    private static final Map<String, String[]> sOwned = new LinkedHashMap<>(); // token -> {data, signature}
    private static String[] sLastBuy;      // packageName, sku, developerPayload
    private static String[] sLastAnswer;   // data, signature of the purchase made for sLastBuy

    private final Context mContext;

    private PlayBillingService(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- device side: what the caller registers, and the purchase screen's answer ----

    /** The intent an app binds with to reach the billing service. */
    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
    }

    public static ComponentName componentName() {
        return new ComponentName(STORE_PACKAGE, "com.android.vending.billing.InAppBillingService");
    }

    /** The service's binder (state is shared by all binders); context makes the purchase screen's PendingIntent. */
    public static PlayBillingService binder(Context context) {
        return new PlayBillingService(context);
    }

    /** Test only: whether the purchase screen pays (true) or the user cancels (false, the default). */
    public static void setPaid(boolean paid) {
        synchronized (LOCK) {
            sPaid = paid;
        }
    }

    /** Test only: the service's answer to consume (0, the default, consumes; e.g. 6, error, keeps it owned). */
    public static void setConsumeResponse(int response) {
        synchronized (LOCK) {
            sConsumeResponse = response;
        }
    }

    /** Test only: unpaid, consume works, nothing owned, no purchase screen shown. */
    public static void reset() {
        synchronized (LOCK) {
            sPaid = false;
            sConsumeResponse = 0;
            sOwned.clear();
            sLastBuy = null;
            sLastAnswer = null;
        }
    }

    /** Activity result code of the purchase screen for the last buy intent. */
    public static int purchaseScreenResultCode() {
        synchronized (LOCK) {
            return sPaid && sLastBuy != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        }
    }

    /**
     * Activity result data of the purchase screen for the last buy intent: when paid, the purchase is made
     * (owned until consumed) and the data carries RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE;
     * unpaid, RESPONSE_CODE 1 (user canceled). Asking again returns the same purchase.
     */
    public static Intent purchaseScreenResult() {
        synchronized (LOCK) {
            Intent data = new Intent();
            if (!sPaid || sLastBuy == null) {
                return data.putExtra("RESPONSE_CODE", 1);
            }
            if (sLastAnswer == null) {
                sLastAnswer = makePurchase(sLastBuy[0], sLastBuy[1], sLastBuy[2]);
            }
            return data.putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", sLastAnswer[0])
                    .putExtra("INAPP_DATA_SIGNATURE", sLastAnswer[1]);
        }
    }

    // ---- the billing service ----

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", 5); // developer error
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(describe(sku, type));
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (LOCK) {
            for (String[] owned : sOwned.values()) {
                if (sku.equals(skuOf(owned[0]))) {
                    answer.putInt("RESPONSE_CODE", 7); // item already owned
                    return answer;
                }
            }
            sLastBuy = new String[]{packageName, sku, developerPayload};
            sLastAnswer = null;
        }
        Intent screen = new Intent(PURCHASE_ACTION).setPackage(STORE_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("sku", sku).putExtra("packageName", packageName);
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", pi);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            synchronized (LOCK) {
                for (String[] owned : sOwned.values()) {
                    if (packageName.equals(field(owned[0], "packageName"))) {
                        skus.add(skuOf(owned[0]));
                        data.add(owned[0]);
                        signatures.add(owned[1]);
                    }
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (LOCK) {
            if (sConsumeResponse != 0) return sConsumeResponse;
            return sOwned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
        }
    }

    // ---- helpers ----

    private static String describe(String sku, String type) {
        String[] p = null;
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku)) {
                p = product;
            }
        }
        if (p == null) {
            p = new String[]{sku, sku, sku, "$0.99", "990000"};
        }
        try {
            return new JSONObject().put("productId", p[0]).put("type", type).put("title", p[1])
                    .put("description", p[2]).put("price", p[3]).put("price_amount_micros", Long.parseLong(p[4]))
                    .put("price_currency_code", "USD").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Makes an owned purchase; returns {data, signature}. Caller holds LOCK.
    private static String[] makePurchase(String packageName, String sku, String payload) {
        sOrderCount++;
        String token = "token." + UUID.randomUUID();
        try {
            String data = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.3300-0000-0000-%05d", sOrderCount))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", token)
                    .toString();
            String[] owned = {data, sign(data)};
            sOwned.put(token, owned);
            return owned;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(key);
            s.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("signing failed", e);
        }
    }

    private static String skuOf(String data) {
        return field(data, "productId");
    }

    private static String field(String data, String name) {
        try {
            return new JSONObject(data).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
