// Stand-in for Pixabay's image search API (https://pixabay.com/api/), which no machine here
// reaches. An HTTPS server on 127.0.0.1, with the build's keytool certificate (test.tls.keystore),
// that answers GET api/?key=…&q=…&page=…&per_page=… in the service's JSON (total, totalHits and
// hits with webformatURL, largeImageURL, views, likes, downloads) from a small catalogue that it
// holds. A hit is a picture whose tags hold every word of q; a page past the last is refused with
// HTTP 400. Each picture is a plain solid colour that it draws as a PNG when its URL is asked for.
// Any key is accepted. The start and the tests run it and point the app's pixabay.api setting at it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ImageService {

    // tags, views, likes, downloads, colour
    private static final Object[][] CATALOGUE = {
            {"moon night sky", 15230, 999, 1000, 0x1A237E},
            {"full moon", 999, 1500, 320, 0xFFF59D},
            {"moon crater", 2048, 75, 12, 0x9E9E9E},
            {"sun beach sea", 4100, 310, 87, 0xFFB300},
            {"forest tree green", 870, 64, 2500, 0x2E7D32},
            {"city night lights", 51000, 2300, 999, 0x4A148C},
    };
    private static final Pattern PICTURE = Pattern.compile("/images/(\\d+)_(640|1280)\\.png");

    private static HttpsServer server;

    private ImageService() {
    }

    /**
     * Starts the server once and returns its API address.
     */
    public static synchronized String start() throws Exception {
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/api/", ImageService::search);
            server.createContext("/images/", ImageService::picture);
            server.start();
        }
        return base() + "/api/";
    }

    private static String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.length; i++) {
            List<String> tags = Arrays.asList(((String) CATALOGUE[i][0]).split(" "));
            boolean all = true;
            for (String word : query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+")) {
                all &= word.isEmpty() || tags.contains(word);
            }
            if (all) {
                hits.add(i);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        // The default of 20 is the same as Pixabay's, but this stub serves any per_page from 1 up,
        // while Pixabay takes only 3 to 200.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int from = (page - 1) * perPage;
        if (page < 1 || perPage < 1 || (page > 1 && from >= hits.size())) {
            send(exchange, 400, "text/plain", "[ERROR 400] \"page\" is out of valid range.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Both totals are the whole hit count in this stub. Pixabay gives as totalHits only the
        // hits reachable through the API, at most 500 by default, which can be below total.
        StringBuilder json = new StringBuilder("{\"total\":" + hits.size() + ",\"totalHits\":" + hits.size() + ",\"hits\":[");
        for (int h = from; h < Math.min(hits.size(), from + perPage); h++) {
            int id = hits.get(h);
            Object[] picture = CATALOGUE[id];
            json.append(h > from ? "," : "")
                    .append("{\"id\":").append(id)
                    .append(",\"tags\":\"").append(((String) picture[0]).replace(" ", ", "))
                    .append("\",\"webformatURL\":\"").append(base()).append("/images/").append(id).append("_640.png")
                    .append("\",\"largeImageURL\":\"").append(base()).append("/images/").append(id).append("_1280.png")
                    .append("\",\"views\":").append(picture[1])
                    .append(",\"likes\":").append(picture[2])
                    .append(",\"downloads\":").append(picture[3]).append("}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void picture(HttpExchange exchange) throws IOException {
        Matcher matcher = PICTURE.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches() || Integer.parseInt(matcher.group(1)) >= CATALOGUE.length) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int width = Integer.parseInt(matcher.group(2));
        BufferedImage image = new BufferedImage(width, width * 2 / 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((Integer) CATALOGUE[Integer.parseInt(matcher.group(1))][4]));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
