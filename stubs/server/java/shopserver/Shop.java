// Stand-in for the shop server's state and API handlers (see ShopServer): seeded from seed.json,
// kept in memory, every answer computed from that state and the request.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Handler;
import shopserver.ShopServer.Req;

public class Shop {
    static final long HOUR = 3600_000L;

    /** An answer whose msg is given; data is the same text unless set (BaseMessageBean callers read both). */
    static class Msg {
        final String msg;
        final Object data;
        Msg(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    final String base; // where the stand-in serves: every address it hands out starts with it
    final JsonObject seed;
    final List<JsonObject> types, stores, goods, activities, coupons, graphics, banners, services, storeTypes, reviews, notices;
    final List<JsonObject> users, addresses, cart, userCoupons, orders, points, balanceLog, withdrawals, earnings, shares;
    public final List<JsonObject> feedback = new ArrayList<>(), reports = new ArrayList<>(), deals = new ArrayList<>(), applies = new ArrayList<>();
    final Set<String> marks = new LinkedHashSet<>(); // "user/kind/id": collect, focus, like
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<Integer, JsonObject[]> promoOf = new HashMap<>(); // goodsId -> {activity, item}
    final Random rnd = new Random();
    int nextId = 1000;

    Shop(String seedJson, String base) {
        this.base = base;
        seed = JsonParser.parseString(seedJson.replace("{base}", base)).getAsJsonObject();
        long now = now();
        types = list("goodsTypes"); stores = list("stores"); goods = list("goods"); activities = list("activities");
        coupons = list("coupons"); graphics = list("graphics"); banners = list("banners"); services = list("services");
        storeTypes = list("storeTypes"); reviews = list("reviews"); notices = list("messages"); users = list("users");
        addresses = list("addresses");
        cart = new ArrayList<>(); userCoupons = new ArrayList<>(); orders = new ArrayList<>(); points = new ArrayList<>();
        balanceLog = new ArrayList<>(); withdrawals = new ArrayList<>(); earnings = new ArrayList<>(); shares = new ArrayList<>();
        for (JsonObject a : activities) {
            period(a, now);
            for (JsonElement it : a.getAsJsonArray("goods")) promoOf.put(i(it.getAsJsonObject(), "goodsId"), new JsonObject[]{a, it.getAsJsonObject()});
        }
        for (JsonObject c : coupons) period(c, now);
        for (JsonObject g : graphics) g.addProperty("addTime", now - i(g, "hoursAgo") * HOUR);
        for (JsonObject x : reviews) x.addProperty("addTime", now - i(x, "hoursAgo") * HOUR);
        for (JsonObject x : notices) x.addProperty("addTime", now - i(x, "hoursAgo") * HOUR);
        for (JsonObject u : users) {
            u.addProperty("password", md5(s(u, "password")));
            u.addProperty("payPassword", md5(s(u, "payPassword")));
            u.addProperty("addTime", now);
        }
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static void period(JsonObject j, long now) {
        j.addProperty("startTime", now + i(j, "startHours") * HOUR);
        j.addProperty("endTime", now + i(j, "endHours") * HOUR);
    }

    // ---------------------------------------------------------------- routing table

    void routes(Map<String, Handler> m) {
        get(m, "sms/getSmsCode", this::getSmsCode);
        post(m, "user/register", this::register);
        post(m, "user/login", this::login);
        post(m, "user/loginThird", this::loginThird);
        get(m, "user/bandPhone", this::bandPhone);
        post(m, "user/updatePwd", this::updatePwd);

        get(m, "userCenter/getUserById", r -> tokenBean(r.me(), r.token));
        get(m, "userCenter/getOtherUserInfo", this::otherUser);
        post(m, "userCenter/updateUserInfo", this::updateUserInfo);
        get(m, "userCenter/balancePay", this::changePhone);
        get(m, "userCenter/userSignIn", this::signIn);
        get(m, "userCenter/getUserIntegral", r -> page(mine(points, r.me()), r));
        get(m, "userCenter/getInviteInfo", this::inviteInfo);
        get(m, "userCenter/getUserEarnings", this::userEarnings);
        get(m, "userCenter/getShareRecord", this::shareRecord);
        get(m, "userCenter/getMessageList", this::messages);

        get(m, "userAddress/getUserAddressList", this::addressList);
        get(m, "userAddress/getDefaultAddress", this::defaultAddress);
        post(m, "userAddress/editorAddress", this::editAddress);
        get(m, "userAddress/deleteAddress", this::deleteAddress);

        get(m, "homePage/getBannerList", r -> banners);
        get(m, "homePage/getSecKillActivity", r -> promoGoods(1, 0, r));
        get(m, "homePage/getDiscountActivity", r -> promoGoods(2, 0, r));
        get(m, "homePage/getShareActivity", r -> promoFull(3, r));
        get(m, "homePage/getGroupBuyActivity", r -> promoFull(4, r));
        get(m, "homePage/getGoodsTypeList", this::goodsTypeList);
        get(m, "homePage/getGoodsByType", r -> goodsPage(r, null, r.i("goodsTypeId"), null, 0));
        get(m, "homePage/getAllGoodsType", this::allGoodsType);
        get(m, "homePage/getGoodsByBasis", r -> goodsPage(r, r.i("basisType", 0), r.i("goodsTypeId", 0), null, 0));
        post(m, "homePage/searchGoods", r -> goodsPage(r, r.i("basisType", 0), r.i("goodsTypeId", 0), r.s("keywords"), 0));
        post(m, "homePage/searchServiceGoods", r -> goodsPage(r, 2, 0, r.s("keywords"), 0));
        post(m, "homePage/searchStore", this::searchStore);

        post(m, "goods/getGoodsByBasisType", r -> goodsPage(r, r.i("basisType", 0), r.i("goodsTypeId", 0), null, 0));
        get(m, "goods/getGoodsInfoById", r -> goodsFull(goodsById(r.i("goodsId")), r));
        get(m, "goods/getCommentList", this::commentList);
        get(m, "goods/getCommentTypeNumber", this::commentTypeNumber);
        get(m, "goods/getGoodsCoupon", this::goodsCoupon);
        post(m, "goods/addGoodsCar", this::addCar);
        get(m, "goods/collectGoods", r -> mark(r, "goods", r.i("goodsId"), "收藏成功", "取消收藏"));
        post(m, "goods/reportGoods", r -> keep(reports, r, "举报成功"));

        get(m, "goodsCar/getGoodsCarList", this::carList);
        get(m, "goodsCar/emptyCar", this::emptyCar);
        get(m, "goodsCar/deleteCarGoods", this::deleteCarGoods);

        get(m, "store/getStoreById", this::storeInfo);
        get(m, "store/collectStore", r -> mark(r, "store", r.i("storeId"), "收藏成功", "取消收藏"));
        get(m, "store/getStoreGoodsType", this::storeGoodsType);
        post(m, "store/getStoreGoodsList", r -> goodsPage(r, null, r.i("goodsTypeId", 0), null, r.i("storeId")));
        get(m, "store/getStoreActivityGoods", r -> promoGoods(r.i("type"), r.i("storeId"), r));

        get(m, "activity/getStoreGoodsList", this::activityGoods);
        get(m, "activity/getCouponList", this::shareCoupons);
        get(m, "clockIn/clockInGoods", this::clockIn);
        get(m, "clockIn/receiveCoupon", this::receiveShareCoupon);
        post(m, "clockIn/receiveGoods", this::receiveShareGoods);
        get(m, "coupon/receive", this::receiveCoupon);
        get(m, "coupon/getMyCouponList", this::myCoupons);

        get(m, "graphic/getGraphicList", r -> page(graphicsWhere(g -> i(g, "type") == r.i("type"), r), r));
        get(m, "graphic/getFocusGraphic", r -> {
            JsonObject u = r.me();
            return page(graphicsWhere(g -> marks.contains(key(u, "focus", i(g, "storeId"))), r), r);
        });
        get(m, "graphic/getFocusStore", r -> { // the followed shops whose names hold every typed word
            JsonObject u = r.me();
            String[] words = (r.s("keywords") == null ? "" : r.s("keywords").trim()).split("\\s+");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject st : stores)
                if (marks.contains(key(u, "focus", i(st, "id"))) && Arrays.stream(words).allMatch(s(st, "name")::contains))
                    l.add(o("id", i(st, "id"), "name", s(st, "name"), "headImg", s(st, "headImg")));
            return l;
        });
        get(m, "graphic/graphicFocusOn", r -> mark(r, "focus", r.i("storeId"), "关注成功", "取消关注"));
        get(m, "graphic/collectGraphic", r -> mark(r, "graphic", r.i("graphicId"), "收藏成功", "取消收藏"));
        get(m, "graphic/graphicGiveLike", r -> mark(r, "like", r.i("graphicId"), "点赞成功", "取消点赞"));
        get(m, "graphic/getGraphicGoods", this::graphicGoods);

        get(m, "userCollect/getCollectGoods", r -> collectedGoods(r, r.i("type")));
        get(m, "userCollect/getCollectServerGoods", r -> collectedGoods(r, 2));
        get(m, "userCollect/getCollectStore", this::collectedStores);
        get(m, "userCollect/getCollectGraphic", r -> {
            JsonObject u = r.me();
            return page(markedList(u, "graphic", graphics, g -> i(g, "type") == r.i("type") - 4, g -> graphicView(g, u)), r);
        });

        get(m, "order/integralSet", r -> o("ceiling", seed.get("integralCeiling"), "proportion", seed.get("integralProportion"), "integral", i(r.me(), "integral")));
        post(m, "order/createOrder", this::createOrder);
        get(m, "groupBuy/getPayOrderInfo", this::createGroupOrder);
        get(m, "groupBuy/cancelGroupBuy", this::cancelGroupBuy);
        get(m, "order/getPayOrderInfo", r -> payParams(unpaid(r.me(), r.i("orderId")), r.i("payType")));
        get(m, "order/payOrderByBalance", this::payByBalance);
        get(m, "order/getOrderList", this::orderList);
        get(m, "order/getOrderInfo", r -> orderView(orderByNo(r.me(), r.need("subOrderNo"))));
        get(m, "order/cancelOrder", this::cancelOrder);
        get(m, "order/delOrder", this::deleteOrder);
        get(m, "order/confirmOrder", this::confirmOrder);
        get(m, "order/remindDelivery", this::remindDelivery);
        get(m, "order/regroupOrder", this::regroupOrder);
        get(m, "order/queryTrack", r -> o("data", order(r.me(), r.i("orderId")).get("track")));
        get(m, "order/getVerificationGoods", this::verificationGoods);
        get(m, "order/getCommentGoodsList", this::commentGoods);
        post(m, "order/commentOrder", this::commentOrder);
        get(m, "order/getMyCommentList", r -> {
            JsonObject u = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : reviews) if (i(x, "userId") == i(u, "id")) l.add(0, x);
            return page(l, r);
        });
        post(m, "orderDeal/applyDeal", this::applyDeal);

        post(m, "balance/getBalanceList", r -> mine(balanceLog, r.me()));
        get(m, "balance/getWithdrawList", r -> mine(withdrawals, r.me()));
        post(m, "balance/withdrawSubmit", this::withdraw);

        get(m, "public/getAgreement", this::agreement);
        post(m, "public/getVersion", r -> seed.get("version"));
        post(m, "public/getCustomerServiceList", r -> services);
        get(m, "public/getShareUrl", r -> new Msg("获取成功", base + "/share/invite?code=" + r.need("inviteCode")));
        get(m, "public/getGoodsShareUrl", r -> new Msg("获取成功", base + "/share/goods?id=" + r.need("goodsId")));
        post(m, "public/feedback", r -> keep(feedback, r, "反馈成功，感谢您的支持"));

        post(m, "storeApply/getStoreType", r -> storeTypes);
        post(m, "storeApply/storeJoin", this::storeJoin);
        post(m, "storeApply/getApplyInfo", this::applyInfo);
        post(m, "storeApply/getMoney", r -> o("money", seed.get("deposit")));
        get(m, "storeApply/getPayInfo", this::depositPayInfo);
    }

