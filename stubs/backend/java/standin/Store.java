// Stand-in for the app's backend: the seed data and every account, order and message, kept in memory.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All state of the stand-in. Callers hold the instance's lock while they use it. */
final class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final String IMAGES = "https://development.cardservice.example/images/";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    // Seed shapes, filled by Jackson from seed.json.
    public static class Seed {
        public String min_app_version;
        public double[] default_point;
        public int default_plan_id, page_size, visit_points;
        public double near_me_miles, ideals_miles;
        public Referral referral;
        public List<Country> countries;
        public List<State> states;
        public List<Region> regions;
        public List<Category> categories;
        public List<Sponsor> sponsors;
        public List<Location> locations;
        public List<Ideal> ideals;
        public List<Message> messages;
        public List<Alert> alerts;
        public List<Reward> rewards;
        public List<Leader> leaders;
        public List<Winner> winners;
        public List<Ad> ads;
        public List<Plan> plans;
        public List<Coupon> coupons;
        public List<Prize> prizes;
    }
    public static class Referral { public double percent_off, commission_percent; }
    public static class Country { public int id; public String name, code; }
    public static class State { public int id, country_id; public String name, key; }
    public static class Region { public int id, state_id; public String name; }
    public static class Category { public int id; public String name; }
    public static class Sponsor { public int id; public String name, website; public boolean only_feedback_msg; public List<String> questions; }
    public static class Location {
        public int id, sponsor_id, region_id;
        public String name, street_address, secondary_address, city, postal_code, phone, discount, disclaimer, pin;
        public double latitude, longitude;
        public List<Integer> categories;
        public boolean can_check_in;
    }
    public static class Ideal { public String code, welcome_msg, description, disclaimer; public int location_id, hours; }
    public static class Message { public int sponsor_id; public long minutes_ago; public String message; }
    public static class Area { public double lat, lng, miles; }
    public static class Alert { public int id; public long minutes_ago; public String title, message; public Area near; }
    public static class Reward { public int id, points, inventory; public String name, detail; }
    /** A location's scratch-and-win prize: every odds_of_winning-th visit of a member there wins it. */
    public static class Prize { public int id, location_id, odds_of_winning; public String name, description, price, created_at, updated_at; }
    public static class Leader { public int id, points; public String nickname, email; }
    public static class Winner { public String user, name; public int days_ago; }
    public static class Ad {
        public int id, frequency;
        public String name, ad_type, duration, link, additional_data, color;
        public boolean is_notification_ad;
        public Area near;
    }
    public static class Plan { public int id, months; public String name, description, validity, code; public double price; public boolean subscription; }
    public static class Coupon { public String code, brand_logo; public double percent_off, amount_off; public List<Integer> plan_ids; }

    // State made at run time.
    static final class User {
        final int id;
        String phone, authKey, firstName = "", lastName = "", email = "", gender = "", language = "english", dob, country = "", state = "";
        byte[] photo;
        int photoVersion, planId, points;
        String referralCode, cardNumber, brandLogo, cardLast4, pendingPhone;
        long validTo;
        boolean cancelled, paymentError, blocked;
        final Map<Integer, Long> chatsDeletedAt = new HashMap<>();
        final Set<String> redeemed = new HashSet<>();

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }
    static final class Order { String id; User user, referrer; int planId; String coupon, brandLogo; double amount; boolean renewal, paid; long created; }
    static final class Otp { String code; long expires; }
    static final class Sms { String phone, code; long time; }
    static final class Chat { int userId, sponsorId; String text, type; long time; }
    static final class Commission { User referrer, member; Order order; double amount; }
    static final class Priced { double price; String brandLogo; User referrer; }

    final Seed seed;
    final long started = System.currentTimeMillis();
    final List<User> users = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Sms> outbox = new ArrayList<>();
    final Map<String, Otp> otps = new HashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Commission> commissions = new ArrayList<>();
    final List<Map<String, Object>> visits = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, Map<String, Object>> devices = new HashMap<>();
    final Map<String, Set<Integer>> favorites = new HashMap<>();
    final Map<String, String[]> socketTokens = new HashMap<>();

    Store(InputStream seedJson) throws IOException {
        seed = JSON.readValue(seedJson, Seed.class);
        for (Message m : seed.messages) {
            Chat c = new Chat();
            c.sponsorId = m.sponsor_id;
            c.text = m.message;
            c.type = "from";
            c.time = started - m.minutes_ago * MINUTE;
            chats.add(c);
        }
    }

    long now() {
        return System.currentTimeMillis();
    }

    static String iso(long t) {
        return ISO.format(Instant.ofEpochMilli(t));
    }

    static String isoMillis(long t) {
        return ISO_MS.format(Instant.ofEpochMilli(t));
    }

    static String plain(long t) {
        return PLAIN.format(Instant.ofEpochMilli(t));
    }

    static long parsePlain(String s) {
        return Instant.from(PLAIN.parse(s.trim())).toEpochMilli();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // --- lookups ---

    Location location(int id) {
        for (Location l : seed.locations) if (l.id == id) return l;
        return null;
    }

    Region region(int id) {
        for (Region r : seed.regions) if (r.id == id) return r;
        return null;
    }

    State state(int id) {
        for (State s : seed.states) if (s.id == id) return s;
        return null;
    }

    Country country(int id) {
        for (Country c : seed.countries) if (c.id == id) return c;
        return null;
    }

    Sponsor sponsor(int id) {
        for (Sponsor s : seed.sponsors) if (s.id == id) return s;
        return null;
    }

    Category category(int id) {
        for (Category c : seed.categories) if (c.id == id) return c;
        return null;
    }

    Plan plan(int id) {
        for (Plan p : seed.plans) if (p.id == id) return p;
        return null;
    }

    State stateOf(Location l) {
        return state(region(l.region_id).state_id);
    }

    Country countryOf(Location l) {
        return country(stateOf(l).country_id);
    }

    /** The region of the location nearest to a point (the app's Hawaii default when the point is unknown). */
    Region regionNear(double[] at) {
        double[] p = at != null ? at : seed.default_point;
        return region(seed.locations.stream()
                .min(Comparator.comparingDouble(l -> miles(p[0], p[1], l.latitude, l.longitude))).get().region_id);
    }

    // --- accounts ---

    User userByPhone(String phone) {
        String d = digits(phone);
        for (User u : users) if (u.phone.equals(d)) return u;
        return null;
    }

    User userByToken(String authKey) {
        for (User u : users) if (authKey.equals(u.authKey)) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return userByPhone(email);
    }

    User newUser(String phone) {
        User u = new User(users.size() + 1, phone);
        users.add(u);
        return u;
    }

    /** Makes a random one-time code for the phone and puts it in the SMS outbox. Returns its lifetime in minutes. */
    int sendCode(String phone) {
        Otp otp = new Otp();
        otp.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        otp.expires = now() + 5 * MINUTE;
        otps.put(phone, otp);
        Sms sms = new Sms();
        sms.phone = phone;
        sms.code = otp.code;
        sms.time = now();
        outbox.add(sms);
        System.out.println("BACKEND SMS to +" + phone + ": your code is " + otp.code);
        return 5;
    }

    /** "ok", "none" (no code asked for), "expired" or "wrong". A code is used once. */
    String checkCode(String phone, String code) {
        Otp otp = otps.get(phone);
        if (otp == null) return "none";
        if (otp.expires < now()) {
            otps.remove(phone);
            return "expired";
        }
        if (!otp.code.equals(code == null ? "" : code.trim())) return "wrong";
        otps.remove(phone);
        return "ok";
    }

    String lastCode(String phone) {
        String d = digits(phone);
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).phone.equals(d)) return outbox.get(i).code;
        return null;
    }

    String socketToken(User u) {
        String t = token(24);
        socketTokens.put(t, new String[] {String.valueOf(u.id), u.authKey});
        return t;
    }

    /** The user a socket token was issued to, while that user's sign-in is still the one it was issued for. */
    User userBySocketToken(String t) {
        String[] v = t == null ? null : socketTokens.get(t);
        if (v == null) return null;
        User u = users.get(Integer.parseInt(v[0]) - 1);
        return v[1].equals(u.authKey) ? u : null;
    }

    Set<Integer> favoritesOf(String owner) {
        if (owner == null) return new HashSet<>();
        return favorites.computeIfAbsent(owner, k -> new LinkedHashSet<>());
    }

    // --- card, orders, billing ---

    boolean hasCard(User u) {
        return u.cardNumber != null;
    }

    /** Renews a lapsed subscription through billing once; a declined charge leaves a payment error. */
    boolean cardValid(User u) {
        if (!hasCard(u)) return false;
        if (u.validTo <= now() && plan(u.planId).subscription && !u.cancelled && !u.paymentError) {
            if (Backend.isPaid()) extend(u, plan(u.planId));
            else u.paymentError = true;
        }
        return u.validTo > now();
    }

    void extend(User u, Plan p) {
        long from = Math.max(now(), u.validTo);
        u.validTo = Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC).plusMonths(p.months).toInstant().toEpochMilli();
        u.planId = p.id;
        u.paymentError = false;
    }

    /** The price of a plan with an optional coupon or referral code, or null when the code does not apply. */
    Priced price(Plan p, String code, User buyer) {
        Priced out = new Priced();
        out.price = p.price;
        if (code == null || code.trim().isEmpty()) return out;
        String c = code.trim().toUpperCase();
        for (Coupon k : seed.coupons) {
            if (!k.code.equals(c)) continue;
            if (!k.plan_ids.contains(p.id)) return null;
            out.price = Math.max(0, round(p.price * (1 - k.percent_off / 100) - k.amount_off, 2));
            out.brandLogo = k.brand_logo;
            return out;
        }
        for (User u : users) {
            if (c.equals(u.referralCode) && u != buyer) {
                out.price = round(p.price * (1 - seed.referral.percent_off / 100), 2);
                out.referrer = u;
                return out;
            }
        }
        return null;
    }

    /** A paid order gives (or extends) the buyer's card. */
    void fulfil(Order o) {
        User u = o.user;
        o.paid = true;
        if (u.cardNumber == null) {
            u.cardNumber = String.format("8080 %04d %04d", u.id, 1000 + RANDOM.nextInt(9000));
            u.referralCode = "REF" + token(3).toUpperCase();
        }
        u.cancelled = false;
        if (o.brandLogo != null) u.brandLogo = o.brandLogo;
        extend(u, plan(o.planId));
        if (o.referrer != null) {
            Commission c = new Commission();
            c.referrer = o.referrer;
            c.member = u;
            c.order = o;
            c.amount = round(o.amount * seed.referral.commission_percent / 100, 2);
            commissions.add(c);
        }
    }

    // --- iDeals, messages ---

    /** Deals run in repeating windows of their length from the server start; this is the end of the current one. */
    long dealExpires(Ideal d) {
        long period = d.hours * HOUR;
        return started + period * ((now() - started) / period + 1);
    }

    List<Chat> chatsOf(User u) {
        List<Chat> out = new ArrayList<>();
        for (Chat c : chats) {
            if ((c.userId == 0 || c.userId == u.id) && c.time > u.chatsDeletedAt.getOrDefault(c.sponsorId, 0L)) out.add(c);
        }
        out.sort(Comparator.comparingLong((Chat c) -> c.time).reversed());
        return out;
    }
}
