// Stand-in for the carrier-billing provider's payment API (the https hosts of BasePayment), served
// under the path of mol_api_base_url: the payment request answers the SMS to send, the
// confirmation query answers the payment status, both signed with the client's SignUtil.
package standin;

import com.google.gson.Gson;
import com.jalbenex.payment.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierBillingApi {
    /** Any status but 00 (paid), 01 (in process) and 02 (expired) is a failed payment. */
    private static final String STATUS_FAILED = "03";
    private static volatile String unpaidStatus = STATUS_FAILED;
    private static final String SMS_NUMBER = "32255";
    /**
     * Orders are kept only in this in-memory map, so restarting this server forgets them and a
     * later confirmation of one gets 404 Unknown order.
     */
    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    public static void install(StandInServer s) {
        String base = URI.create(StandInServer.props().getProperty("mol_api_base_url", "http://127.0.0.1/mol/")).getPath();
        s.handle(base + "payments/carrierbilling", CarrierBillingApi::payment);
        s.handle(base + "payments", ex -> {
            if (ex.getRequestURI().getPath().equals(base + "payments")) confirmation(ex);
            else send(ex, 404, "Not found.");
        });
    }

    /** Status answered while unpaid (tests only): "01" in process, "02" expired; null restores "03" failed. */
    public static void setUnpaidStatus(String status) {
        unpaidStatus = status == null ? STATUS_FAILED : status;
    }

    /** POST form: applicationCode, referenceId, amount, currencyCode, ..., signature. */
    private static void payment(HttpExchange ex) throws IOException {
        Map<String, String> p = signedParams(ex, "POST", String.valueOf(ex.getAttribute("body")));
        if (p == null) return;
        for (String name : new String[]{"referenceId", "amount", "currencyCode"}) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                send(ex, 400, "Missing " + name + ".");
                return;
            }
        }
        if (!p.get("amount").matches("[1-9][0-9]*")) {
            send(ex, 400, "Invalid amount.");
            return;
        }
        Map<String, String> order = new TreeMap<>();
        for (String name : new String[]{"applicationCode", "referenceId", "amount", "currencyCode"}) {
            order.put(name, p.get(name));
        }
        String orderId = "CB" + hash(order).substring(0, 12).toUpperCase();
        order.put("orderId", orderId);
        order.put("confirmCode", hash(order).substring(0, 6));
        orders.put(orderId, order);
        Map<String, String> answer = new TreeMap<>(order);
        answer.put("smsNumber", SMS_NUMBER);
        answer.put("smsText", "PAY " + orderId);
        sendSigned(ex, answer);
    }

    /** GET query: applicationCode, referenceId, orderId, confirmCode, signature. */
    private static void confirmation(HttpExchange ex) throws IOException {
        Map<String, String> p = signedParams(ex, "GET", ex.getRequestURI().getRawQuery());
        if (p == null) return;
        Map<String, String> order = orders.get(String.valueOf(p.get("orderId")));
        if (order == null || !order.get("referenceId").equals(p.get("referenceId"))) {
            send(ex, 404, "Unknown order.");
            return;
        }
        if (!order.get("confirmCode").equals(p.get("confirmCode"))) {
            send(ex, 400, "Wrong confirm code.");
            return;
        }
        Map<String, String> answer = new TreeMap<>(order);
        answer.remove("confirmCode");
        // The status follows StandInServer.isPaid() alone; no SMS to the answered number is
        // received or checked here.
        answer.put("status", StandInServer.isPaid() ? "00" : unpaidStatus);
        sendSigned(ex, answer);
    }

    /** The form's parameters without the signature, or null after refusing the request. */
    private static Map<String, String> signedParams(HttpExchange ex, String method, String form) throws IOException {
        if (!method.equals(ex.getRequestMethod())) {
            send(ex, 405, "Use " + method + ".");
            return null;
        }
        Map<String, String> p = new TreeMap<>();
        if (form != null && !form.isEmpty() && !"null".equals(form)) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        String signature = p.remove("signature");
        if (!SignUtil.verify(p, secretKey(), signature)) {
            send(ex, 401, "Invalid signature.");
            return null;
        }
        if (!StandInServer.props().getProperty("mol_application_code", "").equals(p.get("applicationCode"))) {
            send(ex, 401, "Unknown application.");
            return null;
        }
        return p;
    }

    private static void sendSigned(HttpExchange ex, Map<String, String> answer) throws IOException {
        Map<String, String> json = new TreeMap<>(answer);
        json.put("signature", hash(answer));
        send(ex, 200, new Gson().toJson(json));
    }

    /** The merchant's secret key as the provider keeps it (mol_secret_key of dev_props.properties). */
    private static String secretKey() {
        return StandInServer.props().getProperty("mol_secret_key");
    }

    private static String hash(Map<String, String> params) {
        try {
            return SignUtil.hash(params, secretKey());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        ex.close();
    }
}
