/*
 * Stand-in for the game's servers, not the real ones: one loopback HTTP server (127.0.0.1:18620)
 * playing the user server (guest login, account removal), the pay configuration (the data file
 * payconfig.json beside this class) and the bill server (googlepay). State lives in memory.
 */
package com.rentetor.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServers {
    public static final int PORT = 18620;
    /**
     * The form fields of every googlepay request, in arrival order.
     */
    public static final List<Map<String, String>> billRequests = new CopyOnWriteArrayList<>();

    private static final Gson GSON = new Gson();
    /**
     * Live accounts by device id.
     */
    private static final Map<String, Account> accounts = new HashMap<>();
    private static int nextUid = 10001;
    private static HttpServer server;

    /**
     * Starts the server unless it is already running.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        server.createContext("/", GameServers::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/payconfig")) {
            try (InputStream in = GameServers.class.getResourceAsStream("payconfig.json")) {
                send(exchange, 200, readAll(in));
            }
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        Object answer;
        if (path.equals("/Guest/GuestLogin")) {
            answer = guestLogin(form.get("deviceid"));
        } else if (path.equals("/Security/removeuser")) {
            answer = removeUser(form.get("uid"), form.get("token"));
        } else if (path.endsWith("/googlepay")) {
            billRequests.add(form);
            String token = form.get("purchaseToken");
            answer = token == null || token.isEmpty() ? result(1, "no purchaseToken") : result(0, null);
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        if (answer == null) {
            send(exchange, 400, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The device's account (created on its first login) with a new token; null without a device id.
     */
    private static synchronized Account guestLogin(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        Account account = accounts.get(deviceId);
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            account.username = "guest" + account.uid;
            account.email = "";
            accounts.put(deviceId, account);
        }
        account.token = UUID.randomUUID().toString();
        return account;
    }

    private static synchronized Map<String, Object> removeUser(String uid, String token) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            Account account = entry.getValue();
            if (account.uid.equals(uid) && account.token.equals(token)) {
                accounts.remove(entry.getKey());
                return result(0, null);
            }
        }
        return result(1, "no account with this uid and token");
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", code);
        if (message != null) {
            answer.put("message", message);
        }
        return answer;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Account {
        String uid;
        String username;
        String token;
        String email;
    }
}
