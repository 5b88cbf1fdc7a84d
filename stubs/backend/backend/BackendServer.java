// Stand-in for the app's backend (NetConfig's mobile.php actions): a small HTTP server on 127.0.0.1 with its state in memory and its catalogue from seed.json beside this file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Routes /mobile.php?c=&lt;ctrl&gt;&amp;a=&lt;action&gt; (form or multipart bodies) to the actions the client sends and
 * answers {"statusCode":1,"message":...,"data":...}; failures carry statusCode 0 (add_fankui: success is 0,
 * failure 2). Also serves uploaded files, the seed's /static/ images, /update/version.json and the apk it names.
 * Payment actions only prepare a payment; nothing here marks an order or a VIP purchase as paid.
 */
@SuppressWarnings("unchecked")
public class BackendServer {

    private static final String[] ID_TYPES = {"技工", "设计师", "组长", "管理人"};
    // 1x1 PNG served for the seed's /static/ image paths
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Object> seed;
    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Set<String> reads = new HashSet<>();
    private final Random random = new SecureRandom();
    private int nextId = 1000;
    private int uploads = 0;

    /** A failed action: its message goes back with the given statusCode. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request's fields (query and body) and uploaded files (name -> {filename, bytes}). */
    private static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object[]> f = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k) {
            return num(p.get(k));
        }

        double d(String k) {
            return dbl(p.get(k));
        }

        boolean has(String k) {
            return p.containsKey(k);
        }
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        BackendServer server = start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private BackendServer(int port) throws IOException {
        seed = (Map<String, Object>) Json.parse(readSeed());
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : (List<Object>) Json.parse(Json.write(e.getValue()))) rows.add((Map<String, Object>) o);
                db.put(e.getKey(), rows);
                for (Map<String, Object> r : rows) nextId = Math.max(nextId, num(r.get("id")) + 1);
            }
        }
        for (Map<String, Object> s : t("supplies")) {
            for (Object path : (List<Object>) s.remove("images")) addImage("supply", num(s.get("id")), num(s.get("user_id")), str(path));
        }
        for (Map<String, Object> o : t("orders")) {
            o.put("order_id", o.get("id"));
            Map<String, Object> a = row("addresses", num(o.remove("address_id")));
            o.put("address", a == null ? new LinkedHashMap<>() : addressOut(a));
        }
        for (Map<String, Object> v : list(seed.get("versions"))) files.put(str(v.get("dl_url")), apk(v));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "backend");
            th.setDaemon(true);
            return th;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- transport ----

    private static String readSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String prop = System.getProperty("backend.seed");
        if (prop != null) return Files.readString(Paths.get(prop));
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/backend/backend/seed.json");
            if (Files.exists(p)) return Files.readString(p);
        }
        throw new IOException("seed.json not found (stubs/backend/backend/seed.json)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/mobile.php")) {
                Req r = new Req();
                r.p.putAll(query);
                readBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
                Object out;
                synchronized (this) {
                    out = action(query.getOrDefault("c", "index"), query.getOrDefault("a", ""), r);
                }
                if (out instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/Mobile/Member/wxlogin")) {
                // the WeChat code can only be checked by WeChat's sign-in service: not signed in
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply(0, "微信登录未通过验证，请使用手机号登录", null)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/update/version.json")) {
                List<Object> out = new ArrayList<>();
                String host = "http://" + ex.getRequestHeaders().getFirst("Host");
                for (Map<String, Object> v : list(seed.get("versions"))) {
                    Map<String, Object> m = new LinkedHashMap<>(v);
                    m.put("dl_url", host + v.get("dl_url"));
                    m.put("size", files.get(str(v.get("dl_url"))).length);
                    out.add(m);
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] b;
                synchronized (this) {
                    b = files.get(path);
                }
                if (b == null && path.startsWith("/static/")) b = PLACEHOLDER;
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> form(String raw) {
        return form(raw, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw, java.nio.charset.Charset charset) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
        return m;
    }

    private static void readBody(String type, byte[] body, Req r) {
        if (body.length == 0) return;
        String ct = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (bm.find()) multipart(body, bm.group(1), r);
        } else if (ct.contains("json")) {
            Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) r.p.put(e.getKey(), str(e.getValue()));
        } else {
            Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(ct);
            java.nio.charset.Charset charset = cs.find() ? java.nio.charset.Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
            r.p.putAll(form(new String(body, charset).trim(), charset));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int head = indexOf(body, crlf2, start);
            if (head >= 0 && head < next) {
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (name != null && filename != null) r.f.put(name, new Object[]{filename, content});
                else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing ----

    private Object action(String c, String a, Req r) {
        try {
            switch (c + "." + a) {
                case "index.login": return login(r);
                case "index.register": return register(r);
                case "index.sms": return sms(r);
                case "index.password": return password(r);
                case "index.find_password": return findPassword(r);
                case "index.edit_self": return editSelf(r);
                case "index.headpic": return headpic(r);
                case "index.my_resume": return myResume(r);
                case "index.my_idtype": me(r).put("idtype", r.i("id_type")); return ok(null, "身份已更新");
                case "index.add_picture": return replaceImages(r, "resume");
                case "index.pic_partner": return replaceImages(r, "partner");
                case "index.del_picture": return delPicture(r);
                case "index.zidian_new": return ok(seed.get("dicts"), "");
                case "index.job_type": case "index.hr_job_cat": return ok(idNames("简历分类", true), "");
                case "index.recruit_cat": return ok(idNames("招聘分类", true), "");
                case "index.supply_cat": return ok(idNames("供求分类", true), "");
                case "index.partner_cat": return partnerCat(r);
                case "index.area_alltwo": return ok(seed.get("areas"), "");
                case "index.my_recruit": return myRecruit(r);
                case "index.recruit_list": return ok(page(mine("seeks", r, this::seekOut), r), "");
                case "index.my_partner": return myPartner(r);
                case "index.my_supply": return mySupply(r);
                case "index.supply_list": return supplyList(r);
                case "index.recruit_job": return recruitJob(r);
                case "index.recruit_job_list": return ok(page(mine("jobs", r, this::jobOut), r), "");
                case "index.vip_category": return ok(seed.get("vip_types"), "");
                case "index.vip_resume": return vipView(r, 0);
                case "index.vip_supply": return vipView(r, 1);
                case "index.my_vip_log": return ok(page(mine("viewlogs", r, x -> x), r), "");
                case "index.my_recharge_log": return rechargeLog(r);
                case "index.add_favorite": return addFavorite(r);
                case "index.favorite_list": return favoriteList(r);
                case "index.comment_list": return ok(page(mine("comments", r, this::commentOut), r), "");
                case "index.add_comment": return addComment(r);
                case "index.announce_list": return announceList(r);
                case "index.announce_cont": return announceCont(r);
                case "index.my_address": return myAddress(r);
                case "index.default_address": return defaultAddress(r);
                case "index.sum_count": return sumCount(r);
                case "index.del_list": return delList(r);
                case "index.my_order": return myOrder(r);
                case "index.my_bill": return myBill(r);
                case "index.add_fankui": return feedback(r);
                case "index.add_error": return addError(r);
                case "index.add_cash": return addCash(r);
                case "index.cash_acount": return cashAccount(r);
                case "index.cash_list": return cashList(r);
                case "index.save_channelid": return saveChannel(r);
                case "index.xieyi": case "index.entry": return html(a.equals("xieyi") ? "用户服务协议" : "商家入驻协议", str(((Map<String, Object>) seed.get("pages")).get(a)));
                case "index.recruit_work_h5": return seekPage(r);
                case "index.resume_detail_h5": return resumePage(r);
                case "searchlist.zb_detail2": return bidPage(r);
                case "searchlist.design_list": return designList(r);
                case "searchlist.design_need": return supplySearch(r, 2);
                case "searchlist.search_supply": return supplySearch(r, -1);
                case "searchlist.search_sup": return supplyKeyword(r);
                case "searchlist.hr_job_list": return hrJobList(r);
                case "searchlist.hr_recruit_list": return hrRecruitList(r);
                case "searchlist.goods_list": return goodsList(r);
                case "searchlist.recom_goods_list": return recomGoods(r);
                case "searchlist.search_goods": return searchGoods(r);
                case "searchlist.goods_detail": return goodsDetail(r);
                case "searchlist.ad_index": return ok(sorted(list(seed.get("adverts")), "sort_order", false), "");
                case "searchlist.store_detail": return storeDetail(r);
                case "searchlist.search_store": return searchStore(r);
                case "searchlist.zb_list": return bidList(r);
                case "allcategory.all_category": return ok(seed.get("categories"), "");
                case "pay.makeorder2": return makeOrder(r);
                case "pay.makeOrder2": return payOrder(r);
                case "pay.vip_makeorder": return vipOrder(r);
                case "pay.pay_acount": return payAccount(r);
                case "pay.order_sure": return orderSure(r);
                case "pay.add_back": return addBack(r);
                case "wuliu.find": return logistics(r);
                default: return reply(0, "接口不存在: " + c + "/" + a, null);
            }
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        }
    }

    // ---- helpers ----

    private static Map<String, Object> reply(int code, String message, Object data) {
        return obj("statusCode", code, "message", message, "data", data);
    }

    private static Map<String, Object> ok(Object data, String message) {
        return reply(1, message, data);
    }

    private static Fail fail(String message) {
        return new Fail(0, message);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o == null) return 0;
        try {
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return (int) dbl(o);
        }
    }

    static double dbl(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String time(int seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    private List<Map<String, Object>> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private Map<String, Object> row(String table, int id) {
        for (Map<String, Object> m : t(table)) if (num(m.get("id")) == id) return m;
        return null;
    }

    private Map<String, Object> insert(String table, Map<String, Object> m) {
        m.put("id", nextId++);
        t(table).add(m);
        return m;
    }

    private Map<String, Object> user(int id) {
        return row("users", id);
    }

    private Map<String, Object> userByMobile(String mobile) {
        for (Map<String, Object> u : t("users")) if (str(u.get("mobile")).equals(mobile)) return u;
        return null;
    }

    /** The signed-in user named by the request's id field. */
    private Map<String, Object> me(Req r) {
        Map<String, Object> u = user(r.i("id"));
        if (u == null) throw fail("请先登录");
        return u;
    }

    /** A record of the table that belongs to the user, else a failure. */
    private Map<String, Object> own(String table, int id, Map<String, Object> u) {
        Map<String, Object> m = row(table, id);
        if (m == null || num(m.get("user_id")) != num(u.get("id"))) throw fail("记录不存在或无权操作");
        return m;
    }

    private List<Map<String, Object>> mine(String table, Req r, java.util.function.Function<Map<String, Object>, Map<String, Object>> out) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : sorted(t(table), "id", true)) if (num(m.get("user_id")) == uid) l.add(out.apply(m));
        return l;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, String key, boolean desc) {
        List<Map<String, Object>> c = new ArrayList<>(l);
        c.sort(Comparator.comparingDouble(m -> (desc ? -1 : 1) * dbl(m.get(key))));
        return c;
    }

    private static <T> List<T> page(List<T> l, Req r) {
        int start = Math.max(0, r.has("Start") ? r.i("Start") : r.i("start"));
        int limit = r.i("limit");
        if (start >= l.size()) return new ArrayList<>();
        return new ArrayList<>(l.subList(start, limit <= 0 ? l.size() : Math.min(l.size(), start + limit)));
    }

    private static void copy(Map<String, Object> m, Req r, String... keys) {
        for (String k : keys) if (r.has(k)) m.put(k, r.s(k));
    }

    private static boolean contains(String keyword, Object... values) {
        if (keyword.isEmpty()) return true;
        for (Object v : values) if (str(v).contains(keyword)) return true;
        return false;
    }

    // areas and catalogue lookups

    private Map<String, Object> area(int id) {
        for (Map<String, Object> a : list(seed.get("areas"))) if (num(a.get("id")) == id) return a;
        return null;
    }

    private String areaName(int id) {
        Map<String, Object> a = area(id);
        if (a == null) return "";
        Map<String, Object> p = area(num(a.get("parentid")));
        return (p != null && num(p.get("parentid")) != 0 ? str(p.get("name")) : "") + a.get("name");
    }

    /** rowArea lies in area_id (a district) when given, else in adr_id (the chosen city); area 0 means anywhere. */
    private boolean inArea(int rowArea, Req r) {
        int want = r.i("area_id") != 0 ? r.i("area_id") : r.i("adr_id");
        if (want == 0 || rowArea == 0) return true;
        for (Map<String, Object> a = area(rowArea); a != null; a = area(num(a.get("parentid")))) if (num(a.get("id")) == want) return true;
        return false;
    }

    private Map<String, Object> category(int id) {
        for (Map<String, Object> g : list(seed.get("categories")))
            for (Map<String, Object> c : list(g.get("data"))) if (num(c.get("cate_id")) == id) return c;
        return null;
    }

    private boolean inCategory(int rowCate, int want) {
        if (want == 0) return true;
        for (Map<String, Object> c = category(rowCate); c != null; c = category(num(c.get("parent_id")))) if (num(c.get("cate_id")) == want) return true;
        return false;
    }

    private Map<String, Object> cate(Object id) {
        Map<String, Object> c = category(num(id));
        return obj("cate_id", num(id), "cate_name", c == null ? "" : str(c.get("cate_name")));
    }

    /** The top-level 简历分类 category of a member type (1..4). */
    private int typeCategory(int idType) {
        if (idType < 1 || idType > 4) return 0;
        for (Map<String, Object> g : list(seed.get("categories")))
            if (str(g.get("name")).equals("简历分类"))
                for (Map<String, Object> c : list(g.get("data")))
                    if (num(c.get("parent_id")) == 0 && str(c.get("cate_name")).equals(ID_TYPES[idType - 1])) return num(c.get("cate_id"));
        return 0;
    }

    private List<Map<String, Object>> idNames(String group, boolean topOnly) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : list(seed.get("categories")))
            if (str(g.get("name")).equals(group))
                for (Map<String, Object> c : list(g.get("data")))
                    if (!topOnly || num(c.get("parent_id")) == 0) l.add(obj("id", c.get("cate_id"), "name", c.get("cate_name")));
        return l;
    }

    private Object partnerCat(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : list(seed.get("categories")))
            if (str(g.get("name")).equals("加盟商分类"))
                for (Map<String, Object> c : list(g.get("data")))
                    if (num(c.get("parent_id")) == r.i("pid")) l.add(obj("cate_id", c.get("cate_id"), "cate_name", c.get("cate_name")));
        return ok(l, "");
    }

    private String dictName(int id) {
        for (Map<String, Object> g : list(seed.get("dicts")))
            for (Map<String, Object> v : list(g.get("valuetext"))) if (num(v.get("id")) == id) return str(v.get("name"));
        return null;
    }

    /** A dictionary value as the JSON text {"id":..,"name":..} the beans parse; "" when unset. */
    private String dictText(Object id) {
        String name = dictName(num(id));
        return name == null ? "" : Json.write(obj("id", num(id), "name", name));
    }

    private List<Map<String, Object>> dictList(Object ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String s : str(ids).split(",")) {
            String name = dictName(num(s));
            if (name != null) l.add(obj("id", num(s), "name", name));
        }
        return l;
    }

    // files and images

    private String save(Object[] part) {
        String name = str(part[0]);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot).toLowerCase(Locale.ROOT) : ".jpg";
        String path = "/uploads/" + (++uploads) + ext;
        files.put(path, (byte[]) part[1]);
        return path;
    }

    /** The files sent as prefix0, prefix1, ... in index order. */
    private List<String> saveAll(Req r, String prefix) {
        TreeMap<Integer, Object[]> parts = new TreeMap<>();
        for (Map.Entry<String, Object[]> e : r.f.entrySet())
            if (e.getKey().matches(Pattern.quote(prefix) + "\\d+")) parts.put(Integer.parseInt(e.getKey().substring(prefix.length())), e.getValue());
        List<String> l = new ArrayList<>();
        for (Object[] p : parts.values()) l.add(save(p));
        return l;
    }

    private void addImage(String kind, int ref, int owner, String path) {
        insert("images", obj("kind", kind, "ref", ref, "user_id", owner, "url", path));
    }

    private List<Map<String, Object>> images(String kind, int ref) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : t("images")) if (m.get("kind").equals(kind) && num(m.get("ref")) == ref) l.add(m);
        return l;
    }

    private List<Map<String, Object>> imageList(String kind, int ref, String urlKey, String idKey, String refKey, int refValue) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : images(kind, ref)) l.add(obj(urlKey, m.get("url"), idKey, m.get("id"), refKey, refValue));
        return l;
    }

    private void setImages(String kind, int ref, int owner, List<String> paths) {
        t("images").removeAll(images(kind, ref));
        for (String p : paths) addImage(kind, ref, owner, p);
    }

    private Object replaceImages(Req r, String kind) {
        Map<String, Object> u = me(r);
        List<String> paths = saveAll(r, "image_url");
        if (paths.isEmpty()) throw fail("请选择图片");
        setImages(kind, num(u.get("id")), num(u.get("id")), paths);
        return ok(null, "图片上传成功");
    }

    private Object delPicture(Req r) {
        Map<String, Object> u = me(r);
        String kind = r.i("model_id") == 1 ? "supply" : r.i("model_id") == 2 ? "partner" : "resume";
        Map<String, Object> img = row("images", r.i("image_id"));
        if (img == null || !img.get("kind").equals(kind) || num(img.get("user_id")) != num(u.get("id"))) throw fail("图片不存在");
        t("images").remove(img);
        return ok(new ArrayList<>(), "图片已删除");
    }

    private static byte[] apk(Map<String, Object> v) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The "apk" is a zip holding only a version.txt line naming the package, version and
        // versionCode. An installable Android package also needs at least a manifest, code and a
        // signature, so this download matches the size reported in version.json but cannot be
        // installed.
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write((v.get("package") + " " + v.get("version") + " (" + v.get("versionCode") + ")\n").getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- account ----

    private Map<String, Object> userOut(Map<String, Object> u) {
        int id = num(u.get("id"));
        int[] counts = new int[7];
        for (Map<String, Object> o : t("orders"))
            if (num(o.get("user_id")) == id && !(num(o.get("order_status")) == 4 && num(o.get("is_commented")) == 1)) counts[num(o.get("order_status"))]++;
        int orders = 0;
        for (Map<String, Object> o : t("orders")) if (num(o.get("user_id")) == id) orders++;
        boolean partner = partnerOf(id) != null;
        return obj("id", id, "mobile", u.get("mobile"), "nickname", str(u.get("nickname")), "avatar", str(u.get("avatar")),
                "sex", num(u.get("sex")), "birthday", str(u.get("birthday")), "status", 1, "count", orders,
                "create_time", num(u.get("create_time")), "last_time", num(u.get("last_time")), "idtype", num(u.get("idtype")),
                "is_vip", num(u.get("is_vip")), "last_vip", num(u.get("last_vip")), "from_spreader", num(u.get("from_spreader")),
                "no_readcount", unread(id), "count1", counts[1], "count3", counts[3], "count4", counts[4], "count5", counts[5] + counts[6],
                "is_partner", partner ? 1 : 0, "store_id", partner ? id : 0);
    }

    private Object login(Req r) {
        if (!r.s("mobile").isEmpty()) {
            Map<String, Object> u = userByMobile(r.s("mobile"));
            if (u == null) throw fail("该手机号尚未注册");
            if (!str(u.get("password")).equals(r.s("password"))) throw fail("密码错误");
            u.put("last_time", now());
            return ok(userOut(u), "登录成功");
        }
        if (r.i("id") != 0) return ok(userOut(me(r)), "");
        throw fail("请输入手机号和密码");
    }

    private void checkCode(String mobile, String type, String code) {
        String[] c = smsCodes.get(mobile + "/" + type);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code)) throw fail("验证码错误或已过期");
        smsCodes.remove(mobile + "/" + type);
    }

    private Object sms(Req r) {
        String mobile = r.s("mobile"), type = r.s("type").isEmpty() ? "1" : r.s("type");
        if (!mobile.matches("1\\d{10}")) throw fail("手机号码不合法");
        if (type.equals("1") && userByMobile(mobile) != null) throw fail("该手机号已注册");
        if (!type.equals("1") && userByMobile(mobile) == null) throw fail("该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, new String[]{code, String.valueOf(now() + 600)});
        // the SMS gateway stand-in: the text goes to this server's output
        System.out.println("[backend] SMS to " + mobile + ": 您的验证码是" + code + "，10分钟内有效。");
        return ok(null, "验证码已发送");
    }

    private Object register(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) throw fail("手机号码不合法");
        if (r.s("password").isEmpty()) throw fail("密码不能为空");
        if (userByMobile(mobile) != null) throw fail("该手机号已注册");
        checkCode(mobile, "1", r.s("code"));
        Map<String, Object> u = insert("users", obj("mobile", mobile, "password", r.s("password"), "nickname", "", "sex", 0,
                "birthday", "", "avatar", "", "idtype", 0, "is_vip", 0, "last_vip", 0, "from_spreader", r.i("from_spreader"), "create_time", now()));
        message(num(u.get("id")), 1, "注册成功", "欢迎加入，完善资料后即可发布供求信息。", 0);
        return ok(obj("id", u.get("id"), "account", mobile, "mobile", mobile), "注册成功");
    }

    private Object password(Req r) {
        Map<String, Object> u = me(r);
        String account = r.s("accountOrPhoneNumber");
        if (!account.isEmpty() && !account.equals(u.get("mobile"))) throw fail("手机号与当前账号不符");
        if (!str(u.get("password")).equals(r.s("old_password"))) throw fail("原密码错误");
        if (r.s("new_password").isEmpty()) throw fail("新密码不能为空");
        u.put("password", r.s("new_password"));
        return ok(null, "密码修改成功");
    }

    private Object findPassword(Req r) {
        Map<String, Object> u = userByMobile(r.s("mobile"));
        if (u == null) throw fail("该手机号尚未注册");
        if (r.s("password").isEmpty()) throw fail("密码不能为空");
        checkCode(r.s("mobile"), "2", r.s("code"));
        u.put("password", r.s("password"));
        return ok(null, "密码已重置");
    }

    private Object editSelf(Req r) {
        Map<String, Object> u = me(r);
        copy(u, r, "nickname", "birthday");
        if (r.has("sex")) u.put("sex", r.i("sex"));
        return ok(obj("id", u.get("id"), "JSESSIONID", Long.toHexString(random.nextLong()), "phoneNumber", u.get("mobile"),
                "account", u.get("mobile"), "name", "", "seq", ""), "资料已保存");
    }

    private Object headpic(Req r) {
        Map<String, Object> u = me(r);
        Object[] part = r.f.get("avatar");
        if (part == null) throw fail("请选择头像");
        u.put("avatar", save(part));
        return ok(obj("avatar", u.get("avatar")), "头像已更新");
    }

    private Object saveChannel(Req r) {
        Map<String, Object> u = user(r.i("user_id"));
        if (u == null) throw fail("用户不存在");
        u.put("channel_id", r.s("channel_id"));
        return ok(null, "");
    }

    private Object feedback(Req r) {
        if (user(r.i("id")) == null) throw new Fail(2, "请先登录");
        if (r.s("desc").isEmpty()) throw new Fail(2, "请填写反馈内容");
        insert("feedbacks", obj("user_id", r.i("id"), "title", r.s("title"), "desc", r.s("desc"), "time", now()));
        return reply(0, "感谢您的反馈", null);
    }

    private Object addError(Req r) {
        Map<String, Object> m = new LinkedHashMap<>(r.p);
        m.put("time", now());
        insert("errors", m);
        return ok(null, "");
    }

    // ---- messages ----

    private void message(int uid, int type, String title, String desc, int orderId) {
        insert("messages", obj("user_id", uid, "type", type, "title", title, "desc", desc, "addtime", now(), "order_id", orderId));
    }

    private List<Map<String, Object>> messagesOf(int uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : sorted(t("messages"), "id", true)) if (num(m.get("user_id")) == uid || num(m.get("user_id")) == 0) l.add(m);
        return l;
    }

    private int unread(int uid) {
        int n = 0;
        for (Map<String, Object> m : messagesOf(uid)) if (!reads.contains(uid + "/" + m.get("id"))) n++;
        return n;
    }

    private Map<String, Object> messageOut(Map<String, Object> m, int uid) {
        return obj("id", m.get("id"), "type", m.get("type"), "title", m.get("title"), "desc", m.get("desc"), "addtime", m.get("addtime"),
                "order_id", m.get("order_id"), "is_read", reads.contains(uid + "/" + m.get("id")) ? 1 : 0);
    }

    private Object announceList(Req r) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : messagesOf(uid)) if (r.i("type") == 0 || num(m.get("type")) == r.i("type")) l.add(messageOut(m, uid));
        return ok(page(l, r), "");
    }

    private Object announceCont(Req r) {
        int uid = num(me(r).get("id"));
        for (Map<String, Object> m : messagesOf(uid)) {
            if (num(m.get("id")) == r.i("anon_id")) {
                reads.add(uid + "/" + m.get("id"));
                return ok(messageOut(m, uid), "");
            }
        }
        throw fail("消息不存在");
    }

    // ---- addresses ----

    private Map<String, Object> addressOut(Map<String, Object> a) {
        return obj("id", a.get("id"), "user_id", a.get("user_id"), "name", str(a.get("name")), "mobile", str(a.get("mobile")),
                "code", str(a.get("code")), "area", num(a.get("area")), "address", str(a.get("address")),
                "is_yes", num(a.get("is_yes")), "create_time", num(a.get("create_time")));
    }

    private void makeDefault(Map<String, Object> a) {
        for (Map<String, Object> o : t("addresses")) if (num(o.get("user_id")) == num(a.get("user_id"))) o.put("is_yes", 0);
        a.put("is_yes", 1);
    }

    private Object myAddress(Req r) {
        Map<String, Object> u = me(r);
        int uid = num(u.get("id"));
        String dotype = r.s("dotype");
        if (dotype.equals("add") || dotype.equals("edit")) {
            if (r.s("name").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty()) throw fail("请填写收货人、电话和详细地址");
            Map<String, Object> a = dotype.equals("add") ? insert("addresses", obj("user_id", uid, "create_time", now(), "is_yes", 0)) : own("addresses", r.i("adr_id"), u);
            copy(a, r, "name", "mobile", "code", "address");
            a.put("area", r.i("area"));
            boolean first = true;
            for (Map<String, Object> o : t("addresses")) if (o != a && num(o.get("user_id")) == uid) first = false;
            if (r.i("is_yes") == 1 || first) makeDefault(a);
            else a.put("is_yes", 0);
            return ok(null, dotype.equals("add") ? "地址已添加" : "地址已修改");
        }
        if (dotype.equals("del")) {
            Map<String, Object> a = own("addresses", r.i("adr_id"), u);
            t("addresses").remove(a);
            if (num(a.get("is_yes")) == 1)
                for (Map<String, Object> o : sorted(t("addresses"), "id", true)) if (num(o.get("user_id")) == uid) { makeDefault(o); break; }
            return ok(null, "地址已删除");
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : sorted(t("addresses"), "is_yes", true)) if (num(a.get("user_id")) == uid) l.add(addressOut(a));
        return ok(page(l, r), "");
    }

    private Object defaultAddress(Req r) {
        Map<String, Object> u = me(r);
        if (r.i("adr_id") != 0) makeDefault(own("addresses", r.i("adr_id"), u));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : t("addresses")) if (num(a.get("user_id")) == num(u.get("id")) && num(a.get("is_yes")) == 1) l.add(addressOut(a));
        return ok(l, "");
    }

    // ---- partners and shops ----

    private Map<String, Object> applicationOf(int uid) {
        for (Map<String, Object> p : t("partners")) if (num(p.get("user_id")) == uid) return p;
        return null;
    }

    /** The approved shop of a user (store id = owner's user id). */
    private Map<String, Object> partnerOf(int uid) {
        Map<String, Object> p = applicationOf(uid);
        return p != null && num(p.get("status")) == 3 ? p : null;
    }

    private Map<String, Object> partnerOut(Map<String, Object> p) {
        int uid = num(p.get("user_id"));
        return obj("id", p.get("id"), "user_id", uid, "name", str(p.get("name")), "address", str(p.get("address")), "area", num(p.get("area")),
                "licence", str(p.get("licence")), "licence_thumb", str(p.get("licence_thumb")), "lng_lat", p.get("longitude") == null ? "" : p.get("longitude") + "," + p.get("latitude"),
                "mobile", str(p.get("mobile")), "contact", str(p.get("contact")), "desc", str(p.get("desc")), "site", "",
                "status", num(p.get("status")), "bo_res", str(p.get("bo_res")), "update_time", num(p.get("update_time")),
                "cate_id", cate(p.get("cate_id")), "img_url", imageList("partner", uid, "thumb", "id", "partner_id", num(p.get("id"))));
    }

    private Object myPartner(Req r) {
        Map<String, Object> u = me(r);
        int uid = num(u.get("id"));
        Map<String, Object> p = applicationOf(uid);
        String dotype = r.s("dotype");
        if (!dotype.equals("add") && !dotype.equals("edit")) return ok(p == null ? null : partnerOut(p), "");
        if (p != null && num(p.get("status")) == 3) throw fail("您已通过审核，无需重复申请");
        if (r.s("name").isEmpty() || r.s("licence").isEmpty()) throw fail("请填写公司名称和营业执照号");
        Object[] thumb = r.f.get("licence_thumb");
        if (thumb == null && (p == null || str(p.get("licence_thumb")).isEmpty())) throw fail("请上传营业执照照片");
        if (p == null) p = insert("partners", obj("user_id", uid, "create_time", now()));
        copy(p, r, "name", "address", "licence", "contact", "mobile", "desc");
        p.put("area", r.i("area"));
        p.put("cate_id", r.i("cate_id"));
        if (thumb != null) p.put("licence_thumb", save(thumb));
        p.put("status", 1);
        p.put("bo_res", "");
        p.put("update_time", now());
        message(uid, 1, "入驻申请已提交", "您的商家入驻申请已提交，请等待审核。", 0);
        return ok(partnerOut(p), "申请已提交，请等待审核");
    }

    private double averageStar(int storeId) {
        int n = 0, sum = 0;
        for (Map<String, Object> c : t("comments"))
            if (num(c.get("store_id")) == storeId) {
                n++;
                sum += num(c.get("miao_star")) + num(c.get("liu_star")) + num(c.get("fuwu_star"));
            }
        return n == 0 ? 5 : sum / (3.0 * n);
    }

    private Map<String, Object> shopOut(Map<String, Object> p, int viewer, boolean detail) {
        int sid = num(p.get("user_id"));
        Map<String, Object> u = user(sid);
        Map<String, Object> m = obj("id", p.get("id"), "user_id", sid, "name", str(p.get("name")), "area", num(p.get("area")), "desc", str(p.get("desc")),
                "avatar", str(p.get("avatar")).isEmpty() && u != null ? str(u.get("avatar")) : str(p.get("avatar")), "address", str(p.get("address")),
                "mobile", str(p.get("mobile")), "longitude", str(p.get("longitude")), "latitude", str(p.get("latitude")),
                "cate_id", num(p.get("cate_id")), "status", num(p.get("status")), "create_time", num(p.get("create_time")),
                "catename", Json.write(cate(p.get("cate_id"))), "is_favorite", favorite(viewer, 0, sid) != null ? 1 : 0);
        if (detail) {
            List<Map<String, Object>> goods = new ArrayList<>(), supplies = new ArrayList<>(), comments = new ArrayList<>(), bills = new ArrayList<>();
            for (Map<String, Object> g : list(seed.get("goods")))
                if (num(g.get("store_id")) == sid) goods.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "price", g.get("price"), "img_url", g.get("img_url")));
            for (Map<String, Object> s : sorted(t("supplies"), "id", true)) if (num(s.get("user_id")) == sid) supplies.add(supplyOut(s, viewer, false));
            for (Map<String, Object> c : sorted(t("comments"), "id", true)) if (num(c.get("store_id")) == sid) comments.add(commentOut(c));
            if (viewer == sid) for (Map<String, Object> o : sorted(t("orders"), "id", true)) if (num(o.get("store_id")) == sid) bills.add(billOut(o));
            m.put("same_goods_list", goods);
            m.put("same_supply_list", supplies);
            m.put("comment_list", comments);
            m.put("bill_list", bills);
        }
        return m;
    }

    private Object storeDetail(Req r) {
        Map<String, Object> p = partnerOf(r.i("store_id"));
        if (p == null) throw fail("店铺不存在");
        return ok(shopOut(p, r.i("id"), true), "");
    }

    private Object searchStore(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> p : t("partners"))
            if (num(p.get("status")) == 3 && inArea(num(p.get("area")), r) && contains(r.s("keyword"), p.get("name"), p.get("desc"), p.get("address")))
                l.add(shopOut(p, r.i("id"), false));
        return ok(page(l, r), "");
    }

    // ---- supply / demand posts ----

    private Map<String, Object> supplyOut(Map<String, Object> s, int viewer, boolean detail) {
        int sid = num(s.get("id")), uid = num(s.get("user_id"));
        Map<String, Object> u = user(uid), p = partnerOf(uid);
        List<Map<String, Object>> imgs = images("supply", sid);
        Map<String, Object> m = obj("id", sid, "user_id", uid, "title", str(s.get("title")), "fu_title", str(s.get("fu_title")), "is_true", num(s.get("is_true")),
                "price", str(s.get("price")), "mobile", str(s.get("mobile")), "contact", str(s.get("contact")), "desc", str(s.get("desc")),
                "hits", str(num(s.get("hits"))), "total_hits", str(num(s.get("hits"))), "create_time", num(s.get("create_time")),
                "update_time", num(s.get("update_time")), "is_partner", p != null ? 1 : 0, "partner_id", p != null ? num(p.get("id")) : 0, "company_name", p != null ? str(p.get("name")) : "",
                "address", p != null ? str(p.get("address")) : "", "name", str(s.get("contact")), "nickname", u == null ? "" : str(u.get("nickname")),
                "avatar", u == null ? "" : str(u.get("avatar")), "longitude", str(s.get("longitude")), "latitude", str(s.get("latitude")),
                "is_favorite", favorite(viewer, 2, sid) != null ? 1 : 0, "cate_id", cate(s.get("cate_id")), "area", num(s.get("area")),
                "img_url", detail ? imageList("supply", sid, "image_url", "image_id", "supply_id", sid) : imgs.isEmpty() ? "" : imgs.get(0).get("url"));
        if (detail) {
            List<Map<String, Object>> same = new ArrayList<>();
            for (Map<String, Object> o : sorted(t("supplies"), "update_time", true))
                if (o != s && num(o.get("is_true")) == num(s.get("is_true")) && same.size() < 5) same.add(supplyOut(o, viewer, false));
            m.put("same_supply_list", same);
        }
        return m;
    }

    private Object mySupply(Req r) {
        String dotype = r.s("dotype");
        if (dotype.equals("add") || dotype.equals("edit")) {
            Map<String, Object> u = me(r);
            if (r.s("title").isEmpty()) throw fail("请填写标题");
            Map<String, Object> s = dotype.equals("add") ? insert("supplies", obj("user_id", u.get("id"), "hits", 0, "create_time", now())) : own("supplies", r.i("supply_id"), u);
            copy(s, r, "title", "fu_title", "price", "mobile", "desc", "contact", "longitude", "latitude");
            s.put("cate_id", r.i("cate_id"));
            s.put("is_true", r.i("is_true"));
            s.put("area", r.i("area"));
            s.put("update_time", now());
            List<String> paths = saveAll(r, "image_url");
            if (!paths.isEmpty()) setImages("supply", num(s.get("id")), num(u.get("id")), paths);
            return ok(null, dotype.equals("add") ? "发布成功" : "修改成功");
        }
        Map<String, Object> s = row("supplies", r.i("supply_id"));
        if (s == null) throw fail("信息不存在或已删除");
        if (num(s.get("user_id")) != r.i("id")) s.put("hits", num(s.get("hits")) + 1);
        return ok(supplyOut(s, r.i("id"), true), "");
    }

    private Object supplyList(Req r) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : sorted(t("supplies"), "update_time", true))
            if (num(s.get("user_id")) == uid && (r.s("is_true").isEmpty() || num(s.get("is_true")) == r.i("is_true"))) l.add(supplyOut(s, uid, false));
        return ok(page(l, r), "");
    }

    /** Public posts by is_true (design_need: 2; search_supply: the request's), category and area. */
    private Object supplySearch(Req r, int isTrue) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : sorted(t("supplies"), "update_time", true))
            if ((isTrue >= 0 ? num(s.get("is_true")) == isTrue : r.s("is_true").isEmpty() || num(s.get("is_true")) == r.i("is_true"))
                    && inCategory(num(s.get("cate_id")), r.i("cate_id")) && inArea(num(s.get("area")), r)) l.add(supplyOut(s, r.i("id"), false));
        return ok(page(l, r), "");
    }

    private Object supplyKeyword(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : sorted(t("supplies"), "update_time", true))
            if (inArea(num(s.get("area")), r) && contains(r.s("keyword"), s.get("title"), s.get("fu_title"), s.get("desc"))) l.add(supplyOut(s, r.i("id"), false));
        return ok(page(l, r), "");
    }

    // ---- company recruit posts (recruit_job) ----

    private Map<String, Object> jobOut(Map<String, Object> j) {
        int uid = num(j.get("user_id"));
        Map<String, Object> u = user(uid), p = partnerOf(uid);
        return obj("id", j.get("id"), "user_id", uid, "title", str(j.get("title")), "desc", str(j.get("desc")), "intro", str(j.get("intro")),
                "mobile", str(j.get("mobile")), "contact", str(j.get("contact")), "hits", str(num(j.get("hits"))), "price", "",
                "create_time", num(j.get("create_time")), "update_time", num(j.get("update_time")), "cate_id", cate(j.get("cate_id")), "area", num(j.get("area")),
                "company_name", p != null ? str(p.get("name")) : u == null ? "" : str(u.get("nickname")), "is_partner", p != null ? 1 : 0,
                "partner_id", p != null ? num(p.get("id")) : 0, "address", p != null ? str(p.get("address")) : "",
                "longitude", p != null ? str(p.get("longitude")) : "", "latitude", p != null ? str(p.get("latitude")) : "",
                "name", str(j.get("contact")), "nickname", u == null ? "" : str(u.get("nickname")), "avatar", u == null ? "" : str(u.get("avatar")),
                "img_url", "", "education", dictText(j.get("education")), "count", dictText(j.get("count")), "wages", dictText(j.get("wages")),
                "job_year", dictText(j.get("job_year")), "valuetime", dictText(j.get("valuetime")), "benefit", Json.write(dictList(j.get("benefit"))));
    }

    private Object recruitJob(Req r) {
        String dotype = r.s("dotype");
        if (dotype.equals("add") || dotype.equals("edit")) {
            Map<String, Object> u = me(r);
            if (r.s("title").isEmpty()) throw fail("请填写招聘标题");
            Map<String, Object> j = dotype.equals("add") ? insert("jobs", obj("user_id", u.get("id"), "hits", 0, "create_time", now())) : own("jobs", r.i("recruit_id"), u);
            copy(j, r, "title", "desc", "benefit", "mobile", "contact", "intro");
            for (String k : new String[]{"cate_id", "education", "count", "wages", "area", "valuetime", "job_year"}) j.put(k, r.i(k));
            j.put("update_time", now());
            return ok(jobOut(j), dotype.equals("add") ? "发布成功" : "修改成功");
        }
        Map<String, Object> j = row("jobs", r.i("recruit_id"));
        if (j == null) throw fail("招聘信息不存在或已删除");
        if (num(j.get("user_id")) != r.i("id")) j.put("hits", num(j.get("hits")) + 1);
        return ok(jobOut(j), "");
    }

    private Object hrRecruitList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> j : sorted(t("jobs"), "update_time", true))
            if (inCategory(num(j.get("cate_id")), r.i("cate_id")) && inArea(num(j.get("area")), r)) l.add(jobOut(j));
        return ok(page(l, r), "");
    }

    // ---- resumes and job-seeker posts (my_recruit) ----

    private Map<String, Object> resumeOf(int memberId) {
        for (Map<String, Object> m : t("resumes")) if (num(m.get("member_id")) == memberId) return m;
        return null;
    }

    private Map<String, Object> resumeOut(Map<String, Object> res) {
        int mid = num(res.get("member_id")), rid = num(res.get("id"));
        Map<String, Object> u = user(mid);
        return obj("id", rid, "member_id", mid, "name", str(res.get("name")), "sex", num(res.get("sex")), "birthday", str(res.get("birthday")),
                "home", str(res.get("home")), "mobile", str(res.get("mobile")), "email", str(res.get("email")), "desc", str(res.get("desc")),
                "to_area", num(res.get("to_area")), "area", num(res.get("area")), "she_type", num(res.get("she_type")), "zu", str(res.get("zu")),
                "id_type", num(res.get("id_type")), "avatar", u == null ? "" : str(u.get("avatar")), "update_time", num(res.get("update_time")),
                "cate_id", cate(res.get("cate_id")), "img_url", imageList("resume", mid, "image_url", "image_id", "resume_id", rid),
                "peo_count", dictText(res.get("peo_count")), "zhuan_type", dictText(res.get("zhuan_type")), "dui_type", dictText(res.get("dui_type")),
                "job_year", dictText(res.get("job_year")), "education", dictText(res.get("education")), "wages", dictText(res.get("wages")));
    }

    private Object myResume(Req r) {
        String dotype = r.s("dotype");
        if (dotype.equals("add") || dotype.equals("edit")) {
            Map<String, Object> u = me(r);
            int uid = num(u.get("id"));
            if (r.s("name").isEmpty()) throw fail("请填写姓名");
            Map<String, Object> res = resumeOf(uid);
            if (res == null) res = insert("resumes", obj("member_id", uid));
            copy(res, r, "name", "birthday", "home", "mobile", "email", "desc", "zu");
            for (String k : new String[]{"id_type", "sex", "education", "job_year", "cate_id", "area", "zhuan_type", "peo_count", "dui_type", "she_type", "wages", "to_area"}) res.put(k, r.i(k));
            res.put("update_time", now());
            u.put("idtype", r.i("id_type"));
            return ok(resumeOut(res), "简历已保存");
        }
        Map<String, Object> res = resumeOf(r.i("id"));
        return ok(res == null ? null : resumeOut(res), "");
    }

    private Object designList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        int designer = typeCategory(2);
        for (Map<String, Object> res : sorted(t("resumes"), "update_time", true))
            if (inCategory(num(res.get("cate_id")), r.i("cate_id") != 0 ? r.i("cate_id") : designer) && inArea(num(res.get("area")), r)) l.add(resumeOut(res));
        return ok(page(l, r), "");
    }

    private Map<String, Object> seekOut(Map<String, Object> s) {
        int uid = num(s.get("user_id"));
        Map<String, Object> u = user(uid), res = resumeOf(uid);
        int idType = u == null ? 0 : num(u.get("idtype"));
        return obj("id", s.get("id"), "member_id", uid, "title", str(s.get("title")), "mobile", str(s.get("mobile")), "email", str(s.get("email")),
                "hits", num(s.get("hits")), "desc", str(s.get("desc")), "bei", str(s.get("bei")), "contactor", str(s.get("contactor")),
                "name", res != null ? str(res.get("name")) : u == null ? "" : str(u.get("nickname")), "avatar", u == null ? "" : str(u.get("avatar")),
                "id_type", idType >= 1 && idType <= 4 ? ID_TYPES[idType - 1] : "", "job_type", idType >= 1 && idType <= 4 ? ID_TYPES[idType - 1] : "", "area", num(s.get("area")),
                "create_time", num(s.get("create_time")), "update_time", num(s.get("update_time")), "benefit", dictList(s.get("benefit")),
                "education", res == null ? "" : dictText(res.get("education")), "valuetime", dictText(s.get("valuetime")), "wages", dictText(s.get("wages")));
    }

    private Object myRecruit(Req r) {
        String dotype = r.s("dotype");
        if (dotype.equals("add") || dotype.equals("edit")) {
            Map<String, Object> u = me(r);
            if (r.s("title").isEmpty()) throw fail("请填写求职标题");
            Map<String, Object> s = dotype.equals("add") ? insert("seeks", obj("user_id", u.get("id"), "hits", 0, "create_time", now())) : own("seeks", r.i("recruit_id"), u);
            copy(s, r, "title", "mobile", "email", "benefit", "contactor", "desc", "bei");
            for (String k : new String[]{"area", "wages", "valuetime"}) s.put(k, r.i(k));
            s.put("update_time", now());
            return ok(null, dotype.equals("add") ? "发布成功" : "修改成功");
        }
        Map<String, Object> s = row("seeks", r.i("recruit_id"));
        if (s == null && dotype.isEmpty()) return ok(newSeek(me(r)), "");
        if (s == null) throw fail("求职信息不存在或已删除");
        if (num(s.get("user_id")) != r.i("id")) s.put("hits", num(s.get("hits")) + 1);
        return ok(seekOut(s), "");
    }

    /** What a new job-seeker post starts from: the poster's identity as its job type, and the resume's (or account's) contacts. */
    private Map<String, Object> newSeek(Map<String, Object> u) {
        int idType = num(u.get("idtype"));
        Map<String, Object> res = resumeOf(num(u.get("id")));
        return obj("id", 0, "job_type", idType >= 1 && idType <= 4 ? ID_TYPES[idType - 1] : "",
                "mobile", res != null && !str(res.get("mobile")).isEmpty() ? str(res.get("mobile")) : str(u.get("mobile")), "email", res == null ? "" : str(res.get("email")));
    }

    private Object hrJobList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> s : sorted(t("seeks"), "update_time", true)) {
            Map<String, Object> u = user(num(s.get("user_id"))), res = resumeOf(num(s.get("user_id")));
            int want = r.i("cate_id");
            boolean cateOk = want == 0 || (u != null && typeCategory(num(u.get("idtype"))) == want) || (res != null && inCategory(num(res.get("cate_id")), want));
            if (cateOk && inArea(num(s.get("area")), r)) l.add(seekOut(s));
        }
        return ok(page(l, r), "");
    }

    private Object seekPage(Req r) {
        Map<String, Object> s = row("seeks", r.i("recruit_id"));
        if (s == null) return html("求职信息", "<p>求职信息不存在或已删除</p>");
        Map<String, Object> o = seekOut(s);
        boolean shown = num(s.get("user_id")) == r.i("id") || viewed(r.i("id"), 0, num(s.get("user_id")));
        return html(str(o.get("title")), "<h3>" + esc(o.get("title")) + "</h3><p>求职者：" + esc(o.get("name")) + "（" + esc(o.get("job_type")) + "）</p><p>期望地区："
                + esc(areaName(num(o.get("area")))) + "</p><p>期望薪资：" + esc(dictName(num(s.get("wages")))) + "</p><p>" + esc(o.get("desc")) + "</p><p>联系电话："
                + (shown ? esc(o.get("mobile")) : "开通VIP后可查看") + "</p>");
    }

    private Object resumePage(Req r) {
        Map<String, Object> res = resumeOf(r.i("resume_id"));
        if (res == null) return html("简历", "<p>该用户尚未填写简历</p>");
        boolean shown = num(res.get("member_id")) == r.i("id") || viewed(r.i("id"), 0, num(res.get("member_id")));
        return html(str(res.get("name")) + "的简历", "<h3>" + esc(res.get("name")) + "</h3><p>类别：" + esc(cate(res.get("cate_id")).get("cate_name")) + "</p><p>学历："
                + esc(dictName(num(res.get("education")))) + "</p><p>工作年限：" + esc(dictName(num(res.get("job_year")))) + "</p><p>" + esc(res.get("desc"))
                + "</p><p>联系电话：" + (shown ? esc(res.get("mobile")) : "开通VIP后可查看") + "</p>");
    }

    // ---- VIP ----

    private boolean viewed(int uid, int type, int memberOrSupply) {
        for (Map<String, Object> v : t("viewlogs"))
            if (num(v.get("user_id")) == uid && num(v.get("type")) == type && num(v.get(type == 0 ? "member_id" : "read_id")) == memberOrSupply) return true;
        return false;
    }

    /** Shows a resume's (type 0) or a post's (type 1) phone number for one VIP view. */
    private Object vipView(Req r, int type) {
        Map<String, Object> u = me(r);
        int uid = num(u.get("id")), readId, member;
        String title, mobile;
        if (type == 1) {
            Map<String, Object> s = row("supplies", r.i("supply_id"));
            if (s == null) throw fail("信息不存在或已删除");
            readId = num(s.get("id"));
            member = num(s.get("user_id"));
            title = str(s.get("title"));
            mobile = str(s.get("mobile"));
        } else {
            Map<String, Object> res = r.i("member_id") != 0 ? resumeOf(r.i("member_id")) : row("resumes", r.i("resume_id"));
            Map<String, Object> m = user(r.i("member_id") != 0 ? r.i("member_id") : res == null ? 0 : num(res.get("member_id")));
            if (m == null) throw fail("简历不存在");
            member = num(m.get("id"));
            readId = res == null ? member : num(res.get("id"));
            title = res == null ? str(m.get("nickname")) : str(res.get("name"));
            mobile = res == null ? str(m.get("mobile")) : str(res.get("mobile"));
        }
        if (!viewed(uid, type, type == 0 ? member : readId)) {
            if (num(u.get("is_vip")) != 1 || num(u.get("last_vip")) <= 0) throw fail("您的VIP查看次数不足，请先开通VIP");
            u.put("last_vip", num(u.get("last_vip")) - 1);
            insert("viewlogs", obj("user_id", uid, "type", type, "read_id", readId, "member_id", member, "title", title, "time", now()));
        }
        return ok(obj("mobile", mobile, "last_vip", num(u.get("last_vip"))), "");
    }

    private Map<String, Object> prepayment(int paymentType, String sn, String name, String desc, double amount) {
        if (paymentType == 2) return obj("goods_name", name, "desc", desc, "out_trade_no", sn, "order_amount", amount);
        Map<String, Object> set = (Map<String, Object>) seed.get("settings");
        // The prepayid here is a random "wx"-prefixed hex string made on the spot. With WeChat
        // Pay, a prepayid is issued by WeChat's unified-order interface, and the app's payment SDK
        // expects that issued value.
        Map<String, Object> m = obj("appid", str(set.get("wx_appid")), "partnerid", str(set.get("wx_partnerid")), "prepayid", "wx" + Long.toHexString(random.nextLong()),
                "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(now()));
        // This sign is the uppercase MD5 of this map's JSON text followed by the order number.
        // WeChat Pay signs differently: it sorts the parameters by key, joins them as key=value
        // pairs with &, appends &key= and the merchant API key, and takes the uppercase MD5 of
        // that. A real WeChat client would therefore reject this signature.
        m.put("sign", md5(Json.write(m) + sn));
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object vipOrder(Req r) {
        Map<String, Object> u = me(r);
        int typeId = r.i("vip_id") != 0 ? r.i("vip_id") : r.i("type_id") != 0 ? r.i("type_id") : r.i("vip_type");
        Map<String, Object> type = null;
        for (Map<String, Object> v : list(seed.get("vip_types"))) if (num(v.get("id")) == typeId) type = v;
        if (type == null) throw fail("请选择VIP套餐");
        int method = r.i("payment_type") == 2 ? 2 : 1;
        String sn = "VIP" + time(now(), "yyyyMMddHHmmss") + nextId;
        insert("recharges", obj("user_id", u.get("id"), "order_num", sn, "vip_id", typeId, "vip_count", type.get("count"), "price", type.get("price"),
                "method", method, "status", 0, "time", now(), "pay_time", 0));
        Map<String, Object> pay = prepayment(method, sn, str(type.get("name")), "VIP查看次数" + type.get("count") + "次", dbl(type.get("price")));
        pay.put("order_num", sn);
        return ok(pay, "VIP订单已生成，请完成支付");
    }

    private Object rechargeLog(Req r) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : sorted(t("recharges"), "time", true)) if (num(c.get("user_id")) == uid && num(c.get("status")) == 1) l.add(c);
        return ok(page(l, r), "");
    }

    // ---- favourites, comments, counts ----

    private Map<String, Object> favorite(int uid, int type, int readId) {
        for (Map<String, Object> f : t("favorites"))
            if (num(f.get("user_id")) == uid && num(f.get("type")) == type && num(f.get("read_id")) == readId) return f;
        return null;
    }

    private Map<String, Object> goods(int id) {
        for (Map<String, Object> g : list(seed.get("goods"))) if (num(g.get("goods_id")) == id) return g;
        return null;
    }

    private Object addFavorite(Req r) {
        Map<String, Object> u = me(r);
        int type = r.i("type"), readId = r.i("read_id");
        boolean exists = type == 0 ? partnerOf(readId) != null : type == 1 ? goods(readId) != null : type == 2 && row("supplies", readId) != null;
        if (!exists) throw fail("收藏的对象不存在");
        Map<String, Object> f = favorite(num(u.get("id")), type, readId);
        if (f != null) {
            t("favorites").remove(f);
            return ok(obj("is_favorite", 0), "已取消收藏");
        }
        insert("favorites", obj("user_id", u.get("id"), "type", type, "read_id", readId, "time", now()));
        return ok(obj("is_favorite", 1), "收藏成功");
    }

    private Object favoriteList(Req r) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> f : sorted(t("favorites"), "id", true)) {
            if (num(f.get("user_id")) != uid || num(f.get("type")) != r.i("type")) continue;
            int readId = num(f.get("read_id"));
            Map<String, Object> m = obj("id", f.get("id"), "user_id", uid, "read_id", readId, "type", f.get("type"), "time", f.get("time"));
            if (r.i("type") == 0) {
                Map<String, Object> p = partnerOf(readId);
                if (p == null) continue;
                int count = 0;
                for (Map<String, Object> g : list(seed.get("goods"))) if (num(g.get("store_id")) == readId) count++;
                m.putAll(obj("title", p.get("name"), "store_name", p.get("name"), "avatar", shopOut(p, uid, false).get("avatar"), "areaname", areaName(num(p.get("area"))),
                        "cate_name", cate(p.get("cate_id")).get("cate_name"), "average_star", (int) Math.round(averageStar(readId)), "total_procount", count,
                        "longitude", str(p.get("longitude")), "latitude", str(p.get("latitude")), "gprs", str(p.get("address"))));
            } else if (r.i("type") == 1) {
                Map<String, Object> g = goods(readId);
                if (g == null) continue;
                Map<String, Object> p = partnerOf(num(g.get("store_id")));
                m.putAll(obj("title", g.get("goods_name"), "fu_title", g.get("goods_names"), "avatar", g.get("img_url"), "price", str(g.get("price")),
                        "store_name", p == null ? "" : p.get("name"), "areaname", areaName(num(g.get("area_id"))), "cate_name", cate(g.get("cate_id")).get("cate_name")));
            } else {
                Map<String, Object> s = row("supplies", readId);
                if (s == null) continue;
                Map<String, Object> o = supplyOut(s, uid, false);
                m.putAll(obj("title", o.get("title"), "fu_title", o.get("fu_title"), "avatar", o.get("img_url"), "price", o.get("price"),
                        "areaname", areaName(num(s.get("area"))), "cate_name", ((Map<String, Object>) o.get("cate_id")).get("cate_name"),
                        "longitude", o.get("longitude"), "latitude", o.get("latitude")));
            }
            l.add(m);
        }
        return ok(page(l, r), "");
    }

    private Object sumCount(Req r) {
        int uid = num(me(r).get("id"));
        int[] fav = new int[3];
        for (Map<String, Object> f : t("favorites")) if (num(f.get("user_id")) == uid && num(f.get("type")) < 3) fav[num(f.get("type"))]++;
        int posts = 0, hits = 0;
        for (Map<String, Object> s : t("supplies"))
            if (num(s.get("user_id")) == uid) {
                posts++;
                hits += num(s.get("hits"));
            }
        return ok(obj("total_count", fav[0] + fav[1] + fav[2], "total_stcount", fav[0], "total_procount", fav[1], "total_gqcount", fav[2],
                "total_tie", String.valueOf(posts), "total_hits", String.valueOf(hits)), "");
    }

    private Map<String, Object> commentOut(Map<String, Object> c) {
        Map<String, Object> u = user(num(c.get("user_id"))), g = goods(num(c.get("goods_id")));
        String name = u == null ? "" : str(u.get("nickname")).isEmpty() ? str(u.get("mobile")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : str(u.get("nickname"));
        return obj("id", c.get("id"), "user_id", c.get("user_id"), "goods_id", c.get("goods_id"), "order_id", c.get("order_id"), "desc", c.get("desc"),
                "miao_star", c.get("miao_star"), "liu_star", c.get("liu_star"), "fuwu_star", c.get("fuwu_star"), "add_time", c.get("add_time"),
                "user_name", name, "avatar", u == null ? "" : str(u.get("avatar")), "goods_name", g == null ? "" : g.get("goods_name"),
                "img_url", imageList("comment", num(c.get("id")), "image_url", "image_id", "comment_id", num(c.get("id"))));
    }

    private Object addComment(Req r) {
        Map<String, Object> u = me(r);
        Map<String, Object> o = own("orders", r.i("order_id"), u);
        if (num(o.get("order_status")) != 4 || num(o.get("is_commented")) == 1) throw fail("该订单当前不能评价");
        if (r.s("desc").isEmpty()) throw fail("请填写评价内容");
        Map<String, Object> c = insert("comments", obj("user_id", u.get("id"), "goods_id", o.get("product_id"), "order_id", o.get("id"), "store_id", o.get("store_id"),
                "desc", r.s("desc"), "miao_star", r.i("miao_star"), "liu_star", r.i("liu_star"), "fuwu_star", r.i("fuwu_star"), "add_time", now()));
        for (String p : saveAll(r, "image_url")) addImage("comment", num(c.get("id")), num(u.get("id")), p);
        o.put("is_commented", 1);
        message(num(u.get("id")), 2, "评价成功", "订单" + o.get("order_sn") + "已评价，感谢您的反馈。", num(o.get("id")));
        return ok(commentOut(c), "评价成功");
    }

    private Object delList(Req r) {
        Map<String, Object> u = me(r);
        int id = r.i("list_id");
        switch (r.i("model_id")) {
            case 1: {
                Map<String, Object> s = own("supplies", id, u);
                t("supplies").remove(s);
                t("images").removeAll(images("supply", id));
                break;
            }
            case 2: t("jobs").remove(own("jobs", id, u)); break;
            case 3: t("seeks").remove(own("seeks", id, u)); break;
            case 4: {
                Map<String, Object> o = own("orders", id, u);
                int st = num(o.get("order_status"));
                if (st != 1 && st != 4 && st != 5) throw fail("订单进行中，不能删除");
                if (st == 4 && num(o.get("is_commented")) == 0) throw fail("请先评价再删除订单");
                t("orders").remove(o);
                break;
            }
            case 5: t("favorites").remove(own("favorites", id, u)); break;
            default: throw fail("未知的删除类型");
        }
        return ok(null, "删除成功");
    }

    // ---- goods ----

    private Map<String, Object> goodsOut(Map<String, Object> g, int viewer, boolean detail) {
        int gid = num(g.get("goods_id")), sid = num(g.get("store_id"));
        Map<String, Object> p = partnerOf(sid);
        int comments = 0, collects = 0;
        for (Map<String, Object> c : t("comments")) if (num(c.get("goods_id")) == gid) comments++;
        for (Map<String, Object> f : t("favorites")) if (num(f.get("type")) == 1 && num(f.get("read_id")) == gid) collects++;
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.remove("freight");
        List<Map<String, Object>> spec = new ArrayList<>();
        for (Map<String, Object> s : list(g.get("spec"))) {
            Map<String, Object> x = new LinkedHashMap<>(s);
            x.put("goods_id", gid);
            spec.add(x);
        }
        m.putAll(obj("spec", spec, "is_spec", spec.isEmpty() ? 0 : 1, "is_sale", 1, "is_hide", 0, "size_id", 0, "size_value", "",
                "areaname", areaName(num(g.get("area_id"))), "store_name", p == null ? "" : p.get("name"), "shop_name", p == null ? "" : p.get("name"),
                "shop_address", p == null ? "" : p.get("address"), "shop_phone", p == null ? "" : p.get("mobile"),
                "longitude", p == null ? "" : str(p.get("longitude")), "latitude", p == null ? "" : str(p.get("latitude")),
                "comments", comments, "collects", collects, "update_time", g.get("create_time"), "is_favorite", favorite(viewer, 1, gid) != null ? 1 : 0));
        if (detail) {
            List<Map<String, Object>> cl = new ArrayList<>(), same = new ArrayList<>();
            for (Map<String, Object> c : sorted(t("comments"), "id", true)) if (num(c.get("goods_id")) == gid) cl.add(commentOut(c));
            for (Map<String, Object> o : list(seed.get("goods")))
                if (o != g && num(o.get("store_id")) == sid)
                    same.add(obj("goods_id", o.get("goods_id"), "goods_name", o.get("goods_name"), "desc", o.get("goods_names"), "price", o.get("price"), "img_url", o.get("img_url")));
            m.put("comment_list", cl);
            m.put("same_goods_list", same);
            m.put("partner_detail", p == null ? new LinkedHashMap<>() : shopOut(p, viewer, false));
        }
        return m;
    }

    private Object goodsList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : sorted(list(seed.get("goods")), "sort_order", false))
            if (inCategory(num(g.get("cate_id")), r.i("cate_id")) && inArea(num(g.get("area_id")), r)) l.add(goodsOut(g, r.i("id"), false));
        return ok(page(l, r), "");
    }

    private Object recomGoods(Req r) {
        String field = r.s("sort_field").isEmpty() ? "goods_id" : r.s("sort_field").equals("id") ? "goods_id" : r.s("sort_field");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : sorted(list(seed.get("goods")), field, true))
            if (num(g.get("recommended")) == 1 && inArea(num(g.get("area_id")), r) && (r.i("row_num") <= 0 || l.size() < r.i("row_num"))) l.add(goodsOut(g, r.i("id"), false));
        return ok(l, "");
    }

    private Object searchGoods(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : sorted(list(seed.get("goods")), "sort_order", false))
            if (inArea(num(g.get("area_id")), r) && contains(r.s("keyword"), g.get("goods_name"), g.get("goods_names"), g.get("brand_name"))) l.add(goodsOut(g, r.i("id"), false));
        return ok(page(l, r), "");
    }

    private Object goodsDetail(Req r) {
        Map<String, Object> g = goods(r.i("goods_id"));
        if (g == null) throw fail("商品不存在或已下架");
        g.put("views", num(g.get("views")) + 1);
        return ok(goodsOut(g, r.i("id"), true), "");
    }

    private Object payAccount(Req r) {
        Map<String, Object> o = row("orders", r.i("order_id"));
        Map<String, Object> g = goods(o != null ? num(o.get("product_id")) : r.i("goods_id"));
        if (g == null) throw fail("商品不存在");
        return ok(goodsOut(g, r.i("id"), false), "");
    }

    // ---- bids ----

    private Object bidList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : sorted(list(seed.get("bids")), "article_id", true))
            if ((r.i("cate_id") == 0 || num(b.get("cate_id")) == r.i("cate_id")) && inArea(num(b.get("area")), r))
                l.add(obj("article_id", b.get("article_id"), "title", b.get("title"), "add_time", b.get("add_time"), "areaname", areaName(num(b.get("area")))));
        return ok(page(l, r), "");
    }

    private Object bidPage(Req r) {
        for (Map<String, Object> b : list(seed.get("bids")))
            if (num(b.get("article_id")) == r.i("article_id"))
                return html(str(b.get("title")), "<h3>" + esc(b.get("title")) + "</h3><p>" + esc(b.get("add_time")) + " " + esc(areaName(num(b.get("area")))) + "</p><p>" + esc(b.get("content")) + "</p>");
        return html("公告", "<p>公告不存在</p>");
    }

    // ---- orders ----

    private Map<String, Object> orderOut(Map<String, Object> o) {
        return obj("order_id", o.get("id"), "id", o.get("id"), "order_sn", o.get("order_sn"), "order_status", num(o.get("order_status")), "img_url", o.get("img_url"),
                "order_amount", dbl(o.get("order_amount")), "goods_amount", dbl(o.get("goods_amount")), "goods_count", num(o.get("goods_count")),
                "product_id", num(o.get("product_id")), "product_name", o.get("product_name"), "product_spec", str(o.get("product_spec")),
                "store_id", num(o.get("store_id")), "store_name", partnerOf(num(o.get("store_id"))) == null ? "" : partnerOf(num(o.get("store_id"))).get("name"),
                "you_fee", dbl(o.get("you_fee")), "order_create_time", num(o.get("order_create_time")), "pay_time", num(o.get("pay_time")),
                "is_commented", num(o.get("is_commented")), "address", o.get("address"));
    }

    private Map<String, Object> billOut(Map<String, Object> o) {
        return obj("id", o.get("id"), "order_id", o.get("id"), "title", o.get("product_name"), "product_name", o.get("product_name"),
                "product_spec", str(o.get("product_spec")), "order_sn", o.get("order_sn"), "order_status", num(o.get("order_status")),
                "you_fee", dbl(o.get("you_fee")), "pay_time", num(o.get("pay_time")), "update_time", num(o.get("order_create_time")));
    }

    private Map<String, Object> orderByIdOrSn(String key) {
        for (Map<String, Object> o : t("orders")) if (str(o.get("order_sn")).equals(key) || str(o.get("id")).equals(key)) return o;
        throw fail("订单不存在");
    }

    private Object makeOrder(Req r) {
        Map<String, Object> u = me(r);
        int uid = num(u.get("id"));
        Map<String, Object> g = goods(r.i("goods_id") != 0 ? r.i("goods_id") : r.i("product_id"));
        if (g == null) throw fail("商品不存在或已下架");
        int count = Math.max(1, r.i("goods_count") != 0 ? r.i("goods_count") : r.i("count") != 0 ? r.i("count") : r.i("num"));
        double price = dbl(g.get("price"));
        int stock = num(g.get("stock"));
        StringBuilder spec = new StringBuilder();
        for (Map<String, Object> s : list(g.get("spec")))
            if (num(s.get("id")) == r.i("spec_id")) {
                price = dbl(s.get("price"));
                stock = num(s.get("stock"));
                spec.append(s.get("desc"));
            }
        for (Map<String, Object> s : list(g.get("size")))
            if (num(s.get("id")) == r.i("size_id")) spec.append(spec.length() > 0 ? " " : "").append(s.get("title")).append(":").append(s.get("value"));
        if (count > stock) throw fail("库存不足");
        int adr = r.i("address_id") != 0 ? r.i("address_id") : r.i("adr_id");
        Map<String, Object> a = null;
        if (adr != 0) a = own("addresses", adr, u);
        else for (Map<String, Object> x : t("addresses")) if (num(x.get("user_id")) == uid && (a == null || num(x.get("is_yes")) == 1)) a = x;
        if (a == null) throw fail("请先添加收货地址");
        Map<String, Object> o = insert("orders", obj("user_id", uid, "store_id", g.get("store_id"), "product_id", g.get("goods_id"), "product_name", g.get("goods_name"),
                "product_spec", spec.toString(), "img_url", g.get("img_url"), "goods_count", count, "goods_amount", price, "order_amount", price * count,
                "you_fee", dbl(g.get("freight")), "order_status", 1, "is_commented", 0, "order_create_time", now(), "pay_time", 0, "address", addressOut(a)));
        o.put("order_id", o.get("id"));
        o.put("order_sn", time(now(), "yyyyMMddHHmmss") + o.get("id"));
        message(uid, 2, "订单已提交", "订单" + o.get("order_sn") + "已提交，请尽快付款。", num(o.get("id")));
        return ok(orderOut(o), "订单已提交");
    }

    /** Prepares the payment of an unpaid order; the order stays unpaid until the payment service reports otherwise. */
    private Object payOrder(Req r) {
        Map<String, Object> u = me(r);
        Map<String, Object> o = orderByIdOrSn(r.s("order_id"));
        if (num(o.get("user_id")) != num(u.get("id"))) throw fail("订单不存在");
        if (num(o.get("order_status")) != 1) throw fail("该订单不是待付款状态");
        int method = r.i("payment_type") == 2 ? 2 : 1;
        o.put("payment_type", method);
        double amount = dbl(o.get("order_amount")) + dbl(o.get("you_fee"));
        return ok(prepayment(method, str(o.get("order_sn")), str(o.get("product_name")), str(o.get("product_name")) + " " + str(o.get("product_spec")), amount), "");
    }

    private Object myOrder(Req r) {
        int uid = num(me(r).get("id")), status = r.i("status");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : sorted(t("orders"), "order_create_time", true)) {
            int st = num(o.get("order_status"));
            if (num(o.get("user_id")) == uid && (status == 0 || st == status || (status == 5 && st == 6))) l.add(orderOut(o));
        }
        return ok(page(l, r), "");
    }

    private Object myBill(Req r) {
        Map<String, Object> u = me(r);
        int sid = r.i("store_id");
        if (sid != num(u.get("id")) || partnerOf(sid) == null) throw fail("您还不是入驻商家");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : sorted(t("orders"), "order_create_time", true))
            if (num(o.get("store_id")) == sid && (r.s("status").isEmpty() || r.i("status") == 0 || num(o.get("order_status")) == r.i("status"))) l.add(billOut(o));
        return ok(page(l, r), "");
    }

    private Object orderSure(Req r) {
        Map<String, Object> o = orderByIdOrSn(r.s("order_id"));
        int st = num(o.get("order_status"));
        if (st != 2 && st != 3) throw fail("该订单当前不能确认收货");
        o.put("order_status", 4);
        o.put("receive_time", now());
        message(num(o.get("user_id")), 2, "已确认收货", "订单" + o.get("order_sn") + "已确认收货，欢迎评价。", num(o.get("id")));
        return ok(null, "确认收货成功");
    }

    private Object addBack(Req r) {
        Map<String, Object> u = me(r);
        Map<String, Object> o = own("orders", r.i("order_id"), u);
        int st = num(o.get("order_status"));
        if (st == 1) throw fail("订单未付款，无需退款");
        if (st == 5 || st == 6) throw fail("该订单已申请退款");
        o.put("order_status", 6);
        o.put("back_res", r.i("back_res"));
        o.put("back_time", now());
        String reason = dictName(r.i("back_res"));
        message(num(u.get("id")), 2, "退款申请已提交", "订单" + o.get("order_sn") + "已申请退款" + (reason == null ? "" : "（" + reason + "）") + "，等待商家处理。", num(o.get("id")));
        return ok(orderOut(o), "退款申请已提交");
    }

    private Object logistics(Req r) {
        Map<String, Object> o = orderByIdOrSn(r.s("order_id"));
        int st = num(o.get("order_status"));
        if (num(o.get("ship_time")) == 0 || st < 3) throw fail("订单尚未发货，暂无物流信息");
        Map<String, Object> a = (Map<String, Object>) o.get("address");
        List<Map<String, Object>> traces = new ArrayList<>();
        traces.add(obj("AcceptTime", time(num(o.get("ship_time")), "yyyy-MM-dd HH:mm:ss"), "AcceptStation", "商家已发货，" + o.get("ship_name") + " 运单号 " + o.get("ship_code")));
        boolean signed = num(o.get("receive_time")) != 0;
        if (signed) traces.add(obj("AcceptTime", time(num(o.get("receive_time")), "yyyy-MM-dd HH:mm:ss"), "AcceptStation", "已签收，签收人：" + str(a.get("name"))));
        Map<String, Object> d = obj("EBusinessID", str(o.get("store_id")), "ship_name", str(o.get("ship_name")), "ship_phone", str(o.get("ship_phone")),
                "ShipperCode", str(o.get("ship_name")), "LogisticCode", str(o.get("ship_code")), "Success", "true", "State", signed ? 0 : 2, "Traces", traces);
        return ok(Json.write(d), "");
    }

    // ---- withdrawal ----

    private double balance(int uid) {
        double income = 0;
        for (Map<String, Object> o : t("orders")) if (num(o.get("store_id")) == uid && num(o.get("order_status")) == 4) income += dbl(o.get("order_amount")) + dbl(o.get("you_fee"));
        for (Map<String, Object> c : t("cash")) if (num(c.get("user_id")) == uid) income -= dbl(c.get("price"));
        return Math.round(income * 100) / 100.0;
    }

    private Object cashAccount(Req r) {
        int uid = num(me(r).get("id"));
        Map<String, Object> p = partnerOf(uid);
        return ok(obj("acount_name", p == null || str(p.get("bank")).isEmpty() ? "未绑定银行卡" : p.get("bank"),
                "feelv", str(((Map<String, Object>) seed.get("settings")).get("cash_fee")), "price", balance(uid)), "");
    }

    private Object addCash(Req r) {
        int uid = num(me(r).get("id"));
        double price = r.d("price");
        if (price <= 0) throw fail("请输入提现金额");
        if (price > balance(uid)) throw fail("提现金额超出可提现余额");
        Map<String, Object> c = insert("cash", obj("user_id", uid, "price", price, "time", now()));
        c.put("sn", "TX" + time(now(), "yyyyMMddHHmmss") + c.get("id"));
        return ok(obj("id", c.get("id"), "price", price, "balance", balance(uid)), "提现申请已提交");
    }

    private Object cashList(Req r) {
        int uid = num(me(r).get("id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : t("cash"))
            if (num(c.get("user_id")) == uid) rows.add(obj("t", c.get("time"), "product_name", "提现", "order_sn", c.get("sn"),
                    "end_time", time(num(c.get("time")), "yyyy-MM-dd HH:mm"), "order_status", "处理中", "order_amount", String.valueOf(c.get("price"))));
        for (Map<String, Object> o : t("orders"))
            if (num(o.get("store_id")) == uid && num(o.get("order_status")) == 4) {
                int at = Math.max(num(o.get("receive_time")), num(o.get("pay_time")));
                rows.add(obj("t", at, "product_name", o.get("product_name"), "order_sn", o.get("order_sn"), "end_time", time(at, "yyyy-MM-dd HH:mm"),
                        "order_status", "已完成", "order_amount", String.valueOf(dbl(o.get("order_amount")) + dbl(o.get("you_fee")))));
            }
        rows = sorted(rows, "t", true);
        for (Map<String, Object> m : rows) m.remove("t");
        return ok(obj("count", balance(uid), "cash_list", page(rows, r)), "");
    }

    // ---- JSON ----

    /** A small JSON reader/writer: objects are LinkedHashMap, arrays ArrayList, numbers Integer/Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            long l = Long.parseLong(n);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null) b.append("null");
            else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(str(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object v : (Collection<?>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                b.append(Double.isFinite(d) ? String.valueOf(d) : "0");
            } else if (o instanceof Number || o instanceof Boolean) b.append(o);
            else quote(o.toString(), b);
        }

        private static void quote(String v, StringBuilder b) {
            b.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
