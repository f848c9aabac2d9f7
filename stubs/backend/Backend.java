// Stand-in for the app's backend server (the api/cgiN.cgi HTTP API that MyApp.serverUrl points at), state kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quateren.vyuan.base64.Base64;
import com.quateren.vyuan.utils.LocationUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves every call of RequestApi over the app's wire format: a form field "_d" (Base64 of
 * "k=urlencoded&"), cookies "s" and "_c", and replies {"_d": Base64 of {status, msg, data}}.
 * Users are identified by the session cookie "s", or without one (and always for queryloginAuto)
 * by the lasting "auth" credential carried inside "_c". Billing always refuses: nothing here makes
 * a user a member or gives coins.
 */
public class Backend {
    private static final int PAGE_SIZE = 20;
    private static final int SEARCH_PAGE_SIZE = 10;
    private static final String ANY_CITY = "10100000";
    private static final String[] PROFILE_CODES = {"marriage", "education", "nation", "occupation",
            "salary", "bloodType", "house", "car"};
    private static final String[] MATE_KEYS = {"gender", "photo", "age1", "age2", "height1", "height2",
            "education1", "education2", "workCity1"};

    /** What queryVersion answers; by default the app's own version, so no upgrade is offered. */
    public String version = "1.0.0";
    public int forceUpdate = 0;
    public String versionContent = "";
    public byte[] apk = "APK".getBytes(StandardCharsets.UTF_8);
    /** How many times the APK was fetched. */
    public volatile int apkDownloads;
    /** The data dictionary asset whose texts stand for the profile codes. */
    public static String dictionaryPath = "src/main/assets/dataCache4.ddb";

    private final HttpServer server;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final LocationUtils locations = new LocationUtils();
    private final JsonObject products;
    private final Map<String, Map<String, String>> dictionary = new HashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();    // s -> userId
    private final Map<String, String> credentials = new HashMap<>(); // auth -> userId
    private final Map<String, String> qqAccounts = new HashMap<>();  // openId -> userId
    private final List<Mark> likes = new ArrayList<>();
    private final List<Mark> visits = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextId = 1;

    static class User {
        String userId, password, nickname, workCity = "", introduce = "";
        int gender, year, month, day, height, vip, mms, locked;
        double coins, longitude, latitude;
        String avatarPhotoId, paidFrom, paidTo;
        long likesSeen, visitsSeen;
        final Map<String, String> codes = new HashMap<>();
        final Map<String, String> mate = new HashMap<>();
    }

    static class Mark {
        String from, to;
        long time;
    }

    static class Message {
        String id, from, to, content;
        long time;
        boolean read, hiddenForSender, hiddenForReceiver;
    }

    static class Photo {
        String id, owner;
        byte[] bytes;
        int verified = 1;
    }

    public Backend(int port) throws IOException {
        products = JsonParser.parseString(readCatalogue()).getAsJsonObject();
        loadDictionary();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening at " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: no request reaches this. 14 or 15 lock the user, as an operator would. */
    public synchronized void setLocked(String userId, int locked) {
        users.get(userId).locked = locked;
    }

    /** For tests only: the review state a photo list reports, 2 = waiting for review. */
    public synchronized void setVerified(String photoId, int verified) {
        photos.get(photoId).verified = verified;
    }

    public synchronized List<String[]> getFeedback() {
        return new ArrayList<>(feedback);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/photo/")) {
                byte[] bytes = photoBytes(path);
                reply(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "image/jpeg");
            } else if (path.startsWith("/download/")) {
                apkDownloads++;
                reply(ex, 200, apk, "application/vnd.android.package-archive");
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(ex, params, files);
                Map<String, Object> doc;
                synchronized (this) {
                    doc = call(path.substring(path.lastIndexOf('/') + 1), params, files, cookies(ex));
                }
                String json = gson.toJson(doc);
                String d = new String(Base64.encode(json.getBytes(StandardCharsets.UTF_8)));
                reply(ex, 200, gson.toJson(Collections.singletonMap("_d", d)).getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body, params, files);
            return;
        }
        Map<String, String> form = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        parseForm(new String(body, StandardCharsets.UTF_8), form);
        String d = form.get("_d");
        if (d != null && !d.isEmpty()) {
            parseForm(Base64.decode(d), params);
        }
    }

