// Stand-in for the app's sign-in, ad and withdrawal backend (Constant.BASE_SERVER_URL, BASE_AD_UPLOAD_SERVER_URL):
// an HTTP server on 127.0.0.1 that signs every answer with its own RSA key and keeps users in memory.
package com.ml.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    private static final String DATA = "stubs/com/ml/backend/ad_spaces.json";

    static class User {
        String id, code, token, name, nick, source, weChat, inviter, fullname, idCard, phoneCode, phoneNumber;
    }

    private final HttpServer http;
    private final KeyPair keys;
    private final JSONObject adData;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> logins = new HashMap<>();   // "Local:"+密码摘要 / "WeChat:"+渠道用户id
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> pending = new HashMap<>();  // 登录被 3002/3003/3004 拦下的用户, 按设备
    private final Map<String, String> codes = new HashMap<>();  // 短信验证码, 按 sendTo
    private final Map<String, String> adRequests = new HashMap<>(); // adRequestId -> 广告位名
    private final Map<String, JSONObject> tickets = new HashMap<>(); // 第三方凭据 -> {code, source}
    private final List<Map<String, String>> adLogs = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private int flag;
    private int gate;
    private int closeFlag = 1;

    private BackendServer() throws Exception {
        adData = new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), "UTF-8"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    public void stop() {
        http.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String baseUrl() {
        return root() + "/g1";
    }

    // 网页 (公告、协议等) 的地址前缀
    public String pageUrl() {
        return root() + "/page/";
    }

    // app/init 下发的 flag (第 8 位: 未登录时直接游客登录)
    public synchronized void setFlag(int flag) {
        this.flag = flag;
    }

    // 下一次登录/刷新回答 3002 公告 / 3003 实名 / 3004 绑手机 (已满足的不拦); closeFlag 也用于 pay/cash
    public synchronized void requireOnLogin(int code, int closeFlag) {
        this.gate = code;
        this.closeFlag = closeFlag;
    }

    // 发往 sendTo 的最后一条验证码
    public synchronized String lastCode(String sendTo) {
        return codes.get(sendTo);
    }

    // 每条: spaceName, adRequestId, configId, logType
    public synchronized List<Map<String, String>> adLogs() {
        return new ArrayList<>(adLogs);
    }

    // 每条: userId, content
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        String out = null;
        byte[] bytes = null;
        int status = 200;
        try {
            String in = read(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/avatar/")) {
                    type = "image/png";
                    bytes = avatarPng();
                } else if (path.startsWith("/page/")) {
                    type = "text/html; charset=utf-8";
                    out = page(path.substring(6));
                } else if (path.startsWith("/third/")) {
                    out = third(new JSONObject(in)).toString();
                } else {
                    JSONObject answer = service(new JSONObject(in));
                    String enc = b64(answer.toString().getBytes("UTF-8"));
                    out = new JSONObject().put("enc", enc).put("sign", sign(enc)).toString();
                }
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e);
        }
        if (bytes == null) {
            bytes = out.getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private JSONObject service(JSONObject req) throws Exception {
        String service = req.optString("service");
        JSONObject p = req.optJSONObject("params") == null ? new JSONObject() : req.optJSONObject("params");
        String imei = req.optString("imei");
        String token = req.optString("userToken");
        User u = token.isEmpty() ? pending.get(imei) : tokens.get(token);
        JSONObject data = new JSONObject();
        String missing;
        switch (service) {
            case "app/init": {
                if (req.optInt("appId") <= 0) {
                    return answer(400, "缺少 appId", data);
                }
                JSONObject ad = new JSONObject();
                JSONObject channels = adData.getJSONObject("channels");
                for (Iterator<String> it = channels.keys(); it.hasNext(); ) {
                    String name = it.next();
                    ad.put(name, new JSONObject().put("AppId", channels.getJSONObject(name).getString("AppId")));
                }
                JSONObject weChat = new JSONObject().put("AppId", adData.getString("weChatAppId"));
                JSONObject ext = new JSONObject().put("appId", req.optInt("appId")).put("packId", req.optString("packId"));
                return answer(200, "success", data.put("publicKey", b64(keys.getPublic().getEncoded())).put("Ad", ad)
                        .put("Channels", new JSONObject().put("WeChat", weChat)).put("flag", flag).put("extInfo", ext.toString()));
            }
            case "user/login": {
                String channel = arg(p, "channel");
                String key;
                if ("Local".equals(channel)) {
                    if ((missing = missing(p, "ch_password")) != null) {
                        return answer(400, missing, data);
                    }
                    try {
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                        key = "Local:" + new String(cipher.doFinal(Base64.getDecoder().decode(arg(p, "ch_password"))), "UTF-8");
                    } catch (Exception e) {
                        return answer(401, "密码错误", data);
                    }
                } else if ("WeChat".equals(channel)) {
                    if ((missing = missing(p, "ch_code")) != null) {
                        return answer(400, missing, data);
                    }
                    key = "WeChat:" + channelUserId(arg(p, "ch_code"));
                } else {
                    return answer(400, "不支持的登录方式: " + channel, data);
                }
                User user = logins.get(key);
                if (user == null) {
                    user = newUser(channel);
                    if ("WeChat".equals(channel)) {
                        user.weChat = key.substring(7);
                    }
                    logins.put(key, user);
                }
                tokens.remove(user.token);
                user.token = hex(16);
                tokens.put(user.token, user);
                return login(user, imei);
            }
            case "user/refresh":
                if (tokens.get(token) == null) {
                    return answer(401, "登录已失效,请重新登录", data);
                }
                return login(tokens.get(token), imei);
            case "ad/request": {
                JSONObject space = null;
                JSONArray spaces = adData.getJSONArray("spaces");
                for (int i = 0; i < spaces.length(); i++) {
                    if (spaces.getJSONObject(i).getString("name").equals(arg(p, "spaceName"))) {
                        space = spaces.getJSONObject(i);
                    }
                }
                if (space == null) {
                    return answer(404, "广告位不存在: " + arg(p, "spaceName"), data);
                }
                String adRequestId = hex(8);
                adRequests.put(adRequestId, space.getString("name"));
                JSONArray list = new JSONArray();
                JSONArray configs = space.getJSONArray("configs");
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject config = new JSONObject(configs.getJSONObject(i).toString());
                    String name = (String) config.remove("channel");
                    JSONObject channel = new JSONObject(adData.getJSONObject("channels").getJSONObject(name).toString())
                            .put("Name", name).put("ChannelClass", name).put("ChannelConfig", config.toString());
                    list.put(new JSONObject().put("configId", space.getString("id") + "-" + (i + 1))
                            .put("channel", channel).put("config", config));
                }
                return answer(200, "success", data.put("adType", space.getString("adType")).put("spaceId", space.getString("id"))
                        .put("spaceName", space.getString("name")).put("adRequestId", adRequestId).put("adConfigList", list));
            }
            case "ad/log": {
                String space = adRequests.get(arg(p, "adRequestId"));
                if (space == null) {
                    return answer(404, "未知的广告请求", data);
                }
                if ((missing = missing(p, "logType")) != null) {
                    return answer(400, missing, data);
                }
                Map<String, String> log = new HashMap<>();
                log.put("spaceName", space);
                log.put("adRequestId", arg(p, "adRequestId"));
                log.put("configId", arg(p, "configId"));
                log.put("logType", arg(p, "logType"));
                adLogs.add(log);
                return answer(200, "success", data);
            }
            case "user/feedback": {
                if ((missing = missing(p, "content")) != null) {
                    return answer(400, missing, data);
                }
                Map<String, String> feedback = new HashMap<>();
                feedback.put("userId", u == null ? "" : u.id);
                feedback.put("content", arg(p, "content"));
                feedbacks.add(feedback);
                return answer(200, "感谢您的反馈", data);
            }
            case "g1/sendVerifyCode": {
                if ((missing = missing(p, "sendTo", "codeType")) != null) {
                    return answer(400, missing, data);
                }
                // No message is sent: the six-digit code is only stored, replacing any earlier one
                // for the same sendTo, and can be read back with lastCode.
                codes.put(arg(p, "sendTo"), String.format("%06d", random.nextInt(1000000)));
                return answer(200, "验证码已发送", data);
            }
            default:
                break;
        }
        // 以下服务需要用户
        if (u == null) {
            return answer(401, "登录已失效,请重新登录", data);
        }
        switch (service) {
            case "user/bind": {
                if ((missing = missing(p, "channel", "ch_code")) != null) {
                    return answer(400, missing, data);
                }
                if (!"WeChat".equals(arg(p, "channel"))) {
                    return answer(400, "不支持的绑定方式: " + arg(p, "channel"), data);
                }
                String id = channelUserId(arg(p, "ch_code"));
                User owner = logins.get("WeChat:" + id);
                if (owner != null && owner != u) {
                    return answer(409, "该微信已绑定其他账号", data);
                }
                u.weChat = id;
                logins.put("WeChat:" + id, u);
                return answer(200, "绑定成功", data.put("channelUserId", id));
            }
            case "pay/cash": {
                if ((missing = missing(p, "money", "cashId", "gateway")) != null) {
                    return answer(400, missing, data);
                }
                if (!"WeChat".equals(arg(p, "gateway"))) {
                    return answer(400, "暂不支持" + arg(p, "gateway") + "提现", data);
                }
                if (u.weChat == null) {
                    return answer(400, "请先绑定微信", data);
                }
                if (u.phoneNumber == null) {
                    return answer(3004, "请先绑定手机号", data.put("closeFlag", closeFlag));
                }
                if (u.fullname == null) {
                    return answer(3003, "请先实名认证", data.put("closeFlag", closeFlag));
                }
                // No money moves here: once WeChat, phone and real name are on record, the call
                // only answers with a random orderId and echoes the request's values.
                return answer(200, "提现成功", data.put("orderId", hex(8)).put("cashId", arg(p, "cashId"))
                        .put("money", arg(p, "money")).put("extData", arg(p, "extData")));
            }
            case "user/setInvitationCode": {
                String code = arg(p, "code");
                String bad = checkInviter(u, code);
                if (bad != null) {
                    return answer(400, bad, data);
                }
                if (arg(p, "source").isEmpty()) {
                    u.inviter = code;
                    return answer(200, "绑定成功", data.put("code", code));
                }
                // 有来源时先经第三方验证, 客户端带着其应答回调 g1/callback
                JSONObject post = new JSONObject().put("code", code).put("source", arg(p, "source"));
                return answer(3001, "请完成来源验证", data.put("url", root() + "/third/invite")
                        .put("postData", post.toString()).put("extData", new JSONObject().put("code", code).toString()));
            }
            case "g1/callback": {
                JSONObject ticket = tickets.remove(arg(p, "ticket"));
                if (ticket == null || !ticket.getString("code").equals(arg(p, "code"))) {
                    return answer(400, "来源验证失败", data);
                }
                String bad = checkInviter(u, arg(p, "code"));
                if (bad != null) {
                    return answer(400, bad, data);
                }
                u.inviter = arg(p, "code");
                return answer(200, "绑定成功", data.put("code", u.inviter).put("source", ticket.getString("source")));
            }
            case "user/realname":
                if ((missing = missing(p, "fullname", "idCard")) != null) {
                    return answer(400, missing, data);
                }
                // Nothing checks that the name matches the ID card: any two non-empty values are
                // stored and count as verified from then on.
                u.fullname = arg(p, "fullname");
                u.idCard = arg(p, "idCard");
                return answer(200, "认证成功", data);
            case "user/bindPhone": {
                if ((missing = missing(p, "phoneNumber", "phoneCode", "verifyCode")) != null) {
                    return answer(400, missing, data);
                }
                String sendTo = "+" + arg(p, "phoneCode") + "-" + arg(p, "phoneNumber");
                if (!arg(p, "verifyCode").equals(codes.get(sendTo))) {
                    return answer(400, "验证码错误", data);
                }
                codes.remove(sendTo);
                u.phoneCode = arg(p, "phoneCode");
                u.phoneNumber = arg(p, "phoneNumber");
                return answer(200, "绑定成功", data);
            }
            default:
                return answer(404, "未知服务: " + service, data);
        }
    }

    // 登录/刷新的应答, 或设定的拦截 (3002/3003/3004)
    private JSONObject login(User user, String imei) throws Exception {
        int need = gate;
        gate = 0;
        if (need == 3002 || need == 3003 && user.fullname == null || need == 3004 && user.phoneNumber == null) {
            pending.put(imei, user);
            JSONObject data = new JSONObject().put("closeFlag", closeFlag);
            if (need == 3002) {
                data.put("url", pageUrl() + "notice");
            }
            return answer(need, need == 3002 ? "请阅读公告" : need == 3003 ? "请先实名认证" : "请先绑定手机号", data);
        }
        pending.remove(imei);
        JSONObject result = new JSONObject().put("userId", user.id).put("userCode", user.code)
                .put("nickName", user.nick).put("time", System.currentTimeMillis() / 1000);
        JSONObject bindInfo = new JSONObject();
        if (user.weChat != null) {
            bindInfo.put("WeChat", user.weChat);
        }
        JSONObject data = new JSONObject().put("userResult", result.toString()).put("resultSign", sign(result.toString()))
                .put("userToken", user.token).put("userId", user.id).put("sourceId", user.source)
                .put("avatar", user.weChat == null ? "" : root() + "/avatar/" + user.id + ".png")
                .put("userName", user.name).put("nickName", user.nick).put("userCode", user.code).put("bindInfo", bindInfo);
        if (user.fullname != null) {
            data.put("realname", new JSONObject().put("fullname", user.fullname).put("idCard", user.idCard));
        }
        if (user.phoneNumber != null) {
            data.put("phone", new JSONObject().put("phoneCode", user.phoneCode).put("phoneNumber", user.phoneNumber));
        }
        return answer(200, "success", data);
    }

    private User newUser(String channel) {
        User user = new User();
        user.id = String.valueOf(10001 + users.size());
        user.code = Long.toString(Long.parseLong(user.id) * 7919 + 1000000, 36).toUpperCase();
        user.source = channel;
        user.name = ("WeChat".equals(channel) ? "wx" : "guest") + user.id;
        user.nick = ("WeChat".equals(channel) ? "微信用户" : "游客") + user.id;
        users.add(user);
        return user;
    }

    // 邀请码 (他人的 userCode) 不可用时返回原因
    private String checkInviter(User u, String code) {
        if (code.isEmpty()) {
            return "请输入邀请码";
        }
        if (u.inviter != null) {
            return "已填写过邀请码";
        }
        if (code.equals(u.code)) {
            return "不能填写自己的邀请码";
        }
        for (User other : users) {
            if (other.code.equals(code)) {
                return null;
            }
        }
        return "邀请码不存在";
    }

    // 第三方来源验证: 明文 JSON, 发放回调用的凭据
    private JSONObject third(JSONObject in) throws JSONException {
        String ticket = hex(8);
        tickets.put(ticket, new JSONObject().put("code", in.optString("code")).put("source", in.optString("source")));
        return new JSONObject().put("ticket", ticket).put("source", in.optString("source"));
    }

    // 网页, 页内按钮经 prompt 桥调用 Close
    private String page(String name) {
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                + "</h3><button onclick='prompt(JSON.stringify({method:\"Close\"}))'>关闭</button></body></html>";
    }

    // 微信用户的头像: 一张纯绿色的 64x64 PNG
    private static byte[] avatarPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x43A047);
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(image, "png", buf);
        return buf.toByteArray();
    }

    private JSONObject answer(int result, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg).put("requestId", hex(8))
                .put("time", System.currentTimeMillis() / 1000).put("data", data);
    }

    private static String arg(JSONObject p, String key) {
        return p.isNull(key) ? "" : p.optString(key);
    }

    private static String missing(JSONObject p, String... keys) {
        for (String key : keys) {
            if (arg(p, key).isEmpty()) {
                return "缺少参数: " + key;
            }
        }
        return null;
    }

    /**
     * Unlike WeChat sign-in, where the code is exchanged with WeChat for a user id, the id here is
     * the first 8 bytes of the code's SHA-256 in hex. The same code therefore always maps to the
     * same account, and any non-empty code is accepted.
     */
    private String channelUserId(String code) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes("UTF-8"));
        return "wx_" + hex(Arrays.copyOf(digest, 8));
    }

    private String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes("UTF-8"));
        return b64(signature.sign());
    }

    private String hex(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
