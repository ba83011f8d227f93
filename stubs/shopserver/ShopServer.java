// Stand-in for the shop site's server (the shop's app plugin), written for tests and the start
// command. Data is held in memory: it stores what it is sent and answers from that.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    private static final String[] CITIES = {
            "THR|101|تهران|102|ری|103|شمیرانات|104|اسلامشهر",
            "ESF|201|اصفهان|202|کاشان|203|نجف‌آباد|204|خمینی‌شهر",
            "FRS|301|شیراز|302|مرودشت|303|کازرون|304|جهرم",
            "ABZ|401|کرج|402|فردیس|403|نظرآباد|404|هشتگرد"};
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Random random = new Random();
    private final Map<Integer, JSONObject> customers = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> affiliateCodes = new HashMap<>();
    private final Map<String, String> referrers = new HashMap<>();
    private int nextCustomerId = 12, nextOrderId = 101;
    private boolean smsEnabled;
    private final Set<String> requiredFields = new HashSet<>();

    private ShopServer(HttpServer http) {
        this.http = http;
    }

    public static ShopServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShopServer s = new ShopServer(http);
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized JSONObject customer(String userLogin) {
        for (JSONObject c : customers.values())
            if (c.optString("user_login").equals(userLogin)) return copy(c);
        return null;
    }

    public synchronized List<JSONObject> orders() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) out.add(copy(o));
        return out;
    }

    public synchronized void setSmsEnabled(boolean enabled) {
        smsEnabled = enabled;
    }

    /** The shop owner marks a register form field as required. */
    public synchronized void setRequired(String field) {
        requiredFields.add(field);
    }

    public synchronized String referrerOf(String customerId) {
        return referrers.get(customerId);
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json", out;
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            if (path.equals("/app/weblogin")) {
                type = "text/html";
                out = webLogin(p);
            } else {
                Object r = route(path, p);
                if (r == null) {
                    code = 404;
                    r = j("error", "not found");
                }
                out = r.toString();
            }
        } catch (Exception e) {
            code = 500;
            out = j("error", String.valueOf(e)).toString();
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private synchronized Object route(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/app/cities": return cities(p.getOrDefault("state", ""));
            case "/app/register_form": return j("register_form", registerForm(requiredFields),
                    "mr2app_sms", j("enable", smsEnabled ? 1 : 0, "sms_login", 0, "field", "user_login"));
            case "/app/order_form": return j("order_form", orderForm());
            case "/app/customer/create": return j("result", createCustomer(p));
            case "/app/login": return j("result", login(p.get("username"), p.get("password")));
            case "/app/customer/update": return j("result", updateCustomer(p));
            case "/app/order/submit": return submitOrder(p);
            case "/app/orders": return j("out", findOrders(p.getOrDefault("customer_id", ""), p.getOrDefault("order_key", "")));
            case "/app/sms/send": {
                String mobile = p.getOrDefault("mobile", "").trim();
                if (mobile.isEmpty()) return fail("شماره موبایل خالی است / mobile is empty");
                smsCodes.put(mobile, String.format("%05d", random.nextInt(100000)));
                return j("status", true, "msg", "کد ارسال شد / code sent");
            }
            case "/app/sms/verify": {
                String kept = smsCodes.get(p.getOrDefault("mobile", "").trim());
                return kept != null && kept.equals(p.getOrDefault("code", "").trim())
                        ? j("status", true) : fail("کد اشتباه است / wrong code");
            }
            case "/app/affiliate/code": {
                JSONObject c = byId(p.get("customer_id"));
                if (c == null) return fail("مشتری یافت نشد / unknown customer");
                String id = c.optString("id");
                if (!affiliateCodes.containsKey(id)) affiliateCodes.put(id, "AF" + id + randomText(4));
                return j("status", true, "code", affiliateCodes.get(id));
            }
            case "/app/affiliate/referrer": {
                String code = p.getOrDefault("code", "").trim();
                if (code.isEmpty() || !affiliateCodes.containsValue(code)) return fail("کد معرف نامعتبر است / invalid code");
                referrers.put(p.getOrDefault("customer_id", ""), code);
                return j("status", true, "msg", "معرف ثبت شد / referrer saved");
            }
            default: return null;
        }
    }

    private static JSONObject cities(String state) {
        JSONObject o = new JSONObject();
        for (String row : CITIES) {
            String[] f = row.split("\\|");
            if (f[0].equals(state))
                for (int i = 1; i + 1 < f.length; i += 2) put(o, f[i], f[i + 1]);
        }
        return o;
    }

    private static JSONArray registerForm(Set<String> required) {
        JSONArray form = new JSONArray(Arrays.asList(
                rf("نام کاربری", "user_login", "1", "0", 1, "text", "general"),
                rf("ایمیل", "user_email", "1", "1", 3, "text", "email"),
                rf("رمز عبور", "user_pass", "1", "1", 4, "text", "password"),
                rf("نام", "first_name", "0", "1", 7, "text", "general"),
                rf("نام خانوادگی", "last_name", "0", "1", 8, "text", "general"),
                rf("آدرس", "billing_address_1", "0", "1", 12, "text", "general"),
                rf("شهر", "billing_city", "0", "1", 14, "text", "general"),
                rf("استان", "billing_state", "0", "1", 15, "text", "general"),
                rf("کدپستی", "billing_postcode", "0", "1", 16, "text", "number"),
                rf("تلفن", "billing_phone", "0", "1", 17, "text", "phone"),
                rf("جنسیت", "gender", "0", "1", 18, "list", "general", "آقا", "خانم"),
                rf("موقعیت", "location", "0", "1", 19, "map", "general")));
        for (int i = 0; i < form.length(); i++)
            if (required.contains(form.optJSONObject(i).optString("name"))) put(form.optJSONObject(i), "required", "1");
        return form;
    }

    private static JSONObject rf(String title, String name, String req, String edit, int order, String type, String validate, String... values) {
        return j("title", title, "name", name, "default", "", "required", req, "active", "1", "display_register", "1",
                "display_edit", edit, "order", order, "values", new JSONArray(Arrays.asList(values)), "type", type, "validate", validate);
    }

    private static JSONArray orderForm() {
        return new JSONArray(Arrays.asList(
                of("نام", "first_name", "1", 1, "first_name", "text", "general"),
                of("نام خانوادگی", "last_name", "1", 2, "last_name", "text", "general"),
                of("استان", "state", "1", 3, "state", "text", "general"),
                of("شهر", "city", "1", 4, "city", "text", "general"),
                of("آدرس", "address_1", "1", 5, "billing_address_1", "paragraph", "general"),
                of("کدپستی", "postcode", "0", 6, "postcode", "text", "number"),
                of("تلفن", "phone", "1", 7, "phone", "text", "phone"),
                of("توضیحات", "customer_note", "0", 8, "", "paragraph", "general"),
                of("زمان تحویل", "delivery_time", "0", 9, "", "list", "general", "صبح", "عصر"),
                of("نوع پرداخت", "pay_type", "0", 10, "", "radio_button", "general", "آنلاین", "در محل"),
                of("موارد اضافه", "extras", "0", 11, "", "chack_box", "general", "کادو", "فاکتور"),
                of("موقعیت", "_order_map", "0", 12, "", "map", "general"),
                of("تاریخ تحویل", "delivery_date", "0", 13, "", "date", "general"),
                of("ساعت تحویل", "delivery_hour", "0", 14, "", "time", "general")));
    }

    private static JSONObject of(String title, String name, String req, int order, String relation, String type, String validate, String... values) {
        return j("title", title, "name", name, "default", "", "required", req, "active", "1", "display", "1", "order", order,
                "values", new JSONArray(Arrays.asList(values)), "relation", relation, "type", type, "validate", validate);
    }

    // ---- customers ----
    private JSONObject createCustomer(Map<String, String> p) {
        String login = p.getOrDefault("user_login", "").trim(), email = p.getOrDefault("user_email", "").trim();
        if (login.isEmpty() || email.isEmpty()) return fail("نام کاربری و ایمیل لازم است / user_login and user_email are required");
        for (JSONObject c : customers.values()) {
            if (c.optString("user_login").equalsIgnoreCase(login)) return fail("این نام کاربری قبلا ثبت شده / user_login already taken");
            if (c.optString("user_email").equalsIgnoreCase(email)) return fail("این ایمیل قبلا ثبت شده / user_email already taken");
        }
        int id = nextCustomerId++;
        JSONObject meta = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet())
            if (!Arrays.asList("user_login", "user_email", "user_pass", "first_name", "last_name").contains(e.getKey()))
                put(meta, e.getKey(), e.getValue());
        customers.put(id, j("id", id, "user_login", login, "user_email", email, "first_name", p.getOrDefault("first_name", ""),
                "last_name", p.getOrDefault("last_name", ""), "password", p.getOrDefault("user_pass", ""), "meta", meta));
        return j("status", true, "msg", "ثبت نام انجام شد / registered");
    }

    private JSONObject login(String user, String password) {
        for (JSONObject c : customers.values())
            if ((c.optString("user_login").equals(user) || c.optString("user_email").equals(user))
                    && c.optString("password").equals(password)) return loginInfo(c, "ورود موفق / signed in");
        return fail("نام کاربری یا رمز عبور اشتباه است / wrong username or password");
    }

    private static JSONObject loginInfo(JSONObject c, String msg) {
        JSONObject cust = new JSONObject();
        for (String k : new String[]{"id", "user_login", "user_email", "first_name", "last_name"}) put(cust, k, c.opt(k));
        return j("status", true, "msg", msg, "customer", cust, "meta", copy(c.optJSONObject("meta")));
    }

    private JSONObject updateCustomer(Map<String, String> p) throws JSONException {
        JSONObject c = byId(p.get("id"));
        if (c == null || !c.optString("password").equals(p.getOrDefault("password", "")))
            return fail("مشتری یا رمز عبور نامعتبر است / unknown customer or wrong password");
        JSONObject meta = new JSONObject(p.getOrDefault("meta", "{}")), stored = c.getJSONObject("meta");
        for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = meta.get(k);
            if (k.equals("user_login")) continue;
            if (k.equals("user_email") || k.equals("first_name") || k.equals("last_name")) put(c, k, String.valueOf(v));
            else if (k.equals("user_pass")) { if (!String.valueOf(v).isEmpty()) put(c, "password", String.valueOf(v)); }
            else put(stored, k, v);
        }
        return loginInfo(c, "اطلاعات ذخیره شد / saved");
    }

    private JSONObject byId(String id) {
        try {
            return customers.get(Integer.parseInt(id == null ? "" : id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- orders ----
    private JSONObject submitOrder(Map<String, String> p) {
        JSONObject o;
        try {
            o = new JSONObject(p.getOrDefault("order", ""));
        } catch (JSONException e) {
            return j("error", "سفارش نامعتبر است / no valid order");
        }
        BigDecimal total = BigDecimal.ZERO;
        JSONArray items = o.optJSONArray("line_items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            if (it == null) continue;
            try {
                total = total.add(new BigDecimal(it.optString("price", "0").trim())
                        .multiply(new BigDecimal(it.optString("quantity", "0").trim())));
            } catch (NumberFormatException ignored) {
            }
        }
        JSONObject c = byId(p.get("customer_id"));
        put(o, "id", nextOrderId++);
        put(o, "order_key", "wc_order_" + randomText(13));
        put(o, "status", "pending");
        put(o, "date_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        put(o, "customer_id", c == null ? 0 : c.optInt("id"));
        put(o, "total", total.signum() == 0 ? "0" : total.stripTrailingZeros().toPlainString());
        orders.add(o);
        return copy(o);
    }

    private JSONObject findOrders(String customerId, String key) {
        customerId = customerId.trim();
        key = key.trim();
        boolean guest = customerId.isEmpty() || customerId.equals("0");
        JSONObject c = byId(customerId);
        if (c == null && !(guest && !key.isEmpty())) return j("error", -2);
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            String k = o.optString("order_key");
            boolean keyOk = k.equals(key) || k.equals("wc_order_" + key);
            if (c != null ? o.optInt("customer_id") == c.optInt("id") && (key.isEmpty() || keyOk) : keyOk) out.put(copy(o));
        }
        return j("error", 1, "orders", out);
    }

    private synchronized String webLogin(Map<String, String> p) {
        JSONObject r = login(p.get("username"), p.get("password"));
        String body = r.optBoolean("status")
                ? "Signed in as " + r.optJSONObject("customer").optString("user_login")
                : "Login failed";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shop</title></head><body><p>"
                + body.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    // ---- helpers ----
    private String randomText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return sb.toString();
    }

    private static JSONObject fail(String msg) {
        return j("status", false, "msg", msg);
    }

    private static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
