// Part of the stub backend (see StubServer): the server's in-memory state and the logic of each endpoint.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Backend {
    static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();
    // reads the catalogue: transient fields are loaded too, but never sent
    static final Gson IN = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    static final long CODE_TTL = 5 * 60 * 1000L;
    static final String MEMBER_CALLS = " myprofile modifyNameGender modifyCarNo modifyUsualAddress modifyUsualAbode uploadHead"
            + " modifyEmergencyContact applyVip"
            + " shareSuccess collect getPromotion onlineBook oneKeyBook todayOrder historyOrder submitRate listValidCouponsPost queryCoupons"
            + " couponBind queryCards cardBind queryPayment queryPointsRecords payOrder alipay/prepayOrder weixin/prepayOrder"
            + " unionpay/prepayOrder pay/alipay/prepay pay/weixin/prepay pay/unionpay/prepay uploadDrivingLicense shoppingOrder/list ";

    static class Member {
        @SerializedName("id") Long id;
        Long companyId;
        String name = "", balance = "0.00", carNo = "", usualAddress = "", headImage, emergencyPhone, emergencyName, usualAbode = "";
        int enterprise, gender, vlevel;
        boolean canSign;
        double usualLatitude, usualLongitude;
        transient String phone, cid, inviteCode, introducer, channel;
        transient double money, points;
        transient Map<Long, Integer> cart = new LinkedHashMap<Long, Integer>();
        transient Set<Long> favourites = new LinkedHashSet<Long>();
        transient List<Object> records = new ArrayList<Object>(), pointRecords = new ArrayList<Object>();
    }

    static class Staff {
        Long id;
        String name, type, workNo, headImage;
        int sCount, sYear, status;
        Double latitude, longitude;
        List<String> serviceTags;
        double star;
        transient String phone;
        transient List<Rate> rates = new ArrayList<Rate>();
    }

    static class Rate { Long id; String content, created, phone; Double star; }

    static class Price {
        int originalCost, payCash, shouldPay, coupon, saledCount;
        String serviceStandard;
        transient int tagType;
    }

    static class Coupon {
        Long id;
        String title, start, end, code, grouptag = "", servicetag;
        double money;
        int status = 1;
        transient String codeKey, owner;
        transient int days = 30;
    }

    static class Card {
        Long id;
        String title, code, codeKey;
        int status;
        transient String phone;
        transient List<Coupon> coupons = new ArrayList<Coupon>();
    }

    static class Order {
        Long id, driverId;
        String orderNo, bookTime, bookAddress = "", targetAddress = "", driverAccept, driverArrived, driverName, driverPhone,
                driverYears, driverTimes, driverWorkNo, driverHead, finishTime, tagName;
        Double latitude, longitude, shouldCash = 0.0, driverLatitude, driverLongitude, driverStar, totalCost;
        int status, tagType;
        boolean hasPayed, hasCompleted, rate;
        transient String phone, bookPhone, created, payType;
        transient double paid;
        transient Long couponId;
    }

    static class Product {
        long id;
        String title, description, imgPath;
        Double cashPrice, originalPrice;
        int soldCount;
        boolean onSale = true;
        List<Map<String, String>> planAttrs = new ArrayList<Map<String, String>>();
        transient List<Integer> categories = new ArrayList<Integer>();
        transient List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    }

    static class ShopItem { long id; String title, description, imgPath; Double cashPrice; int planCount; }

    static class ShopOrder {
        long id;
        String createTime, status = "PLACED";
        double totalCashPrice;
        List<ShopItem> items = new ArrayList<ShopItem>();
        transient String phone;
        String refereePhone;
    }

    // a payment started with Alipay, WeChat or UnionPay: it waits for /stub/completePayment
    static class Payment {
        long id;
        String kind, channel, phone, status = "UNPAID", created;
        double amount;
        List<Long> orderIds;
        Long couponId, shopOrderId;
    }

    static class Catalogue {
        long companyId = 1;
        String appKey;
        List<Staff> staff;
        Map<String, Price> prices;
        JsonObject appSetting;
        JsonArray notices, activities, estimations;
        List<Coupon> coupons, registerGift, inviteGift;
        List<Card> cards;
        List<Product> products;
        Map<String, String> pages;
    }

    // the parameters of one request (query, form or multipart fields) and its uploaded files
    static class Req {
        final Map<String, String> q = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        boolean has(String k) { return q.containsKey(k); }

        String p(String k) {
            String v = q.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        double num(String k, double def) {
            try {
                return Double.parseDouble(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long id(String k) { return parse(p(k)); }

        static long parse(String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    final Catalogue cat;
    final Map<String, Member> members = new LinkedHashMap<String, Member>();
    final Map<String, String[]> codes = new HashMap<String, String[]>(); // phone -> {code, issued ms}
    final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    final Map<Long, ShopOrder> shopOrders = new LinkedHashMap<Long, ShopOrder>();
    final Map<Long, Payment> payments = new LinkedHashMap<Long, Payment>();
    final Map<String, JsonObject> insurance = new HashMap<String, JsonObject>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>(), shares = new ArrayList<Map<String, String>>();
    final Map<String, List<Coupon>> given = new HashMap<String, List<Coupon>>(); // coupons issued to a member
    final Random random = new Random();
    long nextId = 1000;

    Backend(String catalogueJson) {
        cat = IN.fromJson(catalogueJson, Catalogue.class);
        for (Coupon c : cat.coupons) c.id = ++nextId;
    }

    // ---------------------------------------------------------------- helpers

    static String now() { return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()); }
    static String today() { return fmt("yyyy-MM-dd", System.currentTimeMillis()); }
    static String fmt(String pattern, long ms) { return new SimpleDateFormat(pattern).format(new Date(ms)); }
    static double cents(double d) { return Math.round(d * 100) / 100.0; }
    static String money(double d) { return String.format(java.util.Locale.ROOT, "%.2f", d); }

    static Map<String, Object> res(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("result", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> ok() { return res(0, ""); }

    static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    static Map<String, Object> page(List<?> all, Req r) {
        int limit = Math.max(1, (int) r.num("limit", 10)), page = Math.max(0, (int) r.num("page", 0));
        int total = all.size(), pages = (total + limit - 1) / limit;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("content", new ArrayList<Object>(all.subList(Math.min(page * limit, total), Math.min(page * limit + limit, total))));
        m.put("first", page == 0);
        m.put("last", page >= pages - 1);
        m.put("number", page);
        m.put("totalPages", pages);
        m.put("totalPage", pages);
        m.put("totals", total);
        return m;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static JsonObject tree(Object o) { return OUT.toJsonTree(o).getAsJsonObject(); }

    Staff staff(long id) {
        for (Staff s : cat.staff) if (s.id == id) return s;
        return null;
    }

    Product product(long id) {
        for (Product p : cat.products) if (p.id == id) return p;
        return null;
    }

    Coupon coupon(Member m, Long id) {
        for (Coupon c : allCoupons()) if (c.id.equals(id) && m.phone.equals(c.owner)) return c;
        return null;
    }

    List<Coupon> allCoupons() {
        List<Coupon> all = new ArrayList<Coupon>(cat.coupons);
        for (List<Coupon> l : given.values()) all.addAll(l);
        return all;
    }

    List<Coupon> couponsOf(Member m) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : allCoupons()) {
            if (!m.phone.equals(c.owner)) continue;
            if (c.status == 1 && c.end != null && c.end.compareTo(today()) < 0) c.status = 3;
            list.add(0, c);
        }
        return list;
    }

    Coupon issue(Coupon template, String owner, String grouptag) {
        Coupon c = new Coupon();
        c.id = ++nextId;
        c.title = template.title;
        c.money = template.money;
        c.servicetag = template.servicetag;
        c.grouptag = grouptag;
        c.code = "C" + c.id;
        c.start = today();
        c.end = fmt("yyyy-MM-dd", System.currentTimeMillis() + template.days * 86400000L);
        c.owner = owner;
        List<Coupon> list = given.get(owner);
        if (list == null) given.put(owner, list = new ArrayList<Coupon>());
        list.add(c);
        return c;
    }

    static boolean sameKey(String a, String b) {
        return a != null && b != null && a.replace("-", "").equalsIgnoreCase(b.replace("-", ""));
    }

    void ledger(Member m, double amount, int type, String payType, String orderNo, String followNo, String memo) {
        m.money = cents(m.money + amount);
        m.balance = money(m.money);
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("id", ++nextId);
        rec.put("balance", m.balance);
        rec.put("created", now());
        rec.put("followNo", followNo);
        rec.put("memo", memo);
        rec.put("money", cents(amount));
        rec.put("orderNo", orderNo);
        rec.put("payType", payType);
        rec.put("recordType", type);
        m.records.add(0, rec);
    }

    Price price(String sType) {
        Price p = cat.prices.get(sType);
        return p != null ? p : new Price();
    }

    // ---------------------------------------------------------------- endpoints

    Object call(String name, Req r) {
        if (cat.appKey != null && r.has("appKey") && !cat.appKey.equals(r.p("appKey"))) return res(-1, "appKey错误");
        Member m = members.get(r.p("phone"));
        if (name.equals("getCode")) return getCode(r);
        if (name.equals("login")) return login(r);
        if (name.equals("serviceStandardPay") || name.equals("serviceShouldPay")) {
            Price p = cat.prices.get(r.p("sType"));
            if (p == null) return res(-1, "没有该服务");
            JsonObject o = tree(p);
            o.addProperty("saledCount", p.saledCount + count(r.p("sType")));
            o.addProperty("result", 0);
            o.addProperty("message", "");
            return o;
        }
        if (name.equals("nearbyStaffWithAllType") || name.equals("nearbyStaff")) return with(ok(), "staffs", nearby(r, 20000));
        if (name.equals("staffInfo") || name.equals("queryRate")) {
            Staff s = staff(r.id("staffId"));
            if (s == null) return res(-1, "车管家不存在");
            List<Rate> rates = new ArrayList<Rate>(s.rates);
            java.util.Collections.reverse(rates);
            Map<String, Object> o = with(ok(), "rateData", page(rates, r));
            if (name.equals("staffInfo")) {
                JsonObject j = tree(s);
                j.addProperty("distance", distance(r.num("latitude", 0), r.num("longitude", 0), s.latitude, s.longitude));
                o.put("staff", j);
            }
            return o;
        }
        if (name.equals("orderInfo")) {
            Order o = orders.get(r.id("orderId"));
            return o == null ? res(-13, "订单不存在") : with(ok(), "order", o);
        }
        if (name.equals("customerCancel")) return cancel(r);
        if (name.equals("queryNotice") || name.equals("queryActivity")) return news(name, r);
        if (name.equals("appSetting")) return cat.appSetting;
        if (name.equals("maintainImages")) return with(ok(), "images", new ArrayList<Object>());
        if (name.equals("retailPlans")) {
            List<Product> list = new ArrayList<Product>();
            for (Product p : cat.products) if (p.onSale && p.categories.contains((int) r.num("categoryId", 3))) list.add(p);
            return with(ok(), "retailPlans", list);
        }
        if (name.equals("retailPlan")) {
            Product p = product(r.id("retailPlanId"));
            return p == null ? com.google.gson.JsonNull.INSTANCE : p; // the app shows 不存在该商品
        }
        if (name.equals("retailPlanFeedbacks")) {
            Product p = product(r.id("retailPlanId"));
            return with(ok(), "retailPlanFeedbacks", p == null ? new ArrayList<Object>() : p.feedbacks);
        }
        if (name.equals("shoppingOrder/pay")) return shopPay(r);
        if (name.equals("currentOne")) {
            JsonObject a = m == null ? null : insurance.get(m.phone);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("statusType", "EMPTY");
            }
            JsonObject o = new JsonObject();
            o.add("insuranceApplication", a);
            return o;
        }
        if (name.equals("bindDevice")) {
            if (m == null) return res(-5, "用户不存在");
            m.cid = r.p("cid");
            return ok();
        }
        if (name.equals("feedBack") || name.equals("shareSuccess") && m != null) {
            if (name.equals("feedBack") && r.p("content").trim().isEmpty()) return res(-1, "请输入反馈内容");
            Map<String, String> f = new LinkedHashMap<String, String>(r.q);
            f.put("created", now());
            (name.equals("feedBack") ? feedback : shares).add(f);
            return ok();
        }
        if (m == null) return MEMBER_CALLS.contains(" " + name + " ") || name.startsWith("cart/") ? with(res(-5, "用户不存在"), "code", -5) : null;
        // ---- everything below belongs to a member
        if (name.equals("myprofile")) return with(ok(), "user", m);
        if (name.equals("modifyNameGender")) {
            m.name = r.p("name");
            m.gender = "女士".equals(r.p("gender")) ? 1 : 0;
            return ok();
        }
        if (name.equals("modifyCarNo")) {
            m.carNo = r.p("carNumber");
            return ok();
        }
        if (name.equals("modifyUsualAddress")) {
            m.usualAddress = r.p("address");
            m.usualLatitude = r.num("latitude", 0);
            m.usualLongitude = r.num("longitude", 0);
            return ok();
        }
        if (name.equals("modifyUsualAbode")) {
            m.usualAbode = r.p("abode");
            return ok();
        }
        if (name.equals("modifyEmergencyContact")) {
            m.emergencyName = r.p("emergencyName");
            m.emergencyPhone = r.p("emergencyPhone");
            return ok();
        }
        if (name.equals("applyVip")) {
            m.vlevel = 1; // no staff reviews applications here: granted at once
            return ok();
        }
        if (name.equals("uploadHead")) {
            byte[] photo = r.files.get("photo");
            if (photo == null) return with(res(-1, "没有图片"), "code", -1);
            String path = "upload/head/" + m.id + "-" + (++nextId) + ".png";
            images.put(path, photo);
            m.headImage = "{base}" + path;
            return with(ok(), "code", 0);
        }
        if (name.equals("collect")) {
            if (staff(r.id("staffId")) == null) return res(-1, "车管家不存在");
            return m.favourites.add(r.id("staffId")) ? ok() : res(-17, "该车管家已在收藏列表");
        }
        if (name.equals("getPromotion")) {
            Map<String, Object> o = ok();
            o.put("inviteCode", m.inviteCode);
            o.put("promotionUrl", "{base}page/invite?c=" + m.inviteCode);
            List<Object> gift = new ArrayList<Object>();
            for (Coupon c : cat.inviteGift) {
                Map<String, Object> g = new LinkedHashMap<String, Object>();
                g.put("money", (int) c.money);
                g.put("servicetag", c.servicetag);
                gift.add(g);
            }
            o.put("gift", gift);
            return o;
        }
        if (name.equals("onlineBook") || name.equals("oneKeyBook")) return book(name, m, r);
        if (name.equals("todayOrder") || name.equals("historyOrder")) {
            List<Order> list = new ArrayList<Order>();
            for (Order o : orders.values()) {
                if (!o.phone.equals(m.phone)) continue;
                boolean done = o.hasCompleted && o.hasPayed;
                if (name.equals("historyOrder") ? done : !done && o.status != 5) list.add(0, o);
            }
            return name.equals("todayOrder") ? with(ok(), "todayOrders", list) : with(ok(), "historyOrders", page(list, r));
        }
        if (name.equals("submitRate")) return rate(m, r);
        if (name.equals("listValidCouponsPost") || name.equals("queryCoupons")) {
            List<Object> list = new ArrayList<Object>();
            for (Coupon c : couponsOf(m)) {
                if (name.equals("queryCoupons")) {
                    JsonObject j = tree(c);
                    j.addProperty("money", money(c.money));
                    list.add(j);
                } else if (c.status == 1 && (r.p("serviceTag").isEmpty() || r.p("serviceTag").equals(c.servicetag))) list.add(c);
            }
            return with(ok(), "coupons", name.equals("queryCoupons") ? page(list, r) : list);
        }
        if (name.equals("couponBind")) {
            for (Coupon c : cat.coupons)
                if (c.code.equalsIgnoreCase(r.p("code")) && sameKey(c.codeKey, r.p("codeKey"))) {
                    if (c.owner != null) return res(-1, "该优惠券已被绑定");
                    c.owner = m.phone;
                    c.start = today();
                    c.end = fmt("yyyy-MM-dd", System.currentTimeMillis() + c.days * 86400000L);
                    return ok();
                }
            return res(-1, "优惠券不存在或密码错误");
        }
        if (name.equals("queryCards")) {
            List<Card> list = new ArrayList<Card>();
            for (Card c : cat.cards) if (m.phone.equals(c.phone)) list.add(c);
            return with(ok(), "cards", page(list, r));
        }
        if (name.equals("cardBind")) {
            for (Card c : cat.cards)
                if (c.code.equalsIgnoreCase(r.p("code")) && sameKey(c.codeKey, r.p("codeKey")) && (c.phone == null || c.phone.equals(m.phone))) {
                    if (c.status != 0) return res(-1, "该礼品券已被绑定");
                    c.phone = m.phone;
                    c.status = 1;
                    for (Coupon t : c.coupons) issue(t, m.phone, c.title);
                    return ok();
                }
            return res(-1, "礼品券不存在或密码错误");
        }
        if (name.equals("queryPayment")) return with(ok(), "payments", page(m.records, r));
        if (name.equals("queryPointsRecords")) return with(ok(), "records", page(m.pointRecords, r));
        if (name.equals("payOrder"))
            return r.p("payType").matches("balance|sign") ? payOrders(m, r, r.p("payType")) : res(-1, "支付方式有误");
        if (name.endsWith("prepayOrder")) return payOrders(m, r, name.substring(0, name.indexOf('/')));
        if (name.startsWith("pay/")) {
            double amount = cents(r.num("money", 0));
            if (amount <= 0) return res(-1, "充值金额有误");
            Payment p = payment("recharge", name.split("/")[1], m, amount);
            return answer(p);
        }
        if (name.equals("uploadDrivingLicense")) {
            JsonObject a = insurance.get(m.phone);
            if (a != null && "PAID".equals(a.get("statusType").getAsString())) return with(res(-1, "您已经买过保险"), "code", -1);
            byte[] photo = r.files.get("photo");
            if (photo == null) return with(res(-1, "没有图片"), "code", -1);
            String path = "upload/license/" + m.id + "-" + (++nextId) + ".png";
            images.put(path, photo);
            a = new JsonObject();
            for (String k : new String[] {"operating", "operatingComments", "estimationId", "refereePhone"}) a.addProperty(k, "");
            a.addProperty("id", String.valueOf(++nextId));
            a.addProperty("statusType", "APPLIED");
            a.addProperty("updated", now());
            a.addProperty("driverPhone", m.phone);
            a.addProperty("image", "{base}" + path);
            insurance.put(m.phone, a);
            return with(ok(), "code", 0);
        }
        if (name.startsWith("cart/")) return cart(name.substring(5), m, r);
        if (name.equals("shoppingOrder/list")) {
            List<ShopOrder> list = new ArrayList<ShopOrder>();
            for (ShopOrder o : shopOrders.values()) if (o.phone.equals(m.phone)) list.add(0, o);
            return with(ok(), "shoppingOrders", list);
        }
        return null;
    }

    Object getCode(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("\\d{11}")) return res(-1, "手机号码有误");
        String code = String.format(java.util.Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
        // Writes the code to standard output instead of sending a text message to the phone, so a
        // tester reads it from the server log.
        System.out.println("[stub-server] SMS to " + phone + ": 您的验证码是 " + code);
        return ok();
    }

    Object login(Req r) {
        String phone = r.p("phone");
        String[] code = codes.get(phone);
        if (code == null || !code[0].equals(r.p("code"))) return res(-6, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_TTL) return res(-27, "验证码已过期");
        codes.remove(phone);
        Member m = members.get(phone);
        if (m == null) {
            m = new Member();
            m.id = ++nextId;
            m.companyId = cat.companyId;
            m.phone = phone;
            m.channel = r.p("channel");
            do {
                m.inviteCode = Long.toString(100000 + random.nextInt(1600000), 36).toUpperCase();
            } while (inviter(m.inviteCode) != null);
            for (Coupon t : cat.registerGift) issue(t, phone, "");
            Member inviter = inviter(r.p("introducer"));
            if (inviter != null) {
                m.introducer = inviter.phone;
                for (Coupon t : cat.inviteGift) issue(t, phone, "好友邀请");
            }
            members.put(phone, m);
        }
        return with(ok(), "user", m);
    }

    Member inviter(String code) {
        for (Member m : members.values()) if (m.inviteCode.equalsIgnoreCase(code)) return m;
        return null;
    }

    int count(String sType) {
        int n = 0;
        for (Order o : orders.values()) if (o.tagName.equals(sType) && o.status != 5) n++;
        return n;
    }

    List<JsonObject> nearby(Req r, double radius) {
        String type = r.p("type");
        boolean any = type.isEmpty() || type.equals("null");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Staff s : cat.staff) {
            double d = distance(r.num("latitude", 0), r.num("longitude", 0), s.latitude, s.longitude);
            if (d > radius || !any && !s.serviceTags.contains(type)) continue;
            JsonObject j = tree(s);
            j.addProperty("distance", d);
            int i = 0;
            while (i < list.size() && list.get(i).get("distance").getAsDouble() <= d) i++;
            list.add(i, j);
        }
        return list;
    }

    Object book(String name, Member m, Req r) {
        String sType = r.p("sType");
        List<Long> ids = new ArrayList<Long>();
        Staff s = null;
        int n = 1;
        if (name.equals("onlineBook")) {
            s = staff(r.id("staffId"));
            if (s == null) return res(-1, "车管家不存在");
            if (sType.isEmpty() || sType.equals("null")) sType = s.serviceTags.get(0);
            if (!s.serviceTags.contains(sType)) return res(-1, "该车管家不提供" + sType + "服务");
            if (s.status != 0) return res(-1, "该车管家正在服务中");
        } else {
            n = Math.max(1, Math.min(5, (int) r.num("staffNum", 1)));
            if (nearestFree(r.num("latitude", 0), r.num("longitude", 0), sType, 5000) == null) return res(-29, "对不起，附近没有车管家受理您的订单");
        }
        if (!cat.prices.containsKey(sType)) return res(-1, "没有该服务");
        Price p = price(sType);
        for (int i = 0; i < n; i++) {
            Order o = new Order();
            o.id = ++nextId;
            o.orderNo = fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + o.id;
            o.phone = m.phone;
            o.bookPhone = r.has("bookPhone") ? r.p("bookPhone") : m.phone;
            o.created = now();
            String t = r.p("bookTime");
            o.bookTime = t.matches("\\d{9,}") ? fmt("yyyy-MM-dd HH:mm", Long.parseLong(t)) : t.isEmpty() ? fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()) : t;
            o.bookAddress = r.p("bookAddr");
            o.latitude = r.num("latitude", 0);
            o.longitude = r.num("longitude", 0);
            o.tagName = sType;
            o.tagType = p.tagType;
            o.shouldCash = p.tagType == 0 ? (double) p.shouldPay : 0.0;
            if (s != null) assign(o, s);
            orders.put(o.id, o);
            ids.add(o.id);
        }
        return s != null ? with(ok(), "orderId", ids.get(0)) : with(ok(), "orderIds", ids);
    }

    void assign(Order o, Staff s) {
        o.driverId = s.id;
        o.driverName = s.name;
        o.driverPhone = s.phone;
        o.driverYears = String.valueOf(s.sYear);
        o.driverTimes = String.valueOf(s.sCount);
        o.driverStar = s.star;
        o.driverWorkNo = s.workNo;
        o.driverHead = s.headImage;
        o.driverLatitude = s.latitude;
        o.driverLongitude = s.longitude;
    }

    Object cancel(Req r) {
        Order o = orders.get(r.id("orderId"));
        if (o == null) return res(-13, "订单不存在");
        if (o.status != 0 && o.status != 1 && o.status != 4) return res(-1, o.status == 5 ? "订单已取消" : "正在服务,不能取消");
        o.status = 5;
        Staff s = o.driverId == null ? null : staff(o.driverId);
        if (s != null && o.driverAccept != null) s.status = 0;
        if (o.hasPayed) {
            o.hasPayed = false;
            Member m = members.get(o.phone);
            if (o.paid > 0) ledger(m, o.paid, 1, "退款", o.orderNo, o.orderNo, "取消订单退款:" + r.p("content"));
            if (o.couponId != null) coupon(m, o.couponId).status = 1;
        }
        return ok();
    }

    Object rate(Member m, Req r) {
        Order o = orders.get(r.id("orderId"));
        if (o == null || !o.phone.equals(m.phone) || !o.hasCompleted || o.driverId == null) return res(-13, "订单不存在");
        if (o.rate) return res(-1, "该订单已评价");
        Staff s = staff(o.driverId);
        Rate e = new Rate();
        e.id = ++nextId;
        e.content = r.p("content");
        e.created = now();
        e.phone = m.phone;
        e.star = Math.max(0, Math.min(5, r.num("star", 5)));
        s.rates.add(e);
        double sum = 0;
        for (Rate x : s.rates) sum += x.star;
        s.star = Math.round(sum / s.rates.size() * 2) / 2.0;
        o.rate = true;
        return ok();
    }

    Object news(String name, Req r) {
        JsonArray src = name.equals("queryNotice") ? cat.notices : cat.activities;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : src) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            if (j.has("start")) {
                String d = today();
                j.addProperty("status", d.compareTo(j.get("start").getAsString()) < 0 ? 0 : d.compareTo(j.get("end").getAsString()) <= 0 ? 1 : 2);
            }
            list.add(j);
        }
        Map<String, Object> page = page(list, r);
        return name.equals("queryNotice") ? with(with(ok(), "notice", page), "notices", page) : with(ok(), "activities", page);
    }

    // service orders paid from the balance, by sign, or started with Alipay/WeChat/UnionPay
    Object payOrders(Member m, Req r, String payType) {
        JsonObject a = insurance.get(m.phone); // a car-insurance quote (CALCULATED) is paid through the same endpoints
        if (a != null && a.get("statusType").getAsString().equals("CALCULATED") && !payType.equals("sign"))
            for (JsonElement e : a.getAsJsonArray("estimations")) {
                JsonObject q = e.getAsJsonObject();
                if (!q.get("id").getAsString().equals(r.p("orderId"))) continue;
                double amount = cents(q.get("total").getAsDouble() - q.get("couponAmount").getAsDouble());
                if (!payType.equals("balance")) return answer(payment("insurance", payType, m, amount));
                if (m.money < amount) return res(-23, "余额不足，请充值");
                ledger(m, -amount, 0, "余额支付", q.get("policyNo").getAsString(), null, "车险团购");
                a.addProperty("statusType", "PAID");
                return ok();
            }
        List<Order> list = new ArrayList<Order>();
        double total = 0;
        for (String id : r.p("orderId").split(",")) {
            Order o = orders.get(Req.parse(id.trim()));
            if (o == null || !o.phone.equals(m.phone) || o.hasPayed || o.status == 5 || o.shouldCash <= 0) return res(-13, "订单有误");
            list.add(o);
            total += o.shouldCash;
        }
        Coupon c = null;
        if (r.has("couponId") && !r.p("couponId").isEmpty()) {
            c = coupon(m, r.id("couponId"));
            if (c == null || c.status != 1) return res(-23, "优惠券不可用");
            total = Math.max(0, total - c.money);
        }
        total = cents(total);
        if (payType.equals("balance") || payType.equals("sign")) {
            if (payType.equals("sign") && !m.canSign) return res(-23, "您不能签单");
            if (payType.equals("balance") && m.money < total) return res(-23, "余额不足，请充值");
            if (payType.equals("balance")) ledger(m, -total, 0, "余额支付", list.get(0).orderNo, null, list.get(0).tagName);
            paid(list, c, total, payType);
            return ok();
        }
        Payment p = payment("order", payType, m, total);
        p.orderIds = new ArrayList<Long>();
        for (Order o : list) p.orderIds.add(o.id);
        p.couponId = c == null ? null : c.id;
        return answer(p);
    }

    void paid(List<Order> list, Coupon c, double total, String payType) {
        Member m = members.get(list.get(0).phone);
        if (c != null) c.status = 2;
        int points = 0;
        for (Order o : list) {
            o.hasPayed = true;
            o.payType = payType;
            o.paid = cents(total / list.size());
            o.totalCost = o.paid;
            o.couponId = c == null ? null : c.id;
            if (o.hasCompleted && o.finishTime == null) o.finishTime = now();
            points += price(o.tagName).coupon;
        }
        if (points > 0) {
            m.points += points;
            Map<String, Object> pt = new LinkedHashMap<String, Object>();
            pt.put("id", ++nextId);
            pt.put("balance", String.valueOf((long) m.points));
            pt.put("created", now());
            pt.put("memo", "订单" + list.get(0).orderNo);
            pt.put("amount", (double) points);
            pt.put("recordType", 1);
            pt.put("payType", "消费返积分");
            m.pointRecords.add(0, pt);
        }
    }

    Payment payment(String kind, String channel, Member m, double amount) {
        Payment p = new Payment();
        p.id = ++nextId;
        p.kind = kind;
        p.channel = channel;
        p.phone = m.phone;
        p.amount = amount;
        p.created = now();
        payments.put(p.id, p);
        return p;
    }

    // what the app needs to start the payment SDK: Alipay's order string, WeChat's prepay id or UnionPay's tn
    static Map<String, Object> answer(Payment p) {
        if (p.channel.startsWith("alipay"))
            return with(ok(), "url", "out_trade_no=\"" + p.id + "\"&subject=\"车管家\"&total_fee=\"" + money(p.amount) + "\"");
        if (p.channel.startsWith("weixin")) return with(ok(), "prepay_id", "wx" + p.id);
        return with(ok(), "tn", String.valueOf(p.id));
    }

    // test/run call: the payment service reports the payment as made
    Object completePayment(long id) {
        Payment p = payments.get(id);
        if (p == null) return res(-1, "没有该支付");
        if (!p.status.equals("UNPAID")) return res(-14, "该支付已完成");
        Member m = members.get(p.phone);
        String label = p.channel.startsWith("alipay") ? "支付宝" : p.channel.startsWith("weixin") ? "微信" : "银联";
        if (p.kind.equals("recharge")) ledger(m, p.amount, 1, label + "充值", null, String.valueOf(p.id), "充值");
        if (p.kind.equals("order")) {
            List<Order> list = new ArrayList<Order>();
            for (Long oid : p.orderIds) {
                Order o = orders.get(oid);
                if (o.hasPayed || o.status == 5) return res(-13, "订单有误");
                list.add(o);
            }
            Coupon c = p.couponId == null ? null : coupon(m, p.couponId);
            if (c != null && c.status != 1) return res(-23, "优惠券不可用");
            paid(list, c, p.amount, p.channel);
        }
        if (p.kind.equals("insurance")) insurance.get(p.phone).addProperty("statusType", "PAID");
        if (p.kind.equals("shop")) {
            ShopOrder o = shopOrders.get(p.shopOrderId);
            if (o.status.equals("PAID")) return res(-14, "订单状态错误");
            shopPaid(o);
        }
        p.status = "PAID";
        return with(ok(), "payment", p);
    }

    // test/run call standing in for the staff app: accepted, arrived, waitpay (bill made), finished
    Object orderState(long id, String state, double cash) {
        Order o = orders.get(id);
        if (o == null) return res(-13, "订单不存在");
        if (o.status == 5) return res(-1, "订单已取消");
        Staff s = o.driverId == null ? null : staff(o.driverId);
        if (state.equals("accepted")) {
            if (o.driverAccept != null) return res(-1, "订单已被受理");
            if (s == null) {
                s = nearestFree(o.latitude, o.longitude, o.tagName, 20000);
                if (s == null) return res(-29, "附近没有车管家");
                assign(o, s);
            }
            s.status = 1;
            o.status = 1;
            o.driverAccept = now();
        } else if (state.equals("arrived")) {
            if (o.driverAccept == null) return res(-1, "订单未被受理");
            o.status = 2;
            o.driverArrived = now();
            o.driverLatitude = o.latitude;
            o.driverLongitude = o.longitude;
        } else if (state.equals("waitpay") || state.equals("finished")) {
            if (o.driverArrived == null) return res(-1, "车管家未到达");
            if (!o.hasCompleted) {
                o.hasCompleted = true;
                o.status = 3;
                s.status = 0;
                s.sCount++;
                if (!o.hasPayed) o.shouldCash = cash > 0 ? cents(cash) : o.shouldCash > 0 ? o.shouldCash : price(o.tagName).shouldPay;
            }
            if (state.equals("finished")) o.finishTime = now();
        } else {
            return res(-1, "status: accepted, arrived, waitpay or finished");
        }
        return with(ok(), "order", o);
    }

    Staff nearestFree(double lat, double lng, String tag, double radius) {
        Staff best = null;
        for (Staff s : cat.staff) {
            double d = distance(lat, lng, s.latitude, s.longitude);
            if (s.status == 0 && s.serviceTags.contains(tag) && d <= radius && (best == null || d < distance(lat, lng, best.latitude, best.longitude))) best = s;
        }
        return best;
    }

    // test/run call standing in for the insurer's staff: APPLIED -> CALCULATING -> CALCULATED/REFUSED -> PAID ...
    Object insuranceState(String phone, String state, String comments) {
        JsonObject a = insurance.get(phone);
        if (a == null) return res(-1, "没有车险申请");
        a.addProperty("statusType", state);
        a.addProperty("operatingComments", comments);
        a.addProperty("updated", now());
        if (state.equals("CALCULATED")) {
            a.add("estimations", cat.estimations);
            a.addProperty("estimationId", cat.estimations.get(0).getAsJsonObject().get("id").getAsString());
        }
        return with(ok(), "insuranceApplication", a);
    }

    Object cart(String op, Member m, Req r) {
        long id = r.id("retailPlanId");
        Integer n = m.cart.get(id);
        if (op.equals("up")) {
            Product p = product(id);
            if (p == null || !p.onSale) return res(-4, "没有该商品");
            m.cart.put(id, n == null ? 1 : n + 1);
        } else if (op.equals("down")) {
            if (n == null) return res(-4, "购物车中没有该商品");
            if (n > 1) m.cart.put(id, n - 1);
            else m.cart.remove(id);
        } else if (op.equals("clear")) {
            if (m.cart.remove(id) == null) return res(-4, "购物车中没有该商品");
        } else if (op.equals("clearAll")) {
            m.cart.clear();
        } else if (op.equals("count")) {
            int total = 0;
            for (int c : m.cart.values()) total += c;
            return with(ok(), "cartItemsCount", total);
        } else if (op.equals("list")) {
            List<Object> items = new ArrayList<Object>();
            for (Map.Entry<Long, Integer> e : m.cart.entrySet()) {
                Map<String, Object> line = new LinkedHashMap<String, Object>();
                line.put("retailPlan", product(e.getKey()));
                line.put("count", e.getValue());
                items.add(line);
            }
            return with(ok(), "cartItems", items);
        } else if (op.equals("placeOrder")) {
            if (m.cart.isEmpty()) return res(-13, "购物车是空的");
            ShopOrder o = new ShopOrder();
            o.id = ++nextId;
            o.phone = m.phone;
            o.refereePhone = r.p("refereePhone");
            o.createTime = now();
            List<Product> plans = new ArrayList<Product>();
            for (Map.Entry<Long, Integer> e : m.cart.entrySet()) {
                Product p = product(e.getKey());
                ShopItem i = new ShopItem();
                i.id = p.id;
                i.title = p.title;
                i.description = p.description;
                i.imgPath = p.imgPath;
                i.cashPrice = p.cashPrice;
                i.planCount = e.getValue();
                o.items.add(i);
                o.totalCashPrice = cents(o.totalCashPrice + p.cashPrice * i.planCount);
                plans.add(p);
            }
            m.cart.clear();
            shopOrders.put(o.id, o);
            Map<String, Object> res = ok();
            res.put("id", o.id);
            res.put("status", o.status);
            res.put("totalCashPrice", o.totalCashPrice);
            res.put("items", plans);
            return res;
        } else {
            return null;
        }
        return ok();
    }

    Object shopPay(Req r) {
        ShopOrder o = shopOrders.get(r.id("shoppingOrderId"));
        String type = r.p("payType");
        if (o == null || !type.matches("alipay|weixinpay|unionpay|balance")) return res(-1, "参数错误");
        if (o.status.equals("PAID")) return res(-14, "订单状态错误");
        Member m = members.get(o.phone);
        if (type.equals("balance")) {
            if (m.money < o.totalCashPrice) return res(-23, "余额不足，请充值");
            ledger(m, -o.totalCashPrice, 0, "余额支付", String.valueOf(o.id), null, "商品购物");
            shopPaid(o);
            return ok();
        }
        o.status = "WAIT_FOR_PAY";
        Payment p = payment("shop", type.equals("weixinpay") ? "weixin" : type, m, o.totalCashPrice);
        p.shopOrderId = o.id;
        return answer(p);
    }

    void shopPaid(ShopOrder o) {
        o.status = "PAID";
        for (ShopItem i : o.items) product(i.id).soldCount += i.planCount;
    }

    // test/run call: what a member's account looks like on the server
    Object state(String phone) {
        Member m = members.get(phone);
        if (m == null) return res(-5, "用户不存在");
        Map<String, Object> o = with(ok(), "user", m);
        o.put("points", m.points);
        o.put("cid", m.cid);
        o.put("inviteCode", m.inviteCode);
        o.put("introducer", m.introducer);
        o.put("cart", m.cart);
        o.put("favourites", m.favourites);
        o.put("coupons", couponsOf(m));
        List<Object> mine = new ArrayList<Object>();
        for (Order x : orders.values()) if (x.phone.equals(phone)) mine.add(x);
        o.put("orders", mine);
        mine = new ArrayList<Object>();
        for (ShopOrder x : shopOrders.values()) if (x.phone.equals(phone)) mine.add(x);
        o.put("shopOrders", mine);
        mine = new ArrayList<Object>();
        for (Payment x : payments.values()) if (x.phone.equals(phone)) mine.add(x);
        o.put("payments", mine);
        mine = new ArrayList<Object>();
        for (Map<String, String> f : feedback) if (phone.equals(f.get("phone"))) mine.add(f);
        o.put("feedback", mine);
        mine = new ArrayList<Object>();
        for (Map<String, String> f : shares) if (phone.equals(f.get("phone"))) mine.add(f);
        o.put("shares", mine);
        o.put("insuranceApplication", insurance.get(phone));
        return o;
    }
}