    private static void get(Map<String, Handler> m, String path, Handler h) { m.put("GET " + path, h); }

    private static void post(Map<String, Handler> m, String path, Handler h) { m.put("POST " + path, h); }

    // ---------------------------------------------------------------- accounts and SMS

    public String smsCode(String phone, int type) { return sms.get(phone + "/" + type); }

    JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : byId(users, id);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (phone.equals(s(u, "phone"))) return u;
        return null;
    }

    private String newToken(JsonObject u) {
        String t = "tk" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Integer.toHexString(i(u, "id"));
        tokens.put(t, i(u, "id"));
        return t;
    }

    private JsonObject newUser(String phone) {
        int id = ++nextId;
        JsonObject u = o("id", id, "phone", phone, "name", phone == null ? "新用户" + id : "用户" + phone.substring(7),
                "headImg", base + "/img/head" + id + ".png", "introduction", "", "balance", 0, "integral", 0, "historyIntegral", 0,
                "inviteCode", "PS" + id, "addTime", now());
        users.add(u);
        return u;
    }

    private void checkCode(String phone, int type, String code) {
        if (code == null || !code.equals(sms.get(phone + "/" + type))) throw new Fail(1, "验证码错误");
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
    }

    Object getSmsCode(Req r) {
        String phone = r.s("phone");
        int type = r.i("type");
        checkPhone(phone);
        if (type == 2 && userByPhone(phone) != null) throw new Fail(1, "该手机号已被使用");
        if (type == 3 && userByPhone(phone) == null) throw new Fail(1, "该手机号未注册");
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(phone + "/" + type, code);
        System.out.println("[shop] SMS code for " + phone + " (type " + type + "): " + code);
        return ok("发送成功");
    }

    Object register(Req r) {
        String phone = r.s("phone");
        checkPhone(phone);
        String pwd = r.need("password");
        if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        checkCode(phone, 1, r.s("code"));
        JsonObject u = newUser(phone);
        u.addProperty("password", pwd.toLowerCase());
        return new Msg("注册成功", tokenBean(u, newToken(u)));
    }

    Object login(Req r) {
        String phone = r.s("phone");
        checkPhone(phone);
        JsonObject u = userByPhone(phone);
        if ("2".equals(r.s("type"))) {
            checkCode(phone, 1, r.s("code"));
            if (u == null) u = newUser(phone);
        } else {
            if (u == null) throw new Fail(1, "该手机号未注册");
            if (!r.need("password").equalsIgnoreCase(s(u, "password"))) throw new Fail(1, "密码错误");
        }
        return new Msg("登录成功", tokenBean(u, newToken(u)));
    }

    Object loginThird(Req r) {
        String key = r.need("thirdType") + ":" + r.need("thirdKey");
        JsonObject u = null;
        for (JsonObject x : users) if (key.equals(s(x, "thirdKey"))) u = x;
        if (u == null) {
            u = newUser(null);
            u.addProperty("thirdKey", key);
            if (r.s("name") != null) u.addProperty("name", r.s("name"));
            if (r.s("headImg") != null) u.addProperty("headImg", r.s("headImg"));
        }
        return new Msg("登录成功", tokenBean(u, newToken(u)));
    }

    Object bandPhone(Req r) {
        JsonObject third = r.me();
        String phone = r.s("phone"), pwd = r.need("password");
        checkPhone(phone);
        checkCode(phone, 1, r.s("code"));
        JsonObject u = userByPhone(phone);
        if (u == null) {
            u = third;
            u.addProperty("phone", phone);
            u.addProperty("password", pwd.toLowerCase());
        } else if (u != third) {
            if (!pwd.equalsIgnoreCase(s(u, "password"))) throw new Fail(1, "该手机号已注册，密码错误");
            u.add("thirdKey", third.get("thirdKey"));
            users.remove(third);
        }
        return new Msg("绑定成功", tokenBean(u, newToken(u)));
    }

    Object updatePwd(Req r) {
        String phone = r.s("phone"), pwd = r.need("password");
        checkPhone(phone);
        JsonObject u = userByPhone(phone);
        if (u == null) throw new Fail(1, "该手机号未注册");
        checkCode(phone, 3, r.s("code"));
        u.addProperty("2".equals(r.s("type")) ? "payPassword" : "password", pwd.toLowerCase());
        return ok("修改成功");
    }

    /** Called by the phone change screen. */
    Object changePhone(Req r) {
        JsonObject u = r.me();
        String newPhone = r.s("newPhone");
        if (!r.need("oldPhone").equals(s(u, "phone"))) throw new Fail(1, "原手机号不正确");
        if (!r.need("password").equalsIgnoreCase(s(u, "password"))) throw new Fail(1, "登录密码错误");
        checkPhone(newPhone);
        if (userByPhone(newPhone) != null) throw new Fail(1, "该手机号已被使用");
        checkCode(newPhone, 2, r.s("code"));
        u.addProperty("phone", newPhone);
        tokens.values().removeIf(id -> id == i(u, "id"));
        return ok("手机号已修改，请重新登录");
    }