    /** Splits "k=urlencoded&k2=…" into map; the raw cookie values are Base64 and parsed by cookies(). */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void readMultipart(String boundary, byte[] body, Map<String, String> params,
                                      Map<String, byte[]> files) {
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The plain cookies plus every entry inside "_c"; the plain "s" wins. */
    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> plain = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0) {
                        plain.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                    }
                }
            }
        }
        Map<String, String> all = new HashMap<>();
        String c = plain.get("_c");
        if (c != null && !c.isEmpty()) {
            parseForm(Base64.decode(c), all);
        }
        if (plain.containsKey("s")) {
            all.put("s", plain.get("s"));
        }
        return all;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String readCatalogue() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("products.json");
        if (in == null) {
            File file = new File("stubs/backend/products.json");
            try {
                // next to the class when stubs/ is compiled in place
                File beside = new File(new File(Backend.class.getProtectionDomain().getCodeSource().getLocation()
                        .toURI()), "backend/products.json");
                if (beside.exists()) {
                    file = beside;
                }
            } catch (Exception ignored) {
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream stream = in) {
            return new String(readAll(stream), StandardCharsets.UTF_8);
        }
    }

    /** The texts the app's dictionary gives each code (CGI604: data → subclass → [{key, value}]). */
    private void loadDictionary() {
        File file = new File(dictionaryPath);
        if (!file.exists()) {
            return;
        }
        try {
            String text = Base64.decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
            JsonObject data = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data");
            for (Map.Entry<String, JsonElement> sub : data.entrySet()) {
                Map<String, String> texts = new HashMap<>();
                for (JsonElement item : sub.getValue().getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    texts.put(String.valueOf(o.get("key").getAsLong()), o.get("value").getAsString());
                }
                dictionary.put(sub.getKey(), texts);
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("backend: dictionary not read: " + e);
        }
    }

    // ---------------------------------------------------------------- calls

    private Map<String, Object> call(String api, Map<String, String> p, Map<String, byte[]> files,
                                     Map<String, String> cookies) {
        switch (api) {
            case "cgi1.cgi": return queryLogin(p);
            case "cgi2.cgi": return queryloginQQ(p);
            case "cgi3.cgi": return editloginQQSaveProfile(p);
            case "cgi4.cgi": return queryloginAuto(cookies);
            case "cgi7.cgi": return editRegister(p);
            case "cgi37.cgi": return queryVersion();
            case "cgi26.cgi": return doc(1, "", products.getAsJsonArray("vip"));
            case "cgi27.cgi": return doc(1, "", products.getAsJsonArray("mms"));
            case "cgi22.cgi": case "cgi23.cgi": case "cgi25.cgi": case "cgi47.cgi":
                return doc(-1, "暂不支持支付", null);
            default:
        }
        String session = cookies.get("s");
        User me = users.get(session != null ? sessions.get(session) : credentials.get(cookies.get("auth")));
        if (me == null) {
            return doc(-1, "请先登录", null);
        }
        switch (api) {
            case "cgi8.cgi": return send(me, p.get("objMemberId"), "你好，很高兴认识你！");
            case "cgi9.cgi": return queryMmsUnReadCount(me);
            case "cgi10.cgi": return editMmsSend(me, p);
            case "cgi12.cgi": return queryMmsConv(me);
            case "cgi13.cgi": return deleteMmsConv(me, p);
            case "cgi14.cgi": return queryMmsConvDetail(me, p);
            case "cgi16.cgi": return editAddLbs(me, p);
            case "cgi24.cgi": return queryAlipayMiniOrder(p);
            case "cgi28.cgi": return queryMemberBalance(me);
            case "cgi29.cgi": return editPhotoUpload(me, p, files.get("photo"));
            case "cgi30.cgi": return editPhotoSetAvatar(me, p.get("photoId"));
            case "cgi31.cgi": return queryPhotoList(me);
            case "cgi32.cgi": return deletePhoto(me, p.get("photoId"));
            case "cgi33.cgi": return querySearchListById(me, p);
            case "cgi35.cgi": return querySearchListBySetting(me, p);
            case "cgi38.cgi": return editLike(me, p.get("userId"));
            case "cgi39.cgi": return deleteLike(me, p.get("userId"));
            case "cgi40.cgi": return queryLikeList(me, p);
            case "cgi41.cgi": return queryLikeMeList(me, p);
            case "cgi42.cgi": return editMateProfile(me, p);
            case "cgi43.cgi": return editProfile(me, p);
            case "cgi44.cgi": return queryProfile(me, p);
            case "cgi45.cgi": return queryVisitMeList(me, p);
            case "cgi46.cgi": return editPasswrod(me, p);
            case "cgi500.cgi": return p.containsKey("detail") || p.containsKey("type") ? editFeedback(me, p)
                    : doc(1, "", products.getAsJsonArray("goldCoin"));
            default: return doc(-1, "不支持的接口", null);
        }
    }

    private static Map<String, Object> doc(int status, String msg, Object data) {
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("status", status);
        doc.put("msg", msg);
        if (data != null) {
            doc.put("data", data);
        }
        return doc;
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> queryLogin(Map<String, String> p) {
        User u = users.get(p.get("account"));
        if (u == null || !u.password.equals(p.get("password"))) {
            return doc(-1, "账号或密码错误", null);
        }
        return doc(1, "登录成功", loginUser(u, false));
    }

    private Map<String, Object> queryloginQQ(Map<String, String> p) {
        if (isEmpty(p.get("openId")) || isEmpty(p.get("accessToken"))) {
            return doc(-1, "QQ授权无效", null);
        }
        User u = users.get(qqAccounts.get(p.get("openId")));
        if (u == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isFirstLogin", true);
            return doc(1, "", data);
        }
        return doc(1, "登录成功", loginUser(u, false));
    }

    private Map<String, Object> editloginQQSaveProfile(Map<String, String> p) {
        String openId = p.get("openId");
        if (isEmpty(openId) || isEmpty(p.get("accessToken"))) {
            return doc(-1, "QQ授权无效", null);
        }
        if (qqAccounts.containsKey(openId)) {
            return doc(-1, "该QQ已注册", null);
        }
        String error = checkNewUser(p);
        if (error != null) {
            return doc(-1, error, null);
        }
        User u = newUser(p, Long.toString(random.nextInt(900000) + 100000));
        qqAccounts.put(openId, u.userId);
        return doc(1, "注册成功，您的账号为" + u.userId, loginUser(u, true));
    }

    private Map<String, Object> editRegister(Map<String, String> p) {
        if (!"simple".equals(p.get("regType"))) {
            return doc(-1, "不支持的注册方式", null);
        }
        String error = checkNewUser(p);
        if (error == null && (p.get("password") == null || p.get("password").length() < 6)) {
            error = "密码至少6位";
        }
        if (error != null) {
            return doc(-1, error, null);
        }
        User u = newUser(p, p.get("password"));
        return doc(1, "注册成功，您的账号为" + u.userId, loginUser(u, true));
    }

    private static String checkNewUser(Map<String, String> p) {
        if (isEmpty(p.get("nickname"))) {
            return "请填写昵称";
        }
        if (!"1".equals(p.get("gender")) && !"2".equals(p.get("gender"))) {
            return "请选择性别";
        }
        if (toInt(p.get("year")) <= 0 || toInt(p.get("month")) <= 0 || toInt(p.get("day")) <= 0) {
            return "请选择生日";
        }
        return null;
    }

    private User newUser(Map<String, String> p, String password) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.password = password;
        u.nickname = p.get("nickname");
        u.gender = toInt(p.get("gender"));
        u.year = toInt(p.get("year"));
        u.month = toInt(p.get("month"));
        u.day = toInt(p.get("day"));
        u.height = toInt(p.get("height"));
        u.workCity = nonNull(p.get("workCity"));
        users.put(u.userId, u);
        return u;
    }

    private Map<String, Object> queryloginAuto(Map<String, String> cookies) {
        String userId = credentials.get(cookies.get("auth"));
        if (userId == null) {
            userId = sessions.get(cookies.get("s"));
        }
        User u = users.get(userId);
        return u == null ? doc(-1, "登录已失效，请重新登录", null) : doc(1, "", loginUser(u, false));
    }

    private Map<String, Object> editPasswrod(User me, Map<String, String> p) {
        if (!me.password.equals(p.get("oldPassword"))) {
            return doc(-1, "原密码错误", null);
        }
        String pwd = p.get("newPassword");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 18) {
            return doc(-1, "新密码须为6-18位", null);
        }
        me.password = pwd;
        sessions.values().removeIf(me.userId::equals);
        credentials.values().removeIf(me.userId::equals);
        return doc(1, "密码修改成功", loginUser(me, false));
    }

    private Map<String, Object> editFeedback(User me, Map<String, String> p) {
        if (isEmpty(p.get("detail"))) {
            return doc(-1, "请填写反馈内容", null);
        }
        feedback.add(new String[] {me.userId, p.get("type"), p.get("detail")});
        return doc(1, "感谢您的反馈", null);
    }

    /** The login answer (CGI001_C01): the whole user and a fresh session with a lasting credential. */
    private Map<String, Object> loginUser(User u, boolean withPassword) {
        String session = token();
        String auth = token();
        sessions.put(session, u.userId);
        credentials.put(auth, u.userId);
        Map<String, String> cookieMap = new LinkedHashMap<>();
        cookieMap.put("s", session);
        cookieMap.put("auth", auth);
        Map<String, Object> m = brief(u);
        m.put("workCity", u.workCity);
        m.put("photoCount", photosOf(u).size());
        m.put("goldAmount", u.coins);
        m.put("isFirstLogin", false);
        m.put("cookieMap", cookieMap);
        if (withPassword) {
            m.put("password", u.password);
        }
        return m;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Map<String, Object> queryVersion() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", version);
        data.put("url", baseUrl + "download/vyuan-" + version + ".apk");
        data.put("forceUpdate", forceUpdate);
        data.put("content", versionContent);
        return doc(1, "", data);
    }

    private Map<String, Object> queryMemberBalance(User me) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isVipUser", me.vip);
        data.put("isReplyUser", me.mms);
        data.put("account", me.coins);
        Map<String, Object> time = new LinkedHashMap<>();
        Map<String, Object> period = new LinkedHashMap<>();
        period.put("beginDate", me.paidFrom);
        period.put("endDate", me.paidTo);
        if (me.vip == 1) {
            time.put("vip", period);
        }
        if (me.mms == 1) {
            time.put("reply", period);
        }
        data.put("serviceTime", time);
        return doc(1, "", data);
    }

    /**
     * Makes an unpaid order for a catalogue product, or for a coin recharge (productId "1") of the
     * given money; its payment then goes to the payment service, which never confirms it.
     */
    private Map<String, Object> queryAlipayMiniOrder(Map<String, String> p) {
        String fee = "1".equals(p.get("productId")) ? p.get("money") : null;
        for (String list : new String[] {"vip", "mms"}) {
            for (JsonElement item : products.getAsJsonArray(list)) {
                if (item.getAsJsonObject().get("prodcutId").getAsString().equals(p.get("productId"))) {
                    fee = item.getAsJsonObject().get("money").getAsString();
                }
            }
        }
        if (isEmpty(fee)) {
            return doc(-1, "没有这个商品", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", "A" + (nextId++));
        data.put("totalFee", fee);
        return doc(1, "", data);
    }

    // ---------------------------------------------------------------- profile and photos

    private Map<String, Object> queryProfile(User me, Map<String, String> p) {
        User u = me;
        if (!isEmpty(p.get("userId")) && !me.userId.equals(p.get("userId"))) {
            u = users.get(p.get("userId"));
            if (u == null) {
                return doc(-2, "该用户不存在", null);
            }
            visits.removeIf(v -> v.from.equals(me.userId) && v.to.equals(p.get("userId")));
            visits.add(mark(me.userId, p.get("userId")));
        }
        Map<String, Object> detail = listItem(u);
        detail.put("age", age(u));
        detail.put("height", u.height);
        detail.put("birthday", String.format("%04d-%02d-%02d", u.year, u.month, u.day));
        detail.put("introduce", u.introduce);
        for (String key : PROFILE_CODES) {
            detail.put(key, text(key, u.codes.get(key)));
        }
        detail.put("attentionCount", count(likes, u.userId, true, 0));
        detail.put("attentionedTipCount", count(likes, u.userId, false, u.likesSeen));
        detail.put("visitedTipCount", count(visits, u.userId, false, u.visitsSeen));
        detail.put("photoList", photoList(u));
        Map<String, Object> userCode = new LinkedHashMap<>();
        userCode.put("workCity", u.workCity);
        for (String key : PROFILE_CODES) {
            userCode.put(key, nonNull(u.codes.get(key)));
        }
        Map<String, Object> mateCode = new LinkedHashMap<>();
        for (String key : MATE_KEYS) {
            mateCode.put(key, nonNull(u.mate.get(key)));
        }
        Map<String, Object> mateDetail = new LinkedHashMap<>();
        for (String key : new String[] {"age1", "age2", "height1", "height2"}) {
            mateDetail.put(key, "0".equals(u.mate.get(key)) ? "" : nonNull(u.mate.get(key)));
        }
        mateDetail.put("education1", text("education", u.mate.get("education1")));
        mateDetail.put("education2", text("education", u.mate.get("education2")));
        mateDetail.put("workCity1", cityName(u.mate.get("workCity1")));
        mateDetail.put("workCity2", "");
        mateDetail.put("workCity3", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userDetail", detail);
        data.put("userCode", userCode);
        data.put("mateCode", mateCode);
        data.put("mateDetail", mateDetail);
        return doc(1, "", data);
    }

    private Map<String, Object> editProfile(User me, Map<String, String> p) {
        if (p.containsKey("nickname") && isEmpty(p.get("nickname"))) {
            return doc(-1, "请填写昵称", null);
        }
        if (!isEmpty(p.get("nickname"))) {
            me.nickname = p.get("nickname");
        }
        if (!isEmpty(p.get("workCity"))) {
            me.workCity = p.get("workCity");
        }
        if (toInt(p.get("height")) > 0) {
            me.height = toInt(p.get("height"));
        }
        for (String key : PROFILE_CODES) {
            if (p.containsKey(key)) {
                me.codes.put(key, p.get(key));
            }
        }
        if (p.containsKey("introduce")) {
            me.introduce = p.get("introduce");
        }
        return doc(1, "资料修改成功", null);
    }

    private Map<String, Object> editMateProfile(User me, Map<String, String> p) {
        for (String key : MATE_KEYS) {
            me.mate.put(key, nonNull(p.get(key)));
        }
        return doc(1, "资料修改成功", null);
    }

    private Map<String, Object> editAddLbs(User me, Map<String, String> p) {
        try {
            me.longitude = Double.parseDouble(p.get("longitude"));
            me.latitude = Double.parseDouble(p.get("latitude"));
        } catch (RuntimeException e) {
            return doc(-1, "位置无效", null);
        }
        return doc(1, "", null);
    }

    private Map<String, Object> editPhotoUpload(User me, Map<String, String> p, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return doc(-1, "上传失败，图片为空", null);
        }
        Photo photo = new Photo();
        photo.id = String.valueOf(nextId++);
        photo.owner = me.userId;
        photo.bytes = bytes;
        photos.put(photo.id, photo);
        if ("1".equals(p.get("avatar")) || me.avatarPhotoId == null) {
            me.avatarPhotoId = photo.id;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("photoId", photo.id);
        data.put("photo", photoUrl(photo.id));
        return doc(1, "上传成功", data);
    }

    private Map<String, Object> queryPhotoList(User me) {
        List<Map<String, Object>> list = photoList(me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("photoCount", list.size());
        data.put("photoList", list);
        return doc(list.isEmpty() ? -2 : 1, list.isEmpty() ? "还没有照片" : "", data);
    }

    private Map<String, Object> editPhotoSetAvatar(User me, String photoId) {
        Photo photo = photos.get(photoId);
        if (photo == null || !photo.owner.equals(me.userId)) {
            return doc(-1, "照片不存在", null);
        }
        me.avatarPhotoId = photoId;
        return doc(1, "设置成功", null);
    }

    private Map<String, Object> deletePhoto(User me, String photoId) {
        Photo photo = photos.get(photoId);
        if (photo == null || !photo.owner.equals(me.userId)) {
            return doc(-1, "照片不存在", null);
        }
        photos.remove(photoId);
        if (photoId.equals(me.avatarPhotoId)) {
            List<Photo> left = photosOf(me);
            me.avatarPhotoId = left.isEmpty() ? null : left.get(0).id;
        }
        return doc(1, "删除成功", null);
    }

    private List<Map<String, Object>> photoList(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo photo : photosOf(u)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("photoId", photo.id);
            m.put("photo", photoUrl(photo.id));
            m.put("avatar", photo.id.equals(u.avatarPhotoId) ? 1 : 0);
            m.put("verified", photo.verified);
            list.add(m);
        }
        return list;
    }

    private List<Photo> photosOf(User u) {
        List<Photo> list = new ArrayList<>();
        for (Photo photo : photos.values()) {
            if (photo.owner.equals(u.userId)) {
                list.add(photo);
            }
        }
        return list;
    }

    private String photoUrl(String photoId) {
        return baseUrl + "photo/" + photoId + ".jpg";
    }

    /** The photo id is the digits the path starts with after "/photo/", whatever size part follows. */
    private synchronized byte[] photoBytes(String path) {
        String rest = path.substring("/photo/".length());
        int end = 0;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
            end++;
        }
        Photo photo = photos.get(rest.substring(0, end));
        return photo == null ? null : photo.bytes;
    }

    // ---------------------------------------------------------------- people

    private Map<String, Object> querySearchListBySetting(User me, Map<String, String> p) {
        int gender = toInt(p.get("gender"));
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.gender != gender
                    || !inRange(age(u), p.get("age1"), p.get("age2"))
                    || !inRange(u.height, p.get("height1"), p.get("height2"))
                    || (!isEmpty(p.get("education1")) || !isEmpty(p.get("education2")))
                    && !inRange(toInt(u.codes.get("education")), p.get("education1"), p.get("education2"))
                    || !inCity(u.workCity, p.get("workCity"))
                    || "1".equals(p.get("avatar")) && u.avatarPhotoId == null) {
                continue;
            }
            found.add(u);
        }
        Collections.reverse(found);
        return userPage(found, p.get("pageIndex"));
    }

    private Map<String, Object> querySearchListById(User me, Map<String, String> p) {
        User u = users.get(p.get("userId"));
        return userPage(u == null ? Collections.<User>emptyList() : Collections.singletonList(u), p.get("pageIndex"));
    }

    private Map<String, Object> userPage(List<User> found, String pageIndex) {
        int from = (Math.max(1, toInt(pageIndex)) - 1) * SEARCH_PAGE_SIZE;
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : found.subList(Math.min(from, found.size()), Math.min(from + SEARCH_PAGE_SIZE, found.size()))) {
            Map<String, Object> m = listItem(u);
            m.put("age", age(u));
            m.put("height", u.height);
            m.put("education", text("education", u.codes.get("education")));
            list.add(m);
        }
        return doc(from + SEARCH_PAGE_SIZE >= found.size() ? 11 : 1, "", list);
    }

    private Map<String, Object> editLike(User me, String userId) {
        if (!users.containsKey(userId) || me.userId.equals(userId)) {
            return doc(-1, "该用户不存在", null);
        }
        likes.removeIf(l -> l.from.equals(me.userId) && l.to.equals(userId));
        likes.add(mark(me.userId, userId));
        return doc(1, "已喜欢", null);
    }

    private Map<String, Object> deleteLike(User me, String userId) {
        boolean removed = likes.removeIf(l -> l.from.equals(me.userId) && l.to.equals(userId));
        return removed ? doc(1, "已取消喜欢", null) : doc(-1, "未喜欢该用户", null);
    }

    private Map<String, Object> queryLikeList(User me, Map<String, String> p) {
        List<Mark> mine = marks(likes, me.userId, true);
        int from = Math.min(Math.max(0, toInt(p.get("startIndex"))), mine.size());
        int to = Math.min(from + PAGE_SIZE, mine.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mark l : mine.subList(from, to)) {
            list.add(historyItem(users.get(l.to), "_attentionTime", l.time));
        }
        return doc(to >= mine.size() ? 11 : 1, "", list);
    }

    private Map<String, Object> queryLikeMeList(User me, Map<String, String> p) {
        me.likesSeen = System.currentTimeMillis();
        return historyPage(marks(likes, me.userId, false), p.get("pageIndex"), "_attentionTime");
    }

    private Map<String, Object> queryVisitMeList(User me, Map<String, String> p) {
        me.visitsSeen = System.currentTimeMillis();
        return historyPage(marks(visits, me.userId, false), p.get("pageIndex"), "_lastVisitTime");
    }

    private Map<String, Object> historyPage(List<Mark> marks, String pageIndex, String timeKey) {
        int from = Math.min((Math.max(1, toInt(pageIndex)) - 1) * PAGE_SIZE, marks.size());
        int to = Math.min(from + PAGE_SIZE, marks.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Mark m : marks.subList(from, to)) {
            list.add(historyItem(users.get(m.from), timeKey, m.time));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rowCount", marks.size());
        data.put("list", list);
        return doc(to >= marks.size() ? 11 : 1, "", data);
    }

    private Map<String, Object> historyItem(User u, String timeKey, long time) {
        Map<String, Object> m = listItem(u);
        m.put("age", String.valueOf(age(u)));
        m.put("height", String.valueOf(u.height));
        m.put("locked", u.locked);
        m.put(timeKey, time);
        return m;
    }

    /** Newest first: the marks made by (outgoing) or about (incoming) a user. */
    private static List<Mark> marks(List<Mark> all, String userId, boolean outgoing) {
        List<Mark> list = new ArrayList<>();
        for (Mark m : all) {
            if (userId.equals(outgoing ? m.from : m.to)) {
                list.add(0, m);
            }
        }
        return list;
    }

    private static int count(List<Mark> all, String userId, boolean outgoing, long after) {
        int n = 0;
        for (Mark m : marks(all, userId, outgoing)) {
            n += m.time > after ? 1 : 0;
        }
        return n;
    }

    private Mark mark(String from, String to) {
        Mark m = new Mark();
        m.from = from;
        m.to = to;
        m.time = System.currentTimeMillis();
        return m;
    }

    // ---------------------------------------------------------------- messages

    private Map<String, Object> editMmsSend(User me, Map<String, String> p) {
        if (isEmpty(p.get("content"))) {
            return doc(-1, "内容不能为空", null);
        }
        if (me.mms != 1) {
            if (!"1".equals(p.get("sendByJinbi"))) {
                return doc(-1, "开通写信会员后才能发信", null);
            }
            if (me.coins < 1) {
                return doc(-1, "金币不足", null);
            }
        }
        Map<String, Object> result = send(me, p.get("objUserId"), p.get("content"));
        if (me.mms != 1 && (Integer) result.get("status") == 1) {
            me.coins -= 1;
        }
        return result;
    }

    private Map<String, Object> send(User me, String to, String content) {
        if (!users.containsKey(to) || me.userId.equals(to)) {
            return doc(-1, "该用户不存在", null);
        }
        Message m = new Message();
        m.id = String.valueOf(nextId++);
        m.from = me.userId;
        m.to = to;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return doc(1, "发送成功", null);
    }

    /** Newest first: the messages between me and other that I have not deleted. */
    private List<Message> conversation(User me, String other) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.from.equals(me.userId) && m.to.equals(other) && !m.hiddenForSender
                    || m.to.equals(me.userId) && m.from.equals(other) && !m.hiddenForReceiver) {
                list.add(0, m);
            }
        }
        return list;
    }

    private Map<String, Object> queryMmsConvDetail(User me, Map<String, String> p) {
        User other = users.get(p.get("objUserId"));
        if (other == null) {
            return doc(-1, "该用户不存在", null);
        }
        List<Message> all = conversation(me, other.userId);
        int from = Math.min(Math.max(0, toInt(p.get("startIndex"))), all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        List<Map<String, Object>> emailList = new ArrayList<>();
        for (Message m : all.subList(from, to)) {
            if (m.to.equals(me.userId)) {
                m.read = true;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("emailId", m.id);
            item.put("contentId", m.id);
            item.put("emailType", m.from.equals(me.userId) ? "1" : "2");
            item.put("content", m.content);
            item.put("_sendTime", m.time);
            emailList.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", mmsUser(me));
        data.put("objUserInfo", mmsUser(other));
        data.put("emailList", emailList);
        return doc(to >= all.size() ? 11 : 1, "", data);
    }

    private Map<String, Object> mmsUser(User u) {
        Map<String, Object> m = brief(u);
        m.put("sendFlag", u.mms == 1 ? 1 : 0);
        return m;
    }

    private Map<String, Object> queryMmsConv(User me) {
        Map<String, List<Message>> byUser = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            String other = m.from.equals(me.userId) ? m.to : m.to.equals(me.userId) ? m.from : null;
            if (other != null && !byUser.containsKey(other)) {
                List<Message> conv = conversation(me, other);
                byUser.put(other, conv);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Message>> e : byUser.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            User u = users.get(e.getKey());
            Message last = e.getValue().get(0);
            int unread = 0;
            for (Message m : e.getValue()) {
                unread += m.to.equals(me.userId) && !m.read ? 1 : 0;
            }
            Map<String, Object> item = listItem(u);
            item.put("age", age(u));
            item.put("height", u.height);
            item.put("marriage", text("marriage", u.codes.get("marriage")));
            item.put("salary", text("salary", u.codes.get("salary")));
            item.put("education", text("education", u.codes.get("education")));
            item.put("notReadCount", unread);
            item.put("emailSummary", last.content);
            item.put("emailType", last.from.equals(me.userId) ? 1 : 2);
            item.put("sendTime", String.format("%tF %<tR", last.time));
            item.put("_sendTime", last.time);
            list.add(item);
        }
        return doc(11, "", list);
    }

    private Map<String, Object> deleteMmsConv(User me, Map<String, String> p) {
        String other = isEmpty(p.get("objUserId")) ? p.get("userId") : p.get("objUserId");
        List<Message> conv = conversation(me, other);
        if (conv.isEmpty()) {
            return doc(-1, "会话不存在", null);
        }
        for (Message m : conv) {
            if (m.from.equals(me.userId)) {
                m.hiddenForSender = true;
            } else {
                m.hiddenForReceiver = true;
                m.read = true;
            }
        }
        return doc(1, "删除成功", null);
    }

    private Map<String, Object> queryMmsUnReadCount(User me) {
        int unread = 0;
        for (Message m : messages) {
            unread += m.to.equals(me.userId) && !m.read && !m.hiddenForReceiver ? 1 : 0;
        }
        return doc(1, "", Collections.singletonMap("receiveCount", unread));
    }

    // ---------------------------------------------------------------- shapes and helpers

    /** userId, nickname, gender, avatar and the membership flags, as every user-bearing CGI maps them. */
    private Map<String, Object> brief(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickname", u.nickname);
        m.put("gender", u.gender);
        m.put("avatar", u.avatarPhotoId != null ? photoUrl(u.avatarPhotoId)
                : u.gender == 2 ? "default_avatar_f_" + (1 + toInt(u.userId) % 13)
                : "default_avatar_m_" + (1 + toInt(u.userId) % 7));
        m.put("isVipUser", u.vip);
        m.put("isReplyUser", u.mms);
        return m;
    }

    /** brief plus the city name, photo count and location the list items show. */
    private Map<String, Object> listItem(User u) {
        Map<String, Object> m = brief(u);
        m.put("workCity", cityName(u.workCity));
        m.put("photoCount", photosOf(u).size());
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("longitude", u.longitude);
        location.put("latitude", u.latitude);
        m.put("LocationInfo", location);
        return m;
    }

    private String text(String subclass, String code) {
        if (isEmpty(code)) {
            return "";
        }
        Map<String, String> texts = dictionary.get(subclass);
        String text = texts == null ? null : texts.get(code);
        return text == null ? "" : text;
    }

    private String cityName(String code) {
        if (code == null || code.length() < 4 || ANY_CITY.equals(code)) {
            return "";
        }
        return locations.getCompleteCitiName(code, "");
    }

    /** A city code matches itself; a province code "101PP000" matches each of its cities. */
    private static boolean inCity(String userCity, String wanted) {
        if (isEmpty(wanted) || ANY_CITY.equals(wanted)) {
            return true;
        }
        if (wanted.endsWith("000") && wanted.length() > 3) {
            return userCity.startsWith(wanted.substring(0, wanted.length() - 3));
        }
        return wanted.equals(userCity);
    }

    private static boolean inRange(int value, String low, String high) {
        return (toInt(low) <= 0 || value >= toInt(low)) && (toInt(high) <= 0 || value <= toInt(high));
    }

    private static int age(User u) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - u.year;
        int month = now.get(Calendar.MONTH) + 1;
        if (month < u.month || month == u.month && now.get(Calendar.DAY_OF_MONTH) < u.day) {
            age--;
        }
        return age;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
