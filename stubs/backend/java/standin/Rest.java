// Stand-in for the app's backend: its https API (every host is the same server; method and path decide).
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.SSLContext;
import standin.Store.Location;
import standin.Store.Order;
import standin.Store.Plan;
import standin.Store.Region;
import standin.Store.User;

/** JDK HttpsServer answering every route of the app's API from the Store. */
final class Rest {
    private static final Pattern FAVORITE = Pattern.compile("/api/locations/(\\d+)/favorite\\.json");
    private static final Pattern IMAGE = Pattern.compile("/images/([\\w.-]+)\\.png");
    private static final Pattern AD_IMAGE = Pattern.compile("/ads/(\\d+)\\.png");
    private static final Pattern PHOTO = Pattern.compile("/uploads/photos/(\\d+)-(\\d+)\\.jpg");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store;

    /** An answer; thrown as Fail to end a request early. */
    static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Fail extends RuntimeException {
        final Res res;

        Fail(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    /** A parsed request: query, form, multipart and JSON values all answer p(name). */
    static final class Req {
        final String method, path;
        final Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonNode json;

        Req(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        String p(String name) {
            if (params.containsKey(name)) return params.get(name);
            JsonNode v = json == null ? null : json.get(name);
            return v == null || v.isNull() ? null : v.isValueNode() ? v.asText() : v.toString();
        }

        /** A header's value; absent, blank and the app's "no-data" all read as null. */
        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.trim().isEmpty() || v.trim().equals("no-data") ? null : v.trim();
        }
    }

    private Rest(HttpsServer server, ExecutorService pool, Store store) {
        this.server = server;
        this.pool = pool;
        this.store = store;
    }

    static Rest start(String ip, int port, SSLContext ssl, Store store) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-rest");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        Rest rest = new Rest(server, pool, store);
        server.createContext("/", rest::exchange);
        server.start();
        return rest;
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            synchronized (store) {
                res = Backend.fails(r.path) ? json(500, map("error", "Internal error")) : route(r);
            }
        } catch (Fail f) {
            res = f.res;
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, map("error", "Internal error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders());
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (type.startsWith("multipart/form-data")) {
            // the boundary is case-sensitive: taken from the header as sent
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        } else {
            try {
                r.json = Store.JSON.readTree(body);
            } catch (IOException e) {
                throw new Fail(json(400, map("error", "The request body is not valid JSON.")));
            }
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) r.files.put(name, data);
            else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // --- answers ---

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Res json(int status, Object body) {
        try {
            return new Res(status, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Res ok(Object body) {
        return json(200, body);
    }

    static Fail fail(int status, String error) {
        return new Fail(json(status, map("error", error)));
    }

    /** The dashboard answers in its own shape: {"status": "error", ...}. */
    static Fail dashFail(int status, String error) {
        return new Fail(json(status, map("status", "error", "error", error, "code", error)));
    }

    // --- request helpers ---

    /**
     * The signed-in user from X-User-Token and X-User-Phone. Without a token: 401 where sign-in is required,
     * else null. Wrong credentials: 401 where sign-in is required, 403 on calls that also work signed out.
     */
    private User auth(Req r, boolean required) {
        String token = r.header("X-User-Token"), phone = r.header("X-User-Phone");
        if (token == null) {
            if (required) throw fail(401, "You need to sign in before continuing.");
            return null;
        }
        User u = store.userByToken(token);
        if (u == null || phone == null || !u.phone.equals(Store.digits(phone))) {
            throw fail(required ? 401 : 403, "Your sign-in is no longer valid. Please sign in again.");
        }
        return u;
    }

    /** Favourites belong to the signed-in user, else to the device (X-Device-id). */
    private String owner(Req r, User u) {
        if (u != null) return "user:" + u.id;
        String device = r.header("X-Device-id");
        return device == null ? null : "device:" + device;
    }

    private static int intParam(Req r, String name, int fallback) {
        String v = r.p(name);
        if (v == null || v.trim().isEmpty()) return fallback;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw fail(400, name + " must be a number.");
        }
    }

    /** lat/lng of the request, or null when missing or 0,0 (the app's "unknown"). */
    private static double[] position(Req r) {
        try {
            double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng"));
            return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Japanese and Chinese devices show kilometres, all others miles. */
    private static boolean km(Req r) {
        String lang = String.valueOf(r.headers.getFirst("Accept-Language")).toLowerCase(Locale.ROOT);
        return lang.startsWith("ja") || lang.startsWith("zh") || lang.startsWith("jpn") || lang.startsWith("zho");
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int size = 10, page = Math.max(0, intParam(r, "page", 0));
        return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size));
    }

    private static String text(Req r, String name) {
        String v = r.p(name);
        return v == null ? "" : v.trim();
    }

    // --- routes ---

    private Res route(Req r) {
        Matcher m;
        if ((m = FAVORITE.matcher(r.path)).matches()) return favorite(r, Integer.parseInt(m.group(1)));
        if ((m = IMAGE.matcher(r.path)).matches()) return png(m.group(1).hashCode() & 0xffffff);
        if ((m = AD_IMAGE.matcher(r.path)).matches()) return adImage(Integer.parseInt(m.group(1)));
        if ((m = PHOTO.matcher(r.path)).matches()) return photo(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        switch (r.method + " " + r.path) {
            case "GET /api/locs/categories_by_region.json": return categoriesByRegion(r);
            case "GET /api/locs/categories_by_state.json": return categoriesByState(r);
            case "GET /api/locs/locations_near_me.json": return nearMe(r);
            case "GET /api/locs/locations_in_state_under_category.json": return inState(r);
            case "GET /api/locs/locations_in_region_under_category.json": return inRegion(r);
            case "GET /api/locs/search.json": return search(r);
            case "GET /api/locations/favorites.json": return favorites(r);
            case "GET /api/areas.json": return areas(r);
            case "GET /api/areas/states.json": return statesByCode(r);
            case "POST /api/registration_new.json": return registrationNew(r);
            case "POST /api/registration_verify.json": return registrationVerify(r);
            case "POST /api/me/change_phone": return changePhone(r);
            case "PUT /api/me/update_phone": return updatePhone(r);
            case "GET /api/vcard/has_card.json": return hasCard(r);
            case "GET /api/get_profile_new.json": return profile(r);
            case "POST /api/profile_update_new": return profileUpdate(r);
            case "PUT /api/profiles/update": return profilesUpdate(r);
            case "GET /api/virtualidcard.json": return card(r);
            case "GET /api/vcard/can_purchase.json": return canPurchase(r);
            case "GET /api/vcard/validate_coupon_code.json": return validateCoupon(r);
            case "GET /api/vcard/plans.json": return plans(r);
            case "POST /api/vcard/purchase_order.json": return purchaseOrder(r);
            case "POST /api/vcard/make_payment.json": return makePayment(r);
            case "PUT /api/vcard/update_payment_info.json": return updatePaymentInfo(r);
            case "POST /api/vcard/cancel_subscription.json": return cancelSubscription(r);
            case "GET /api/vcard/referral_history": return referralHistory(r);
            case "GET /app/lock-price": return lockPrice(r);
            case "POST /api/visits.json": return visit(r);
            case "GET /dashboard/api/list-questions": return questions(r);
            case "POST /dashboard/api/submit-feedback": return submitFeedback(r);
            case "GET /dashboard/api/get-messages-list": return messagesList(r);
            case "GET /dashboard/api/delete-messages": return deleteMessages(r);
            case "GET /dashboard/api/get-messages-count": return messagesCount(r);
            case "POST /dashboard/api/post-message": return postMessage(r);
            case "GET /api/alerts.json": return alerts(r);
            case "GET /api/socket_token.json": return ok(map("token", store.socketToken(auth(r, true))));
            case "POST /api/devices.json": return devices(r);
            case "GET /api/rewards.json": return rewards(r);
            case "GET /api/winners.json": return winners();
            case "GET /api/ads.json": return ads(r);
            default: return json(404, map("error", "No route for " + r.method + " " + r.path + "."));
        }
    }

    // --- discounts ---

    private Map<String, Object> locationJson(Location l, double[] at, boolean km, Set<Integer> favs) {
        double d = at == null ? -1 : Store.round(Store.miles(at[0], at[1], l.latitude, l.longitude) * (km ? 1.609344 : 1), 1);
        return map("id", l.id, "name", l.name, "street_address", l.street_address, "secondary_address", l.secondary_address,
                "city", l.city, "state", store.stateOf(l).key, "postal_code", l.postal_code, "country", store.countryOf(l).name,
                "phone", l.phone, "latitude", l.latitude, "longitude", l.longitude, "distance", d,
                "website", store.sponsor(l.sponsor_id).website, "discount", l.discount, "disclaimer", l.disclaimer,
                "logo_url", Store.IMAGES + "location-" + l.id + "-logo.png", "banner_url", Store.IMAGES + "location-" + l.id + "-banner.png",
                "favorite", favs.contains(l.id), "can_check_in", l.can_check_in,
                "categories", l.categories.stream().map(c -> store.category(c).name).collect(Collectors.toList()));
    }

    /** {"discounts": [...one page...], "region"?: {...}} sorted by distance when the position is known, else by name. */
    private Res listing(Req r, List<Location> found, Region region) {
        double[] at = position(r);
        boolean km = km(r);
        Set<Integer> favs = store.favoritesOf(owner(r, auth(r, false)));
        List<Location> sorted = new ArrayList<>(found);
        sorted.sort(at == null ? Comparator.comparing((Location l) -> l.name)
                : Comparator.comparingDouble((Location l) -> Store.miles(at[0], at[1], l.latitude, l.longitude)));
        Map<String, Object> out = map("discounts", page(r, sorted).stream().map(l -> locationJson(l, at, km, favs)).collect(Collectors.toList()));
        if (region != null) out.put("region", map("id", region.id, "name", region.name));
        return ok(out);
    }

    private Region regionParam(Req r) {
        int id = intParam(r, "region_id", -1);
        if (id <= 0) return store.regionNear(position(r));
        Region region = store.region(id);
        if (region == null) throw fail(404, "Region not found.");
        return region;
    }

    private Store.State stateParam(Req r) {
        Store.State s = store.state(intParam(r, "state_id", -1));
        if (s == null) throw fail(404, "State not found.");
        return s;
    }

    private int categoryParam(Req r) {
        int id = intParam(r, "category_id", -1);
        if (store.category(id) == null) throw fail(404, "Category not found.");
        return id;
    }

    private List<Location> inRegion(Region region) {
        return store.seed.locations.stream().filter(l -> l.region_id == region.id).collect(Collectors.toList());
    }

    private List<Location> inState(Store.State state) {
        return store.seed.locations.stream().filter(l -> store.stateOf(l).id == state.id).collect(Collectors.toList());
    }

    private Res categories(Req r, List<Location> found, Region region) {
        auth(r, false);
        List<Map<String, Object>> cats = new ArrayList<>();
        for (Store.Category c : store.seed.categories) {
            long n = found.stream().filter(l -> l.categories.contains(c.id)).count();
            if (n > 0) cats.add(map("id", c.id, "name", c.name, "location_count", n));
        }
        cats.sort(Comparator.comparing(c -> (String) c.get("name")));
        Map<String, Object> out = map("categories", r.p("page") == null ? cats : page(r, cats));
        if (region != null) out.put("region", map("id", region.id, "name", region.name));
        return ok(out);
    }

    private Res categoriesByRegion(Req r) {
        Region region = regionParam(r);
        return categories(r, inRegion(region), region);
    }

    private Res categoriesByState(Req r) {
        return categories(r, inState(stateParam(r)), null);
    }

    private Res nearMe(Req r) {
        double[] at = position(r);
        return listing(r, store.seed.locations.stream()
                .filter(l -> at == null || Store.miles(at[0], at[1], l.latitude, l.longitude) <= store.seed.near_me_miles)
                .collect(Collectors.toList()), null);
    }

    private Res inState(Req r) {
        Store.State state = stateParam(r);
        int category = categoryParam(r);
        return listing(r, inState(state).stream().filter(l -> l.categories.contains(category)).collect(Collectors.toList()), null);
    }

    private Res inRegion(Req r) {
        Region region = regionParam(r);
        int category = categoryParam(r);
        return listing(r, inRegion(region).stream().filter(l -> l.categories.contains(category)).collect(Collectors.toList()), region);
    }

    private Res search(Req r) {
        String[] words = text(r, "q").toLowerCase(Locale.ROOT).split("\\s+");
        List<Location> found = new ArrayList<>();
        if (!text(r, "q").isEmpty()) {
            for (Location l : store.seed.locations) {
                String hay = (l.name + " " + l.city + " " + l.discount + " " + store.sponsor(l.sponsor_id).name + " "
                        + store.region(l.region_id).name + " " + store.stateOf(l).name + " "
                        + l.categories.stream().map(c -> store.category(c).name).collect(Collectors.joining(" "))).toLowerCase(Locale.ROOT);
                if (Arrays.stream(words).allMatch(hay::contains)) found.add(l);
            }
        }
        return listing(r, found, null);
    }

    private Res favorites(Req r) {
        Set<Integer> favs = store.favoritesOf(owner(r, auth(r, false)));
        double[] at = position(r);
        boolean km = km(r);
        return ok(favs.stream().map(id -> locationJson(store.location(id), at, km, favs)).collect(Collectors.toList()));
    }

    private Res favorite(Req r, int id) {
        if (!r.method.equals("POST") && !r.method.equals("DELETE")) return json(405, map("error", "POST or DELETE only."));
        String owner = owner(r, auth(r, false));
        if (store.location(id) == null) return json(404, map("success", false, "error", "Location not found."));
        if (owner == null) return json(401, map("success", false, "error", "Sign in to keep favorites."));
        Set<Integer> favs = store.favoritesOf(owner);
        if (r.method.equals("POST")) {
            favs.add(id);
            return ok(map("success", true, "favorite", true));
        }
        if (!favs.remove(id)) return ok(map("success", false, "error", "This location is not in your favorites."));
        return ok(map("success", true, "favorite", false));
    }

    private Res areas(Req r) {
        if (r.p("country_id") != null) {
            int id = intParam(r, "country_id", -1);
            if (store.country(id) == null) throw fail(404, "Country not found.");
            return ok(store.seed.states.stream().filter(s -> s.country_id == id).sorted(Comparator.comparing((Store.State s) -> s.name))
                    .map(s -> map("id", s.id, "name", s.name)).collect(Collectors.toList()));
        }
        if (r.p("state_id") != null) {
            Store.State state = stateParam(r);
            return ok(store.seed.regions.stream().filter(g -> g.state_id == state.id).sorted(Comparator.comparing((Region g) -> g.name))
                    .map(g -> map("id", g.id, "name", g.name)).collect(Collectors.toList()));
        }
        throw fail(400, "country_id or state_id is required.");
    }

    private Res statesByCode(Req r) {
        String code = text(r, "country_code");
        Store.Country country = store.seed.countries.stream().filter(c -> c.code.equalsIgnoreCase(code)).findFirst().orElse(null);
        return ok(country == null ? new ArrayList<>() : store.seed.states.stream().filter(s -> s.country_id == country.id)
                .sorted(Comparator.comparing((Store.State s) -> s.name)).map(s -> map("name", s.name, "key", s.key)).collect(Collectors.toList()));
    }

    // --- account ---

    private Map<String, Object> profileJson(User u) {
        Map<String, Object> p = map("first_name", u.firstName, "last_name", u.lastName, "email", u.email, "phone", "+" + u.phone,
                "date_of_birth", u.dob, "gender", u.gender, "language", u.language, "country", u.country, "state", u.state);
        if (u.photo != null) p.put("image_url", photoPath(u));
        return p;
    }

    private static String photoPath(User u) {
        return "uploads/photos/" + u.id + "-" + u.photoVersion + ".jpg";
    }

    private static boolean validPhone(String digits) {
        return digits.length() >= 8 && digits.length() <= 15;
    }

    private Res registrationNew(Req r) {
        String phone = Store.digits(r.p("phone"));
        if (!validPhone(phone)) return ok(map("success", false, "reason", "Please enter a valid phone number."));
        return ok(map("success", true, "otp_expires_in", store.sendCode(phone)));
    }

    private Res registrationVerify(Req r) {
        String phone = Store.digits(r.p("phone"));
        switch (store.checkCode(phone, r.p("otp"))) {
            case "none": return ok(map("success", false, "reason", "Please ask for a code first."));
            case "expired": return ok(map("success", false, "reason", "This code has expired. Please ask for a new one."));
            case "wrong": throw fail(403, "The code is not correct.");
            default: break;
        }
        User u = store.userByPhone(phone);
        if (u == null) u = store.newUser(phone);
        u.authKey = Store.token(20);
        return ok(map("success", true, "has_idcard", store.hasCard(u), "auth_key", u.authKey, "profile", profileJson(u)));
    }

    private Res changePhone(Req r) {
        User u = auth(r, true);
        String phone = Store.digits(text(r, "country_code") + text(r, "phone"));
        if (!validPhone(phone)) return ok(map("success", false, "message", "Please enter a valid phone number."));
        User other = store.userByPhone(phone);
        if (other != null) return ok(map("success", false, "message", other == u ? "This is already your number." : "This number belongs to another account."));
        u.pendingPhone = phone;
        return ok(map("success", true, "otp_expires_in", store.sendCode(phone)));
    }

    private Res updatePhone(Req r) {
        User u = auth(r, true);
        String phone = Store.digits(r.p("provisional_number"));
        if (!phone.equals(u.pendingPhone)) return ok(map("success", false, "message", "Please ask for a code for this number first."));
        switch (store.checkCode(phone, r.p("provisional_otp"))) {
            case "ok": break;
            case "wrong": throw fail(403, "The code is not correct.");
            default: return ok(map("success", false, "message", "This code has expired. Please ask for a new one."));
        }
        if (store.userByPhone(phone) != null) return ok(map("success", false, "message", "This number belongs to another account."));
        u.phone = phone;
        u.pendingPhone = null;
        return ok(map("success", true, "phone", "+" + phone));
    }

    private Res hasCard(Req r) {
        if (text(r, "email").isEmpty()) throw fail(400, "email is required.");
        User u = store.userByEmail(r.p("email"));
        return ok(map("has_card", u != null && store.hasCard(u)));
    }

    private Res profile(Req r) {
        User u = auth(r, true);
        return ok(map("has_idcard", store.hasCard(u), "profile", profileJson(u)));
    }

    /** Stores the profile fields present in the request (or in a purchase order's profile object). */
    private void applyProfile(User u, java.util.function.Function<String, String> get) {
        String v;
        if ((v = get.apply("first_name")) != null && !v.trim().isEmpty()) u.firstName = v.trim();
        if ((v = get.apply("last_name")) != null && !v.trim().isEmpty()) u.lastName = v.trim();
        if ((v = get.apply("email")) != null && !v.trim().isEmpty()) {
            if (!EMAIL.matcher(v.trim()).matches()) throw fail(422, "Please enter a valid e-mail address.");
            User other = store.userByEmail(v);
            if (other != null && other != u && other.email.equalsIgnoreCase(v.trim())) throw fail(422, "This e-mail address belongs to another account.");
            u.email = v.trim();
        }
        if ((v = get.apply("gender")) != null && !v.trim().isEmpty()) u.gender = v.trim().toLowerCase(Locale.ROOT);
        if ((v = get.apply("language")) != null && !v.trim().isEmpty()) {
            String l = v.trim().toLowerCase(Locale.ROOT);
            u.language = l.startsWith("es") || l.startsWith("sp") ? "spanish" : "english";
        }
        if ((v = get.apply("date_of_birth")) != null && !v.trim().isEmpty()) u.dob = date(v.trim());
        if ((v = get.apply("country")) != null && !v.trim().isEmpty()) u.country = titleCase(v.trim());
        if ((v = get.apply("state")) != null && !v.trim().isEmpty()) u.state = titleCase(v.trim());
    }

    /** yyyy-MM-dd from either that form or the app's "MMMM dd, yyyy". */
    private static String date(String v) {
        for (String pattern : new String[] {"yyyy-MM-dd", "MMMM dd, yyyy", "MMMM d, yyyy"}) {
            try {
                return LocalDate.parse(v, DateTimeFormatter.ofPattern(pattern, Locale.US)).toString();
            } catch (RuntimeException ignored) {
                // next form
            }
        }
        throw fail(422, "Please enter the date of birth as yyyy-MM-dd.");
    }

    private static String titleCase(String v) {
        if (!v.equals(v.toUpperCase(Locale.ROOT))) return v;
        StringBuilder sb = new StringBuilder();
        for (String w : v.toLowerCase(Locale.ROOT).split(" ")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.matches("and|of|the") || w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
        }
        return sb.toString();
    }

    private Res profileUpdate(Req r) {
        User u = auth(r, true);
        applyProfile(u, r::p);
        return ok(map("success", true, "message", "Your profile was updated."));
    }

    private Res profilesUpdate(Req r) {
        User u = auth(r, true);
        byte[] photo = r.files.get("photo");
        if (photo == null && r.params.isEmpty()) throw fail(422, "Nothing to update: send a photo or profile fields.");
        applyProfile(u, r::p);
        if (photo != null) {
            u.photo = photo;
            u.photoVersion++;
        }
        return ok(map("success", true, "image_url", u.photo == null ? null : photoPath(u)));
    }

    // --- card ---

    private Res card(Req r) {
        User u = auth(r, true);
        if (!store.hasCard(u)) throw fail(404, "There is no ID card for this account.");
        boolean valid = store.cardValid(u);
        Plan plan = store.plan(u.planId);
        int status = u.blocked ? -2 : u.brandLogo != null ? 1 : u.photo != null ? 0 : -1;
        Map<String, Object> out = map("first_name", u.firstName, "last_name", u.lastName, "card_number", u.cardNumber,
                "valid_to", Store.iso(u.validTo), "status", status, "image_url", u.photo != null ? photoPath(u) : "images/no-photo.png",
                "is_branded", u.brandLogo != null, "brand_logo", u.brandLogo, "referral_code", u.referralCode, "plan", plan.name);
        out.put("subscription", map("payment_error", u.paymentError, "is_trial", false,
                "is_on_subscription_plan", plan.subscription && !u.cancelled, "active", valid));
        return ok(out);
    }

    private Map<String, Object> planJson(Plan p) {
        return map("id", p.id, "name", p.name, "description", p.description, "validity", p.validity, "price", p.price);
    }

    private Res canPurchase(Req r) {
        User u = auth(r, true);
        if (store.cardValid(u)) {
            return ok(map("can_purchase", false, "message", "Your ID card is valid until " + Store.iso(u.validTo).substring(0, 10) + "."));
        }
        return ok(map("can_purchase", true, "renewal", store.hasCard(u),
                "profile", map("email", u.email, "first_name", u.firstName, "last_name", u.lastName),
                "default_plan", planJson(store.plan(store.seed.default_plan_id))));
    }

    private Res validateCoupon(Req r) {
        User u = auth(r, false);
        String code = text(r, "code").toUpperCase(Locale.ROOT);
        if (u != null && code.equals(u.referralCode)) return ok(map("valid", false, "message", "You cannot use your own referral code."));
        List<Map<String, Object>> plans = new ArrayList<>();
        for (Plan p : store.seed.plans) {
            Store.Priced priced = code.isEmpty() ? null : store.price(p, code, u);
            if (priced != null) {
                plans.add(map("id", p.id, "name", p.name, "description", p.description, "validity", p.validity,
                        "original_price", p.price, "new_price", priced.price));
            }
        }
        if (plans.isEmpty()) return ok(map("valid", false, "message", "This promotion code is not valid."));
        return ok(map("valid", true, "code", code, "plans", plans));
    }

    private Res plans(Req r) {
        auth(r, false);
        return ok(store.seed.plans.stream().map(this::planJson).collect(Collectors.toList()));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private Res purchaseOrder(Req r) {
        User u = auth(r, true);
        Plan plan = store.plan(intParam(r, "plan_id", -1));
        if (plan == null) return ok(map("success", false, "message", "Please choose a plan."));
        if (store.cardValid(u)) return ok(map("success", false, "message", "Your ID card is still valid."));
        Store.Priced priced = store.price(plan, r.p("coupon_code"), u);
        if (priced == null) return ok(map("success", false, "message", "This promotion code is not valid for the " + plan.name + " plan."));
        String shown = r.p("displayed_price");
        if (shown != null && Math.abs(Double.parseDouble(shown.replace(',', '.')) - priced.price) > 0.005) {
            return ok(map("success", false, "message", "The price is now $" + money(priced.price) + ". Please try again."));
        }
        JsonNode profile = r.json == null ? null : r.json.get("profile");
        if (profile != null) {
            applyProfile(u, k -> profile.hasNonNull(k) ? profile.get(k).asText() : null);
            String photo = profile.hasNonNull("photo") ? profile.get("photo").asText() : "";
            if (photo.contains(",")) {
                u.photo = Base64.getMimeDecoder().decode(photo.substring(photo.indexOf(',') + 1).trim());
                u.photoVersion++;
            }
        }
        if (u.firstName.isEmpty() || u.lastName.isEmpty() || u.email.isEmpty()) {
            return ok(map("success", false, "message", "Please fill in your name and e-mail address."));
        }
        Order o = new Order();
        o.id = "PO" + (1001 + store.orders.size());
        o.user = u;
        o.planId = plan.id;
        o.coupon = r.p("coupon_code");
        o.brandLogo = priced.brandLogo;
        o.referrer = priced.referrer;
        o.amount = priced.price;
        o.renewal = store.hasCard(u);
        o.created = store.now();
        store.orders.add(o);
        if (o.amount == 0) store.fulfil(o);
        return ok(map("success", true, "purchase_id", o.id, "require_payment", o.amount > 0, "amount", money(o.amount)));
    }

    /** The card fields of a payment_info object, or a message saying what is wrong with them. */
    private static String cardProblem(JsonNode pi) {
        if (pi == null) return "Payment details are missing.";
        String number = Store.digits(pi.path("card_number").asText()), exp = Store.digits(pi.path("exp").asText());
        if (number.length() < 13 || number.length() > 19) return "Payment declined: the card number is not valid.";
        if (exp.length() != 4 || Integer.parseInt(exp.substring(0, 2)) < 1 || Integer.parseInt(exp.substring(0, 2)) > 12) {
            return "Payment declined: the expiry date is not valid.";
        }
        if (!pi.path("cvv2").asText().matches("\\d{3,4}")) return "Payment declined: the security code is not valid.";
        if (pi.path("name_on_card").asText().trim().isEmpty()) return "Payment declined: the name on the card is missing.";
        return null;
    }

    private Res makePayment(Req r) {
        User u = auth(r, true);
        String id = text(r, "purchase_id");
        Order o = store.orders.stream().filter(x -> x.id.equals(id) && x.user == u).findFirst().orElse(null);
        if (o == null) return ok(map("success", false, "message", "This order was not found."));
        if (o.paid) return ok(map("success", false, "message", "This order is already paid."));
        JsonNode pi = r.json == null ? null : r.json.get("payment_info");
        String problem = cardProblem(pi);
        if (problem != null) return ok(map("success", false, "message", problem));
        if (!Backend.isPaid()) return ok(map("success", false, "message", "Payment declined by the card issuer."));
        u.cardLast4 = Store.digits(pi.path("card_number").asText()).replaceAll(".*(\\d{4})$", "$1");
        store.fulfil(o);
        return ok(map("success", true, "message", "Payment accepted.", "purchase_id", o.id, "amount", money(o.amount)));
    }

    private Res updatePaymentInfo(Req r) {
        User u = auth(r, true);
        if (!store.hasCard(u)) return ok(map("success", false, "message", "There is no membership to update."));
        JsonNode pi = r.json == null ? null : r.json.get("payment_info");
        String problem = cardProblem(pi);
        if (problem != null) return ok(map("success", false, "message", problem));
        if (u.paymentError) {
            if (!Backend.isPaid()) return ok(map("success", false, "message", "Payment declined by the card issuer."));
            store.extend(u, store.plan(u.planId));
        }
        u.cardLast4 = Store.digits(pi.path("card_number").asText()).replaceAll(".*(\\d{4})$", "$1");
        return ok(map("success", true, "message", "Your payment card ending in " + u.cardLast4 + " was saved."));
    }

    private Res cancelSubscription(Req r) {
        User u = auth(r, true);
        if (!store.hasCard(u) || !store.plan(u.planId).subscription || u.cancelled) {
            return ok(map("success", false, "message", "There is no subscription to cancel."));
        }
        u.cancelled = true;
        return ok(map("success", true, "message", "Your membership will not renew after " + Store.iso(u.validTo).substring(0, 10) + "."));
    }

    private Res referralHistory(Req r) {
        User u = auth(r, false);
        if (u == null) throw fail(401, "You need to sign in before continuing.");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Commission c : store.commissions) {
            if (c.referrer != u) continue;
            Plan p = store.plan(c.member.planId);
            String status = c.member.validTo <= store.now() ? "E" : p.code;
            out.add(map("first_name", c.member.firstName, "last_name", c.member.lastName, "commission_earned", c.amount,
                    "joined_on", Store.isoMillis(c.order.created), "status", status, "status_can_be", p.subscription && !c.member.cancelled ? p.code : "E"));
        }
        return ok(out);
    }

    private Res lockPrice(Req r) {
        Plan p = store.plan(intParam(r, "plan_id", -1));
        String token = r.header("X-User-Token");
        User u = token == null ? null : store.userByToken(token);
        String body = p == null
                ? "<h1>Plan not found</h1><p>This price cannot be locked.</p>"
                : "<h1>Lock your price</h1><p id=\"plan\">" + p.name + ": $" + money(p.price) + " for " + p.validity + "</p><p>" + p.description + "</p>"
                + (u != null ? "<p>Member: +" + u.phone + "</p>" : "<p>Sign in with the app to lock this price.</p>");
        return new Res(p == null ? 404 : 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lock price</title></head>"
                + "<body style=\"background:#000;color:#fff;font-family:sans-serif\">" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // --- iDeals, visits, feedback ---

    private Res visit(Req r) {
        User u = auth(r, true);
        String pin = text(r, "pin"), code = text(r, "ideal_code");
        Location l = store.seed.locations.stream().filter(x -> x.pin.equals(pin)).findFirst().orElse(null);
        if (l == null) throw fail(404, "This PIN does not match any business.");
        if (!store.cardValid(u)) return ok(map("success", false, "message", "Your ID card is not valid. Please renew it first."));
        if (!code.isEmpty()) {
            Store.Ideal d = store.seed.ideals.stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
            if (d == null || d.location_id != l.id) return ok(map("success", false, "message", "This iDeal is not offered by this business."));
            String key = d.code + "@" + store.dealExpires(d);
            if (!u.redeemed.add(key)) return ok(map("success", false, "message", "You have already used this iDeal."));
        }
        u.points += store.seed.visit_points;
        Map<String, Object> v = map("id", store.visits.size() + 1, "user", u.id, "location_id", l.id, "ideal_code", code,
                "report", "true".equals(r.p("report")), "time", Store.iso(store.now()));
        store.visits.add(v);
        Map<String, Object> out = map("success", true, "message", "Mahalo! Your visit was recorded.", "location", map("id", l.id, "name", l.name),
                "visit", v, "points", u.points);
        long mine = store.visits.stream().filter(x -> x.get("user").equals(u.id) && x.get("location_id").equals(l.id)).count();
        store.seed.prizes.stream().filter(p -> p.location_id == l.id && mine % p.odds_of_winning == 0).findFirst()
                .ifPresent(p -> out.put("prize", map("id", String.valueOf(p.id), "name", p.name, "description", p.description, "price", p.price,
                        "odds_of_winning", String.valueOf(p.odds_of_winning), "created_at", p.created_at, "updated_at", p.updated_at)));
        return ok(out);
    }

    private Res questions(Req r) {
        Location l = store.location(intParam(r, "location", -1));
        if (l == null) return ok(map("status", "error", "message", "This business was not found."));
        Store.Sponsor s = store.sponsor(l.sponsor_id);
        if (s.only_feedback_msg) return ok(map("status", "success", "response", List.of(map("only_feeback_msg", true))));
        if (s.questions.isEmpty()) return ok(map("status", "error", "message", "This business does not take feedback."));
        List<Map<String, Object>> qs = new ArrayList<>();
        for (int i = 0; i < s.questions.size(); i++) qs.add(map("question", s.questions.get(i), "question_no", i + 1));
        return ok(map("status", "success", "response", List.of(map("only_feeback_msg", false), map("feedback_questions", qs))));
    }

    private Res submitFeedback(Req r) {
        Location l = store.location(intParam(r, "location_id", -1));
        if (l == null) throw dashFail(404, "unknown_location");
        User u = store.userByEmail(r.p("email"));
        if (u == null) throw dashFail(403, "unknown_member");
        Store.Sponsor s = store.sponsor(l.sponsor_id);
        JsonNode answers = r.json == null ? null : r.json.get("feedback_answers");
        if (answers != null) {
            for (JsonNode a : answers) {
                int no = a.path("question_no").asInt(), rating = (int) Math.round(a.path("rating").asDouble());
                if (no < 1 || no > s.questions.size() || rating < 1 || rating > 5) throw dashFail(422, "invalid_answer");
            }
        } else if (text(r, "notes").isEmpty()) {
            throw dashFail(422, "empty_feedback");
        }
        store.feedback.add(map("user", u.id, "location_id", l.id, "notes", text(r, "notes"), "answers", answers, "time", Store.iso(store.now())));
        return ok(map("status", "success"));
    }

    // --- messages, alerts ---

    /** The member a dashboard call is for: from the auth headers when sent, else from the email parameter. */
    private User member(Req r) {
        if (r.header("X-User-Token") != null) {
            try {
                return auth(r, true);
            } catch (Fail f) {
                throw dashFail(401, "invalid_credentials");
            }
        }
        User u = store.userByEmail(r.p("email"));
        if (u == null) throw dashFail(403, "unknown_member");
        return u;
    }

    private Res messagesList(Req r) {
        User u = member(r);
        List<Store.Chat> chats = store.chatsOf(u);
        List<Map<String, Object>> sponsors = new ArrayList<>();
        for (Store.Chat c : chats) {
            if (sponsors.stream().anyMatch(s -> s.get("sponsor_id").equals(String.valueOf(c.sponsorId)))) continue;
            Store.Sponsor s = store.sponsor(c.sponsorId);
            sponsors.add(map("sponsor_id", String.valueOf(s.id), "sponsor_logo", Store.IMAGES + "sponsor-" + s.id + ".png", "sponsor_name", s.name,
                    "messages", chats.stream().filter(x -> x.sponsorId == s.id)
                            .map(x -> map("message", x.text, "date_time", Store.plain(x.time), "type", x.type)).collect(Collectors.toList())));
        }
        return ok(map("status", "success", "response", map("last_sync_time", Store.plain(store.now()), "sponsors", sponsors)));
    }

    private Res messagesCount(Req r) {
        User u = member(r);
        long since;
        try {
            since = Store.parsePlain(text(r, "last_sync_time"));
        } catch (RuntimeException e) {
            since = 0;
        }
        long from = since;
        long n = store.chatsOf(u).stream().filter(c -> c.type.equals("from") && c.time > from).count();
        return ok(map("status", "success", "response", map("total_messages", n)));
    }

    private Res deleteMessages(Req r) {
        User u = member(r);
        int sponsor = intParam(r, "sponsor_id", -1);
        if (store.sponsor(sponsor) == null) return ok(map("status", "error", "code", "unknown_sponsor"));
        u.chatsDeletedAt.put(sponsor, store.now());
        return ok(map("status", "success"));
    }

    private Res postMessage(Req r) {
        User u = member(r);
        int sponsor = intParam(r, "sponsor_id", -1);
        if (store.sponsor(sponsor) == null) return ok(map("status", "error", "code", "unknown_sponsor"));
        if (text(r, "message").isEmpty()) return ok(map("status", "error", "code", "empty_message"));
        Store.Chat c = new Store.Chat();
        c.userId = u.id;
        c.sponsorId = sponsor;
        c.text = text(r, "message");
        c.type = "to";
        c.time = store.now();
        store.chats.add(c);
        return ok(map("status", "success", "date_time", Store.plain(c.time)));
    }

    private static boolean covers(Store.Area a, double[] at) {
        return a == null || at != null && Store.miles(a.lat, a.lng, at[0], at[1]) <= a.miles;
    }

    private Res alerts(Req r) {
        auth(r, false);
        long since;
        try {
            since = Long.parseLong(text(r, "since"));
        } catch (NumberFormatException e) {
            throw fail(400, "since must be a time in milliseconds.");
        }
        double[] at = position(r);
        long now = store.now();
        return ok(store.seed.alerts.stream()
                .filter(a -> covers(a.near, at) && alertTime(a) > since && alertTime(a) <= now)
                .sorted(Comparator.comparingLong(this::alertTime))
                .map(a -> {
                    String t = Store.iso(alertTime(a));
                    return map("id", a.id, "title", a.title, "message", a.message, "published", t, "created_at", t, "updated_at", t);
                }).collect(Collectors.toList()));
    }

    /** Seed alerts are published minutes_ago before the server start (negative: after it), on whole seconds. */
    private long alertTime(Store.Alert a) {
        return (store.started - a.minutes_ago * Store.MINUTE) / 1000 * 1000;
    }

    // --- devices, rewards, ads ---

    private static int[] version(String v) {
        return Arrays.stream(v.split("\\.")).mapToInt(s -> s.replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(s.replaceAll("\\D", ""))).toArray();
    }

    private Res devices(Req r) {
        User u = auth(r, false);
        String id = text(r, "device_id"), token = text(r, "device_token"), version = text(r, "app_version");
        if (id.isEmpty() && token.isEmpty()) throw fail(422, "device_id or device_token is required.");
        store.devices.put(id.isEmpty() ? token : id, map("device_token", token, "platform", text(r, "platform"), "app_version", version,
                "alerts_enabled", !"false".equals(r.p("alerts_enabled")), "user", u == null ? null : u.id));
        boolean update = false;
        if (!version.isEmpty()) {
            int[] have = version(version), need = version(store.seed.min_app_version);
            for (int i = 0; i < Math.max(have.length, need.length); i++) {
                int a = i < have.length ? have[i] : 0, b = i < need.length ? need[i] : 0;
                if (a != b) {
                    update = a < b;
                    break;
                }
            }
        }
        return ok(map("success", true, "update_required", update));
    }

    private Res rewards(Req r) {
        User u = auth(r, false);
        List<Map<String, Object>> leaders = new ArrayList<>();
        for (Store.Leader l : store.seed.leaders) leaders.add(map("id", l.id, "email", l.email, "available_points", l.points, "nickname", l.nickname));
        for (User m : store.users) {
            if (m.points > 0) leaders.add(map("id", m.id, "email", m.email, "available_points", m.points, "nickname", m.firstName.isEmpty() ? "Member " + m.id : m.firstName));
        }
        leaders.sort(Comparator.comparingInt(l -> -(int) l.get("available_points")));
        return ok(map("available_points", u == null ? 0 : u.points, "leaders", leaders.subList(0, Math.min(10, leaders.size())),
                "rewards", store.seed.rewards.stream().map(w -> map("id", w.id, "name", w.name, "points", w.points, "detail", w.detail,
                        "photo_url", Store.IMAGES + "reward-" + w.id + ".png", "banner_url", Store.IMAGES + "reward-" + w.id + "-banner.png",
                        "inventory", w.inventory)).collect(Collectors.toList())));
    }

    private Res winners() {
        return ok(map("winners", store.seed.winners.stream()
                .map(w -> map("user", w.user, "time", Store.isoMillis(store.started - w.days_ago * Store.DAY), "name", w.name)).collect(Collectors.toList())));
    }

    private Res ads(Req r) {
        auth(r, false);
        double[] at = position(r);
        return ok(store.seed.ads.stream().filter(a -> covers(a.near, at)).map(a -> map("id", a.id, "name", a.name, "ad_type", a.ad_type,
                "updated_at", Store.iso(store.started), "duration", a.duration, "url", "https://development.adserver.example/ads/" + a.id + ".png",
                "link", a.link, "additional_data", a.additional_data, "frequency", a.frequency, "is_notification_ad", a.is_notification_ad))
                .collect(Collectors.toList()));
    }

    // --- images ---

    private Res adImage(int id) {
        Store.Ad ad = store.seed.ads.stream().filter(a -> a.id == id).findFirst().orElse(null);
        if (ad == null) return json(404, map("error", "No such ad."));
        return png(Integer.parseInt(ad.color.substring(1), 16));
    }

    private Res photo(int userId, int version) {
        User u = userId >= 1 && userId <= store.users.size() ? store.users.get(userId - 1) : null;
        if (u == null || u.photo == null || u.photoVersion != version) return json(404, map("error", "No such photo."));
        return new Res(200, "image/jpeg", u.photo);
    }

    /** A 16x16 PNG of one colour, written by hand. */
    static Res png(int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", Arrays.copyOf(buf, n));
        chunk(png, "IEND", new byte[0]);
        return new Res(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(data.length >>> 24);
        out.write(data.length >>> 16);
        out.write(data.length >>> 8);
        out.write(data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }
}
