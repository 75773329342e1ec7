// Stand-in for the SoundCloud API (api.soundcloud.com), which can't be had here: a small server on
// 127.0.0.1, http on port 80 and https on 443, that answers from the catalogue in ../tracks.tsv.
// The hosts file beside it (jdk.net.hosts.file) points api.soundcloud.com at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance holds the catalogue and the key. start() makes it once and shares its handle method
 * between the http and https servers, so both ports give the same answers. handle routes on the
 * path: artwork needs no key, and every other path is checked against client_id before search,
 * stream or 404.
 */
public class SoundCloudServer {

    /**
     * matches() is used, so the whole path must fit: "/tracks/42/stream" gives group 1 = "42",
     * while "/v1/tracks/42/stream" does not match.
     */
    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");
    private static final Pattern ARTWORK = Pattern.compile("/artwork/(\\d+)\\.png");
    /**
     * Opens both the PKCS12 file and the private key inside it.
     */
    private static final char[] PASSWORD = "soundcloud".toCharArray();

    /**
     * One tab-split catalogue row each. By use, [0] is the id, [1] the genre, [2] the title, [3]
     * the duration, [4] the size in bytes and [5] the favoritings count.
     */
    private final List<String[]> tracks = new ArrayList<>();
    private final String key;

    private SoundCloudServer(String key) throws IOException {
        this.key = key;
        // Relative to the working directory, and read once; rows are only read afterwards, so the
        // concurrent handler threads share them.
        for (String line : Files.readAllLines(Paths.get("stubs/soundcloud/tracks.tsv"))) {
            if (!line.startsWith("#")) {
                tracks.add(line.split("\t"));
            }
        }
    }

    /**
     * Starts both ports once in this JVM (the flag is a system property, so that every class
     * loader sees it). Every API request must carry key as its client_id.
     */
    public static synchronized void start(String key) throws Exception {
        // A second call returns here even with another key, so the first key stays in force.
        if (System.getProperty("soundcloud.server") != null) {
            return;
        }
        HttpHandler handler = new SoundCloudServer(key)::handle;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The keystore path is relative to the working directory.
        try (FileInputStream in = new FileInputStream("target/soundcloud.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; only the server's own key is
        // needed to serve TLS.
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", handler);
            // Each server gets its own cached pool, so requests on either port run concurrently on
            // one shared handler.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.setProperty("soundcloud.server", "started");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Pairs with no "=" or an empty name (eq of -1 or 0) are dropped. Only the value is
        // URL-decoded, and a repeated name keeps its last value.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Matcher stream = STREAM.matcher(path);
        Matcher artwork = ARTWORK.matcher(path);
        // Artwork is checked before the key, so the artwork_url that search writes works without a
        // client_id.
        if (artwork.matches()) {
            send(exchange, 200, "image/png", artwork(Integer.parseInt(artwork.group(1))));
        } else if (!key.equals(query.get("client_id"))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid client_id\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/tracks.json")) {
            send(exchange, 200, "application/json", search(query).getBytes(StandardCharsets.UTF_8));
        } else if (stream.matches() && find(stream.group(1)) != null) {
            stream(exchange, find(stream.group(1)));
        } else {
            // Unknown paths and stream ids not in the catalogue both end here.
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The tracks whose title holds q (any case) and whose genre is genres, from offset, at most limit. */
    private String search(Map<String, String> query) {
        // A missing q is "", which every title contains.
        String q = query.getOrDefault("q", "").toLowerCase();
        String genre = query.get("genres");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        StringBuilder json = new StringBuilder("[");
        int matched = 0;
        for (String[] track : tracks) {
            if (!track[2].toLowerCase().contains(q) || (genre != null && !genre.equalsIgnoreCase(track[1]))) {
                continue;
            }
            // matched counts every row that passes the filter, including ones skipped here. With
            // offset 2 and limit 3, the first two matches are skipped (0 < 2, 1 < 2) and the next
            // three are sent. A sixth match makes matched 6 > 5 and is skipped.
            if (matched++ < offset || matched > offset + limit) {
                continue;
            }
            // A length over 1 means an object already follows "[". Backslashes are doubled before
            // quotes are escaped, so the backslash added before a quote is not doubled again.
            // Numeric fields go in raw from the row.
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"id\":").append(track[0])
                    .append(",\"title\":\"").append(track[2].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"duration\":").append(track[3])
                    .append(",\"original_content_size\":").append(track[4])
                    .append(",\"favoritings_count\":").append(track[5])
                    .append(",\"artwork_url\":\"http://api.soundcloud.com/artwork/").append(track[0]).append(".png\"}");
        }
        return json.append("]").toString();
    }

    private String[] find(String id) {
        for (String[] track : tracks) {
            if (track[0].equals(id)) {
                return track;
            }
        }
        return null;
    }

    /** Exactly the track's size in bytes, byte i being (id + i) & 0xFF: no audio is needed. */
    private static void stream(HttpExchange exchange, String[] track) throws IOException {
        int id = Integer.parseInt(track[0]);
        long size = Long.parseLong(track[4]);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        // The Content-Length is the catalogue size. HttpServer would take a size of 0 as chunked
        // transfer, which here sends an empty body.
        exchange.sendResponseHeaders(200, size);
        byte[] buffer = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; ) {
                int count = (int) Math.min(buffer.length, size - sent);
                for (int i = 0; i < count; i++) {
                    // Byte value is (id + offset) & 0xFF: for id 5, at sent 8192 and i 3, 8200 &
                    // 0xFF = 8.
                    buffer[i] = (byte) (id + sent + i);
                }
                out.write(buffer, 0, count);
                sent += count;
            }
        }
    }

    /** A plain disc whose colour follows the track id. */
    private static byte[] artwork(int id) throws IOException {
        // A 100×100 ARGB image, left transparent outside the 90-pixel disc.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // Only 12 hues occur: id 14 gets hue 2/12, the same as id 2.
        graphics.setColor(Color.getHSBColor((id % 12) / 12f, 0.6f, 0.8f));
        graphics.fillOval(5, 5, 90, 90);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
