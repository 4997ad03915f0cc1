/*
 * Stand-in for the app's deals REST server (outside code, not served here): every path of MainServiceProxy
 * on a loopback JDK HttpServer over the in-memory Data (seed.json). Images its answers name are solid-colour
 * PNGs drawn on request; uploads are served as stored.
 */
package dealsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves JSON over a JDK HttpServer bound to the loopback address; port 0 picks a free port, whose
 * number is then written into data.base. Every request runs route() inside synchronized(this), so
 * threads from the cached pool never touch Data at the same time, and the test views lock the same
 * monitor. route() logs the request, tries the fixed "METHOD path" cases of the switch first, then
 * the regex paths, and otherwise answers 404. Bad JSON, numbers or casts become 422, and any other
 * exception becomes 500. Signed-in calls find the user through the x_authentication_token header
 * in the sessions map, which login fills.
 */
public final class DealsServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final Map<String, int[]> SIZES = Map.of("thumb_small", new int[]{100, 40}, "thumb_large", new int[]{200, 80},
            "small", new int[]{320, 128}, "medium", new int[]{640, 256}, "large", new int[]{960, 384}, "avatar", new int[]{128, 128});

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Data data = new Data();
    private final Map<String, byte[]> pngs = new HashMap<>();

    private DealsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on a free loopback port of 127.0.0.1. */
    public static DealsServer start() throws IOException { return new DealsServer(0); }

    /** "http://127.0.0.1:PORT/", usable as the Retrofit endpoint (Retrofit drops the trailing slash). */
    public String url() { return data.base; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Runs alone (optional port argument) and prints its URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new DealsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    // ---- views for tests ----
    /** "METHOD /path?decoded-query" of every request, in order. */
    public synchronized List<String> requests() { return new ArrayList<>(data.requests); }
    /** Form fields of each POST /activities.json (plus "user_id" when the token named a user). */
    public synchronized List<Map<String, String>> activities() { return new ArrayList<>(data.activities); }
    /** Every event of every POST /batch_activities.json (keys action, event, deal_id, date as sent). */
    public synchronized List<Map<String, String>> batchActivities() { return new ArrayList<>(data.batchActivities); }
    /** Notification ids reported read. */
    public synchronized List<Long> readNotifications() { return new ArrayList<>(data.readNotifications); }
    /** Registered push tokens and their city ids (a replaced token is gone). */
    public synchronized Map<String, Long> gcmTokens() { return new LinkedHashMap<>(data.gcmTokens); }
    /** A deal as GET /deals/{id}.json shows it, whatever its status (hidden too); null when missing. */
    public synchronized String dealJson(int id) { Data.Deal d = data.deals.get(id); return d == null ? null : GSON.toJson(data.dealJson(d)); }
    /** A fresh authentication token for a user, as a Facebook login would give (null for no such user). */
    public synchronized String tokenFor(int userId) { return data.users.containsKey(userId) ? newToken(userId) : null; }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) { }
    private static Reply json(int status, Object o) { return new Reply(status, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    private static Reply error(int status, String message) { return json(status, Data.map("error", message)); }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) { r = route(ex); }
        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException | ClassCastException | NumberFormatException e) {
            r = error(422, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
    }

    private static Matcher match(String method, String regex, String m, String path) {
        Matcher mt = Pattern.compile(regex).matcher(path); return m.equals(method) && mt.matches() ? mt : null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            out.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static int intParam(Map<String, String> q, String name, int def) { String v = q.get(name); return v == null || v.isEmpty() ? def : Integer.parseInt(v); }

    private Data.User user(HttpExchange ex) {
        Integer id = data.sessions.get(ex.getRequestHeaders().getFirst("x_authentication_token"));
        return id == null ? null : data.users.get(id);
    }

    private String newToken(int userId) { String t = UUID.randomUUID().toString().replace("-", ""); data.sessions.put(t, userId); return t; }

    private Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String m = ex.getRequestMethod(), p = uri.getPath();
        data.requests.add(m + " " + p + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
        Map<String, String> q = form(uri.getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher mt;

        switch (m + " " + p) {
            case "GET /home.json": return json(200, data.domainsJson("last_deals", 4));
            case "GET /domains.json": return json(200, data.domainsJson(null, 0));
            case "GET /domains/index_deals.json": return json(200, data.domainsJson("index_deals", Data.PAGE));
            case "GET /cities.json": {
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < data.seed.cities.size(); i++) out.add(Data.map("id", i, "name", data.seed.cities.get(i)));
                out.sort(Comparator.comparing(c -> String.valueOf(((Map<?, ?>) c).get("name"))));   // listed by name, not by id
                return json(200, out);
            }
            case "GET /deals.json": {
                List<Data.Deal> list;
                if (q.containsKey("owner_id")) {
                    int owner = intParam(q, "owner_id", 0);
                    if (!data.users.containsKey(owner)) return error(404, "no such user");
                    list = data.ownerDeals(owner, "true".equals(q.get("all_status")));
                } else list = data.search(q.get("body"));
                return json(200, data.dealsJson(Data.page(list, intParam(q, "page", 1))));
            }
            case "POST /deals.json": return createDeal(ex, body);
            case "POST /photos.json": return upload(ex, body);
            case "POST /users/mobileapp_facebook": return login(body);
            case "DELETE /users/sign_out.json":
                data.sessions.remove(ex.getRequestHeaders().getFirst("x_authentication_token"));
                return json(200, "signed_out");
            case "POST /users/registration_gcm_id.json": {
                Map<String, String> f = form(body);
                String token = f.get("GCM_TOKEN"), old = f.get("OLD_GCM_TOKEN");
                if (token == null || token.isEmpty()) return error(422, "GCM_TOKEN missing");
                boolean replaced = old != null && data.gcmTokens.remove(old) != null;
                data.gcmTokens.put(token, Long.parseLong(f.getOrDefault("CITY_ID", "0")));
                Data.User u = user(ex);
                return json(200, Data.map("success", true, "info", replaced ? "replaced" : "registered", "message", "تم تسجيل الجهاز",
                        "user", u == null ? null : data.userJson(u, ex.getRequestHeaders().getFirst("x_authentication_token"))));
            }
            case "POST /activities.json": {
                Map<String, String> f = form(body);
                if (!f.containsKey("action_")) return error(422, "action_ missing");
                Data.User u = user(ex);
                if (u != null) f.put("user_id", String.valueOf(u.id));
                data.activities.add(f);
                return json(200, "recorded");
            }
            case "POST /batch_activities.json": {
                JsonObject o = GSON.fromJson(body, JsonObject.class);
                if (o == null || !o.has("activities")) return error(422, "activities missing");
                JsonArray all = o.getAsJsonArray("activities");
                for (JsonElement e : all) {
                    Map<String, String> ev = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                        if (!kv.getValue().isJsonNull()) ev.put(kv.getKey(), kv.getValue().getAsString());
                    data.batchActivities.add(ev);
                }
                return json(200, Data.map("recorded", all.size()));
            }
            case "GET /mobile_version.json": {
                String ua = ex.getRequestHeaders().getFirst("User-Agent"), latest = data.seed.latest_version;
                String client = ua == null || !ua.contains(";") ? "" : ua.substring(ua.lastIndexOf(';') + 1).trim();
                return json(200, Data.map("last_version", latest, "title", "نسخة جديدة", "new_version", older(client, latest),
                        "message", "تتوفر نسخة جديدة " + latest + " من التطبيق", "package_name", "com.lorvobex.androidapp.sfkat",
                        "last_version_url", data.base + "downloads/sfkat-" + latest + ".apk"));
            }
        }
        if ((mt = match("GET", "/domains/(\\d+)/deals\\.json", m, p)) != null) {
            int id = Integer.parseInt(mt.group(1));
            if (!data.domains.containsKey(id)) return error(404, "no such domain");
            return json(200, data.dealsJson(Data.page(data.domainDeals(id), intParam(q, "page", 1))));
        }
        if ((mt = match("GET", "/domains/(\\d+)/tags\\.json", m, p)) != null) {
            Data.Domain d = data.domains.get(Integer.parseInt(mt.group(1)));
            return d == null ? error(404, "no such domain") : json(200, data.tagTypesJson(d, !"false".equals(q.get("empty_tags"))));
        }
        if ((mt = match("GET", "/deals/(\\d+)\\.json", m, p)) != null) {
            Data.Deal d = data.deals.get(Integer.parseInt(mt.group(1)));
            return d == null || d.status.equals("hidden") ? error(404, "no such deal") : json(200, data.dealJson(d));
        }
        if ((mt = match("POST", "/deals/(\\d+)/change_status\\.json", m, p)) != null) {
            Data.User u = user(ex);
            if (u == null) return error(401, "not signed in");
            Data.Deal d = data.deals.get(Integer.parseInt(mt.group(1)));
            if (d == null || d.status.equals("hidden")) return error(404, "no such deal");
            if (d.owner_id != u.id) return error(403, "not the owner");
            JsonObject o = GSON.fromJson(body, JsonObject.class);
            String status = o == null || !o.has("status") ? null : o.get("status").getAsString();
            if (!Data.STATUSES.contains(status)) return error(422, "unknown status");
            d.status = status;
            return json(200, Data.map("id", d.id, "status", d.status));
        }
        if ((mt = match("GET", "/users/(\\d+)/profile\\.json", m, p)) != null) {
            Data.User u = data.users.get(Integer.parseInt(mt.group(1)));
            return u == null ? error(404, "no such user") : json(200, data.profileJson(u));
        }
        if ((mt = match("GET", "/notifications/(\\d+)/read\\.json", m, p)) != null) {
            data.readNotifications.add(Long.parseLong(mt.group(1)));
            return json(200, "read");
        }
        if ((mt = match("GET", "/images/([0-9a-f]{6})/(\\w+)\\.png", m, p)) != null && SIZES.containsKey(mt.group(2)))
            return new Reply(200, "image/png", png(mt.group(1), SIZES.get(mt.group(2))));
        if ((mt = match("GET", "/uploads/(\\d+)/[^/]*", m, p)) != null && data.uploads.containsKey(Integer.parseInt(mt.group(1)))) {
            Data.Upload up = data.uploads.get(Integer.parseInt(mt.group(1)));
            return new Reply(200, up.type, up.bytes);
        }
        if (p.equals("/downloads/sfkat-" + data.seed.latest_version + ".apk") && m.equals("GET"))   // a few bytes standing in for the APK
            return new Reply(200, "application/vnd.android.package-archive", ("PK stand-in " + data.seed.latest_version + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8));
        return error(404, "no route for " + m + " " + p);
    }

    /** True when the client's version (last ";" part of its User-Agent) is unknown or below the latest. */
    private static boolean older(String client, String latest) {
        String[] a = client.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < b.length; i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : -1, y = Integer.parseInt(b[i]);
            if (x != y) return x < y;
        }
        return false;
    }

    private Reply createDeal(HttpExchange ex, String body) {
        Data.User u = user(ex);
        if (u == null) return error(401, "not signed in");
        JsonObject o = GSON.fromJson(body, JsonObject.class);
        if (o == null) return error(422, "deal missing");
        JsonElement tags = o.remove("tags"), photos = o.remove("photos");
        Data.Deal d = GSON.fromJson(o, Data.Deal.class);   // city, is_req, contact_info, domain_id, title, price, desc, address
        if (!data.domains.containsKey(d.domain_id)) return error(422, "unknown domain");
        if (d.title == null || d.title.trim().isEmpty()) return error(422, "title missing");
        if (d.city < 0 || d.city >= data.seed.cities.size()) return error(422, "unknown city");
        if (tags != null && tags.isJsonArray())
            for (JsonElement t : tags.getAsJsonArray()) {
                int id = t.getAsJsonObject().get("id").getAsInt();
                if (data.domains.get(d.domain_id).tag_types.stream().noneMatch(tt -> tt.list.stream().anyMatch(g -> g.id == id)))
                    return error(422, "tag " + id + " not in domain");
                if (!d.tags.contains(id)) d.tags.add(id);
            }
        if (photos != null && photos.isJsonArray())
            for (JsonElement ph : photos.getAsJsonArray()) {
                int id = ph.getAsJsonObject().get("id").getAsInt();
                if (!data.uploads.containsKey(id)) return error(422, "unknown photo " + id);
                d.uploads.add(id);
            }
        d.id = data.deals.isEmpty() ? 1 : data.deals.lastKey() + 1;
        d.owner_id = u.id;
        d.status = "available";
        d.created = System.currentTimeMillis();
        if (d.contact_info == null) d.contact_info = u.contact_info;
        if (o.has("make_contact_default") && o.get("make_contact_default").getAsBoolean()) u.contact_info = d.contact_info;
        data.deals.put(d.id, d);
        return json(201, data.dealJson(d));
    }

    private Reply upload(HttpExchange ex, String body) {
        Data.User u = user(ex);
        if (u == null) return error(401, "not signed in");
        JsonObject o = GSON.fromJson(body, JsonObject.class);
        JsonObject img = o == null || !o.has("image") ? null : o.getAsJsonObject("image");
        if (img == null || !img.has("base64data")) return error(422, "image missing");
        String b64 = img.get("base64data").getAsString();
        if (b64.startsWith("data:")) b64 = b64.substring(b64.indexOf(',') + 1);
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException e) { return error(422, "bad base64"); }
        if (bytes.length == 0) return error(422, "empty image");
        Data.Upload up = new Data.Upload();
        up.id = data.uploads.size() + 1;
        up.bytes = bytes;
        up.type = bytes[0] == (byte) 0x89 ? "image/png" : bytes[0] == (byte) 0xFF ? "image/jpeg" : "application/octet-stream";
        up.name = (img.has("name") ? img.get("name").getAsString() : "photo").replaceAll("[^A-Za-z0-9._-]", "");
        data.uploads.put(up.id, up);
        return json(201, Data.map("id", up.id, "url", data.uploadUrl(up)));
    }

    private Reply login(String body) {
        JsonObject o = GSON.fromJson(body, JsonObject.class);
        JsonObject auth = o == null || !o.has("authResponse") ? null : o.getAsJsonObject("authResponse");
        if (auth == null || !auth.has("userID") || !auth.has("accessToken")) return error(401, "no Facebook authorisation");
        String uid = auth.get("userID").getAsString();
        Data.User u = data.users.values().stream().filter(x -> uid.equals(x.uid)).findFirst().orElse(null);
        if (u == null) {
            u = GSON.fromJson("{name:'مستخدم جديد',role:user,bio:'',email:'',contact_info:{}}", Data.User.class);
            u.id = data.users.keySet().stream().max(Integer::compare).orElse(0) + 1;
            u.uid = uid;
            u.color = String.format("%06x", uid.hashCode() & 0x7f7f7f);
            u.contact_info.fb_link = "https://www.facebook.com/profile.php?id=" + uid + "&ref=app";
            data.users.put(u.id, u);
        }
        Date expires = null;
        try { expires = auth.has("expiresIn") ? GSON.fromJson(auth.get("expiresIn"), Date.class) : null; } catch (JsonSyntaxException ignored) { }
        u.oauth_token = auth.get("accessToken").getAsString();
        u.oauth_expires_at = Data.date(expires != null ? expires.getTime() : System.currentTimeMillis() + 60L * 24 * 3600_000);
        return json(200, Data.map("success", true, "info", "Logged in", "message", "تم تسجيل الدخول بنجاح", "user", data.userJson(u, newToken(u.id))));
    }

    private byte[] png(String hex, int[] size) throws IOException {
        String key = hex + size[0] + "x" + size[1];
        if (!pngs.containsKey(key)) {
            BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(hex, 16)));
            g.fillRect(0, 0, size[0], size[1]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(key, out.toByteArray());
        }
        return pngs.get(key);
    }
}
