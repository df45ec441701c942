/*
 * Stand-in for the app's content server, which can't be had here. It answers what GetItems asks:
 * GET /items?type=T&sortby=S&category=C&page=P with a JSON array of {"thumbnail", "content"} for
 * page P (100 items a page) of the catalogue's items of type T (1 images, 2 videos) in category C
 * ("All" for every one), sorted by S (Latest, Popular or Random); 400 for a bad parameter.
 * GET /media/NAME serves a file of the media/ folder beside the catalogue.
 * The catalogue, read anew for each request, holds one item a line, fields split by white space:
 * type, category, date added (yyyy-mm-dd), likes, thumbnail URL, content URL; # starts a comment.
 * Run: java stubs/server/ContentServer.java CATALOGUE [PORT] (port 8080 by default).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    private static final int PAGE_SIZE = 100;

    private final Path mCatalogue;
    private final HttpServer mServer;

    public ContentServer(Path catalogue, int port) throws IOException {
        mCatalogue = catalogue;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/items", this::items);
        mServer.createContext("/media/", this::media);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    }

    private void items(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String type = query.get("type");
        String sortby = query.get("sortby");
        String category = query.get("category");
        int page;
        try {
            page = Integer.parseInt(query.get("page"));
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (!("1".equals(type) || "2".equals(type)) || !List.of("Latest", "Popular", "Random").contains(sortby)
                || category == null || category.isEmpty() || page < 0) {
            send(exchange, 400, "text/plain", "bad parameter".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(mCatalogue, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 6 && !fields[0].startsWith("#") && fields[0].equals(type)
                    && (category.equals("All") || fields[1].equals(category))) {
                items.add(fields);
            }
        }
        if (sortby.equals("Latest")) {
            items.sort(Comparator.comparing((String[] fields) -> fields[2]).reversed());
        } else if (sortby.equals("Popular")) {
            items.sort(Comparator.comparingLong((String[] fields) -> Long.parseLong(fields[3])).reversed());
        } else {
            Collections.shuffle(items);
        }
        StringBuilder json = new StringBuilder("[");
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
            json.append(json.length() > 1 ? "," : "").append("{\"thumbnail\":").append(quote(items.get(i)[4]))
                    .append(",\"content\":").append(quote(items.get(i)[5])).append("}");
        }
        send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        Path folder = mCatalogue.toAbsolutePath().normalize().resolveSibling("media");
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String contentType = URLConnection.guessContentTypeFromName(file.toString());
        send(exchange, 200, contentType == null ? "application/octet-stream" : contentType, Files.readAllBytes(file));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