    JsonObject tokenBean(JsonObject u, String token) {
        int[] n = new int[11];
        for (JsonObject od : orders) if (i(od, "userId") == i(u, "id") && !b(od, "deleted")) n[i(od, "status")]++;
        return o("id", u.get("id"), "name", u.get("name"), "headImg", u.get("headImg"), "introduction", u.get("introduction"),
                "phone", u.get("phone"), "jwtToken", token, "rongToken", "rong-" + i(u, "id"), "band", s(u, "phone") != null,
                "balance", String.format("%.2f", d(u, "balance")), "integral", i(u, "integral"), "historyIntegral", i(u, "historyIntegral"),
                "clockIn", i(u, "signDay") == today(), "inviteCode", u.get("inviteCode"),
                "payment_num", n[1], "deliver_num", n[2], "receiving_num", n[3], "evaluate_num", n[4], "sales_num", n[9]);
    }

    Object otherUser(Req r) {
        JsonObject u = byId(users, r.i("userId"));
        if (u == null) throw new Fail(1, "用户不存在");
        return o("id", u.get("id"), "name", u.get("name"), "headImg", u.get("headImg"));
    }

    Object updateUserInfo(Req r) {
        JsonObject u = r.me();
        for (String k : new String[]{"headImg", "name", "introduction"}) if (r.s(k) != null) u.addProperty(k, r.s(k));
        return ok("修改成功");
    }

    Object signIn(Req r) {
        JsonObject u = r.me();
        if (i(u, "signDay") == today()) throw new Fail(1, "今天已经签到过了");
        int n = i(seed, "signInPoints");
        u.addProperty("signDay", today());
        addPoints(u, n, "每日签到");
        return ok("签到成功，积分+" + n);
    }

    private void addPoints(JsonObject u, int n, String title) {
        u.addProperty("integral", i(u, "integral") + n);
        if (n > 0) u.addProperty("historyIntegral", i(u, "historyIntegral") + n);
        points.add(o("id", ++nextId, "userId", u.get("id"), "integral", n, "title", title, "addTime", now()));
    }

    private void addBalance(JsonObject u, double money, String title) {
        u.addProperty("balance", r2(d(u, "balance") + money));
        balanceLog.add(o("id", ++nextId, "userId", u.get("id"), "money", r2(money), "type", money >= 0 ? 1 : 2, "title", title,
                "balance", d(u, "balance"), "addTime", now()));
    }

    Object inviteInfo(Req r) {
        JsonObject u = r.me();
        JsonArray list = new JsonArray();
        double total = 0;
        for (JsonObject x : earnings) if (i(x, "userId") == i(u, "id")) total += d(x, "money");
        for (JsonObject f : users) {
            if (i(f, "inviterId") != i(u, "id")) continue;
            double m = 0;
            for (JsonObject x : earnings) if (i(x, "userId") == i(u, "id") && i(x, "fromUserId") == i(f, "id")) m += d(x, "money");
            list.add(o("id", f.get("id"), "userId", f.get("id"), "name", f.get("name"), "headImg", f.get("headImg"),
                    "addTime", f.get("addTime"), "money", r2(m)));
        }
        return o("number", list.size(), "money", r2(total), "userList", list);
    }

