/* Stand-in for the app's API server (which can't be had here): the in-memory state and its rules
 * (users by WeChat code and token, wallets, packets and their shares, receive history, likes,
 * comments, blacklist, messages, records, uploads). Money is kept in cents, shares in hundredths. */
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Store {
    static final int PAGE_SIZE = 10;
    /* The app's WeChat app id (see App.initWxApi); the merchant id is this stand-in's own. */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "apiserver-stand-in";
    /** How long a packet shows on the map (the setting's display_packet_period), in hours. */
    static final int DISPLAY_PERIOD_HOURS = 24;

    /** An error answer: is_success false, error_message {field: [message]}. */
    static class Fail extends RuntimeException {
        final String field;

        Fail(String field, String message) {
            super(message);
            this.field = field;
        }
    }

    static class User {
        String id, name, headIcon, token, openId, gender = "0";
        float availDistance = 1000f;
        long created = now(), money, preDeposit, stock, withdrawn;
        final Set<String> blacklist = new LinkedHashSet<>();
        final List<Map<String, Object>> moneyLog = new ArrayList<>(), withdrawals = new ArrayList<>(),
                messages = new ArrayList<>();
    }

    static class Packet {
        String id, senderId, text, password, androidLinkTitle, androidLink, iosLinkTitle, iosLink,
                province, city, region, prepayId;
        int type, rangeType, gender, count, views;
        double lat, lng;
        long total, left, created = now();
        boolean paid;
        List<String> imgs = new ArrayList<>();
        final List<Receipt> receipts = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>(), reports = new ArrayList<>();
    }

    static class Receipt {
        String id, packetId, userId;
        long money, stock, created = now();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private final Map<String, Packet> pendingPays = new HashMap<>();
    private final TreeMap<Long, BigDecimal> prices = new TreeMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Random random = new Random();
    private String adImgUrl, adJumpUrl, updateUrl, latestVersion, base = "";
    private int adDisplayTime;
    private int seq = 1000;
    private User house;

    public Store() {
        prices.put(today(), new BigDecimal("0.35"));
    }

    // ---- set-up and inspection for runs and tests ----

    public synchronized void setSplashAd(String imgUrl, String jumpUrl, int displayTime) {
        adImgUrl = imgUrl;
        adJumpUrl = jumpUrl;
        adDisplayTime = displayTime;
    }

    /** Publishes this version of the app at this URL; null: no update. */
    public synchronized void setUpdate(String version, String url) {
        updateUrl = url;
        latestVersion = version;
    }

    /** Makes a user that signs in with this WeChat auth code; returns its user id. */
    public synchronized String addUser(String code, String name, String headIcon) {
        User u = newUser(code);
        u.name = name;
        u.headIcon = headIcon;
        return u.id;
    }

    public synchronized String userIdByCode(String code) {
        User u = codes.get(code);
        return u == null ? null : u.id;
    }

    public synchronized String token(String userId) {
        return user(userId, "user_id").token;
    }

    /** The token becomes unknown, so its requests get an error answer. */
    public synchronized void forgetToken(String token) {
        User u = tokens.remove(token);
        if (u != null) {
            u.token = null;
        }
    }

    public synchronized void setBalance(String userId, String money, String preDeposit) {
        User u = user(userId, "user_id");
        u.money = cents(money);
        u.preDeposit = cents(preDeposit);
    }

    public synchronized void setAvailDistance(String userId, float meters) {
        user(userId, "user_id").availDistance = meters;
    }

    public synchronized void setStockPrice(String price) {
        setStockPrice(0, price);
    }

    /** The share price of an earlier day (the trend and the price records). */
    public synchronized void setStockPrice(int daysAgo, String price) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today() * 1000);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        prices.put(c.getTimeInMillis() / 1000, new BigDecimal(price));
    }

    /** Adds a packet near a position from the house account (type 0 ad, 1 password, 2 voice). */
    public synchronized String addPacket(int type, double lat, double lng, String money, int count, String text, String password) {
        if (house == null) {
            house = newUser(null);
            house.name = "红包官方";
        }
        Packet p = new Packet();
        p.id = nextId();
        p.senderId = house.id;
        p.type = type;
        p.lat = lat;
        p.lng = lng;
        p.total = p.left = cents(money);
        p.count = count;
        p.text = text;
        p.password = password;
        p.rangeType = 3;
        p.paid = true;
        packets.put(p.id, p);
        return p.id;
    }

    /** Ends a packet's display period (and so its password countdown) in the given seconds. */
    public synchronized void expireIn(String packetId, long seconds) {
        Packet p = packets.get(packetId);
        p.created += now() + seconds - expiry(p);
    }

    /** The WeChat pay notice for a packet that answered need_extra_pay: credits the shortfall and sends it. */
    public synchronized void completePay(String prepayId) {
        Packet p = pendingPays.remove(prepayId);
        if (p == null) {
            throw new IllegalArgumentException("unknown prepay id " + prepayId);
        }
        User u = users.get(p.senderId);
        long shortfall = p.total - u.preDeposit - u.money;
        if (shortfall > 0) {
            u.preDeposit += shortfall;
            log(u, "微信支付", shortfall);
        }
        charge(u, p.total);
        p.paid = true;
        p.created = now();
    }

    /** User state for assertions: info, wallet, sent packet ids, receive history ids, blacklist, messages. */
    public synchronized Map<String, Object> user(String userId) {
        User u = user(userId, "user_id");
        Map<String, Object> m = userInfoMap(u);
        m.put("money", yuan(u.money));
        m.put("pre_deposit", yuan(u.preDeposit));
        List<String> sent = new ArrayList<>();
        for (Packet p : packets.values()) {
            if (p.senderId.equals(u.id)) {
                sent.add(0, p.id);
            }
        }
        List<String> received = new ArrayList<>();
        for (Receipt r : receiptsOf(u)) {
            received.add(r.id);
        }
        m.put("sent", sent);
        m.put("received", received);
        m.put("blacklist", new ArrayList<>(u.blacklist));
        m.put("messages", new ArrayList<>(u.messages));
        m.put("withdrawals", new ArrayList<>(u.withdrawals));
        return m;
    }

    /** Packet state for assertions, with its receipts, likes, comments, reports and prepay id. */
    public synchronized Map<String, Object> packet(String packetId) {
        Packet p = packets.get(packetId);
        if (p == null) {
            return null;
        }
        Map<String, Object> m = obj("packet_id", p.id, "send_user_id", p.senderId, "packet_type", p.type,
                "total_money", yuan(p.total), "left_money", yuan(p.left), "amount", p.count, "packet_text", p.text,
                "password", p.password, "imgs", new ArrayList<>(p.imgs), "visible_distance_type", p.rangeType,
                "gender", p.gender, "lat", p.lat, "lng", p.lng, "province", p.province, "city", p.city,
                "region", p.region, "android_link_title", p.androidLinkTitle, "android_link", p.androidLink,
                "ios_link_title", p.iosLinkTitle, "ios_link", p.iosLink, "paid", p.paid, "prepay_id", p.prepayId,
                "likes", new ArrayList<>(p.likes), "comments", new ArrayList<>(p.comments),
                "reports", new ArrayList<>(p.reports), "views", p.views);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Receipt r : p.receipts) {
            list.add(obj("receive_history_id", r.id, "user_id", r.userId, "money", yuan(r.money), "stock", shares(r.stock)));
        }
        m.put("receipts", list);
        return m;
    }

    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads.keySet());
    }

    // ---- endpoints ----

    synchronized void setBase(String base) {
        this.base = base;
    }

    synchronized User auth(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) {
            throw new Fail("token", "登录已失效，请重新登录");
        }
        return u;
    }

    synchronized Object signIn(String code) {
        if (empty(code)) {
            throw new Fail("code", "微信授权失败");
        }
        // Users are looked up by the auth code itself, so the same code signs in again and again,
        // and a new code always makes a new user. A real WeChat auth code is single-use and
        // short-lived, and it is exchanged for an open id that stays the same for that person in
        // the app.
        User u = codes.get(code);
        if (u == null) {
            u = newUser(code);
        }
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return userInfo(u);
    }

    synchronized Object userInfo(User u) {
        return userInfoMap(u);
    }

    synchronized Object setting() {
        return obj("open_app_ad_img_url", adImgUrl, "open_app_ad_jump_url", adJumpUrl,
                "open_app_ad_display_time", adDisplayTime, "display_packet_period", DISPLAY_PERIOD_HOURS, "is_audit", "0");
    }

    /** The update URL while the published version is newer than the app's (none without a version). */
    synchronized Object checkUpdate(String appVersion) {
        boolean newer = updateUrl != null && compareVersions(latestVersion, appVersion == null ? "0" : appVersion) > 0;
        return obj("update_url", newer ? updateUrl : null);
    }

    synchronized Object available(User u, String lat, String lng) {
        double la = number(lat, "lat"), ln = number(lng, "lng");
        List<Object> list = new ArrayList<>();
        for (Packet p : packets.values()) {
            if (live(p) && p.receipts.size() < p.count && !p.senderId.equals(u.id) && receiptOf(p, u) == null
                    && !u.blacklist.contains(p.senderId) && distance(la, ln, p.lat, p.lng) <= u.availDistance) {
                list.add(obj("packet_id", p.id, "packet_type", p.type, "lat", p.lat, "lng", p.lng));
            }
        }
        return list;
    }

    synchronized Object brief(User u, String id) {
        Packet p = livePacket(id);
        User s = users.get(p.senderId);
        p.views++;
        Map<String, Object> m = obj("packet_id", p.id, "packet_type", p.type, "user_name", s.name,
                "head_icon", icon(s), "packet_category", p.type == 1 ? "口令红包" : p.type == 2 ? "语音红包" : "广告红包");
        if (p.type == 1) {
            long expires = expiry(p);
            m.put("password_expired_time", expires);
            m.put("time_left", Math.max(0, expires - now()));
        } else if (p.type == 2) {
            m.put("password", p.password);
        }
        return m;
    }

    synchronized Object open(User u, String id, String password) {
        Packet p = livePacket(id);
        if (p.senderId.equals(u.id)) {
            throw new Fail("packet_id", "不能领取自己的红包");
        }
        if (receiptOf(p, u) != null) {
            throw new Fail("packet_id", "你已经领过这个红包了");
        }
        if (p.type == 1 && !p.password.equals(password)) {
            throw new Fail("password", "口令不正确");
        }
        if (p.type == 2 && !plain(p.password).equals(plain(password))) {
            throw new Fail("password", "语音口令不正确");
        }
        Receipt r = new Receipt();
        r.id = nextId();
        r.packetId = p.id;
        r.userId = u.id;
        int remaining = p.count - p.receipts.size();
        if (remaining > 0) {
            long most = p.left - (remaining - 1);
            r.money = remaining == 1 ? p.left : Math.min(most, 1 + random.nextInt((int) Math.max(1, 2 * p.left / remaining)));
            r.stock = r.money * 10;
            p.left -= r.money;
            u.money += r.money;
            u.stock += r.stock;
            log(u, "领取红包", r.money);
        }
        p.receipts.add(r);
        receipts.put(r.id, r);
        message(u, p, "领取了你的红包");
        return detail(u, p, r);
    }

    synchronized Object send(User u, Map<String, String> f) {
        long total;
        BigDecimal count;
        try {
            total = cents(f.get("total_money"));
            count = new BigDecimal(f.get("amount"));
        } catch (RuntimeException e) {
            throw new Fail("total_money", "请输入正确的金额和个数");
        }
        if (total < 100) {
            throw new Fail("total_money", "红包至少发一元哦！");
        }
        if (count.signum() <= 0 || count.stripTrailingZeros().scale() > 0) {
            throw new Fail("amount", "请输入正确的红包数量");
        }
        if (total / count.longValue() < 1) {
            throw new Fail("amount", "每个包最小一分钱哦！");
        }
        Packet p = new Packet();
        p.type = (int) number(f.get("packet_type"), "packet_type");
        p.password = f.get("password");
        if (p.type != 0 && empty(p.password)) {
            throw new Fail("password", "请设置口令");
        }
        p.id = nextId();
        p.senderId = u.id;
        p.total = p.left = total;
        p.count = count.intValue();
        p.text = f.get("packet_text");
        p.lat = number(f.get("lat"), "lat");
        p.lng = number(f.get("lng"), "lng");
        p.rangeType = (int) number(f.get("visible_distance_type"), "visible_distance_type");
        p.gender = (int) number(f.get("gender"), "gender");
        p.androidLinkTitle = f.get("android_link_title");
        p.androidLink = f.get("android_link");
        p.iosLinkTitle = f.get("ios_link_title");
        p.iosLink = f.get("ios_link");
        p.province = f.get("province");
        p.city = f.get("city");
        p.region = f.get("region");
        if (!empty(f.get("imgs"))) {
            for (String name : f.get("imgs").split("\\|\\|")) {
                if (!name.isEmpty()) {
                    p.imgs.add(name);
                }
            }
        }
        packets.put(p.id, p);
        if (u.preDeposit + u.money >= total) {
            charge(u, total);
            p.paid = true;
            return obj("need_extra_pay", false);
        }
        p.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        pendingPays.put(p.prepayId, p);
        Map<String, Object> pay = obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", p.prepayId,
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(now()));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(pay).entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The sign here is the lowercase hex MD5 of the sorted key=value pairs, with a trailing
        // '&' and no merchant key. WeChat Pay's version-2 signing instead appends the merchant's
        // API key as key=… and upper-cases the MD5 hex, so a check made by WeChat's rule will not
        // match this value.
        pay.put("sign", md5(signed.toString()));
        pay.put("need_extra_pay", true);
        return pay;
    }

    synchronized Object receiveList(User u, int page) {
        List<Object> rows = new ArrayList<>();
        for (Receipt r : receiptsOf(u)) {
            rows.add(row(packets.get(r.packetId), r));
        }
        return obj("page", page, "total_receive_money", yuan(receivedCents(u)), "wallet_money", yuan(u.money), "list", page(rows, page));
    }

    synchronized Object sendList(User u, int page) {
        List<Object> rows = new ArrayList<>();
        long people = 0;
        for (Packet p : sentBy(u)) {
            rows.add(row(p, null));
            people += p.receipts.size();
        }
        return obj("page", page, "total_send_money", yuan(sentCents(u)), "total_receiver_amount", String.valueOf(people), "list", page(rows, page));
    }

    synchronized Object historyDetail(User u, String historyId) {
        Receipt r = receipts.get(historyId);
        if (r == null || !r.userId.equals(u.id)) {
            throw new Fail("history_id", "没有这条领取记录");
        }
        return detail(u, packets.get(r.packetId), r);
    }

    synchronized Object selfDetail(User u, String packetId) {
        Packet p = packets.get(packetId);
        if (p == null || !p.paid || !p.senderId.equals(u.id)) {
            throw new Fail("packet_id", "红包不存在");
        }
        return detail(u, p, null);
    }

    synchronized Object like(User u, String id, boolean like) {
        Packet p = anyPacket(id);
        if (like != p.likes.contains(u.id)) {
            if (like) {
                p.likes.add(u.id);
            } else {
                p.likes.remove(u.id);
            }
        } else {
            throw new Fail("packet_id", like ? "已经赞过了" : "还没有赞过");
        }
        return detail(u, p, receiptOf(p, u));
    }

    synchronized Object comments(String packetId, int page) {
        Packet p = anyPacket(packetId);
        return obj("packet_id", p.id, "total_amount", p.comments.size(), "page", page, "list", page(p.comments, page));
    }

    synchronized Object addComment(User u, String packetId, String content) {
        Packet p = anyPacket(packetId);
        if (empty(content)) {
            throw new Fail("content", "请输入评论内容");
        }
        Map<String, Object> c = obj("comment_id", nextId(), "user_id", u.id, "user_name", u.name,
                "head_icon", icon(u), "created_time", now(), "content", content);
        p.comments.add(0, c);
        message(u, p, "评论了你的红包：" + content);
        return c;
    }

    synchronized Object report(User u, String id, String reason) {
        Packet p = anyPacket(id);
        p.reports.add(obj("user_id", u.id, "reason", (int) number(reason, "reason"), "created_time", now()));
        return userInfoMap(u);
    }

    synchronized Object addBlack(User u, String userId) {
        User b = user(userId, "black_user_id");
        if (b == u) {
            throw new Fail("black_user_id", "不能把自己加入黑名单");
        }
        u.blacklist.remove(b.id);
        u.blacklist.add(b.id);
        return blackRow(b);
    }

    synchronized Object removeBlack(User u, String userId) {
        if (userId == null || !u.blacklist.remove(userId)) {
            throw new Fail("black_user_id", "该用户不在黑名单中");
        }
        return null;
    }

    synchronized Object blackList(User u, int page) {
        List<Object> rows = new ArrayList<>();
        for (String id : u.blacklist) {
            rows.add(0, blackRow(users.get(id)));
        }
        return obj("page", page, "list", page(rows, page));
    }

    synchronized Object messages(User u, int page) {
        return obj("page", page, "list", page(u.messages, page));
    }

    synchronized Object shareQrCode(User u) {
        return obj("link", base + "/invite/" + u.id);
    }

    synchronized Object wallet(User u) {
        return obj("user_id", u.id, "money", yuan(u.money), "pre_deposit", yuan(u.preDeposit),
                "stock_num", shares(u.stock), "stock_price", price().toPlainString());
    }

    synchronized Object trend() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, BigDecimal> e : prices.entrySet()) {
            list.add(obj("day", e.getKey(), "stock_price", e.getValue().doubleValue()));
        }
        return list.subList(Math.max(0, list.size() - 7), list.size());
    }

    synchronized Object withdraw(User u, String stock) {
        long hundredths;
        try {
            hundredths = new BigDecimal(stock).movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail("stock", "请输入正确的红包股数");
        }
        if (hundredths <= 0 || hundredths > u.stock) {
            throw new Fail("stock", hundredths <= 0 ? "请输入正确的红包股数" : "红包股不足");
        }
        long cash = BigDecimal.valueOf(hundredths).multiply(price()).setScale(0, RoundingMode.DOWN).longValue();
        if (cash < 1) {
            throw new Fail("stock", "提现金额不足一分钱");
        }
        u.stock -= hundredths;
        u.money += cash;
        u.withdrawn += cash;
        log(u, "红包股提现", cash);
        u.withdrawals.add(0, obj("created_time", now(), "method", "余额", "money", yuan(cash),
                "stock", shares(hundredths), "stock_price", price().toPlainString()));
        return obj();
    }

    /** type: 0 money changes, 1 received shares, 2 share prices, 3 sent packets, 4 withdrawals. */
    synchronized Object records(User u, int type, int page) {
        List<Object> rows = new ArrayList<>();
        if (type == 1) {
            for (Receipt r : receiptsOf(u)) {
                if (r.stock > 0) {
                    rows.add(obj("created_time", r.created, "stock", shares(r.stock),
                            "send_user_name", users.get(packets.get(r.packetId).senderId).name));
                }
            }
        } else if (type == 3) {
            for (Packet p : sentBy(u)) {
                rows.add(obj("created_time", p.created, "money", yuan(p.total), "reason", "发红包"));
            }
        } else if (type == 0) {
            rows.addAll(u.moneyLog);
        } else if (type == 2) {
            for (Map.Entry<Long, BigDecimal> e : prices.descendingMap().entrySet()) {
                rows.add(obj("created_time", e.getKey(), "stock_price", e.getValue().toPlainString()));
            }
        } else if (type == 4) {
            rows.addAll(u.withdrawals);
        }
        return obj("page", page, "total_receive_money", yuan(receivedCents(u)), "total_send_money", yuan(sentCents(u)),
                "total_withdraw", yuan(u.withdrawn), "stock_num", shares(u.stock), "stock_price", price().toPlainString(),
                "list", page(rows, page));
    }

    synchronized String addUpload(String extension, byte[] bytes) {
        String name = nextId() + extension;
        uploads.put(name, bytes);
        return name;
    }

    /** An uploaded file's bytes, or null. */
    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- helpers ----

    private User newUser(String code) {
        User u = new User();
        u.id = nextId();
        u.name = "用户" + u.id;
        u.openId = code == null ? null : "o" + md5(code).substring(0, 24);
        users.put(u.id, u);
        if (code != null) {
            codes.put(code, u);
        }
        return u;
    }

    private User user(String id, String field) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new Fail(field, "用户不存在");
        }
        return u;
    }

    private Map<String, Object> userInfoMap(User u) {
        return obj("user_id", u.id, "user_name", u.name, "head_icon", icon(u), "user_icon", icon(u),
                "token", u.token, "avail_distance", u.availDistance, "created_time", u.created, "gender", u.gender,
                "stock_num", shares(u.stock), "wechat_open_id", u.openId);
    }

    private Map<String, Object> blackRow(User b) {
        return obj("black_user_id", b.id, "user_id", b.id, "user_name", b.name, "head_icon", icon(b));
    }

    private String icon(User u) {
        return u.headIcon != null ? u.headIcon : base + "/avatar/" + u.id + ".png";
    }

    private String url(String img) {
        return img.startsWith("http://") || img.startsWith("https://") ? img : base + "/uploads/" + img;
    }

    private boolean live(Packet p) {
        return p.paid && now() < expiry(p);
    }

    private static long expiry(Packet p) {
        return p.created + DISPLAY_PERIOD_HOURS * 3600L;
    }

    private Packet livePacket(String id) {
        Packet p = id == null ? null : packets.get(id);
        if (p == null || !live(p)) {
            throw new Fail("packet_id", "红包不存在或已过期");
        }
        return p;
    }

    /** Like, report and comments name a packet by its id or by a receive history id of it. */
    private Packet anyPacket(String id) {
        Receipt r = id == null ? null : receipts.get(id);
        Packet p = packets.get(r != null ? r.packetId : id);
        if (p == null || !p.paid) {
            throw new Fail("packet_id", "红包不存在");
        }
        return p;
    }

    private Receipt receiptOf(Packet p, User u) {
        for (Receipt r : p.receipts) {
            if (r.userId.equals(u.id)) {
                return r;
            }
        }
        return null;
    }

    private List<Receipt> receiptsOf(User u) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : receipts.values()) {
            if (r.userId.equals(u.id)) {
                list.add(0, r);
            }
        }
        return list;
    }

    private long receivedCents(User u) {
        long sum = 0;
        for (Receipt r : receiptsOf(u)) {
            sum += r.money;
        }
        return sum;
    }

    private long sentCents(User u) {
        long sum = 0;
        for (Packet p : sentBy(u)) {
            sum += p.total;
        }
        return sum;
    }

    private List<Packet> sentBy(User u) {
        List<Packet> list = new ArrayList<>();
        for (Packet p : packets.values()) {
            if (p.paid && p.senderId.equals(u.id)) {
                list.add(0, p);
            }
        }
        return list;
    }

    /** The detail as the opener of receipt r sees it; with no receipt, the packet's totals (the sender's view). */
    private Map<String, Object> detail(User u, Packet p, Receipt r) {
        User s = users.get(p.senderId);
        List<String> icons = new ArrayList<>();
        long stock = 0;
        for (Receipt each : p.receipts) {
            stock += each.stock;
            if (each.money > 0) {
                icons.add(0, icon(users.get(each.userId)));
            }
        }
        List<String> imgs = new ArrayList<>();
        for (String img : p.imgs) {
            imgs.add(url(img));
        }
        return obj("packet_id", p.id, "send_user_id", s.id, "send_user_name", s.name, "send_head_icon", icon(s),
                "packet_type", p.type, "visible_distance_type", p.rangeType, "packet_text", p.text,
                "imgs", join(imgs), "android_link", p.androidLink, "android_link_title", p.androidLinkTitle,
                "ios_link", p.iosLink, "ios_link_title", p.iosLinkTitle,
                "money", r == null ? yuan(p.total) : r.money == 0 ? "0" : yuan(r.money),
                "stock", shares(r == null ? stock : r.stock), "receiver_icon_arr", icons.isEmpty() ? null : icons,
                "receive_history_id", r != null ? r.id : p.id, "user_receive_id", r != null ? r.userId : null,
                "total_receive_amount", String.valueOf(icons.size()),
                "is_like", p.likes.contains(u.id) ? 1 : 0, "total_like_amount", p.likes.size());
    }

    private Map<String, Object> row(Packet p, Receipt r) {
        User s = users.get(p.senderId);
        return obj("packet_id", p.id, "send_user_id", s.id, "send_user_name", s.name, "send_head_icon", icon(s),
                "receive_history_id", r == null ? null : r.id, "receive_user_id", r == null ? null : r.userId,
                "stock", shares(r == null ? 0 : r.stock), "created_time", r == null ? p.created : r.created,
                "first_img", p.imgs.isEmpty() ? null : url(p.imgs.get(0)), "packet_type", String.valueOf(p.type),
                "packet_brief", p.text, "total_money", yuan(p.total),
                "total_like_amount", String.valueOf(p.likes.size()), "total_view_amount", String.valueOf(p.views),
                "total_comment_amount", String.valueOf(p.comments.size()));
    }

    private void message(User from, Packet p, String content) {
        User to = users.get(p.senderId);
        if (to != from) {
            to.messages.add(0, obj("send_user_id", from.id, "send_user_name", from.name, "send_head_icon", icon(from),
                    "content", content, "first_img", p.imgs.isEmpty() ? null : url(p.imgs.get(0)), "created_time", now()));
        }
    }

    private void charge(User u, long cents) {
        long fromPre = Math.min(u.preDeposit, cents);
        u.preDeposit -= fromPre;
        u.money -= cents - fromPre;
        log(u, "发红包", -cents);
    }

    private void log(User u, String reason, long cents) {
        u.moneyLog.add(0, obj("created_time", now(), "reason", reason, "money", (cents > 0 ? "+" : "") + yuan(cents),
                "type", cents > 0 ? 1 : 2));
    }

    private BigDecimal price() {
        return prices.lastEntry().getValue();
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    static List<Object> page(List<?> rows, int page) {
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static long cents(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
    }

    private static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String shares(long hundredths) {
        return yuan(hundredths);
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"; a missing part counts as 0). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static double number(String value, String field) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            throw new Fail(field, "参数错误：" + field);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String plain(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                b.append(Character.toLowerCase(c));
            }
        }
        return b.toString();
    }

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            b.append(b.length() == 0 ? "" : "||").append(part);
        }
        return b.toString();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
