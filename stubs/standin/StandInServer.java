package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's backend server (device report, IP and version checks, login types and
 * verification, notices, account binding, bonus list, payment callbacks, watch-ad claims, agreement
 * pages, APK files). One small HTTP server on 127.0.0.1; the carrier-billing API plugs in through
 * {@link #handle}. Answers are computed from the request and the state kept here; payments answer
 * unpaid unless test code calls setPaid(true).
 */
public final class StandInServer {
    private static final String PROPS = "src/main/assets/dev_props.properties";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer running;
    private static final Object STATE = new Object(); // guards the kept state below

    // Behaviour switches (tests only) and kept state; reset() restores them.
    private static volatile boolean paid, ipRefused, forceUpdate;
    private static volatile int newerVersion, agreementVersion = 1;
    private static volatile String apkName, apkPackage, appKey, loginTypes = "6&3", authError, authLink, authPrompt;
    private static volatile boolean authForced;
    private static final Map<String, Integer> users = new HashMap<>();       // "type:openID" -> userID (logins and bindings)
    private static final Map<String, Integer> tokens = new HashMap<>();      // login token -> userID
    private static final Set<String> granted = new HashSet<>(), claims = new HashSet<>(), charged = new HashSet<>();
    private static final Map<String, String> braintreeTokens = new HashMap<>(); // orderID -> client token

    private final HttpServer server;
    private final int port;
    private Thread keeper;  // named thread that stops this server when interrupted
    private boolean stopped;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Starts the server on 127.0.0.1:port (idempotent per port) and returns it. */
    public static synchronized StandInServer start(int port) {
        if (running != null && running.port == port) return running;
        if (running != null) running.stop();
        // A server left by another class loader (another Robolectric sandbox) holds the port: stop it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("standin-server-" + port)) {
                t.interrupt();
                try {
                    t.join(2000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        try {
            running = new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + port, e);
        }
        CarrierBillingApi.install(running);
        return running;
    }

    /** Starts on the port named by the DeviceData URL in dev_props.properties. */
    public static StandInServer start() {
        Matcher m = Pattern.compile(":(\\d+)/").matcher(String.valueOf(props().getProperty("DeviceData")));
        return start(m.find() ? Integer.parseInt(m.group(1)) : 18931);
    }

    public static synchronized StandInServer get() {
        return running;
    }

    private StandInServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        handle("/", ex -> send(ex, 404, "text/plain", "not found"));
        route("/device/report", this::deviceReport);
        route("/app/check_ip", this::checkIp);
        route("/app/version", this::version);
        route("/login/types", this::loginTypes);
        route("/login/verify", this::verify);
        route("/notice/", this::notice);
        route("/account/bind", this::bind);
        route("/bonus/list", this::bonusList);
        route("/pay/google/callback", this::googleCallback);
        route("/pay/braintree/", this::braintree);
        route("/pay/stripe/charge", this::stripeCharge);
        route("/pay/paymentwall", p -> payPage("paymentwall", p));
        route("/pay/adyen", p -> payPage("adyen", p));
        route("/ad/claim", this::adClaim);
        handle("/pay/page", ex -> {
            Map<String, String> p = form(ex);
            html(ex, page("Payment", "<p>Pay way: " + esc(p.get("way")) + "</p><p>Order: " + esc(p.get("orderID"))
                    + "</p><p>Amount: " + esc(p.get("amount")) + " " + esc(p.get("currency")) + "</p><p id=\"status\">"
                    + (paid ? "Paid" : "Unpaid") + "</p>"));
        });
        handle("/agreement/", ex -> html(ex, page(title(ex.getRequestURI().getPath()),
                "<p>Stand-in text of this agreement for the game. By playing you accept it.</p>")));
        handle("/files/", this::file);
        handle("/img/", this::image);
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException ignored) {
        }
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, "standin-server-" + port);
        keeper.setDaemon(true);
        keeper.start();
    }

    /** Adds (or replaces) a context; every request through it is logged in requests(). */
    public void handle(String pathPrefix, HttpHandler h) {
        try {
            server.removeContext(pathPrefix);
        } catch (IllegalArgumentException ignored) {
        }
        HttpContext c = server.createContext(pathPrefix, ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e));
            }
        });
        c.getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange ex, Chain chain) throws IOException {
                byte[] body = readAll(ex.getRequestBody());
                String text = new String(body, StandardCharsets.UTF_8);
                ex.setAttribute("body", text);
                ex.setStreams(new ByteArrayInputStream(body), null);
                URI u = ex.getRequestURI();
                log.add(ex.getRequestMethod() + " " + u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "") + " " + text);
                chain.doFilter(ex);
            }

            @Override
            public String description() {
                return "request log";
            }
        });
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        keeper.interrupt();
        synchronized (StandInServer.class) {
            if (running == this) running = null;
        }
    }

    /** "METHOD path?query body" of every request so far. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Device reports as posted, each with "_signOk" = "true" or "false". */
    public List<Map<String, String>> deviceReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public int port() {
        return port;
    }

    // ---- switches for tests ----
    public static void setPaid(boolean p) { paid = p; }
    public static boolean isPaid() { return paid; }
    public static void setIpRefused(boolean refused) { ipRefused = refused; }
    /** Offers version v (0: none) as /files/apkName.apk when the client's version is lower. */
    public static void setNewerVersion(int v, String name) { newerVersion = v; apkName = name; }
    /** Package named in the version answer (default: the manifest's package). */
    public static void setApkPackageName(String pkg) { apkPackage = pkg; }
    public static void setForceUpdate(boolean force) { forceUpdate = force; }
    /** Login types as "6&3" (6 Google, 3 Facebook; guest has its own button). */
    public static void setLoginTypes(String types) { loginTypes = types; }
    /** Agreement version of the login data; 0 or less: no agreement to show. */
    public static void setAgreementVersion(int v) { agreementVersion = v; }
    /** Login verification fails with this message (null: verifies normally). */
    public static void setAuthError(String msg) { authError = msg; }
    /** Login answer carries a link (null: none) with this prompt, forced or not. */
    public static void setAuthLink(String url, String prompt, boolean forced) { authLink = url; authPrompt = prompt; authForced = forced; }
    /** App key the signs are checked with (default: CW_APPKEY of dev_props.properties). */
    public static void setAppKey(String key) { appKey = key; }

    /** Back to the defaults, forgetting users, bindings, grants, charges and claims. */
    public static void reset() {
        synchronized (STATE) {
            paid = ipRefused = forceUpdate = authForced = false;
            newerVersion = 0;
            agreementVersion = 1;
            apkName = apkPackage = appKey = authError = authLink = authPrompt = null;
            loginTypes = "6&3";
            users.clear();
            tokens.clear();
            granted.clear();
            claims.clear();
            charged.clear();
            braintreeTokens.clear();
        }
    }

    // ---- endpoints ----
    private String deviceReport(Map<String, String> p) {
        String sign = md5(v(p, "appID") + v(p, "channelID") + v(p, "deviceID") + v(p, "platform") + v(p, "pkgName")
                + v(p, "advertisingID") + appKey());
        boolean ok = sign.equals(p.get("sign"));
        Map<String, String> kept = new LinkedHashMap<>(p);
        kept.remove("_path");
        kept.put("_signOk", String.valueOf(ok));
        reports.add(kept);
        return ok ? json("state", 1, "msg", "ok") : json("state", 0, "msg", "sign error");
    }

    private String checkIp(Map<String, String> p) {
        boolean in = !ipRefused && !v(p, "appID").isEmpty();
        return json("state", in ? 1 : 0, "data", map("pkgUrl", "", "imgList", new ArrayList<>(), "isEnterGame", in));
    }

    private String version(Map<String, String> p) {
        if (newerVersion <= 0 || apkName == null || newerVersion <= toInt(p.get("clientVersion"))) {
            return json("state", 0, "msg", "up to date");
        }
        String pkg = apkPackage != null ? apkPackage : manifestPackage();
        List<Object> remarks = Arrays.<Object>asList(
                map("imgUrl", url("/img/update1.png"), "msg", "Version " + newerVersion + ": new map, bug fixes."),
                map("imgUrl", url("/img/update2.png"), "msg", "Version " + newerVersion + ": new rewards."));
        return json("state", 1, "data", map("apkUrl", url("/files/" + apkName + ".apk"), "apkPackageName", pkg,
                "isForce", forceUpdate, "remarkList", remarks));
    }

    private String loginTypes(Map<String, String> p) {
        return json("state", 1, "data", map("errorMsg", "Login failed. Try again or play as guest.",
                "bind_msg", "Bind an account to keep your progress.",
                "agreementName1", "Terms of Service", "agreementUrl1", url("/agreement/terms"),
                "agreementName2", "Privacy Policy", "agreementUrl2", url("/agreement/privacy"),
                "agreementName3", "Refund Policy", "agreementUrl3", url("/agreement/refund"),
                "agreementShowAble", agreementVersion > 0 ? "1" : "0", "agreementVersion", String.valueOf(agreementVersion),
                "type", loginTypes));
    }

    private String verify(Map<String, String> p) {
        String type = v(p, "loginType"), openId = first(p, "openID", "openId", "open_id", "uid");
        if (authError != null) return json("state", 0, "msg", authError);
        if (type.isEmpty() || openId.isEmpty()) return json("state", 0, "msg", "missing login type or open id");
        Integer id = users.get(type + ":" + openId);
        if (id == null) {
            id = 10001 + users.size();
            users.put(type + ":" + openId, id);
        }
        String token = "tk-" + UUID.randomUUID();
        tokens.put(token, id);
        String name = first(p, "openName", "userNick");
        boolean link = authLink != null;
        return json("state", 1, "msg", "ok", "data", map("userID", id, "token", token,
                "sdkUserID", link ? String.valueOf(authForced) : String.valueOf(id),
                "sdkUsername", link ? authPrompt : (name.isEmpty() ? "player" + id : name),
                "extension", link ? authLink : ""));
    }

    private String notice(Map<String, String> p) {
        // Path is /notice/first or /notice/second; the second comes with the role.
        String which = v(p, "_path").endsWith("second") ? "second" : "first";
        if (!tokens.containsValue(toInt(p.get("userID"))) || (which.equals("second") && v(p, "roleID").isEmpty())) {
            return json("state", "0", "msg", "unknown user");
        }
        return json("state", "1", "data", Arrays.asList(
                map("imgUrl", url("/img/" + which + "_1.png"), "forwardUrl", url("/files/event_" + which + ".apk")),
                map("imgUrl", url("/img/" + which + "_2.png"), "forwardUrl", url("/agreement/user"))));
    }

    private String bind(Map<String, String> p) {
        Integer user = tokens.get(v(p, "originalUserToken"));
        if (user == null || user != toInt(p.get("originalUserID"))) return json("state", 2, "msg", "invalid user");
        String type = v(p, "targetUserType"), openId = v(p, "targetOpenID");
        if (type.isEmpty() || openId.isEmpty()) return json("state", 0, "msg", "missing target account");
        Integer owner = users.get(type + ":" + openId);
        if (owner != null && !owner.equals(user)) return json("state", 15, "msg", "already bound to another user");
        users.put(type + ":" + openId, user);
        return json("state", 1, "msg", "bound");
    }

    private String bonusList(Map<String, String> p) {
        int user = toInt(p.get("userID"));
        if (!tokens.containsValue(user)) return json("state", "6", "msg", "user not registered");
        int points = 0;
        for (String c : claims) if (c.startsWith(user + "/")) points += 100;
        return json("state", "1", "msg", "ok", "data", map("phone", "", "points", String.valueOf(points),
                "rule", "100 points for every claimed ad reward.", "unit", "pts", "products", Arrays.asList(
                        map("id", "b1", "name", "Supply crate", "points", "100", "unit", "pts", "icon", url("/img/b1.png"), "desc", "Food and wood"),
                        map("id", "b2", "name", "Gold pack", "points", "300", "unit", "pts", "icon", url("/img/b2.png"), "desc", "500 gold"))));
    }

    private String googleCallback(Map<String, String> p) {
        List<String> orders = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(v(p, "purchaseJsonData")).getAsJsonArray()) {
                Map<String, String> item = flat(e.getAsJsonObject().toString());
                if (v(item, "orderId").isEmpty() || v(item, "productId").isEmpty() || v(item, "purchaseToken").isEmpty()) {
                    return json("state", 0, "msg", "incomplete purchase data");
                }
                orders.add(item.get("orderId"));
            }
        } catch (RuntimeException e) {
            return json("state", 0, "msg", "bad purchase data");
        }
        if (orders.isEmpty() || !tokens.containsValue(toInt(p.get("userID")))) return json("state", 0, "msg", "no purchase or unknown user");
        boolean fresh = false;
        for (String o : orders) fresh |= granted.add(o);
        return fresh ? json("state", 1, "msg", "granted") : json("state", 5, "msg", "granted again");
    }

    private String braintree(Map<String, String> p) {
        String order = v(p, "orderID");
        if (v(p, "_path").endsWith("/token")) {
            if (order.isEmpty() || !md5(order + appKey()).equals(p.get("sign"))) return json("state", 0, "data", "sign error");
            String token = "standin-client-token-" + UUID.randomUUID();
            braintreeTokens.put(order, token);
            return json("state", 1, "data", token);
        }
        String nonce = v(p, "paymentMethodNonce");
        if (nonce.isEmpty() || !md5(nonce + order + appKey()).equals(p.get("sign"))) return json("state", 0, "data", "sign error");
        if (!braintreeTokens.containsKey(order)) return json("state", 0, "data", "unknown order");
        if (!paid || !charged.add("braintree:" + order)) return json("state", 0, "data", "Payment failed");
        return json("state", 1, "data", "Payment successful");
    }

    private String stripeCharge(Map<String, String> p) {
        String token = v(p, "tokenID");
        if (!token.startsWith("tok_standin_") || v(p, "orderID").isEmpty() || !charged.add("stripe:" + token)) {
            return json("state", 0, "msg", "charge refused");
        }
        return json("state", 1, "msg", "charged");
    }

    private String payPage(String way, Map<String, String> p) {
        if (v(p, "orderID").isEmpty() || "null".equals(p.get("orderID"))) return json("state", 0, "msg", "missing order");
        String amount = first(p, "price", "amount");
        return json("state", 1, "data", url("/pay/page?way=" + way + "&orderID=" + enc(p.get("orderID")) + "&amount=" + enc(amount)
                + "&currency=" + enc(first(p, "currency", "currencyCode")) + "&psCode=" + enc(v(p, "psCode")) + "&productId=" + enc(v(p, "productId"))));
    }

    private String adClaim(Map<String, String> p) {
        String user = v(p, "userID"), product = v(p, "productId");
        if (!tokens.containsValue(toInt(user)) || product.isEmpty()) return json("state", 0, "msg", "unknown user or product");
        return claims.add(user + "/" + product) ? json("state", 1, "msg", "claimed") : json("state", 2, "msg", "already claimed");
    }

    /** /files/<name>.apk: 200 KB of bytes made from the name; honours "Range: bytes=a-[b]". */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        if (!name.endsWith(".apk") || name.contains("/")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] all = new byte[200 * 1024];
        int seed = name.hashCode();
        for (int i = 0; i < all.length; i++) all[i] = (byte) (seed + i * 31 + (i >> 8));
        int from = 0, to = all.length - 1, code = 200;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.find()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, "text/plain", "range not satisfiable");
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        sendBytes(ex, code, "application/vnd.android.package-archive", Arrays.copyOfRange(all, from, to + 1));
    }

    /** /img/<name>.png: a small PNG whose colour comes from the name. */
    private void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = ex.getRequestURI().getPath().hashCode() & 0xffffff;
        for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, y < 4 ? 0xffffff : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        sendBytes(ex, 200, "image/png", out.toByteArray());
    }

    // ---- helpers ----
    private interface Endpoint {
        String answer(Map<String, String> params);
    }

    private void route(String prefix, Endpoint e) {
        handle(prefix, ex -> {
            String answer;
            synchronized (STATE) {
                answer = e.answer(form(ex));
            }
            send(ex, 200, "application/json; charset=utf-8", answer);
        });
    }

    /** Query and body parameters (form-encoded or a JSON object); nested JSON objects in a value are merged in. */
    private static Map<String, String> form(HttpExchange ex) {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String body = String.valueOf(ex.getAttribute("body") == null ? "" : ex.getAttribute("body")).trim();
        if (body.startsWith("{")) p.putAll(flat(body));
        else parse(body, p);
        for (String value : new ArrayList<>(p.values())) {
            if (value.trim().startsWith("{")) {
                try {
                    for (Map.Entry<String, String> e : flat(value).entrySet()) p.putIfAbsent(e.getKey(), e.getValue());
                } catch (RuntimeException ignored) {
                }
            }
        }
        p.put("_path", ex.getRequestURI().getPath());
        return p;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
    }

    private static Map<String, String> flat(String jsonObject) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(jsonObject).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (!v(p, k).isEmpty()) return p.get(k);
        return "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object... kv) {
        return GSON.toJson(map(kv));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String title(String path) {
        String n = path.substring(path.lastIndexOf('/') + 1);
        switch (n) {
            case "terms": return "Terms of Service";
            case "privacy": return "Privacy Policy";
            case "refund": return "Refund Policy";
            default: return "User Agreement";
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        sendBytes(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String appKey() {
        return appKey != null ? appKey : props().getProperty("CW_APPKEY", "");
    }

    /** dev_props.properties, read from the module root (the working directory of tests and the start command). */
    static Properties props() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(PROPS)) {
            p.load(in);
        } catch (IOException e) {
            System.err.println("StandInServer: cannot read " + PROPS + ": " + e);
        }
        return p;
    }

    private static String manifestPackage() {
        try (InputStream in = new FileInputStream("src/main/AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(readAll(in), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
