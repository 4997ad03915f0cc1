/*
 * Stand-in for the deals REST server's data (outside code, not served here): the in-memory domains,
 * users, deals, uploads and sessions, seeded from seed.json, and the JSON shapes it answers with
 * (keys as the app's Gson POJOs name them).
 */
package dealsserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Holds the server's whole in-memory state. The constructor reads seed.json with Gson, numbers tag
 * types and tags 1, 2, ... across all domains in file order, and sets each deal's created time to
 * now minus hours_ago. Queries filter the deals map and sort newest first, with ties going to the
 * higher id. page() cuts PAGE (6) items per page, and a page below 1 counts as page 1. The JSON
 * methods build LinkedHashMaps, so keys keep their insertion order. Image and upload URLs start
 * with base, which must be set before any JSON is built, and nothing here synchronizes access.
 */
final class Data {
    static final int PAGE = 6;
    static final List<String> STATUSES = Arrays.asList("available", "not_available", "hidden");

    static class Contact { String more, mobile_number, wts_number, viber_number, phone_number, email, fb_link; }
    static class Tag { int id; String name; Tag(int id, String name) { this.id = id; this.name = name; } }
    /** In seed.json a tag type lists its tag names; types and tags are numbered 1, 2, ... in file order. */
    static class TagType { int id; String name; boolean multi; List<String> tags; transient List<Tag> list = new ArrayList<>(); }
    static class Domain { int id; String name, desc, color; List<TagType> tag_types; }
    static class User { int id, rank; String name, role = "user", uid, bio, email, color, oauth_token, oauth_expires_at; Contact contact_info; }
    static class Outer { String name, uid; }
    static class Deal {
        int id, domain_id, owner_id, city; String title, desc, address, status = "available";
        float price; Float old_price; boolean is_req; double hours_ago; long created;
        List<Integer> tags = new ArrayList<>(); List<String> colors = new ArrayList<>(); List<Integer> uploads = new ArrayList<>();
        Outer outer_owner; Contact contact_info;
    }
    static class Upload { int id; String name, type; byte[] bytes; }
    static class Seed { String latest_version; List<String> cities; List<Domain> domains; List<User> users; List<Deal> deals; }

    final Seed seed;
    final Map<Integer, Domain> domains = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final TreeMap<Integer, Deal> deals = new TreeMap<>();
    final Map<Integer, Upload> uploads = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Long> gcmTokens = new LinkedHashMap<>();
    final List<String> requests = new ArrayList<>();
    final List<Map<String, String>> activities = new ArrayList<>(), batchActivities = new ArrayList<>();
    final List<Long> readNotifications = new ArrayList<>();
    String base;

    Data() {
        seed = new Gson().fromJson(new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        long now = System.currentTimeMillis();
        int types = 0, tags = 0;
        for (Domain d : seed.domains) {
            domains.put(d.id, d);
            for (TagType t : d.tag_types) { t.id = ++types; for (String n : t.tags) t.list.add(new Tag(++tags, n)); }
        }
        for (User u : seed.users) users.put(u.id, u);
        for (Deal d : seed.deals) { d.created = now - (long) (d.hours_ago * 3600_000); deals.put(d.id, d); }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String date(long millis) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(millis)); }
    String image(String color, String size) { return base + "images/" + color + "/" + size + ".png"; }
    String uploadUrl(Upload u) { return base + "uploads/" + u.id + "/" + u.name; }

    // ---- queries ----

    /** Newest first. */
    List<Deal> deals(java.util.function.Predicate<Deal> p) {
        return deals.values().stream().filter(p)
                .sorted(Comparator.comparingLong((Deal d) -> d.created).thenComparingInt(d -> d.id).reversed())
                .collect(Collectors.toList());
    }

    static boolean listed(Deal d) { return d.status.equals("available"); }

    static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    List<Deal> domainDeals(int domainId) { return deals(d -> d.domain_id == domainId && listed(d)); }

    List<Deal> search(String body) {
        String[] words = body == null ? new String[0] : body.trim().toLowerCase().split("\\s+");
        return deals(d -> {
            if (!listed(d)) return false;
            String text = (d.title + " " + d.desc).toLowerCase();
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        });
    }

    List<Deal> ownerDeals(int ownerId, boolean allStatus) {
        return deals(d -> d.owner_id == ownerId && (allStatus ? !d.status.equals("hidden") : listed(d)));
    }

    // ---- JSON shapes ----

    /** Domains with their listed-deal counts; with dealsKey, also each domain's newest n listed deals under that key. */
    List<Object> domainsJson(String dealsKey, int n) {
        List<Object> out = new ArrayList<>();
        for (Domain d : domains.values()) {
            List<Deal> all = domainDeals(d.id);
            Map<String, Object> j = map("id", d.id, "name", d.name, "desc", d.desc, "deals_count", all.size());
            if (dealsKey != null) j.put(dealsKey, dealsJson(all.subList(0, Math.min(n, all.size()))));
            out.add(j);
        }
        return out;
    }

