// Stand-in for the game's servers (usersdk, payproxy, bankpayproxy, messageapi, friendapi, syspay, promotionapi,
// datacenterapi and the cdn .sdk-dev.example hosts): one JDK HTTP server on 127.0.0.1:1505, routed by path.
package gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class GameServer {
    public static final int PORT = 1505;
    static final String CDN = "http://cdn.sdk-dev.example:" + PORT;
    private static GameServer running;

    private final Accounts accounts = new Accounts();
    private final List<String> requestLog = new ArrayList<String>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private HttpServer http;
    private boolean verbose;
    private int seq;
    private int stallAt = -1;
    private CountDownLatch stall;

    /** Starts the server once per JVM and returns the running instance (tests keep this class out of Robolectric's sandbox). */
    public static synchronized GameServer start() {
        if (running == null) {
            GameServer s = new GameServer();
            s.listen();
            if (s.http == null) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT);
            }
            running = s;
        }
        return running;
    }

    public static void main(String[] args) {
        GameServer s = new GameServer();
        s.verbose = true;
        s.listen();
        System.out.println(s.http == null ? "cannot listen on 127.0.0.1:" + PORT : "game server stand-in on 127.0.0.1:" + PORT);
    }

    // ---- test accessors ----

    /** The last SMS code sent to this phone number (as the client sent it, e.g. "+919876543210"), or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastSms.get(phone);
    }

    /** The digits on the last captcha image User/VaildCode handed out (what the player reads off it), or null. */
    public synchronized String lastCaptchaCode() {
        return accounts.lastCaptcha;
    }

    /** Every request received so far, one line each: "METHOD /path[?query] body". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requestLog);
    }

    /** A copy of the order createtrade made under this number (its parameters, proxy, pay_status), or null. */
    public synchronized Map<String, String> order(String orderNo) {
        Map<String, String> o = orders.get(orderNo);
        return o == null ? null : new HashMap<String, String>(o);
    }

    /** The next `times` requests to `path` (e.g. "/thirdpay/returntrade.aspx") answer HTTP 500. */
    public synchronized void failNext(String path, int times) {
        failures.put(path.toLowerCase(), times);
    }

    /** While on, login/authorize and Register/Register answer 20120 / 20234 unless a right captcha comes with them. */
    public synchronized void setCaptchaRequired(boolean required) {
        accounts.captchaRequired = required;
    }

    /** While on, User/SendLoginOrRegisterSmsCode and User/SendSmsCode answer 20120 unless a right captcha comes with them. */
    public synchronized void setSmsCaptchaRequired(boolean required) {
        accounts.smsCaptchaRequired = required;
    }

    /** The next GET of a /files/ body sends `bytes` bytes, then holds the rest until release() (a stalled transfer). */
    public synchronized void stallNext(int bytes) {
        stallAt = bytes;
        stall = new CountDownLatch(1);
    }

    public void release() {
        stall.countDown();
    }

    /** Facebook revokes the third-party tokens handed out so far (the player removed the game): they answer 20126 from now on. */
    public synchronized void revokeThirdTokens() {
        accounts.revokeThirdTokens();
    }

    // ---- HTTP plumbing ----

    private void listen() {
        System.setProperty("java.awt.headless", "true");
        files.put("avatar.png", avatar());
        byte[] big = new byte[256 * 1024];
        new Random(PORT).nextBytes(big);
        files.put("big.bin", big);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            http = server;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    static final class Req {
        String method, host, path, lower, body;
        byte[] bytes;
        Headers headers;
        Map<String, String> query;
        Map<String, String> cookies = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            Object v = jsonValue();
            return v instanceof Map ? (Map<String, Object>) v : new HashMap<String, Object>();
        }

        Object jsonValue() {
            try {
                return Codec.parse(body);
            } catch (RuntimeException ex) {
                return null;
            }
        }
    }

    static final class Reply {
        final int code;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int code, String type, Object body) {
            this.code = code;
            if (type != null) {
                headers.put("Content-Type", type);
            }
            this.body = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.host = r.headers.getFirst("Host");
            r.path = ex.getRequestURI().getPath();
            r.lower = r.path.toLowerCase();
            String rawQuery = ex.getRequestURI().getRawQuery();
            r.query = Codec.form(rawQuery);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buf.write(chunk, 0, n);
            }
            r.bytes = buf.toByteArray();
            r.body = new String(r.bytes, StandardCharsets.UTF_8);
            for (String header : r.headers.containsKey("Cookie") ? r.headers.get("Cookie") : new ArrayList<String>()) {
                for (String c : header.split(";")) {
                    if (c.indexOf('=') > 0) {
                        r.cookies.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
                    }
                }
            }
            boolean multipart = String.valueOf(r.headers.getFirst("Content-Type")).startsWith("multipart/");
            String line = r.method + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery)
                    + (r.bytes.length == 0 ? "" : multipart ? " <multipart " + r.bytes.length + " bytes>" : " " + r.body);
            Reply reply;
            int cut = 0;
            CountDownLatch hold = null;
            synchronized (this) {
                if (stallAt >= 0 && r.method.equals("GET") && r.path.startsWith("/files/")) {
                    cut = stallAt;
                    hold = stall;
                    stallAt = -1;
                }
                requestLog.add(line);
                if (verbose) {
                    System.out.println(r.host + " " + line);
                }
                Integer left = failures.remove(r.lower);
                if (left != null && left > 1) {
                    failures.put(r.lower, left - 1);
                }
                reply = left != null && left > 0 ? new Reply(500, "text/plain", "failing on purpose") : route(r);
            }
            Headers h = ex.getResponseHeaders();
            for (Map.Entry<String, String> en : reply.headers.entrySet()) {
                h.set(en.getKey(), en.getValue());
            }
            if (r.method.equals("HEAD")) {
                h.set("Content-Length", String.valueOf(reply.body.length));
            }
            ex.sendResponseHeaders(reply.code, r.method.equals("HEAD") || reply.body.length == 0 ? -1 : reply.body.length);
            if (!r.method.equals("HEAD")) {
                ex.getResponseBody().write(reply.body, 0, cut);
                ex.getResponseBody().flush();
                if (hold != null) {
                    hold.await(20, TimeUnit.SECONDS);
                }
                ex.getResponseBody().write(reply.body, cut, reply.body.length - cut);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Reply json(Object v) {
        return new Reply(200, "application/json; charset=utf-8", Codec.write(v));
    }

    private Reply route(Req r) throws Exception {
        String p = r.lower;
        if (p.equals("/upload")) {
            return json(upload(r));
        } else if (r.path.startsWith("/files/")) {
            return file(r, r.path.substring("/files/".length()));
        } else if (r.path.startsWith("/redirect/")) {
            Reply reply = new Reply(302, null, "");
            reply.headers.put("Location", "/files/" + r.path.substring("/redirect/".length()));
            return reply;
        } else if (p.equals("/api/googleid/getlist")) {
            return json(payConfig(r.query));
        } else if (p.equals("/thirdpay/createtrade.aspx")) {
            return json(createTrade(r));
        } else if (p.equals("/thirdpay/returntrade.aspx")) {
            return json(returnTrade(r));
        } else if (p.equals("/api/referrer/post")) {
            return json(referrer(r.json()));
        } else if (p.equals("/api/report/clientlog")) {
            return json(clientLog(r.json()));
        }
        Map<String, Object> answer = accounts.handle(r);
        return answer != null ? json(answer) : new Reply(404, "text/plain", "no such path: " + r.path);
    }

    // ---- files (cdn) ----

    private Map<String, Object> upload(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.headers.getFirst("Content-Type")));
        String all = new String(r.bytes, StandardCharsets.ISO_8859_1);
        for (String part : m.find() ? all.split(Pattern.quote("--" + m.group(1))) : new String[0]) {
            int split = part.indexOf("\r\n\r\n");
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (split >= 0 && part.substring(0, split).contains("name=\"file\"") && fn.find()) {
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = (++seq) + "-" + fn.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                return Codec.obj("StatusCode", 0, "Message", "ok", "Data", Codec.obj("Url", CDN + "/files/" + name));
            }
        }
        return Codec.obj("StatusCode", 1, "Message", "no file");
    }

    private Reply file(Req r, String name) {
        byte[] data = files.get(name);
        if (data == null) {
            return new Reply(404, "text/plain", "no such file: " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(r.headers.getFirst("Range")).trim());
        Reply reply = new Reply(200, type, data);
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            int len = data.length;
            int from = m.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
            boolean bad = from >= len || from > to;
            reply = bad ? new Reply(416, null, "") : new Reply(206, type, Arrays.copyOfRange(data, from, to + 1));
            reply.headers.put("Content-Range", bad ? "bytes */" + len : "bytes " + from + "-" + to + "/" + len);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] avatar() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2e7d32));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0xfff3e0));
        g.fillOval(20, 8, 24, 24);
        g.fillOval(8, 36, 48, 40);
        g.dispose();
        return png(img);
    }

    // ---- payment (syspay, payproxy, bankpayproxy) ----

    private Map<String, Object> payConfig(Map<String, String> q) throws Exception {
        String ts = String.valueOf(q.get("Timestamp"));
        String pkg = String.valueOf(q.get("PackageName"));
        if (!Codec.md5(pkg + "|" + ts + "|" + Codec.DEV_SIGN_KEY).equalsIgnoreCase(String.valueOf(q.get("Sign")))) {
            return Codec.obj("Code", 9001, "Message", "sign error");
        }
        List<Object> list = new ArrayList<Object>();
        for (int money : new int[] {10, 50, 100, 200, 500, 1000, 2000}) {
            list.add(Codec.obj("Money", money, "GoogleStoreProductId", pkg + ".gold" + money));
        }
        String key = Codec.md5(ts + "|" + Codec.DEV_SIGN_KEY).substring(0, 16);
        return Codec.obj("Code", 9000, "Message", "ok",
                "Data", Codec.aesEncrypt(Codec.write(Codec.obj("GoogleStoreProductInfoList", list)), key));
    }

    // "payproxy" or "bankpayproxy": an order is reported back to the proxy it was created on
    private static String proxy(Req r) {
        String host = String.valueOf(r.host);
        return host.substring(0, Math.max(0, host.indexOf('.')));
    }

    private Map<String, Object> createTrade(Req r) {
        Map<String, String> p = Codec.form(r.body);
        String product = String.valueOf(p.get("store_product_id"));
        double price;
        try {
            price = Double.parseDouble(String.valueOf(p.get("price")));
        } catch (NumberFormatException ex) {
            price = 0;
        }
        if (!Codec.paySignOk(p)) {
            return Codec.obj("return_code", 0, "return_msg", "sign error");
        } else if (product.isEmpty() || product.equals("null") || !(price > 0)) {
            return Codec.obj("return_code", 1, "return_msg", "ok",
                    "data", Codec.obj("result_code", 0, "result_msg", "a price above 0 and a store_product_id are required"));
        }
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        Map<String, String> order = new LinkedHashMap<String, String>(p);
        order.put("proxy", proxy(r));
        order.put("pay_status", "created");
        orders.put(orderNo, order);
        return Codec.obj("return_code", 1, "return_msg", "ok", "data", Codec.obj("result_code", 1, "result_msg", "ok",
                "order_no", orderNo, "price", p.get("price"),
                "ext_info", Codec.obj("res_client_store_product_id", product, "res_client_developer_pay_load", orderNo)));
    }

    private Map<String, Object> returnTrade(Req r) {
        Map<String, String> p = r.query;
        Map<String, String> order = orders.get(String.valueOf(p.get("order_no")));
        if (!Codec.paySignOk(p)) {
            return Codec.obj("return_code", 0, "return_msg", "sign error");
        } else if (order == null || !order.get("proxy").equals(proxy(r))) {
            return Codec.obj("return_code", 0, "return_msg", "order not found on " + proxy(r));
        }
        order.put("pay_status", String.valueOf(p.get("client_pay_status")));
        order.put("call_back_data", String.valueOf(p.get("call_back_data")));
        return Codec.obj("return_code", 1, "return_msg", "ok",
                "data", Codec.obj("order_no", p.get("order_no"), "pay_status", order.get("pay_status")));
    }

    // ---- promotionapi, datacenterapi ----

    private Map<String, Object> referrer(Map<String, Object> q) {
        Map<String, Object> c = Codec.sub(q, "ClientInfo");
        String clientStr = "{\"UserId\":" + Codec.str(c, "UserId") + ",\"DeviceId\":\"" + Codec.str(c, "DeviceId")
                + "\",\"PackageName\":\"" + Codec.str(c, "PackageName") + "\",\"Version\":\"" + Codec.str(c, "Version")
                + "\",\"MainGameId\":" + Codec.str(c, "MainGameId") + ",\"GameCode\":\"" + Codec.str(c, "GameCode") + "\"}";
        String sign = Codec.md5(clientStr + "|" + Codec.str(q, "Referrer") + "|" + Codec.str(q, "TimeStamp"));
        if (c == null || !sign.equalsIgnoreCase(Codec.str(q, "Sign"))) {
            return Codec.obj("StatusCode", 1, "Message", "sign error");
        }
        return Codec.obj("StatusCode", 0, "Message", "ok", "Data", Codec.obj("Referrer", Codec.str(q, "Referrer")));
    }

    private Map<String, Object> clientLog(Map<String, Object> q) {
        String content;
        try {
            content = new String(Base64.getMimeDecoder().decode(Codec.str(q, "Content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return Codec.obj("StatusCode", 1, "Message", "Content is not Base64");
        }
        if (!Codec.md5(content + "|" + Codec.str(q, "LogName")).equalsIgnoreCase(Codec.str(q, "Sign"))) {
            return Codec.obj("StatusCode", 1, "Message", "sign error");
        }
        return Codec.obj("StatusCode", 0, "Message", "ok", "Data", Codec.obj("LogName", Codec.str(q, "LogName"), "Length", content.length()));
    }
}
