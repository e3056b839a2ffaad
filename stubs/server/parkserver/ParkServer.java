// Stand-in for the parking app's backend (and for its SMS gateway and mail sender), used by the
// tests and by the start command. It serves every ProtocolBill call under /Intelligence/ from an
// in-memory state loaded from a JSON data file (stubs/server/data.json).
package parkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParkServer {

    /** A failed call: answered with success "false" and this message as error_msg. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    /** A user; field names are the UserModel JSON keys (the two transient fields are private). */
    static class User {
        String Mobile = "", UserName = "", Gender = "", Email = "";
        String PlateNumber1_1 = "", PlateNumber1_2 = "", PlateNumber2_1 = "", PlateNumber2_2 = "";
        double Balance;
        transient String payPassword;
        transient String guid;

        List<String> plates() {
            List<String> l = new ArrayList<>();
            if (!empty(PlateNumber1_2)) l.add(nz(PlateNumber1_1) + PlateNumber1_2);
            if (!empty(PlateNumber2_2)) l.add(nz(PlateNumber2_1) + PlateNumber2_2);
            return l;
        }
    }

    /** A parking; field names are the StopModel JSON keys. */
    static class Parking {
        String ParkingId, ParkingName, Address, Lng, Lat, StartTime, EndTime, RemainPosition, OnlinePay, FeeRule;
    }

    /** A parking order; field names are the OrderModel JSON keys. */
    static class Order {
        String PlateNumber, ParkingId, ParkingName, Address, ComeDateTime, GoDateTime, Flag, Moblie, OperatDatetime;
        Double Fee, Discount, YH, ActualFee;
    }

    /** A pay order: a recharge ("CZ") or the payment of one parking order ("FEE"). */
    static class PayOrder {
        String number, kind, mobile, payMethod, paidAt;
        BigDecimal money, largess = BigDecimal.ZERO;
        Order parkingOrder;
        boolean paid;
    }

    private static final String PREFIX = "/Intelligence/";
    private static final String SECRET = "park-stand-in-key";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Object state = new Object();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Parking> parkings = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, sent millis}
    private final Map<String, String> mails = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private JsonArray ads;
    private String aboutUs;
    private JsonObject largessRule;
    private int seq;
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    /** Binds 127.0.0.1:port, loads the data file and starts serving. */
    public static ParkServer start(int port, String dataFile) throws IOException {
        ParkServer s = new ParkServer();
        s.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.port = s.http.getAddress().getPort();
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext(PREFIX, s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return port; }

    /** The last verification code "sent" by SMS to this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            String[] c = codes.get(mobile);
            return c == null ? null : c[0];
        }
    }

    /** The last mail "sent" about this mobile's account, or null. */
    public String lastMail(String mobile) {
        synchronized (state) { return mails.get(mobile); }
    }

    /** The text of the last feedback kept from this mobile, or null. */
    public String lastFeedback(String mobile) {
        synchronized (state) {
            for (int i = feedback.size() - 1; i >= 0; i--) if (feedback.get(i)[0].equals(mobile)) return feedback.get(i)[1];
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18990;
        String data = args.length > 1 ? args[1] : "stubs/server/data.json";
        ParkServer s = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ParkServer: serving http://127.0.0.1:" + s.port + PREFIX + " from " + data);
    }

    private void load(String json) {
        JsonObject d = JsonParser.parseString(json).getAsJsonObject();
        aboutUs = d.has("aboutUs") ? d.get("aboutUs").getAsString() : "";
        largessRule = d.has("largessRule") ? d.getAsJsonObject("largessRule") : new JsonObject();
        ads = d.has("ads") ? d.getAsJsonArray("ads") : new JsonArray();
        for (JsonElement e : arr(d, "parkings")) parkings.add(gson.fromJson(e, Parking.class));
        for (JsonElement e : arr(d, "orders")) orders.add(gson.fromJson(e, Order.class));
        for (JsonElement e : arr(d, "users")) {
            User u = gson.fromJson(e, User.class);
            JsonObject o = e.getAsJsonObject();
            u.payPassword = o.has("PayPassword") ? o.get("PayPassword").getAsString() : null;
            users.put(u.Mobile, u);
        }
    }

    private static JsonArray arr(JsonObject d, String k) {
        return d.has(k) ? d.getAsJsonArray(k) : new JsonArray();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            String[] seg = path.split("/");
            String name = seg[0];
            String arg = seg.length > 1 ? URLDecoder.decode(seg[1], StandardCharsets.UTF_8) : "";
            String method = ex.getRequestMethod().toUpperCase();
            if (name.equals("img") && method.equals("GET")) {
                send(ex, 200, "image/png", image(arg));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (name.equals("Notify") && method.equals("POST")) {
                String reply;
                synchronized (state) { reply = notify(params(ex, body)); }
                send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean post = isPost(name);
            if (post != method.equals("POST") || (!post && !method.equals("GET")) || !known(name)) {
                send(ex, known(name) ? 405 : 404, "text/plain; charset=utf-8",
                        (method + " " + path + " is not served").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                Object result;
                synchronized (state) { result = call(name, arg, post ? params(ex, body) : new HashMap<>()); }
                reply.addProperty("success", "true");
                reply.addProperty("error_msg", "");
                reply.add("result", gson.toJsonTree(result));
            } catch (Fail f) {
                reply.addProperty("success", "false");
                reply.addProperty("error_msg", f.getMessage());
            }
            System.out.println("ParkServer: " + method + " " + path + (post ? " " + body : "") + " -> " + reply);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final List<String> POSTS = List.of("Login", "AutoLogin", "Logout", "FeedBack", "GetParkings",
            "EditUserInfo", "SetZFPwd", "EditZFPwd", "ForgotPwd", "GetCZOrderInfo", "GetParkingOrderInfo", "Pay", "CheckPayPWD");
    private static final List<String> GETS = List.of("GetMessageCode", "GetAdvertisementInfo", "GetRequirePayment",
            "GetHistoryPayment", "GetLargessRule", "GetFeeRule", "AboutUs", "GetCZResult", "GetParkingFeePayResult");

    private static boolean isPost(String name) { return POSTS.contains(name); }

    private static boolean known(String name) { return POSTS.contains(name) || GETS.contains(name); }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** The body as a map of strings: a JSON object (JSON null gives null) or a url-encoded form. */
    private static Map<String, String> params(HttpExchange ex, String body) {
        Map<String, String> m = new HashMap<>();
        String b = body.trim();
        if (b.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(b).getAsJsonObject().entrySet()) {
                m.put(e.getKey(), e.getValue().isJsonNull() ? null
                        : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (!b.isEmpty()) {
            for (String pair : b.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- the calls

    private Object call(String name, String arg, Map<String, String> p) {
        switch (name) {
            case "GetMessageCode": return getMessageCode(arg);
            case "Login": return login(p);
            case "AutoLogin": {
                User u = user(p.get("mobile"));
                if (u.guid == null || !u.guid.equals(nz(p.get("guid")))) throw new Fail("登录已失效，请重新登录");
                return view(u);
            }
            case "Logout": {
                User u = user(p.get("mobile"));
                if (u.guid == null || !u.guid.equals(nz(p.get("guid")))) throw new Fail("该设备未登录");
                u.guid = null;
                return "";
            }
            case "GetAdvertisementInfo": return absoluteUrls(ads);
            case "AboutUs": return aboutUs;
            case "GetLargessRule": return largessRule;
            case "GetFeeRule": return nz(parking(arg).FeeRule);
            case "GetParkings": return getParkings(p);
            case "GetRequirePayment": return ordersOf(arg, "0");
            case "GetHistoryPayment": return ordersOf(arg, "1");
            case "FeedBack": {
                User u = user(p.get("mobile"));
                if (empty(p.get("content"))) throw new Fail("反馈内容不能为空");
                feedback.add(new String[]{u.Mobile, p.get("content"), now()});
                System.out.println("ParkServer: feedback #" + feedback.size() + " from " + u.Mobile + ": " + p.get("content"));
                return "";
            }
            case "EditUserInfo": return editUserInfo(p);
            case "SetZFPwd": {
                User u = user(p.get("mobile"));
                if (u.payPassword != null) throw new Fail("支付密码已设置，请使用修改支付密码");
                checkPassword(p.get("password"));
                String email = empty(p.get("email")) ? u.Email : p.get("email").trim();
                if (empty(email)) throw new Fail("请先填写邮箱");
                if (!empty(u.Email) && !u.Email.equals(email)) throw new Fail("邮箱与账户邮箱不一致");
                if (!email.matches(EMAIL)) throw new Fail("邮箱格式不正确");
                u.Email = email;
                u.payPassword = p.get("password");
                return view(u);
            }
            case "EditZFPwd": {
                User u = user(p.get("mobile"));
                if (u.payPassword == null) throw new Fail("尚未设置支付密码");
                if (!u.payPassword.equals(p.get("oldPassword"))) throw new Fail("原支付密码错误");
                checkPassword(p.get("newPassword"));
                u.payPassword = p.get("newPassword");
                return "";
            }
            case "ForgotPwd": {
                User u = user(p.get("mobile"));
                if (u.payPassword == null) throw new Fail("尚未设置支付密码");
                if (empty(u.Email)) throw new Fail("账户未绑定邮箱");
                String mail = "To: " + u.Email + "\nSubject: 停车钱包支付密码找回\n\n尊敬的用户 " + u.Mobile
                        + "，您的钱包支付密码是：" + u.payPassword + "。请妥善保管。";
                mails.put(u.Mobile, mail);
                // The mail is only kept in mails for lastMail and printed to standard output;
                // nothing is delivered, unlike a real mail sender, which sends it to u.Email.
                System.out.println("ParkServer: [MAIL]\n" + mail);
                return "";
            }
            case "CheckPayPWD": {
                User u = user(p.get("mobile"));
                return u.payPassword != null && u.payPassword.equals(p.get("password")) ? "SUCCESS" : "FAIL";
            }
            case "GetParkingOrderInfo": return getParkingOrderInfo(p);
            case "Pay": return pay(p);
            case "GetParkingFeePayResult": {
                PayOrder po = payOrder(arg, "FEE");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Paid", String.valueOf(po.paid));
                r.put("Balance", balanceOf(po.mobile));
                return r;
            }
            case "GetCZOrderInfo": return getCZOrderInfo(p);
            case "GetCZResult": {
                PayOrder po = payOrder(arg, "CZ");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Paid", String.valueOf(po.paid));
                r.put("Balance", balanceOf(po.mobile));
                r.put("Money", po.money.doubleValue());
                r.put("Largess", po.largess.doubleValue());
                return r;
            }
            default: throw new Fail("未知接口");
        }
    }

    private String getMessageCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code is only printed to standard output and kept in codes for lastCode; no SMS goes
        // out, unlike a real SMS gateway, which delivers the text to the phone.
        System.out.println("ParkServer: [SMS] to " + mobile + ": 您的验证码是 " + code + "，10分钟内有效。");
        return "验证码已发送";
    }

    private Object login(Map<String, String> p) {
        String mobile = nz(p.get("mobile")).trim();
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(p.get("code"))) throw new Fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000L) {
            codes.remove(mobile);
            throw new Fail("验证码已过期，请重新获取");
        }
        codes.remove(mobile);
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.Mobile = mobile;
            users.put(mobile, u);
        }
        u.guid = nz(p.get("guid")); // a device without an id is the device ""
        return view(u);
    }

    private Object editUserInfo(Map<String, String> p) {
        User u = user(p.get("mobile"));
        String email = nz(p.get("email")).trim();
        if (!empty(email)) {
            if (!email.matches(EMAIL)) throw new Fail("邮箱格式不正确");
            if (!empty(u.Email) && !u.Email.equals(email)) throw new Fail("邮箱提交后不能修改");
        }
        String[][] plates = {{nz(p.get("plateNumber1_1")).trim(), nz(p.get("plateNumber1_2")).trim().toUpperCase()},
                {nz(p.get("plateNumber2_1")).trim(), nz(p.get("plateNumber2_2")).trim().toUpperCase()}};
        for (String[] pl : plates) {
            if (!empty(pl[1]) && (empty(pl[0]) || !pl[1].matches("[A-Z0-9]{6}"))) throw new Fail("车牌号格式不正确");
        }
        if (!empty(plates[0][1]) && (plates[0][0] + plates[0][1]).equals(plates[1][0] + plates[1][1]))
            throw new Fail("两个车牌号不能相同");
        if (p.get("userName") != null) u.UserName = p.get("userName").trim();
        if (p.get("gender") != null) u.Gender = p.get("gender");
        u.PlateNumber1_1 = empty(plates[0][1]) ? "" : plates[0][0];
        u.PlateNumber1_2 = plates[0][1];
        u.PlateNumber2_1 = empty(plates[1][1]) ? "" : plates[1][0];
        u.PlateNumber2_2 = plates[1][1];
        if (!empty(email)) u.Email = email;
        return view(u);
    }

    private Object getParkings(Map<String, String> p) {
        double lng, lat, radius;
        try {
            lng = Double.parseDouble(p.get("lng"));
            lat = Double.parseDouble(p.get("lat"));
            radius = Double.parseDouble(p.get("radius"));
        } catch (RuntimeException e) {
            throw new Fail("坐标参数错误");
        }
        Map<Parking, Double> dist = new HashMap<>();
        for (Parking k : parkings) dist.put(k, haversine(lat, lng, Double.parseDouble(k.Lat), Double.parseDouble(k.Lng)));
        List<Parking> found = new ArrayList<>();
        for (Parking k : parkings) if (dist.get(k) <= radius) found.add(k);
        found.sort(Comparator.comparingDouble(dist::get)); // nearest first
        return found;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private List<Order> ordersOf(String mobile, String flag) {
        List<String> plates = user(mobile).plates();
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (flag.equals(o.Flag) && plates.contains(o.PlateNumber)) l.add(o);
        if (flag.equals("1")) l.sort((a, b) -> nz(b.OperatDatetime).compareTo(nz(a.OperatDatetime))); // latest payment first
        return l;
    }

    private Object getParkingOrderInfo(Map<String, String> p) {
        User u = user(p.get("mobile"));
        String plate = nz(p.get("plateNumber")).trim();
        if (!u.plates().contains(plate)) throw new Fail("该车牌不属于当前用户");
        BigDecimal money = money(p.get("money"));
        Order found = null;
        for (Order o : orders) {
            if (plate.equals(o.PlateNumber) && "0".equals(o.Flag) && o.ActualFee != null
                    && BigDecimal.valueOf(o.ActualFee).compareTo(money) == 0) { found = o; break; }
        }
        if (found == null) throw new Fail("没有金额为" + money.toPlainString() + "元的待缴停车订单");
        PayOrder po = newPayOrder("FEE", u, money, p.get("payMethod"));
        po.parkingOrder = found;
        return payModel(po, "停车费", found.PlateNumber + " 在" + found.ParkingName + "的停车费（"
                + found.ComeDateTime + " 至 " + found.GoDateTime + "）");
    }

    private Object pay(Map<String, String> p) {
        PayOrder po = payOrder(nz(p.get("orderNumber")), "FEE");
        if (po.paid || "1".equals(po.parkingOrder.Flag)) throw new Fail("该订单已支付");
        User u = user(po.mobile);
        if (u.payPassword == null) throw new Fail("请先设置支付密码");
        if (!u.payPassword.equals(p.get("password"))) throw new Fail("支付密码错误");
        BigDecimal balance = BigDecimal.valueOf(u.Balance);
        if (balance.compareTo(po.money) < 0) throw new Fail("余额不足");
        u.Balance = balance.subtract(po.money).doubleValue();
        markPaid(po);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Paid", "true");
        r.put("Balance", u.Balance);
        return r;
    }

    private Object getCZOrderInfo(Map<String, String> p) {
        User u = user(p.get("mobile"));
        BigDecimal money = money(p.get("money"));
        PayOrder po = newPayOrder("CZ", u, money, p.get("payMethod"));
        po.largess = largess(money);
        return payModel(po, "钱包充值", "停车钱包充值" + money.toPlainString() + "元"
                + (po.largess.signum() > 0 ? "，赠送" + po.largess.toPlainString() + "元" : ""));
    }

    /** The bonus for a recharge: the Largess of the highest tier whose Money the amount reaches. */
    private BigDecimal largess(BigDecimal money) {
        BigDecimal best = BigDecimal.ZERO, bestTier = BigDecimal.valueOf(-1);
        for (JsonElement e : arr(largessRule, "Items")) {
            BigDecimal tier = e.getAsJsonObject().get("Money").getAsBigDecimal();
            if (money.compareTo(tier) >= 0 && tier.compareTo(bestTier) > 0) {
                bestTier = tier;
                best = e.getAsJsonObject().get("Largess").getAsBigDecimal();
            }
        }
        return best;
    }

    /** The payment provider's asynchronous notification (what the payment stand-in posts to NotifyUrl). */
    private String notify(Map<String, String> p) {
        System.out.println("ParkServer: Notify " + p);
        PayOrder po = payOrders.get(nz(p.get("out_trade_no")));
        if (po == null) return "fail";
        String amount = !empty(p.get("total_amount")) ? p.get("total_amount") : p.get("total_fee");
        try { // the amount, if reported (total_amount, or total_fee in the older interface), must match
            if (!empty(amount) && new BigDecimal(amount.trim()).compareTo(po.money) != 0) return "fail";
        } catch (NumberFormatException e) {
            return "fail";
        }
        String status = nz(p.get("trade_status"));
        if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) return "success";
        if (po.paid) return "success"; // repeated notification: already credited
        if (po.kind.equals("CZ")) {
            User u = user(po.mobile);
            u.Balance = BigDecimal.valueOf(u.Balance).add(po.money).add(po.largess).doubleValue();
        }
        markPaid(po);
        return "success";
    }

    private void markPaid(PayOrder po) {
        po.paid = true;
        po.paidAt = now();
        if (po.parkingOrder != null) {
            po.parkingOrder.Flag = "1";
            po.parkingOrder.Moblie = po.mobile;
            po.parkingOrder.OperatDatetime = po.paidAt;
        }
        System.out.println("ParkServer: order " + po.number + " (" + po.kind + ", " + po.money + ") paid by " + po.mobile);
    }

    // ---------------------------------------------------------------- helpers

    private PayOrder newPayOrder(String kind, User u, BigDecimal money, String payMethod) {
        PayOrder po = new PayOrder();
        po.number = kind + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        po.kind = kind;
        po.mobile = u.Mobile;
        po.money = money;
        po.payMethod = nz(payMethod);
        payOrders.put(po.number, po);
        return po;
    }

    private Map<String, String> payModel(PayOrder po, String product, String detail) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("OrderNumber", po.number);
        m.put("Money", po.money.setScale(2).toPlainString());
        m.put("ProductName", product);
        m.put("ProductDetail", detail);
        m.put("NotifyUrl", "http://127.0.0.1:" + port + PREFIX + "Notify");
        m.put("PayMethod", po.payMethod);
        m.put("Noncestr", hex(8));
        m.put("Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("PrePayId", "pp" + hex(12));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        m.put("Sign", sha256(s + "key=" + SECRET));
        return m;
    }

    private PayOrder payOrder(String number, String kind) {
        PayOrder po = payOrders.get(number);
        if (po == null || !po.kind.equals(kind)) throw new Fail("订单不存在");
        return po;
    }

    private User user(String mobile) {
        User u = users.get(nz(mobile).trim());
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private double balanceOf(String mobile) { return user(mobile).Balance; }

    private Parking parking(String id) {
        for (Parking k : parkings) if (k.ParkingId.equals(id)) return k;
        throw new Fail("停车场不存在");
    }

    private JsonObject view(User u) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.addProperty("IsSettedPassword", u.payPassword != null ? "true" : "false");
        return o;
    }

    private JsonArray absoluteUrls(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"Url", "ImgUrl"}) {
                if (o.has(k) && o.get(k).getAsString().startsWith("/"))
                    o.addProperty(k, "http://127.0.0.1:" + port + o.get(k).getAsString());
            }
            out.add(o);
        }
        return out;
    }

    /** A small generated PNG for /Intelligence/img/<name>: a banner coloured after the name. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] b = images.get(name);
            if (b != null) return b;
            BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
            g.fillRect(0, 0, 64, 32);
            g.setColor(Color.WHITE);
            g.fillRect(4, 12, 56, 8);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }

    private static BigDecimal money(String s) {
        try {
            BigDecimal m = new BigDecimal(nz(s).trim());
            if (m.signum() > 0 && m.scale() <= 2) return m.setScale(2);
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("金额不正确");
    }

    private static void checkPassword(String pwd) {
        if (pwd == null || !pwd.matches("\\S{6}")) throw new Fail("支付密码须为6位");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static String nz(String s) { return s == null ? "" : s; }
}