    List<Object> dealsJson(List<Deal> list) { return list.stream().map(this::dealJson).collect(Collectors.toList()); }

    Map<String, Object> dealJson(Deal d) {
        User o = users.get(d.owner_id);
        Domain dom = domains.get(d.domain_id);
        List<Object> photos = new ArrayList<>();
        for (String c : d.colors) photos.add(map("dealid", d.id, "url", image(c, "medium"), "fullsize_url", image(c, "large")));
        for (int id : d.uploads) { String u = uploadUrl(uploads.get(id)); photos.add(map("dealid", d.id, "url", u, "fullsize_url", u)); }
        Map<String, Object> cover;
        if (!d.uploads.isEmpty()) {
            String u = uploadUrl(uploads.get(d.uploads.get(0)));
            cover = map("larg", u, "medium", u, "small", u, "thumbnail_larg", u, "thumbnail_small", u);
        } else {
            String c = d.colors.isEmpty() ? dom.color : d.colors.get(0);
            cover = map("larg", image(c, "large"), "medium", image(c, "medium"), "small", image(c, "small"),
                    "thumbnail_larg", image(c, "thumb_large"), "thumbnail_small", image(c, "thumb_small"));
        }
        List<Object> selected = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (TagType t : dom.tag_types) {
            List<Object> chosen = new ArrayList<>();
            for (Tag g : t.list) if (d.tags.contains(g.id)) { chosen.add(tagJson(g, t, d.domain_id)); names.add(g.name); }
            if (!chosen.isEmpty()) selected.add(typeJson(t, chosen));
        }
        return map("id", d.id, "title", d.title, "desc", d.desc, "price", d.price, "old_price", d.old_price,
                "cover_photo_url", cover.get("medium"), "cover_photo", cover, "cached_tag_list", String.join(", ", names),
                "city", d.city, "address", d.address, "contact_info", d.contact_info != null ? d.contact_info : o.contact_info,
                "selected_tags", selected,
                "owner", map("name", o.name, "role", o.role, "rank", o.rank, "photo_url", image(o.color, "avatar"), "uid", o.uid, "profile_id", o.id),
                "photos", photos, "right_label", d.is_req ? "مطلوب" : d.city >= 1 && d.city < seed.cities.size() ? seed.cities.get(d.city) : "",
                "created_at", date(d.created), "status", d.status, "owner_id", d.owner_id, "domain_id", d.domain_id,
                "outer_owner", d.outer_owner != null ? d.outer_owner : new Outer());
    }

    Map<String, Object> tagJson(Tag g, TagType t, int domainId) {
        return map("id", g.id, "name", g.name, "type", t.id, "followed", false,
                "taggings_count", deals(d -> d.tags.contains(g.id) && !d.status.equals("hidden")).size(),
                "deals_domain_count", deals(d -> d.domain_id == domainId && d.tags.contains(g.id) && listed(d)).size());
    }

    static Map<String, Object> typeJson(TagType t, List<Object> tags) {
        return map("type_id", t.id, "type_name", t.name, "type_multi_selected", t.multi, "tags_count", tags.size(), "tags", tags);
    }

    List<Object> tagTypesJson(Domain dom, boolean emptyTags) {
        List<Object> out = new ArrayList<>();
        for (TagType t : dom.tag_types) {
            List<Object> tags = new ArrayList<>();
            for (Tag g : t.list) {
                Map<String, Object> j = tagJson(g, t, dom.id);
                if (emptyTags || (int) j.get("taggings_count") > 0) tags.add(j);
            }
            if (!tags.isEmpty()) out.add(typeJson(t, tags));
        }
        return out;
    }

    Map<String, Object> profileJson(User u) {
        List<Deal> all = ownerDeals(u.id, true);
        return map("name", u.name, "bio", u.bio, "offers", dealsJson(all.stream().filter(d -> !d.is_req).collect(Collectors.toList())),
                "requests", dealsJson(all.stream().filter(d -> d.is_req).collect(Collectors.toList())),
                "photo_url", image(u.color, "avatar"), "rank", u.rank, "profile_id", u.id, "contact_info", u.contact_info);
    }

    /** FacebookResponse.FacebookUser. */
    Map<String, Object> userJson(User u, String token) {
        return map("email", u.email, "id", u.id, "oauth_expires_at", u.oauth_expires_at, "oauth_token", u.oauth_token,
                "authentication_token", token, "provider", "facebook", "rank", u.rank, "role", u.role, "uid", u.uid, "bio", u.bio,
                "name", u.name, "contact_info", u.contact_info, "photo_url", image(u.color, "avatar"), "profile_id", u.id,
                "recieve_chats_message", true);
    }
}
