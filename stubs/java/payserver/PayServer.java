// Stand-in for the pay server (not served): pay-code API, terminal scans and the pay-result WebSocket on 127.0.0.1.
package payserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PayServer {
    static final SecureRandom R = new SecureRandom();
    JsonObject d;
    Map<String, String> codes = new ConcurrentHashMap<>();
    Map<String, WebSocket> socks = new ConcurrentHashMap<>();
    HttpServer h;
    WebSocketServer w;
    Exception err;

    public static PayServer start(int port, String dataFile) throws Exception {
        PayServer p = new PayServer();
        p.d = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8), JsonObject.class);
        p.h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        p.h.createContext("/mobile/api", x -> p.api(x, "brameza.mobile.getpaylistofflienbarcode"));
        p.h.createContext("/pay/api", x -> p.api(x, "brameza.pay.getockeypara", "brameza.pay.getocbasepara", "brameza.pay.getofflienbarcode"));
        p.h.createContext("/scan", p::scan);
        p.h.start();
        CountDownLatch l = new CountDownLatch(1);
        p.w = new WebSocketServer(new InetSocketAddress("127.0.0.1", port + 1)) {
            public void onOpen(WebSocket c, ClientHandshake s) {}

            public void onClose(WebSocket c, int i, String r, boolean b) {
                p.socks.values().remove(c);
            }

            public void onMessage(WebSocket c, String m) {
                if (m.startsWith("(") && m.endsWith(")")) p.socks.put(m.substring(1, m.length() - 1), c);
            }

            public void onError(WebSocket c, Exception e) {
                if (c == null) {
                    p.err = e;
                    l.countDown();
                }
            }

            public void onStart() {
                l.countDown();
            }
        };
        p.w.setReuseAddr(true);
        p.w.start();
        if (!l.await(10, TimeUnit.SECONDS) && p.err == null) p.err = new IOException("WebSocket server did not start");
        if (p.err != null) {
            p.stop();
            throw p.err;
        }
        return p;
    }

    public void stop() {
        h.stop(0);
        try {
            w.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8098;
        start(port, "stubs/payserver/users.json");
        System.out.println("PayServer: http://127.0.0.1:" + port + "/{mobile/api,pay/api,scan}, ws://127.0.0.1:" + (port + 1) + "/payresult");
    }

    static Map<String, String> form(HttpExchange x) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String s : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    static void send(HttpExchange x, int c, String s) throws IOException {
        byte[] b = s.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", (s.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        x.sendResponseHeaders(c, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static String hex(String alg, String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte v : MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8))) b.append(String.format("%02x", v));
        return b.toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static JsonObject card(JsonObject u, String a) {
        JsonArray cs = u.getAsJsonArray("cards");
        for (JsonElement c : cs) if (a.equals(str(c.getAsJsonObject(), "ACCOUNT"))) return c.getAsJsonObject();
        return a.equals(str(u, "account")) && cs.size() > 0 ? cs.get(0).getAsJsonObject() : null;
    }

    void api(HttpExchange x, String... methods) throws IOException {
        JsonObject r = new JsonObject(), o = new JsonObject(), u = null;
        String e = "";
        try {
            Map<String, String> f = form(x);
            String m = f.get("method"), s = f.remove("sign"), m5 = f.remove("md5string");
            String t = new TreeMap<>(f).entrySet().stream().map(k -> k.getKey() + "=" + k.getValue()).collect(Collectors.joining("&"));
            if (!Arrays.asList(methods).contains(m)) e = "不支持的方法";
            else if (!hex("MD5", t).equals(s)) e = "签名错误";
            else {
                JsonObject p = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(f.get("request"), "UTF-8")), UTF_8), JsonArray.class).get(0).getAsJsonObject().getAsJsonObject(m);
                String a = str(p, "account");
                for (JsonElement v : d.getAsJsonArray("users")) if (card(v.getAsJsonObject(), a) != null) {
                    u = v.getAsJsonObject();
                    break;
                }
                if (u == null) e = "账户不存在";
                else if ((m5 != null || !m.endsWith("barcode")) && !hex("MD5", str(u, "token")).equals(m5)) e = "md5string 错误";
                else if (m.contains("paylist")) {
                    o.add("KEYID", u.get("keyId"));
                    o.add("LIST", u.get("cards"));
                } else if (m.endsWith("keypara")) {
                    String k = str(u, "desKey");
                    if (str(p, "THREEDESKEY").isEmpty()) e = "THREEDESKEY 为空";
                    o.addProperty("DESKEY", k);
                    o.addProperty("SHA1", hex("SHA-1", k));
                    o.add("KEYID", u.get("keyId"));
                    o.addProperty("VER", "1");
                    o.addProperty("ALGORITHMID", "3DES");
                    o.add("ISSUERCODE", d.get("issuerCode"));
                } else if (m.endsWith("basepara")) {
                    a = str(p, "ACCOUNT");
                    JsonObject c = card(u, a);
                    if (c == null) e = "账户不存在";
                    else {
                        o.addProperty("ACCOUNT", a);
                        o.add("CARDID", c.get("VALUE"));
                        for (String k : "pid sex identityId onlineBalance expDate name sno".split(" ")) o.add(k.toUpperCase(Locale.ROOT), u.get(k));
                        o.add("DISABLEDCODES", d.get("disabledCodes"));
                    }
                } else {
                    StringBuilder c = new StringBuilder().append(1 + R.nextInt(9));
                    while (c.length() < 20) c.append(R.nextInt(10));
                    codes.put(c.toString(), a);
                    o.addProperty("BARCODE", c.toString());
                }
            }
        } catch (Exception ex) {
            e = "请求格式错误";
        }
        r.addProperty("retcode", e.isEmpty() ? "0" : "1");
        r.addProperty("errmsg", e);
        if (e.isEmpty()) r.add("obj", o);
        send(x, 200, r.toString());
    }

    void scan(HttpExchange x) throws IOException {
        Map<String, String> f = form(x);
        String n = f.getOrDefault("content", "").split("SO", 2)[0], a = codes.get(n), am = f.get("amount");
        boolean door = "1".equals(f.get("door"));
        WebSocket s = socks.get(n);
        if (!door && am == null) send(x, 400, "amount or door=1 required");
        else if (a != null && s != null && s.isOpen()) {
            s.send(URLEncoder.encode(door ? "brameza_0" + System.currentTimeMillis() : "支付成功：" + am + "元，账户 " + a, "UTF-8"));
            send(x, 200, "found");
        } else send(x, 404, "not found");
    }
}
