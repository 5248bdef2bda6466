// Stand-in for the webcams backend server (ApiHelper.API_ENDPOINT, not available here): answers every
// ApiClient call and image_resize.php from the data file webcams.json and the solid images in img/.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the webcams API over HTTP on a free loopback port: start loads webcams.json once,
 * counting each category's webcams into category_count, then hands every request to handle on four
 * daemon threads. POST paths go through api to list, which filters webcams by category id or by a
 * case-insensitive name or description match, embeds a copy of the category, puts baseUrl in place
 * of {base} in url and thumb_url, and adds a haversine distance in km when a position is given.
 * With neither category nor query, a position sorts results nearest first, and no position gives
 * up to eight in random order. GET img/name and image_resize.php send a bundled image whose name
 * is lowercase letters or underscores ending in .jpg or .png, scaled up or down to fit x by y with
 * its aspect kept. Bad paths, numbers or encodings give 404, and other failures give 500.
 */
public class WebcamsBackend {
    public static final int RANDOM_COUNT = 8;

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final List<JsonObject> categoryList = new ArrayList<>();
    private final List<JsonObject> webcams = new ArrayList<>();
    private String baseUrl;

    public static WebcamsBackend start() throws IOException {
        WebcamsBackend b = new WebcamsBackend();
        b.load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", b::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "webcams-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return b;
    }

    public String baseUrl() {
        return baseUrl;
    }

    private void load() throws IOException {
        try (InputStream in = WebcamsBackend.class.getResourceAsStream("webcams.json")) {
            JsonObject data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("category_count", 0);
                categories.put(c.get("category_id").getAsInt(), c);
                categoryList.add(c);
            }
            for (JsonElement e : data.getAsJsonArray("webcams")) {
                JsonObject w = e.getAsJsonObject();
                JsonObject c = categories.get(w.get("category").getAsInt());
                c.addProperty("category_count", c.get("category_count").getAsInt() + 1);
                webcams.add(w);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes(); // the {apiKey, locale} config: ignored
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < seg.length; i++)
                seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
            String m = ex.getRequestMethod();
            if (m.equals("GET") && seg.length == 1 && seg[0].equals("image_resize.php")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String path = q.containsKey("img") ? URI.create(q.get("img")).getPath() : null;
                int x = Integer.parseInt(q.getOrDefault("x", "0")), y = Integer.parseInt(q.getOrDefault("y", "0"));
                serveImage(ex, path == null || !path.startsWith("/img/") ? "" : path.substring(5), x, y);
            } else if (m.equals("GET") && seg.length == 2 && seg[0].equals("img")) {
                serveImage(ex, seg[1], 0, 0);
            } else if (m.equals("POST")) {
                JsonArray data = api(seg);
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    JsonObject res = new JsonObject();
                    res.addProperty("status", "ok");
                    res.add("data", data);
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) { // bad number or encoding in the path
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON data array for an API path, or null for a bad path. */
    private JsonArray api(String[] s) {
        int n = s.length;
        switch (s[0]) {
            case "cats":
                if (n != 1 && n != 3) return null;
                if (n == 3) { Double.parseDouble(s[1]); Double.parseDouble(s[2]); }
                JsonArray cats = new JsonArray();
                for (JsonObject c : categoryList) cats.add(c.deepCopy());
                return cats;
            case "webcams":
                if (n == 2) return list(Integer.parseInt(s[1]), null, null, null);
                if (n == 3) return list(null, null, Double.parseDouble(s[1]), Double.parseDouble(s[2]));
                if (n == 4) return list(Integer.parseInt(s[1]), null, Double.parseDouble(s[2]), Double.parseDouble(s[3]));
                return null;
            case "randomwebcams":
                return n == 1 ? list(null, null, null, null) : null;
            case "search":
                if (n == 2) return list(null, s[1], null, null);
                if (n == 4) return list(null, s[1], Double.parseDouble(s[2]), Double.parseDouble(s[3]));
                return null;
            default:
                return null;
        }
    }

    /** Webcams in category cat / matching query, with distances from lat/lon; all null means random. */
    private JsonArray list(Integer cat, String query, Double lat, Double lon) {
        List<JsonObject> out = new ArrayList<>();
        String q = query == null ? null : query.toLowerCase(Locale.ROOT);
        for (JsonObject w : webcams) {
            if (cat != null && w.get("category").getAsInt() != cat) continue;
            if (q != null && !(w.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    || w.get("description").getAsString().toLowerCase(Locale.ROOT).contains(q))) continue;
            JsonObject o = w.deepCopy();
            o.add("category", categories.get(w.get("category").getAsInt()).deepCopy());
            o.addProperty("url", w.get("url").getAsString().replace("{base}", baseUrl));
            o.addProperty("thumb_url", w.get("thumb_url").getAsString().replace("{base}", baseUrl));
            if (lat != null)
                o.addProperty("distance", distanceKm(lat, lon, w.get("lat").getAsDouble(), w.get("lon").getAsDouble()));
            out.add(o);
        }
        if (cat == null && query == null) {
            if (lat != null) { // around me: nearest first
                out.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
            } else {
                Collections.shuffle(out);
                out = out.subList(0, Math.min(RANDOM_COUNT, out.size()));
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : out) a.add(o);
        return a;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Sends img/name, scaled to fit x by y when both are positive. */
    private void serveImage(HttpExchange ex, String name, int x, int y) throws IOException {
        InputStream in = name.matches("[a-z_]+\\.(jpg|png)") ? WebcamsBackend.class.getResourceAsStream("img/" + name) : null;
        if (in == null) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean png = name.endsWith(".png");
        byte[] bytes;
        try (InputStream i = in) {
            bytes = i.readAllBytes();
        }
        if (x > 0 && y > 0) {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            double f = Math.min((double) x / src.getWidth(), (double) y / src.getHeight());
            int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(dst, png ? "png" : "jpeg", bo);
            bytes = bo.toByteArray();
        }
        send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
