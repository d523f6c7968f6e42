// Stand-in for the shop's server, which can't be had: an HTTP server on 127.0.0.1 that answers the
// app's "index.php?route=app/..." requests from state kept in memory, seeded from stubs/seed/*.json.
// Each *Routes class serves one area; route names and answer shapes are this stand-in's own.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopServer {
    /** One route: reads the call, answers JSON with "success" and "message". */
    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    public ShopServer(String seedDir) throws IOException {
        store = new Store(seedDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this, store);
        OrderRoutes.register(this, store);
        PointsRoutes.register(this, store);
        LocationRoutes.register(this, store);
        CouponRoutes.register(this, store);
        ProfileRoutes.register(this, store);
        AddressRoutes.register(this, store);
        WalletRoutes.register(this, store);
        ReviewRoutes.register(this, store);
        CheckoutRoutes.register(this, store);
        CartRoutes.register(this, store);
        PickupRoutes.register(this, store);
        ProductRoutes.register(this, store);
        InboxRoutes.register(this, store);
        CatalogRoutes.register(this, store);
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** Starts serving; returns the address to give the app as its "shop.server" setting. */
    public String start() {
        http.start();
        return address();
    }

    /** Where this server answers, for the pages it links to. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true).put("message", "");
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

    /** An amount as a plain decimal with two places, as the server's JSON gives money. */
    public static String decimal(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount as the app shows money: "RM 39.90", "-RM 12.50". */
    public static String money(BigDecimal amount) {
        return (amount.signum() < 0 ? "-" : "") + "RM " + decimal(amount.abs());
    }

    /** An answer served as an HTML page (a page the app opens in a WebView) instead of JSON. */
    public static JSONObject page(String title, String body) throws Exception {
        return new JSONObject().put("html", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String route = params.getOrDefault("route", "").replaceFirst("^app/", "");
        Session session = session(exchange);
        byte[] answer;
        int status = 200;
        boolean html = false;
        try {
            Route handler = routes.get(route);
            JSONObject json;
            if (handler == null) {
                json = fail("Unknown route " + route);
                status = 404;
            } else {
                synchronized (store) {
                    json = handler.handle(new Call(params, session, store));
                }
            }
            html = json.has("html");
            answer = (html ? json.getString("html") : json.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            answer = ("{\"success\":false,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().add("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The visitor's session, by its cookie; a new visitor gets one. */
    private Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session") && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        Session session = new Session(UUID.randomUUID().toString());
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + session.id + "; Path=/");
        return session;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
