// Stand-in for the app's content servers (the thirteen http://*.example hosts the code names): one local
// JDK HttpServer that answers as every one of them. The JVM proxy properties http.proxyHost/http.proxyPort
// point the app's http URLs (OkHttp/Retrofit, HttpURLConnection for UIL and Glide) at it; no URL changes.
// GET and POST serve files of its data folder by host and path (data/<host>/<path>); a POST whose body is
// JSON gets the catalogue less the items whose ids the body lists (the ids the app has already saved).
package com.example.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ContentServer {
    private final HttpServer server;
    private final File dataDir;

    private ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port and points the JVM's http proxy at it. */
    public static ContentServer start(File dataDir) throws IOException {
        ContentServer s = new ContentServer(dataDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            File file = new File(new File(dataDir, String.valueOf(host)), uri.getPath());
            byte[] body = readAll(exchange.getRequestBody());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            String type = contentType(file.getName());
            if ("POST".equals(exchange.getRequestMethod()) && type.equals("application/json")) {
                Set<Integer> ids = requestedIds(new String(body, StandardCharsets.UTF_8));
                if (!ids.isEmpty()) {
                    JsonElement catalogue = new JsonParser().parse(new String(data, StandardCharsets.UTF_8));
                    leaveOut(catalogue, ids);
                    data = catalogue.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            send(exchange, 200, type, data);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Every number in the arrays of a JSON request body, e.g. {"BlurShapes":[1,2]}; none for other bodies. */
    private static Set<Integer> requestedIds(String body) {
        Set<Integer> ids = new HashSet<>();
        try {
            JsonElement root = new JsonParser().parse(body);
            if (root.isJsonObject()) {
                for (java.util.Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonArray()) continue;
                    for (JsonElement id : e.getValue().getAsJsonArray()) {
                        if (id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) ids.add(id.getAsInt());
                    }
                }
            }
        } catch (RuntimeException notJson) {
            // a form body (getHouseAds.php): nothing to leave out
        }
        return ids;
    }

    /** Removes, at any depth, the objects whose "id" is one of the given ids. */
    private static void leaveOut(JsonElement element, Set<Integer> ids) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
                JsonElement item = it.next();
                JsonElement id = item.isJsonObject() ? item.getAsJsonObject().get("id") : null;
                if (id != null && id.isJsonPrimitive() && ids.contains(id.getAsInt())) it.remove();
                else leaveOut(item, ids);
            }
        } else if (element.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) leaveOut(e.getValue(), ids);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        return "application/json";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
