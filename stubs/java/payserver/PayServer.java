// Stand-in for the pay server (not served): pay-code API, terminal scans and the pay-result WebSocket on 127.0.0.1.
package payserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PayServer {
    static final SecureRandom RANDOM = new SecureRandom();
    JsonObject data;
    Map<String, String> codes = new ConcurrentHashMap<>();
    Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    HttpServer http;
    WebSocketServer ws;
    Exception error;

    public static PayServer start(int port, String dataFile) throws Exception {
        PayServer server = new PayServer();
        server.data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8), JsonObject.class);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/mobile/api", exchange -> server.api(exchange, "brameza.mobile.getpaylistofflienbarcode"));
        server.http.createContext("/pay/api", exchange -> server.api(exchange, "brameza.pay.getockeypara", "brameza.pay.getocbasepara", "brameza.pay.getofflienbarcode"));
        server.http.createContext("/scan", server::scan);
        server.http.start();
        CountDownLatch started = new CountDownLatch(1);
        server.ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port + 1)) {
            public void onOpen(WebSocket socket, ClientHandshake handshake) {}

            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                server.sockets.values().remove(socket);
            }

            public void onMessage(WebSocket socket, String message) {
                if (message.startsWith("(") && message.endsWith(")")) {
                    server.sockets.put(message.substring(1, message.length() - 1), socket);
                }
            }

            public void onError(WebSocket socket, Exception e) {
                if (socket == null) {
                    server.error = e;
                    started.countDown();
                }
            }

            public void onStart() {
                started.countDown();
            }
        };
        server.ws.setReuseAddr(true);
        server.ws.start();
        if (!started.await(10, TimeUnit.SECONDS) && server.error == null) {
            server.error = new IOException("WebSocket server did not start");
        }
        if (server.error != null) {
            server.stop();
            throw server.error;
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
        start(port, "stubs/payserver/users.json");
        System.out.println("PayServer: http://127.0.0.1:" + port + "/{mobile/api,pay/api,scan}, ws://127.0.0.1:" + (port + 1) + "/payresult");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte value : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8))) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject card(JsonObject user, String account) {
        JsonArray cards = user.getAsJsonArray("cards");
        for (JsonElement card : cards) {
            if (account.equals(str(card.getAsJsonObject(), "ACCOUNT"))) {
                return card.getAsJsonObject();
            }
        }
        return account.equals(str(user, "account")) && cards.size() > 0 ? cards.get(0).getAsJsonObject() : null;
    }

    void api(HttpExchange exchange, String... methods) throws IOException {
        JsonObject response = new JsonObject(), result = new JsonObject(), user = null;
        String error = "";
        try {
            Map<String, String> fields = form(exchange);
            String method = fields.get("method"), sign = fields.remove("sign"), md5 = fields.remove("md5string");
            String signed = new TreeMap<>(fields).entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
            if (!Arrays.asList(methods).contains(method)) {
                error = "不支持的方法";
            } else if (!hex("MD5", signed).equals(sign)) {
                error = "签名错误";
            } else {
                JsonObject params = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(fields.get("request"), "UTF-8")), UTF_8), JsonArray.class).get(0).getAsJsonObject().getAsJsonObject(method);
                String account = str(params, "account");
                for (JsonElement candidate : data.getAsJsonArray("users")) {
                    if (card(candidate.getAsJsonObject(), account) != null) {
                        user = candidate.getAsJsonObject();
                        break;
                    }
                }
                if (user == null) {
                    error = "账户不存在";
                } else if ((md5 != null || !method.endsWith("barcode")) && !hex("MD5", str(user, "token")).equals(md5)) {
                    error = "md5string 错误";
                } else if (method.contains("paylist")) {
                    result.add("KEYID", user.get("keyId"));
                    result.add("LIST", user.get("cards"));
                } else if (method.endsWith("keypara")) {
                    String desKey = str(user, "desKey");
                    if (str(params, "THREEDESKEY").isEmpty()) {
                        error = "THREEDESKEY 为空";
                    }
                    result.addProperty("DESKEY", desKey);
                    result.addProperty("SHA1", user.has("sha1") ? str(user, "sha1") : hex("SHA-1", desKey));
                    result.add("KEYID", user.get("keyId"));
                    result.addProperty("VER", "1");
                    result.addProperty("ALGORITHMID", "3DES");
                    result.add("ISSUERCODE", data.get("issuerCode"));
                } else if (method.endsWith("basepara")) {
                    account = str(params, "ACCOUNT");
                    JsonObject card = card(user, account);
                    if (card == null) {
                        error = "账户不存在";
                    } else {
                        result.addProperty("ACCOUNT", account);
                        result.add("CARDID", card.get("VALUE"));
                        for (String key : "pid sex identityId onlineBalance expDate name sno".split(" ")) {
                            result.add(key.toUpperCase(Locale.ROOT), user.get(key));
                        }
                        result.add("DISABLEDCODES", data.get("disabledCodes"));
                    }
                } else if (!str(card(user, account), "VALUE").equals(str(params, "acctype"))) {
                    error = "卡号与账户不符";
                } else {
                    StringBuilder code = new StringBuilder().append(1 + RANDOM.nextInt(9));
                    while (code.length() < 20) {
                        code.append(RANDOM.nextInt(10));
                    }
                    codes.put(code.toString(), account);
                    result.addProperty("BARCODE", code.toString());
                }
            }
        } catch (Exception e) {
            error = "请求格式错误";
        }
        response.addProperty("retcode", error.isEmpty() ? "0" : "1");
        response.addProperty("errmsg", error);
        if (error.isEmpty()) {
            response.add("obj", result);
        }
        send(exchange, 200, response.toString());
    }

    void scan(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        String code = fields.getOrDefault("content", "").split("SO", 2)[0], account = codes.get(code), amount = fields.get("amount");
        boolean door = "1".equals(fields.get("door"));
        WebSocket socket = sockets.get(code);
        if (!door && amount == null) {
            send(exchange, 400, "amount or door=1 required");
        } else if (account != null && socket != null && socket.isOpen()) {
            socket.send(URLEncoder.encode(door ? "brameza_0" + System.currentTimeMillis() : "支付成功：" + amount + "元，账户 " + account, "UTF-8"));
            send(exchange, 200, "found");
        } else {
            send(exchange, 404, "not found");
        }
    }
}
