package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's web backend (http://server.example/api and http://app-backend.example/api),
 * which can't be had here. It answers as the JVM's HTTP proxy: point http.proxyHost and
 * http.proxyPort at it and the app's URLs reach it unchanged. Its settings, game pages and videos
 * come from data.json beside it; accounts live in memory. Membership is a purchase: no request
 * makes an account active, only a test's own call of {@link #setMembershipEnd}.
 */
public class BackendStub {

    static class Account {
        String pass;
        String mobile;
        String ticket;
        Instant memberUntil;
        final Set<String> oldTickets = new HashSet<>();
        final Set<String> loved = new HashSet<>();

        boolean active() {
            return memberUntil != null && Instant.now().isBefore(memberUntil);
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final JsonObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    public BackendStub(int port) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: the account's membership runs until the given time (null: never bought). */
    public synchronized void setMembershipEnd(String user, Instant end) {
        accounts.get(user).memberUntil = end;
    }

    /** For tests only: the video catalogue becomes empty. */
    public synchronized void removeVideos() {
        data.add("videos", new JsonArray());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (path.startsWith("/media/")) {
            try (InputStream in = BackendStub.class.getResourceAsStream("media/" + path.substring(7))) {
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", in.readAllBytes());
                }
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body;
        synchronized (this) {
            body = answer(name, query);
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, body.startsWith("<") ? "text/html" : "text/plain", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String name, Map<String, String> q) {
        switch (name) {
            case "contactsnew.php": {
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(data.get("settings"));
                result.add("result", list);
                return result.toString();
            }
            case "register.php":
                return register(q.get("user"), q.get("pass"), q.get("mob"));
            case "login.php":
                return login(q.get("user"), q.get("pass"));
            case "quicklogin.php": {
                Account account = accounts.get(q.get("user"));
                String ticket = q.get("ticket");
                if (account == null || ticket == null) return "invalid";
                if (ticket.equals(account.ticket)) return account.active() ? "okay" : "expired";
                return account.oldTickets.contains(ticket) ? "wrong" : "invalid";
            }
            case "listvids.php":
                return listVideos(member(q.get("token")), "1".equals(q.get("v")));
            case "lovevideo.php": {
                Account account = member(q.get("token"));
                if (account == null || findVideo(q.get("vid")) == null) return "error";
                if ("1".equals(q.get("like"))) {
                    account.loved.add(q.get("vid"));
                } else {
                    account.loved.remove(q.get("vid"));
                }
                return "done";
            }
            case "informationnew.php": {
                JsonElement page = data.getAsJsonObject("pages").get(String.valueOf(q.get("game")));
                return page != null ? page.getAsString()
                        : "<html><body><p>There is no page for this game.</p></body></html>";
            }
            case "vip.php":
                return data.get("vip").getAsString();
            default:
                return null;
        }
    }

    private String register(String user, String pass, String mobile) {
        if (user == null || pass == null || mobile == null) return "missing";
        if (!user.matches("[A-Za-z0-9 ]{4,15}")) return "invalid";
        if (accounts.containsKey(user)) return "taken";
        for (Account other : accounts.values()) {
            if (other.mobile.equals(mobile)) return "taken";
        }
        Account account = new Account();
        account.pass = pass;
        account.mobile = mobile;
        accounts.put(user, account);
        return "reg-okay";
    }

    private String login(String user, String pass) {
        Account account = user == null ? null : accounts.get(user);
        if (account == null) return "invalid";
        if (!account.pass.equals(pass)) return "wrong";
        if (!account.active()) return "incomplete";
        if (account.ticket != null) account.oldTickets.add(account.ticket);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder ticket = new StringBuilder();
        for (byte b : bytes) ticket.append(String.format("%02x", b));
        account.ticket = ticket.toString();
        return "success--" + account.ticket;
    }

    /** The active member whose current ticket this is, or null. */
    private Account member(String ticket) {
        for (Account account : accounts.values()) {
            if (ticket != null && ticket.equals(account.ticket) && account.active()) return account;
        }
        return null;
    }

    private JsonObject findVideo(String id) {
        for (JsonElement entry : data.getAsJsonArray("videos")) {
            if (entry.getAsJsonObject().getAsJsonObject("video").get("id").getAsString().equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private String listVideos(Account account, boolean featuredOnly) {
        if (account == null) return "error";
        JsonArray list = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray("videos")) {
            JsonObject item = entry.getAsJsonObject().deepCopy();
            JsonObject video = item.getAsJsonObject("video");
            if (featuredOnly && video.get("featured").getAsInt() != 1) continue;
            item.addProperty("loved", account.loved.contains(video.get("id").getAsString()));
            list.add(item);
        }
        return list.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the stand-in alone: java ... backend.BackendStub [port], then curl -x 127.0.0.1:port. */
    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + stub.port());
    }
}
