// Replacement for the public image-search instances behind SearchConfig.searchEngines: a local HTTP server
// on 127.0.0.1 answering "?categories=images&format=json&enabled_engines=...&q=..." with JSON results
// (img_src, engine) for the images of a small collection whose keywords match words of the query, and
// serving those images as one-colour PNGs (any other *.png path, e.g. /<size>/<id>.png, gets a placeholder too).
package searchserver;

import ca.lorrolio.maxinran.converstory.SearchConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ImageSearchServer {
    /** name:colour:keywords */
    private static final String[] COLLECTION = {
            "cat-red:cc3333:cat cats kitten", "cat-orange:e69138:cat cats", "dog-brown:8b5a2b:dog dogs puppy",
            "dog-black:222222:dog dogs", "tree-green:38761d:tree trees forest", "sea-blue:3d85c6:sea ocean water beach",
            "sun-yellow:f1c232:sun sunny summer", "car-grey:999999:car cars road", "house-white:eeeeee:house home",
            "flower-pink:e06699:flower flowers garden"};
    private static final Map<String, String> ENGINE_NAMES = new HashMap<>();

    static {
        ENGINE_NAMES.put("goi", "google images");
        ENGINE_NAMES.put("ddi", "duckduckgo images");
        ENGINE_NAMES.put("bii", "bing images");
    }

    private final HttpServer server;
    /** The q parameter of every search received. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    private ImageSearchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ImageSearchServer start() throws IOException {
        return new ImageSearchServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points every SearchConfig.searchEngines entry and SearchConfig.imageHost at this server. */
    public ImageSearchServer pointEnginesAtThis() {
        Arrays.fill(SearchConfig.searchEngines, baseUrl());
        SearchConfig.imageHost = baseUrl();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        // Any path ending in .png gets a generated image, whatever its folder, and every other
        // path is answered as a search with status 200, so unknown paths never give an error here.
        if (path.endsWith(".png")) {
            body = png(colourOf(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            body = search(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String search(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String q = params.containsKey("q") ? params.get("q") : "";
        queries.add(q);
        List<String> words = Arrays.asList(q.toLowerCase(Locale.ROOT).split("[^\\p{L}]+"));
        String[] engines = params.containsKey("enabled_engines") ? params.get("enabled_engines").split(",") : new String[]{""};
        StringBuilder json = new StringBuilder("{\"results\":[");
        int found = 0;
        for (String entry : COLLECTION) {
            String[] parts = entry.split(":");
            for (String keyword : parts[2].split(" ")) {
                if (words.contains(keyword)) {
                    // Engine codes are handed out in turn from enabled_engines rather than by
                    // which engine found the image, unlike a real instance, which names the source
                    // engine; e.g. with "goi,bii", three hits are credited google images, bing
                    // images, google images.
                    String code = engines[found % engines.length];
                    String engine = ENGINE_NAMES.containsKey(code) ? ENGINE_NAMES.get(code) : code;
                    // Each result carries only img_src, engine and title, and an unknown engine
                    // code is echoed as given; at most one result comes per collection entry.
                    json.append(found++ > 0 ? "," : "").append("{\"img_src\":\"").append(baseUrl()).append("img/")
                            .append(parts[0]).append(".png\",\"engine\":\"").append(engine).append("\",\"title\":\"")
                            .append(parts[0]).append("\"}");
                    break;
                }
            }
        }
        return json.append("]}").toString();
    }

    /** The collection colour of an image name, else one derived from the name. */
    private static int colourOf(String name) {
        for (String entry : COLLECTION) {
            String[] parts = entry.split(":");
            if (parts[0].equals(name)) {
                return Integer.parseInt(parts[1], 16);
            }
        }
        return name.hashCode() & 0xffffff;
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 64;
        int stride = 1 + size * 3;
        byte[] raw = new byte[size * stride];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int offset = y * stride + 1 + x * 3;
                raw[offset] = (byte) (rgb >> 16);
                raw[offset + 1] = (byte) (rgb >> 8);
                raw[offset + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            deflater.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