    Object userEarnings(Req r) {
        JsonObject u = r.me();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : earnings) if (i(x, "userId") == i(u, "id") && i(x, "fromUserId") == r.i("userInviteId")) l.add(0, x);
        return l;
    }

    Object messages(Req r) {
        JsonObject u = r.me();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : notices) if (!x.has("userId") || i(x, "userId") == i(u, "id")) l.add(x);
        l.sort(Comparator.comparingLong(x -> -l(x, "addTime")));
        return page(l, r);
    }

    private void notify(JsonObject u, String title, String content) {
        notices.add(o("id", ++nextId, "userId", u.get("id"), "title", title, "content", content, "addTime", now()));
    }

    // ---------------------------------------------------------------- addresses

    Object addressList(Req r) {
        List<JsonObject> l = mine(addresses, r.me());
        l.sort(Comparator.comparing(a -> !b(a, "isDefault")));
        return l;
    }

    Object defaultAddress(Req r) {
        for (JsonObject a : mine(addresses, r.me())) if (b(a, "isDefault")) return a;
        return null;
    }

    Object editAddress(Req r) {
        JsonObject u = r.me();
        checkPhone(r.s("userPhone"));
        JsonObject a = r.s("id") == null ? null : mineById(addresses, u, r.i("id"));
        if (a == null) {
            a = o("id", ++nextId, "userId", u.get("id"));
            addresses.add(a);
        }
        for (String k : new String[]{"address", "addressDetails", "userName", "userPhone"}) a.addProperty(k, r.need(k));
        boolean def = "true".equals(r.s("isDefault")) || mine(addresses, u).size() == 1;
        if (def) for (JsonObject x : mine(addresses, u)) x.addProperty("isDefault", false);
        a.addProperty("isDefault", def);
        return ok("保存成功");
    }

    Object deleteAddress(Req r) {
        JsonObject u = r.me();
        JsonObject a = mineById(addresses, u, r.i("addressId"));
        if (a == null) throw new Fail(1, "地址不存在");
        addresses.remove(a);
        List<JsonObject> rest = mine(addresses, u);
        if (b(a, "isDefault") && !rest.isEmpty()) rest.get(0).addProperty("isDefault", true);
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- catalogue

    JsonObject goodsById(int id) {
        JsonObject g = byId(goods, id);
        if (g == null) throw new Fail(1, "商品不存在");
        return g;
    }

    private JsonObject spec0(JsonObject g) { return g.getAsJsonArray("specification").get(0).getAsJsonObject(); }

    private JsonObject typeOf(JsonObject g) { return byId(types, i(g, "goodsTypeId")); }

    /** The list view of a goods item (Record, ServeListBean / CollectGoodsBean records, GraphicGoodsListBean). */
    JsonObject rec(JsonObject g, Req r) {
        JsonObject sp = spec0(g), st = byId(stores, i(g, "storeId"));
        return o("id", g.get("id"), "goodsId", g.get("id"), "name", g.get("name"), "goodsName", g.get("name"),
                "goodsImg", s(g, "goodsImg").split(",")[0], "goodsTypeId", g.get("goodsTypeId"), "goodsTypeName", s(typeOf(g), "name"),
                "basisType", g.get("basisType"), "originalPrice", sp.get("originalPrice"), "currentPrice", sp.get("currentPrice"),
                "price", sp.get("currentPrice"), "storeId", st.get("id"), "storeName", st.get("name"), "distance", distance(st, r),
                "sales", g.get("sales"), "score", g.get("score"));
    }

    /** GoodsInfoBean, and ShareClockBean for the home page's share and group teasers. */
    JsonObject goodsFull(JsonObject g, Req r) {
        JsonObject u = r.meOrNull(), st = byId(stores, i(g, "storeId")), v = rec(g, r);
        JsonArray specs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("specification")) {
            JsonObject sp = e.getAsJsonObject().deepCopy();
            sp.addProperty("goodsId", i(g, "id"));
            sp.addProperty("addTime", "");
            sp.addProperty("isSelected", false);
            specs.add(sp);
        }
        JsonObject info = activityInfo(g, u);
        boolean collected = u != null && marks.contains(key(u, "goods", i(g, "id")));
        for (Object[] kv : new Object[][]{{"goodsImg", g.get("goodsImg")}, {"goodsVideo", g.get("goodsVideo")}, {"freight", g.get("freight")},
                {"status", g.get("status")}, {"describes", g.get("describes")}, {"describe", g.get("describes")}, {"content", g.get("content")},
                {"specification", specs}, {"storeImg", st.get("headImg")}, {"address", st.get("address")}, {"serversId", st.get("serversId")},
                {"serverName", st.get("serverName")}, {"collection", collected}, {"isCollection", collected},
                {"activity", info != null}, {"isActivity", info != null}, {"activityInfo", info}}) {
            v.add((String) kv[0], t(kv[1]));
        }
        return v;
    }

    JsonObject activityInfo(JsonObject g, JsonObject u) {
        JsonObject[] p = promoOf.get(i(g, "id"));
        if (p == null) return null;
        JsonObject a = p[0], it = p[1];
        int id = i(g, "id");
        return o("type", a.get("type"), "secKillPrice", num(it, "secKillPrice", 0), "discount", num(it, "discount", 1),
                "groupBuyPrice", num(it, "groupBuyPrice", 0), "number", i(it, "number"), "count", i(it, "count"),
                "totalDays", i(it, "totalDays"), "days", u == null ? 0 : shareDays(u, "goods", id), "buyNumber", groupOrders(id).size(),
                "groupBuy", u != null && groupOrders(id).stream().anyMatch(od -> i(od, "userId") == i(u, "id")),
                "startTime", a.get("startTime"), "endTime", a.get("endTime"), "sysTime", now());
    }

    /** SecKillBean / DiscountBean / SecKillListBean.ActivityGoodsListBean items of one promotion kind. */
    List<JsonObject> promoGoods(int type, int storeId, Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : activities) {
            if (i(a, "type") != type) continue;
            for (JsonElement e : a.getAsJsonArray("goods")) {
                JsonObject g = goodsById(i(e.getAsJsonObject(), "goodsId"));
                if (storeId != 0 && i(g, "storeId") != storeId) continue;
                JsonObject v = rec(g, r);
                for (Map.Entry<String, JsonElement> kv : activityInfo(g, r.meOrNull()).entrySet()) v.add(kv.getKey(), kv.getValue());
                l.add(v);
            }
        }
        return l;
    }

    List<JsonObject> promoFull(int type, Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : promoGoods(type, 0, r)) l.add(goodsFull(goodsById(i(v, "id")), r));
        return l;
    }

    Object activityGoods(Req r) {
        for (JsonObject a : activities)
            if (i(a, "type") == r.i("type")) return o("startTime", a.get("startTime"), "endTime", a.get("endTime"), "activityGoodsList", promoGoods(r.i("type"), 0, r));
        throw new Fail(1, "暂无活动");
    }

    Object goodsTypeList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : types) if (i(t, "parentId") == r.i("parentId", 0)) l.add(t);
        return l;
    }

    Object allGoodsType(Req r) {
        int basis = r.i("basisType", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : types) {
            if (i(t, "parentId") != 0 || basis != 0 && i(t, "basisType") != basis) continue;
            JsonArray sub = new JsonArray();
            for (JsonObject c : types) if (i(c, "parentId") == i(t, "id")) {
                JsonObject x = c.deepCopy();
                x.addProperty("selectedFlag", false);
                sub.add(x);
            }
            JsonObject x = t.deepCopy();
            x.addProperty("selected", false);
            x.add("typeList", sub);
            l.add(x);
        }
        return l;
    }

    /** A page of goods (Record views) by kind, type (its own or its parent's), keywords and store, sorted as asked. */
    Object goodsPage(Req r, Integer basis, int typeId, String keywords, int storeId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : goods) {
            JsonObject t = typeOf(g);
            if (!b(g, "status") || basis != null && basis != 0 && i(g, "basisType") != basis) continue;
            if (typeId != 0 && i(t, "id") != typeId && i(t, "parentId") != typeId) continue;
            if (storeId != 0 && i(g, "storeId") != storeId) continue;
            if (keywords != null && !keywords.trim().isEmpty() && !(s(g, "name") + s(g, "describes")).contains(keywords.trim())) continue;
            l.add(rec(g, r));
        }
        return page(sorted(l, r), r);
    }

    Object searchStore(Req r) {
        String kw = r.s("keywords") == null ? "" : r.s("keywords").trim();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject st : stores) if ((s(st, "name") + s(st, "introduction")).contains(kw)) l.add(storeView(st, r));
        return page(sorted(l, r), r);
    }

    JsonObject storeView(JsonObject st, Req r) {
        JsonObject u = r.meOrNull(), v = st.deepCopy();
        v.addProperty("storeId", i(st, "id"));
        v.addProperty("distance", distance(st, r));
        v.addProperty("collection", u != null && marks.contains(key(u, "store", i(st, "id"))));
        return v;
    }

    Object storeInfo(Req r) {
        JsonObject st = byId(stores, r.i("storeId"));
        if (st == null) throw new Fail(1, "店铺不存在");
        return storeView(st, r);
    }

    Object storeGoodsType(Req r) {
        List<JsonObject> l = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonObject g : goods)
            if (i(g, "storeId") == r.i("storeId") && seen.add(i(g, "goodsTypeId")))
                l.add(o("storeId", r.s("storeId"), "goodsTypeId", g.get("goodsTypeId"), "goodsTypeName", s(typeOf(g), "name")));
        return l;
    }

    Object commentList(Req r) {
        int type = r.i("type", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : reviews) if (i(x, "goodsId") == r.i("goodsId") && commentType(x, type)) l.add(0, x);
        return page(l, r);
    }

    /** 0 all, 1 good (4-5 stars), 2 bad (1-2 stars), 3 with pictures. */
    private static boolean commentType(JsonObject x, int type) {
        return type == 0 || type == 1 && i(x, "score") >= 4 || type == 2 && i(x, "score") <= 2 || type == 3 && !s(x, "img").isEmpty();
    }

    Object commentTypeNumber(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (int type = 0; type < 4; type++) {
            int n = 0;
            for (JsonObject x : reviews) if (i(x, "goodsId") == r.i("goodsId") && commentType(x, type)) n++;
            l.add(o("type", type, "number", n));
        }
        return l;
    }

    Object graphicGoods(Req r) {
        JsonObject gr = byId(graphics, r.i("graphicId"));
        if (gr == null) throw new Fail(1, "内容不存在");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : gr.getAsJsonArray("goodsIds")) l.add(rec(goodsById(e.getAsInt()), r));
        return l;
    }

    List<JsonObject> graphicsWhere(Predicate<JsonObject> p, Req r) {
        JsonObject u = r.meOrNull();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : graphics) if (p.test(g)) l.add(0, graphicView(g, u));
        return l;
    }

    /** ArticleVideoListBean.RecordsBean. */
    JsonObject graphicView(JsonObject g, JsonObject u) {
        JsonObject st = byId(stores, i(g, "storeId")), v = g.deepCopy();
        int id = i(g, "id");
        v.addProperty("storeName", s(st, "name"));
        v.addProperty("headImg", s(st, "headImg"));
        v.addProperty("addTime", String.valueOf(l(g, "addTime")));
        v.addProperty("collections", i(g, "collections") + count("graphic", id));
        v.addProperty("gives", i(g, "gives") + count("like", id));
        v.addProperty("collection", u != null && marks.contains(key(u, "graphic", id)));
        v.addProperty("give", u != null && marks.contains(key(u, "like", id)));
        v.addProperty("focus", u != null && marks.contains(key(u, "focus", i(g, "storeId"))));
        return v;
    }

    // ---------------------------------------------------------------- collects, follows, likes

    static String key(JsonObject u, String kind, int id) { return i(u, "id") + "/" + kind + "/" + id; }

    private int count(String kind, int id) {
        int n = 0;
        for (String k : marks) if (k.endsWith("/" + kind + "/" + id)) n++;
        return n;
    }

    /** type 1 sets the mark, 2 clears it. */
    Object mark(Req r, String kind, int id, String on, String off) {
        JsonObject u = r.me();
        List<JsonObject> target = kind.equals("goods") ? goods : kind.equals("graphic") || kind.equals("like") ? graphics : stores;
        if (byId(target, id) == null) throw new Fail(1, "对象不存在");
        boolean set = r.i("type") == 1;
        if (set) marks.add(key(u, kind, id)); else marks.remove(key(u, kind, id));
        return ok(set ? on : off);
    }

    /** Marked items newest first, shown through view. */
    List<JsonObject> markedList(JsonObject u, String kind, List<JsonObject> from, Predicate<JsonObject> p, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> l = new ArrayList<>();
        for (String k : marks) {
            if (!k.startsWith(i(u, "id") + "/" + kind + "/")) continue;
            JsonObject x = byId(from, Integer.parseInt(k.substring(k.lastIndexOf('/') + 1)));
            if (x != null && p.test(x)) l.add(0, view.apply(x));
        }
        return l;
    }

    Object collectedGoods(Req r, int basisType) {
        return page(markedList(r.me(), "goods", goods, g -> i(g, "basisType") == basisType, g -> rec(g, r)), r);
    }

    Object collectedStores(Req r) {
        return page(markedList(r.me(), "store", stores, st -> true, st -> storeView(st, r)), r);
    }

    // ---------------------------------------------------------------- cart

    Object addCar(Req r) {
        JsonObject u = r.me(), g = goodsById(r.i("goodsId"));
        int specId = r.i("specificationId"), num = r.i("num", 1);
        JsonObject sp = null;
        for (JsonElement e : g.getAsJsonArray("specification")) if (i(e.getAsJsonObject(), "id") == specId) sp = e.getAsJsonObject();
        if (sp == null) throw new Fail(1, "规格不存在");
        if (num < 1) throw new Fail(1, "数量不能小于1");
        for (JsonObject c : mine(cart, u))
            if (i(c, "specificationId") == specId) {
                c.addProperty("num", i(c, "num") + num);
                return ok("加入购物车成功");
            }
        cart.add(o("id", ++nextId, "userId", u.get("id"), "goodsId", g.get("id"), "specificationId", specId, "num", num));
        return ok("加入购物车成功");
    }

    Object carList(Req r) {
        Map<Integer, JsonObject> byStore = new java.util.LinkedHashMap<>();
        for (JsonObject c : mine(cart, r.me())) {
            JsonObject g = goodsById(i(c, "goodsId")), sp = null;
            for (JsonElement e : g.getAsJsonArray("specification")) if (i(e.getAsJsonObject(), "id") == i(c, "specificationId")) sp = e.getAsJsonObject();
            JsonObject st = byId(stores, i(g, "storeId"));
            JsonObject group = byStore.get(i(st, "id"));
            if (group == null) {
                group = o("storeId", st.get("id"), "storeName", st.get("name"), "storeImg", st.get("headImg"), "allPrice", 0, "freight", 0,
                        "couponPrice", 0, "isSelected", false, "selectedNum", 0, "goodsList", new JsonArray());
                byStore.put(i(st, "id"), group);
            }
            group.getAsJsonArray("goodsList").add(o("id", c.get("id"), "goodsId", g.get("id"), "name", g.get("name"), "goodsName", g.get("name"),
                    "img", sp.get("img"), "goodsImg", sp.get("img"), "specification", sp.get("specification"), "specificationId", sp.get("id"),
                    "originalPrice", sp.get("originalPrice"), "currentPrice", sp.get("currentPrice"), "num", c.get("num"),
                    "basisType", g.get("basisType"), "freight", g.get("freight"), "groupPrice", "0", "isSelected", false));
        }
        return new ArrayList<>(byStore.values());
    }

    Object emptyCar(Req r) {
        JsonObject u = r.me();
        cart.removeIf(c -> i(c, "userId") == i(u, "id"));
        return ok("购物车已清空");
    }

    Object deleteCarGoods(Req r) {
        JsonObject u = r.me();
        Set<String> ids = new HashSet<>(java.util.Arrays.asList(r.need("goodsIds").split(",")));
        cart.removeIf(c -> i(c, "userId") == i(u, "id") && ids.contains(String.valueOf(i(c, "goodsId"))));
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- coupons and share clock-in

    /** CouponListBean: the coupon, whether this user holds it and its state (1 unused, 2 used, 3 expired). */
    JsonObject couponView(JsonObject c, JsonObject held) {
        JsonObject v = c.deepCopy();
        v.addProperty("couponId", i(c, "id"));
        v.addProperty("receive", held != null);
        v.addProperty("status", held == null ? 1 : i(held, "status") == 2 ? 2 : l(c, "endTime") < now() ? 3 : 1);
        return v;
    }

    private JsonObject held(JsonObject u, int couponId) {
        for (JsonObject h : mine(userCoupons, u)) if (i(h, "couponId") == couponId) return h;
        return null;
    }

    Object goodsCoupon(Req r) {
        JsonObject u = r.meOrNull();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : coupons)
            if (i(c, "storeId") == r.i("storeId") && i(c, "shareDays") == 0) l.add(couponView(c, u == null ? null : held(u, i(c, "id"))));
        return l;
    }

    private Object giveCoupon(JsonObject u, JsonObject c) {
        if (held(u, i(c, "id")) != null) throw new Fail(1, "您已领取过该优惠券");
        if (l(c, "endTime") < now()) throw new Fail(1, "优惠券已过期");
        userCoupons.add(o("id", ++nextId, "userId", u.get("id"), "couponId", c.get("id"), "status", 1));
        return ok("领取成功");
    }

    Object receiveCoupon(Req r) {
        JsonObject c = byId(coupons, r.i("couponId"));
        if (c == null || i(c, "shareDays") > 0) throw new Fail(1, "优惠券不存在");
        return giveCoupon(r.me(), c);
    }

    Object myCoupons(Req r) {
        JsonObject u = r.me();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : mine(userCoupons, u)) {
            JsonObject v = couponView(byId(coupons, i(h, "couponId")), h);
            if (i(v, "status") == r.i("status", 1)) l.add(0, v);
        }
        return page(l, r);
    }

    Object shareCoupons(Req r) {
        JsonObject u = r.me();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : coupons) {
            if (i(c, "shareDays") == 0) continue;
            JsonObject v = couponView(c, held(u, i(c, "id")));
            v.addProperty("days", i(c, "shareDays"));
            v.addProperty("meDays", Math.min(i(c, "shareDays"), shareDays(u, "coupon", i(c, "id"))));
            l.add(v);
        }
        return l;
    }

    /** Consecutive days shared, ending today (or yesterday when not yet shared today). */
    int shareDays(JsonObject u, String kind, int ref) {
        Set<Long> days = new HashSet<>();
        for (JsonObject x : shares) if (i(x, "userId") == i(u, "id") && kind.equals(s(x, "kind")) && i(x, "ref") == ref) days.add(l(x, "day"));
        long d = days.contains(today()) ? today() : today() - 1;
        int n = 0;
        while (days.contains(d--)) n++;
        return n;
    }

    Object clockIn(Req r) {
        JsonObject u = r.me();
        boolean forGoods = r.i("type") == 1;
        String kind = forGoods ? "goods" : "coupon";
        int ref = forGoods ? goodsById(r.i("goodsId")).get("id").getAsInt() : r.i("couponId");
        if (!forGoods && byId(coupons, ref) == null) throw new Fail(1, "优惠券不存在");
        if (shares.stream().noneMatch(x -> i(x, "userId") == i(u, "id") && kind.equals(s(x, "kind")) && i(x, "ref") == ref && l(x, "day") == today()))
            shares.add(o("userId", u.get("id"), "kind", kind, "ref", ref, "day", today()));
        return ok("分享成功，已连续分享" + shareDays(u, kind, ref) + "天");
    }

    Object receiveShareCoupon(Req r) {
        JsonObject u = r.me(), c = byId(coupons, r.i("couponId"));
        if (c == null || i(c, "shareDays") == 0) throw new Fail(1, "优惠券不存在");
        if (shareDays(u, "coupon", i(c, "id")) < i(c, "shareDays")) throw new Fail(1, "分享天数不足");
        return giveCoupon(u, c);
    }

    Object shareRecord(Req r) {
        JsonObject u = r.me();
        List<JsonObject> l = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonObject x : shares) {
            if (i(x, "userId") != i(u, "id") || !"goods".equals(s(x, "kind")) || !seen.add(i(x, "ref"))) continue;
            JsonObject g = goodsById(i(x, "ref"));
            l.add(0, o("goodsId", g.get("id"), "goodsName", g.get("name"), "goodsImg", s(g, "goodsImg").split(",")[0],
                    "specification", spec0(g).get("specification"), "number", 1, "days", shareDays(u, "goods", i(g, "id")),
                    "totalDays", i(promoOf.get(i(g, "id"))[1], "totalDays")));
        }
        return l;
    }

    Object receiveShareGoods(Req r) {
        JsonObject u = r.me(), g = goodsById(r.i("goodsId"));
        JsonObject[] p = promoOf.get(i(g, "id"));
        if (p == null || i(p[0], "type") != 3) throw new Fail(1, "该商品不是分享商品");
        if (shareDays(u, "goods", i(g, "id")) < i(p[1], "totalDays")) throw new Fail(1, "分享天数不足");
        JsonObject od = newOrder(u, i(g, "storeId"), mineById(addresses, u, r.i("userAddressId", 0)), r.s("remark"));
        od.getAsJsonArray("goodsList").add(line(od, g, r.s("specification"), 1, 0));
        shares.removeIf(x -> i(x, "userId") == i(u, "id") && "goods".equals(s(x, "kind")) && i(x, "ref") == i(g, "id"));
        paid(od, 0);
        return ok("领取成功，等待商家发货");
    }

    // ---------------------------------------------------------------- orders

    private JsonObject newOrder(JsonObject u, int storeId, JsonObject addr, String remark) {
        int id = ++nextId;
        JsonObject st = byId(stores, storeId);
        JsonObject od = o("id", id, "payId", id, "userId", u.get("id"), "storeId", storeId, "storeName", st.get("name"),
                "subOrderNo", "SO" + LocalDate.now().toString().replace("-", "") + id, "status", 1, "dealStatus", 0,
                "transportType", 0, "logisticsCom", "", "payType", 0, "type", 0, "fullPrice", 0, "subPrice", 0, "discount", 1,
                "couponPrice", 0, "freight", 0, "totalPrice", 0, "money", 0, "integral", 0, "integralMoney", 0, "group", 0,
                "remark", remark == null ? "" : remark, "addTime", now(), "receivedTime", 0, "deleted", false,
                "goodsList", new JsonArray(), "track", new JsonArray());
        if (addr != null) {
            od.add("userName", addr.get("userName"));
            od.add("userPhone", addr.get("userPhone"));
            od.addProperty("userAddress", s(addr, "address") + s(addr, "addressDetails"));
        }
        orders.add(od);
        return od;
    }

    private JsonObject line(JsonObject od, JsonObject g, String specName, int num, double price) {
        String spec = specName == null ? s(spec0(g), "specification") : specName, img = s(spec0(g), "img");
        for (JsonElement e : g.getAsJsonArray("specification")) if (s(e.getAsJsonObject(), "specification").equals(spec)) img = s(e.getAsJsonObject(), "img");
        return o("id", ++nextId, "orderId", od.get("id"), "goodsId", g.get("id"), "goodsName", g.get("name"), "goodsImg", img,
                "specification", spec, "number", num, "num", num, "price", r2(price), "basisType", g.get("basisType"),
                "storeId", g.get("storeId"), "reviewed", false, "verificationCode", "", "verificationStatus", 1);
    }

    /** The order's money: goods plus freight, less its coupon and points. */
    private void price(JsonObject od) {
        double total = 0;
        for (JsonElement e : od.getAsJsonArray("goodsList")) total += d(e.getAsJsonObject(), "price") * i(e.getAsJsonObject(), "number");
        double off = i(od, "type") == 1 ? d(od, "subPrice") : i(od, "type") == 2 ? total * (1 - d(od, "discount")) : d(od, "couponPrice");
        od.addProperty("totalPrice", r2(total));
        od.addProperty("money", Math.max(0, r2(total + d(od, "freight") - off - d(od, "integralMoney"))));
    }

    Object createOrder(Req r) {
        JsonObject u = r.me();
        JsonArray storeList = r.p.has("storeList") ? r.p.getAsJsonArray("storeList") : new JsonArray();
        if (storeList.size() == 0) throw new Fail(1, "请选择商品");
        int integral = r.i("integral", 0);
        if (integral > i(u, "integral")) throw new Fail(1, "积分不足");
        JsonObject addr = mineById(addresses, u, r.i("userAddressId", 0));
        for (JsonElement se : storeList) {
            JsonObject sl = se.getAsJsonObject();
            for (JsonElement ge : lines(sl))
                if (i(goodsById(i(ge.getAsJsonObject(), "goodsId")), "basisType") != 2 && addr == null) throw new Fail(1, "请选择收货地址");
            String couponId = s(sl, "couponId");
            if (couponId != null && !couponId.isEmpty()) coupon(u, (int) Double.parseDouble(couponId), i(sl, "storeId"));
        }
        int payId = ++nextId;
        double money = 0;
        for (int k = 0; k < storeList.size(); k++) {
            JsonObject sl = storeList.get(k).getAsJsonObject();
            JsonObject od = newOrder(u, i(sl, "storeId"), addr, s(sl, "remark"));
            od.addProperty("payId", payId);
            od.addProperty("freight", d(sl, "freight"));
            for (JsonElement ge : lines(sl)) {
                JsonObject gl = ge.getAsJsonObject(), g = goodsById(i(gl, "goodsId"));
                od.getAsJsonArray("goodsList").add(line(od, g, s(gl, "specification"), i(gl, "num"), d(gl, "price")));
                cart.removeIf(c -> i(c, "userId") == i(u, "id") && i(c, "goodsId") == i(g, "id"));
            }
            String couponId = s(sl, "couponId");
            if (couponId != null && !couponId.isEmpty()) useCoupon(u, od, (int) Double.parseDouble(couponId));
            if (k == 0) {
                od.addProperty("integral", integral);
                od.addProperty("integralMoney", r.i("integralMoney", 0));
            }
            price(od);
            money += d(od, "money");
        }
        return o("id", payId, "money", r2(money));
    }

    /** A store's goods lines in the order JSON (OrderGoodsParams.goodsList; "goods" also read). */
    private static JsonArray lines(JsonObject storeLine) {
        return storeLine.has("goodsList") ? storeLine.getAsJsonArray("goodsList") : storeLine.getAsJsonArray("goods");
    }

    /** The user's unused, unexpired coupon for this store. */
    private JsonObject coupon(JsonObject u, int couponId, int storeId) {
        JsonObject h = held(u, couponId), c = byId(coupons, couponId);
        if (h == null || i(h, "status") != 1 || i(c, "storeId") != storeId || l(c, "endTime") < now()) throw new Fail(1, "优惠券不可用");
        return h;
    }

    private void useCoupon(JsonObject u, JsonObject od, int couponId) {
        JsonObject c = byId(coupons, couponId);
        coupon(u, couponId, i(od, "storeId")).addProperty("status", 2);
        od.addProperty("couponId", couponId);
        for (String k : new String[]{"type", "fullPrice", "subPrice", "discount"}) if (c.has(k)) od.add(k, c.get(k));
        od.add("couponPrice", c.has("price") ? c.get("price") : new JsonPrimitive(0));
    }

    Object createGroupOrder(Req r) {
        JsonObject u = r.me(), g = goodsById(r.i("goodsId"));
        JsonObject[] p = promoOf.get(i(g, "id"));
        if (p == null || i(p[0], "type") != 4) throw new Fail(1, "该商品不是拼团商品");
        for (JsonObject od : orders)
            if (i(od, "userId") == i(u, "id") && i(od, "group") == i(g, "id") && (i(od, "status") == 1 || i(od, "status") == 10))
                throw new Fail(1, "您已参加了该拼团");
        JsonObject addr = mineById(addresses, u, r.i("userAddressId", 0));
        if (addr == null && i(g, "basisType") != 2) throw new Fail(1, "请选择收货地址");
        JsonObject od = newOrder(u, i(g, "storeId"), addr, r.s("remark"));
        od.addProperty("group", i(g, "id"));
        od.addProperty("freight", d(g, "freight"));
        od.getAsJsonArray("goodsList").add(line(od, g, r.s("specification"), 1, d(p[1], "groupBuyPrice")));
        price(od);
        return o("id", od.get("id"), "money", od.get("money"));
    }

    private List<JsonObject> groupOrders(int goodsId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject od : orders) if (i(od, "group") == goodsId && i(od, "status") == 10) l.add(od);
        return l;
    }

    Object cancelGroupBuy(Req r) {
        JsonObject u = r.me();
        for (JsonObject od : groupOrders(r.i("goodsId")))
            if (i(od, "userId") == i(u, "id")) {
                cancel(od);
                return ok("已取消拼团，款项已退回余额");
            }
        throw new Fail(1, "您没有进行中的拼团");
    }

    /** The unpaid orders under an order id or a payment id. */
    private List<JsonObject> unpaid(JsonObject u, int id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject od : orders) if (i(od, "userId") == i(u, "id") && (i(od, "id") == id || i(od, "payId") == id) && i(od, "status") == 1) l.add(od);
        if (l.isEmpty()) throw new Fail(1, "订单不存在或已支付");
        return l;
    }

    /** Plain WeChat Pay / Alipay order parameters; nothing is marked paid through them. */
    Object payParams(List<JsonObject> ods, int payType) {
        double money = 0;
        for (JsonObject od : ods) money += d(od, "money");
        String no = s(ods.get(0), "subOrderNo");
        // The sign is a fixed word and the timestamp is in milliseconds; Alipay's app SDK expects
        // an order string signed with the merchant's RSA2 key and a yyyy-MM-dd HH:mm:ss timestamp.
        if (payType == 2)
            return new Msg("获取成功", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&timestamp=" + now()
                    + "&biz_content={\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + r2(money) + "\",\"subject\":\"宠物商城订单\"}&sign=stand-in");
        // prepayId and sign are built from the order number and a fixed word; WeChat Pay's app
        // call needs a prepay id issued by its unified-order API and a sign computed over these
        // fields with the merchant key, while packageStr and a timeStamp in seconds match what it
        // expects.
        return o("appid", "YOUR_WECHAT_APP_ID", "partnerId", "1900000000", "prepayId", "wx" + no, "nonceStr", Long.toHexString(rnd.nextLong()),
                "timeStamp", String.valueOf(now() / 1000), "packageStr", "Sign=WXPay", "sign", "stand-in", "money", r2(money));
    }

    Object payByBalance(Req r) {
        JsonObject u = r.me();
        List<JsonObject> ods = unpaid(u, r.i("orderId"));
        if (s(u, "payPassword") == null) return new Msg("请先设置支付密码", "2");
        if (!r.need("payPwd").equalsIgnoreCase(s(u, "payPassword"))) throw new Fail(1, "支付密码错误");
        double money = 0;
        int integral = 0;
        for (JsonObject od : ods) {
            money += d(od, "money");
            integral += i(od, "integral");
        }
        if (money > d(u, "balance") + 1e-9) throw new Fail(1, "余额不足");
        if (integral > i(u, "integral")) throw new Fail(1, "积分不足");
        for (JsonObject od : ods) paid(od, 3);
        if (money > 0) addBalance(u, -money, "订单支付");
        if (integral > 0) addPoints(u, -integral, "积分抵扣");
        if ((int) money > 0) addPoints(u, (int) money, "购物奖励");
        JsonObject inviter = byId(users, i(u, "inviterId"));
        double cut = r2(money * d(seed, "inviteRate"));
        if (inviter != null && cut > 0) {
            earnings.add(o("id", ++nextId, "userId", inviter.get("id"), "fromUserId", u.get("id"), "money", cut,
                    "title", s(u, "name") + "消费返佣", "addTime", now()));
            addBalance(inviter, cut, "邀请返佣");
        }
        return new Msg("支付成功", "1");
    }

    /** Paid: group orders wait for their group, services get verification codes, the rest wait to ship. */
    private void paid(JsonObject od, int payType) {
        od.addProperty("payType", payType);
        int group = i(od, "group");
        if (group != 0) {
            od.addProperty("status", 10);
            List<JsonObject> members = groupOrders(group);
            if (members.size() < i(promoOf.get(group)[1], "number")) return;
            for (JsonObject m : members) afterPay(m);
        } else {
            afterPay(od);
        }
    }

    private void afterPay(JsonObject od) {
        boolean service = true;
        for (JsonElement e : od.getAsJsonArray("goodsList")) {
            JsonObject ln = e.getAsJsonObject();
            if (i(ln, "basisType") == 2) ln.addProperty("verificationCode", String.format("%08d", rnd.nextInt(100000000)));
            else service = false;
        }
        od.addProperty("status", service ? 8 : 2);
        notify(byId(users, i(od, "userId")), "订单支付成功", "您的订单" + s(od, "subOrderNo") + "已支付成功");
    }

    private void cancel(JsonObject od) {
        if (i(od, "status") == 10) addBalance(byId(users, i(od, "userId")), d(od, "money"), "拼团取消退款");
        if (od.has("couponId")) {
            JsonObject h = held(byId(users, i(od, "userId")), i(od, "couponId"));
            if (h != null) h.addProperty("status", 1);
        }
        od.addProperty("status", 7);
    }

    JsonObject order(JsonObject u, int id) {
        for (JsonObject od : orders) if (i(od, "id") == id && i(od, "userId") == i(u, "id") && !b(od, "deleted")) return od;
        throw new Fail(1, "订单不存在");
    }

    JsonObject orderByNo(JsonObject u, String no) {
        for (JsonObject od : orders) if (no.equals(s(od, "subOrderNo")) && i(od, "userId") == i(u, "id") && !b(od, "deleted")) return od;
        throw new Fail(1, "订单不存在");
    }

    JsonObject orderView(JsonObject od) {
        JsonObject v = od.deepCopy();
        v.addProperty("sysTime", now());
        return v;
    }

    Object orderList(Req r) {
        JsonObject u = r.me();
        int status = r.i("status", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject od : orders)
            if (i(od, "userId") == i(u, "id") && !b(od, "deleted") && (status == 0 || i(od, "status") == status)) l.add(0, orderView(od));
        return page(l, r);
    }

    private JsonObject orderIn(Req r, String refusal, int... statuses) {
        JsonObject od = order(r.me(), r.i("orderId"));
        for (int st : statuses) if (i(od, "status") == st) return od;
        throw new Fail(1, refusal);
    }

    Object cancelOrder(Req r) {
        cancel(orderIn(r, "当前订单不能取消", 1, 10));
        return ok("订单已取消");
    }

    Object deleteOrder(Req r) {
        orderIn(r, "当前订单不能删除", 5, 7).addProperty("deleted", true);
        return ok("订单已删除");
    }

    Object confirmOrder(Req r) {
        JsonObject od = orderIn(r, "当前订单不能确认收货", 3);
        od.addProperty("status", 4);
        od.addProperty("receivedTime", now());
        return ok("确认收货成功");
    }

    /** The merchant stand-in ships at once when reminded. */
    Object remindDelivery(Req r) {
        JsonObject od = orderIn(r, "当前订单不需要提醒发货", 2);
        od.addProperty("status", 3);
        od.addProperty("transportType", 1);
        od.addProperty("logisticsCom", "顺丰速运");
        od.addProperty("logisticsNo", "SF" + i(od, "id") + "0001");
        JsonArray track = od.getAsJsonArray("track");
        String time = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        track.add(o("context", "快件已发出，运输中", "time", time));
        track.add(o("context", "【" + s(od, "storeName") + "】商家已发货，快递员已揽件", "time", time));
        notify(byId(users, i(od, "userId")), "订单已发货", "您的订单" + s(od, "subOrderNo") + "已发货");
        return ok("已提醒商家发货");
    }

    Object regroupOrder(Req r) {
        JsonObject u = r.me(), od = orderIn(r, "订单不是待付款状态", 1);
        int integral = r.i("integral", 0);
        if (integral > i(u, "integral")) throw new Fail(1, "积分不足");
        od.addProperty("integral", integral);
        od.addProperty("integralMoney", r.i("integralMoney", 0));
        od.addProperty("payId", i(od, "id"));
        price(od);
        return o("id", od.get("id"), "money", od.get("money"));
    }

    Object verificationGoods(Req r) {
        JsonObject v = orderView(order(r.me(), r.i("orderId")));
        JsonArray lines = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("goodsList")) if (i(e.getAsJsonObject(), "goodsId") == r.i("goodsId")) lines.add(e);
        if (lines.size() == 0) throw new Fail(1, "商品不存在");
        v.add("goodsList", lines);
        return v;
    }

    Object commentGoods(Req r) {
        JsonObject od = orderByNo(r.me(), r.need("subOrderNo"));
        JsonArray lines = new JsonArray();
        for (JsonElement e : od.getAsJsonArray("goodsList")) if (!b(e.getAsJsonObject(), "reviewed")) lines.add(e);
        return o("storeId", od.get("storeId"), "orderId", od.get("id"), "goodsList", lines);
    }

    Object commentOrder(Req r) {
        JsonObject u = r.me(), od = orderIn(r, "当前订单不能评价", 4), ln = null;
        boolean all = true;
        for (JsonElement e : od.getAsJsonArray("goodsList")) {
            JsonObject x = e.getAsJsonObject();
            if (ln == null && i(x, "goodsId") == r.i("goodsId") && !b(x, "reviewed")) {
                ln = x;
                x.addProperty("reviewed", true);
            }
            all &= b(x, "reviewed");
        }
        if (ln == null) throw new Fail(1, "该商品已评价");
        int score = Math.max(1, Math.min(5, r.i("score", 5)));
        reviews.add(o("id", ++nextId, "userId", u.get("id"), "userName", u.get("name"), "headImg", u.get("headImg"), "goodsId", ln.get("goodsId"),
                "orderId", od.get("id"), "storeId", od.get("storeId"), "goodsName", ln.get("goodsName"), "goodsImg", ln.get("goodsImg"),
                "specification", ln.get("specification"), "price", ln.get("price"), "number", ln.get("number"), "score", score,
                "content", r.need("content"), "img", r.s("img") == null ? "" : r.s("img"), "addTime", now()));
        if (all) od.addProperty("status", 5);
        return ok("评价成功");
    }

    Object applyDeal(Req r) {
        JsonObject u = r.me(), od = order(u, r.i("orderDetailId"));
        if (i(od, "status") == 1 || i(od, "status") == 7 || i(od, "status") == 9 || i(od, "status") == 10) throw new Fail(1, "当前订单不能申请售后");
        checkPhone(r.s("userPhone"));
        JsonObject deal = r.p.deepCopy();
        deal.addProperty("id", ++nextId);
        deal.addProperty("userId", i(u, "id"));
        deal.addProperty("fromStatus", i(od, "status"));
        deal.addProperty("addTime", now());
        deals.add(deal);
        od.addProperty("status", 9);
        od.addProperty("dealStatus", 1);
        return ok("提交成功，等待商家处理");
    }

    // ---------------------------------------------------------------- wallet, public texts, merchants

    Object withdraw(Req r) {
        JsonObject u = r.me();
        double money = r.d("money");
        if (money < 1) throw new Fail(1, "提现金额需要大于1元");
        if (money > d(u, "balance") + 1e-9) throw new Fail(1, "余额不足");
        if ("2".equals(r.s("withdrawType"))) r.need("account");
        withdrawals.add(o("id", ++nextId, "userId", u.get("id"), "money", r2(money), "withdrawType", r.i("withdrawType"),
                "account", r.s("account"), "realName", r.need("realName"), "status", 1, "addTime", now()));
        addBalance(u, -money, "余额提现");
        return ok("提现申请已提交");
    }

    Object agreement(Req r) {
        JsonObject texts = seed.getAsJsonObject("agreements");
        String type = r.s("type") == null ? "1" : r.s("type");
        if (!texts.has(type)) throw new Fail(1, "暂无内容");
        return o("type", type, "content", texts.get(type));
    }

    Object keep(List<JsonObject> into, Req r, String msg) {
        r.need("content");
        JsonObject x = r.p.deepCopy();
        x.addProperty("id", ++nextId);
        x.addProperty("userId", i(r.me(), "id"));
        x.addProperty("addTime", now());
        into.add(x);
        return ok(msg);
    }

    Object storeJoin(Req r) {
        JsonObject u = r.me();
        for (String k : new String[]{"storeName", "storeTypeId", "area", "address", "userName", "idCard"}) r.need(k);
        checkPhone(r.s("userPhone"));
        for (JsonObject a : applies) if (i(a, "userId") == i(u, "id") && i(a, "status") > 1) throw new Fail(1, "您已提交过申请");
        applies.removeIf(a -> i(a, "userId") == i(u, "id"));
        JsonObject a = r.p.deepCopy();
        a.addProperty("id", ++nextId);
        a.addProperty("userId", i(u, "id"));
        a.addProperty("status", 1);
        a.addProperty("addTime", now());
        applies.add(a);
        return o("id", a.get("id"));
    }

    Object applyInfo(Req r) {
        JsonObject u = r.me();
        for (JsonObject a : applies)
            if (i(a, "userId") == i(u, "id")) return o("apply", true, "storeTypeName", s(byId(storeTypes, i(a, "storeTypeId")), "name"), "storeApply", a);
        return o("apply", false);
    }

    Object depositPayInfo(Req r) {
        JsonObject u = r.me();
        for (JsonObject a : applies)
            if (i(a, "id") == r.i("storeApplyId") && i(a, "userId") == i(u, "id")) {
                JsonObject od = o("subOrderNo", "DP" + i(a, "id"), "money", seed.get("deposit"));
                return payParams(Collections.singletonList(od), r.i("payType"));
            }
        throw new Fail(1, "申请不存在");
    }

    /** WeChat web sign-in: code to access_token and openid, then user info. */
    JsonObject wechat(String path, Map<String, String> q) {
        // appid, secret and grant_type are never read here; WeChat's access_token endpoint
        // requires and checks all three.
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            // Any non-empty code is accepted, and accepted again on reuse; WeChat accepts only a
            // code it issued, once, within minutes of issuing it.
            if (code == null || code.isEmpty()) return o("errcode", 40029, "errmsg", "invalid code");
            // Every token and the openid are derived from the code, so two sign-ins by one person
            // give two openids; WeChat's openid stays the same for a user within one app.
            return o("access_token", "wxat-" + code, "expires_in", 7200, "refresh_token", "wxrt-" + code, "openid", "openid-" + code,
                    "scope", "snsapi_userinfo", "unionid", "union-" + code);
        }
        // Any other path, including /sns/oauth2/refresh_token and /sns/auth, is answered as
        // /sns/userinfo; WeChat gives those paths their own answers.
        String openid = q.get("openid");
        // The access_token is only checked for presence, not matched to the openid as WeChat does.
        if (openid == null || q.get("access_token") == null) return o("errcode", 40003, "errmsg", "invalid openid");
        // The answer lacks the province, city, country and privilege fields that WeChat's user
        // info carries.
        return o("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)), "sex", 1,
                "headimgurl", base + "/img/wx-" + openid + ".png", "unionid", "union-" + openid);
    }

    // ---------------------------------------------------------------- helpers

    static Msg ok(String text) { return new Msg(text, text); }

    static long now() { return System.currentTimeMillis(); }

    static long today() { return LocalDate.now().toEpochDay(); }

    static double r2(double x) { return Math.round(x * 100) / 100.0; }

    static String md5(String s) { return s == null ? null : ShopServer.md5Hex(s.getBytes(StandardCharsets.UTF_8)); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], t(kv[k + 1]));
        return j;
    }

    static JsonElement t(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return ShopServer.GSON.toJsonTree(v);
    }

    private static JsonElement num(JsonObject j, String k, double def) { return j.has(k) ? j.get(k) : new JsonPrimitive(def); }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject j, String k) { String v = s(j, k); return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v); }

    static long l(JsonObject j, String k) { String v = s(j, k); return v == null ? 0 : Long.parseLong(v); }

    static double d(JsonObject j, String k) { String v = s(j, k); return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); }

    static boolean b(JsonObject j, String k) { return "true".equals(s(j, k)); }

    static JsonObject byId(List<JsonObject> l, int id) {
        for (JsonObject j : l) if (i(j, "id") == id) return j;
        return null;
    }

    /** The user's own rows, newest first. */
    static List<JsonObject> mine(List<JsonObject> l, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : l) if (i(j, "userId") == i(u, "id")) out.add(0, j);
        return out;
    }

    static JsonObject mineById(List<JsonObject> l, JsonObject u, int id) {
        JsonObject j = byId(l, id);
        return j != null && i(j, "userId") == i(u, "id") ? j : null;
    }

    /** {records, total, size, current, pages} by current and size (10 unless asked). */
    static JsonObject page(List<JsonObject> all, Req r) {
        int size = Math.max(1, r.i("size", 10)), current = Math.max(1, r.i("current", 1));
        JsonArray records = new JsonArray();
        for (int k = (current - 1) * size; k < Math.min(all.size(), current * size); k++) records.add(all.get(k));
        return o("records", records, "total", all.size(), "size", size, "current", current, "pages", (all.size() + size - 1) / size);
    }

    /** Sorted by the one sort key the caller sends (isDefault, sales, score, price, distance): true is high to low. */
    static List<JsonObject> sorted(List<JsonObject> l, Req r) {
        String[][] keys = {{"isDefault", "id"}, {"sales", "sales"}, {"score", "score"}, {"price", "currentPrice"}, {"distance", "distance"}};
        for (String[] k : keys) {
            if (r.s(k[0]) == null) continue;
            Comparator<JsonObject> c = Comparator.comparingDouble(x -> d(x, k[1]));
            l.sort("true".equals(r.s(k[0])) ? c.reversed() : c);
            break;
        }
        return l;
    }

    /** Kilometres from the caller's lat/lon (a city centre when absent) to the store, one decimal. */
    static double distance(JsonObject st, Req r) {
        double lat = 39.9087, lon = 116.3975;
        try {
            lat = Double.parseDouble(r.s("lat"));
            lon = Double.parseDouble(r.s("lon"));
        } catch (RuntimeException noLocation) {
            // the app sends "null" before it has a location
        }
        double dLat = Math.toRadians(d(st, "lat") - lat), dLon = Math.toRadians(d(st, "lon") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d(st, "lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }
}
