// A stand-in of the app's backend (eca_api actions on :8088, eca_server files on :8080) for tests and the start: state from seed.json plus the requests, in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    /** Users by phone (fields ecaUserId, phone, passWord, token, nickName, area, registerWork, userImg, recommendCode). */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Last verification code issued per phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Stored feedback {userid, opinion} and search records {userid, search}, oldest first. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>(), searches = new CopyOnWriteArrayList<>();
    /** The announcements that SystemAction answers, oldest first; tests may change them. */
    public final List<JSONObject> announcements = new CopyOnWriteArrayList<>();
    /** What VersionAction/Version answers; tests may change e.g. versionNumber. */
    public final JSONObject version;

    private final JSONObject seed;
    private final Map<String, JSONObject> sellers = new LinkedHashMap<>();
    // praises: seller -> users; collects, browses, reads: user -> seller / announcement ids in insertion order
    private final Map<String, Set<String>> praises = new HashMap<>(), collects = new HashMap<>(), browses = new HashMap<>(), reads = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private Backend() throws IOException {
        seed = JSON.parseObject(new String(resource("/backend/seed.json"), UTF_8), Feature.OrderedField);
        for (Object o : seed.getJSONArray("users")) users.put(((JSONObject) o).getString("phone"), (JSONObject) o);
        for (Object o : seed.getJSONArray("sellers")) sellers.put(((JSONObject) o).getString("sellerId"), (JSONObject) o);
        for (Object o : seed.getJSONArray("announcements")) announcements.add((JSONObject) o);
        version = seed.getJSONObject("version");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try {
                if (!ex.getRequestURI().getPath().startsWith("/eca_api/app/eca/")) file(ex);
                else send(ex, 200, "application/json;charset=utf-8", post(ex).getBytes(UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 200, "application/json;charset=utf-8", fail("500", "服务器错误").toJSONString().getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static Backend start() {
        try {
            Backend b = new Backend();
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) { System.out.println(start().url()); }

    // ---- HTTP ----

    private String post(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type.startsWith("multipart/form-data")) multipart(type, body, p);
        else { form(ex.getRequestURI().getRawQuery(), p); form(new String(body, UTF_8), p); }
        String path = ex.getRequestURI().getPath(), prefix = "/eca_api/app/eca/";
        return answer(path.startsWith(prefix) ? path.substring(prefix.length()) : path, p);
    }

    /** Any method on /eca_server/... or /eca_api/... outside the actions: uploaded head images, else the seed files under /files/. */
    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rest = path.startsWith("/eca_server/") ? path.substring(11) : path.startsWith("/eca_api/") ? path.substring(8) : "";
        byte[] data = rest.contains("..") || rest.endsWith("/") ? null
                : uploads.containsKey(rest) ? uploads.get(rest) : rest.startsWith("/files/") ? resource("/backend" + rest) : null;
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(rest), "application/octet-stream"), data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** Text fields are decoded as UTF-8; a file field's bytes are kept as an ISO-8859-1 string (one char per byte). */
    private static void multipart(String type, byte[] body, Map<String, String> p) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String head = part.substring(0, h), value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            p.put(name.group(1), head.contains("filename=") ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    // ---- actions ----

    private static JSONObject env(String code, String message, Object response, int number) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("message", message).fluentPut("response", response).fluentPut("number", number);
    }

    private static JSONObject ok(Object response) { return env("200", "操作成功", response, 0); }

    private static JSONObject fail(String code, String message) { return env(code, message, "", 0); }

    private synchronized String answer(String route, Map<String, String> p) {
        return act(route, p).toJSONString();
    }

    private JSONObject act(String route, Map<String, String> p) {
        String phone = p.get("phone"), password = p.get("password"), uid = p.get("userid"), sid = p.get("sellerid");
        JSONObject user = phone == null ? null : users.get(phone), seller = sid == null ? null : sellers.get(sid);
        switch (route) {
            case "UserAction/getRandomCode": {
                String type = p.get("type");
                if (empty(phone) || !"0".equals(type) && !"1".equals(type)) return fail("110", "参数错误");
                if ("1".equals(type) && user != null) return fail("100", "该手机号已注册");
                if ("0".equals(type) && user == null) return fail("100", "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                return ok(code);
            }
            case "UserAction/save": {
                if (empty(phone) || empty(password)) return fail("110", "手机号和密码不能为空");
                if (user != null) return fail("100", "该手机号已注册");
                user = new JSONObject(true).fluentPut("ecaUserId", String.valueOf(users.size() + 1)).fluentPut("phone", phone)
                        .fluentPut("passWord", password).fluentPut("nickName", "").fluentPut("area", "").fluentPut("registerWork", "");
                users.put(phone, user);
                return ok(new JSONObject().fluentPut("id", user.get("ecaUserId")));
            }
            case "UserAction/addRecommendCode": {
                user = find("ecaUserId", p.get("id"));
                String code = p.get("recommendCode");
                if (user == null) return fail("100", "用户不存在");
                if (code == null || !users.containsKey(code) || code.equals(user.getString("phone"))) return fail("110", "推荐码不存在");
                user.put("recommendCode", code);
                return ok("success");
            }
            case "UserAction/loginUser":
                if (user == null || !user.getString("passWord").equals(password)) return fail("100", "用户名或密码错误");
                user.put("token", UUID.randomUUID().toString().replace("-", ""));
                return ok(user);
            case "UserAction/VerificationToken":
                user = find("token", p.get("token"));
                return user == null ? fail("400", "登录信息已失效，请重新登录") : ok(user);
            case "UserAction/changePassward":
                if (user == null) return fail("100", "该手机号未注册");
                if (empty(password)) return fail("110", "密码不能为空");
                user.put("passWord", password);
                user.remove("token");
                return ok("success");
            case "UserAction/update":
                if ((user = find("ecaUserId", p.get("uid"))) == null) return fail("100", "用户不存在");
                for (String k : List.of("nickName", "area", "registerWork")) if (p.containsKey(k)) user.put(k, p.get(k));
                return ok(user);
            case "UserAction/updateHeadUrl": {
                if ((user = find("ecaUserId", p.get("uid"))) == null) return fail("100", "用户不存在");
                if (empty(p.get("file"))) return fail("110", "请选择图片");
                String path = "/uploads/head/" + p.get("uid") + "_" + (uploads.size() + 1) + ".png";
                uploads.put(path, p.get("file").getBytes(ISO_8859_1));
                user.put("userImg", path);
                return ok(path);
            }
            case "UserAction/SignOut":
                if ((user = find("ecaUserId", p.get("uid"))) == null) return fail("100", "用户不存在");
                user.remove("token");
                return ok("success");

            case "SellerAction/DescSeller": {
                if (seller == null) return fail("110", "商家不存在");
                if (!empty(uid)) { set(browses, uid).remove(sid); set(browses, uid).add(sid); }
                JSONObject d = new JSONObject(true);
                d.putAll(seller);
                d.put("praiseNumber", String.valueOf(seller.getIntValue("praiseNumber") + set(praises, sid).size()));
                d.put("praise", set(praises, sid).contains(uid) ? "1" : "0");
                d.put("is_collect", set(collects, uid).contains(sid) ? "1" : "0");
                return ok(d);
            }
            case "SellerAction/getPraise":
            case "SellerAction/getCollect":
            case "SellerAction/CancelCollect":
                if (seller == null) return fail("110", "商家不存在");
                if (empty(uid)) return fail("100", "用户不存在");
                if (route.endsWith("getPraise")) set(praises, sid).add(uid);
                else if (route.endsWith("getCollect")) set(collects, uid).add(sid);
                else set(collects, uid).remove(sid);
                return ok("success");
            case "SellerAction/getCollectList": {
                JSONArray a = new JSONArray();
                for (String id : newestFirst(set(collects, uid))) a.add(card(id).fluentPut("vehicleSystemName", sellers.get(id).get("vehiclesystemname")));
                return ok(a);
            }

            case "SystemAction/Announcementlist": {
                JSONArray a = new JSONArray();
                int unread = 0;
                for (JSONObject o : announcements) {
                    JSONObject n = new JSONObject(true);
                    n.putAll(o);
                    boolean read = set(reads, uid).contains(n.getString("announcementId"));
                    unread += read ? 0 : 1;
                    a.add(n.fluentPut("status", read ? "1" : "0"));
                }
                return env("200", "操作成功", a, unread);
            }
            case "SystemAction/ChangeAnnouncementlist":
                for (JSONObject o : announcements) set(reads, uid).add(o.getString("announcementId"));
                return ok("success");
            case "SystemAction/DescAnnouncement":
                for (JSONObject o : announcements) {
                    JSONObject n = new JSONObject(true);
                    n.putAll(o);
                    if (!n.getString("announcementId").equals(p.get("announcementId"))) continue;
                    set(reads, uid).add(n.getString("announcementId"));
                    return ok(n.fluentPut("status", "1").fluentPut("user_id", uid));
                }
                return fail("110", "公告不存在");
            case "SystemAction/HelpCenter":
                return ok(seed.getJSONArray("help"));
            case "SystemAction/FeedBackList":
                if (empty(p.get("opinion"))) return fail("110", "反馈内容不能为空");
                feedback.add(new JSONObject(true).fluentPut("userid", uid).fluentPut("opinion", p.get("opinion")));
                return ok("success");
            case "SystemAction/CityList": {
                JSONArray a = new JSONArray();
                for (Map.Entry<String, Object> e : seed.getJSONObject("provinces").entrySet()) {
                    JSONObject cities = new JSONObject(true);
                    for (Object c : (JSONArray) e.getValue()) cities.put("cityName" + (cities.size() + 1), c);
                    a.add(new JSONObject(true).fluentPut("porvince", e.getKey()).fluentPut("cityName", new JSONArray().fluentAdd(cities)));
                }
                return ok(a);
            }
            case "SystemAction/Search": {
                String q = String.valueOf(p.get("search")).trim().toLowerCase();
                JSONArray a = new JSONArray();
                for (JSONObject s : sellers.values())
                    if (!q.isEmpty() && (s.getString("company") + " " + s.getString("vehiclesystemname") + " " + s.getString("mainmodels")).toLowerCase().contains(q))
                        a.add(card(s.getString("sellerId")).fluentPut("sellerid", s.getString("sellerId")));
                return ok(a);
            }
            case "SystemAction/BrowserecordList": {
                JSONArray a = new JSONArray();
                for (String id : newestFirst(set(browses, uid))) a.add(card(id));
                return ok(a);
            }
            case "SystemAction/ClearBrowserecordList":
                browses.remove(uid);
                return ok("success");

            case "CarSystemAction/allCarSystem": {
                JSONArray a = new JSONArray();
                for (JSONObject s : sellers.values()) {
                    JSONObject system = new JSONObject().fluentPut("mainVehicleSystem", s.getString("vehiclesystemname"));
                    if (!a.contains(system)) a.add(system);
                }
                return ok(a);
            }
            case "CarSystemAction/CarSystemList": {
                List<String> ids = new ArrayList<>();
                for (JSONObject s : sellers.values())
                    if (s.getString("vehiclesystemname").equals(p.get("mainVehicleSystem")) && s.getString("cityName").equals(p.get("cityName")))
                        ids.add(s.getString("sellerId"));
                JSONArray ads = new JSONArray(), list = new JSONArray();
                for (Object o : seed.getJSONArray("advertisements")) if (ids.contains(((JSONObject) o).getString("seller_id"))) ads.add(o);
                int size = Math.max(1, number(p.get("pageSize"), 10)), from = Math.min(ids.size(), Math.max(0, number(p.get("page"), 0)) * size);
                for (String id : ids.subList(from, Math.min(ids.size(), from + size))) list.add(card(id));
                return ok(new JSONObject(true).fluentPut("Advertisement", ads).fluentPut("Seller", list));
            }

            case "VersionAction/Version":
                return ok(version);
            case "VersionAction/StatisticsSearch":
                searches.add(new JSONObject(true).fluentPut("userid", uid).fluentPut("search", p.get("search")));
                return ok("success");
            default:
                return fail("500", "未知接口：" + route);
        }
    }

    /** A seller as the lists show it. */
    private JSONObject card(String id) {
        JSONObject s = sellers.get(id);
        return new JSONObject(true).fluentPut("sellerId", id).fluentPut("sellerImg", s.get("sellerImg")).fluentPut("company", s.get("company"))
                .fluentPut("vehicleSystem", s.get("vehiclesystemname")).fluentPut("mainmodels", s.get("mainmodels"));
    }

    private JSONObject find(String field, String value) {
        for (JSONObject u : users.values()) if (value != null && value.equals(u.getString(field))) return u;
        return null;
    }

    private static Set<String> set(Map<String, Set<String>> m, String key) { return m.computeIfAbsent(key, k -> new LinkedHashSet<>()); }

    private static List<String> newestFirst(Set<String> ids) {
        List<String> l = new ArrayList<>(ids);
        Collections.reverse(l);
        return l;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static int number(String s, int otherwise) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return otherwise; }
    }
}
