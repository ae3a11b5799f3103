/*
 * A stand-in for the YouTube Data API v3 server, for local runs and tests.
 * It computes its answers from a plain-text catalogue (channels.txt and videos.txt in a
 * folder; see the field lists below). It is NOT the real service: it knows only the
 * catalogue, implements only search, videos and channels (the parts the app uses), and
 * accepts any non-empty API key.
 *
 * Catalogue: UTF-8, one record a line, fields separated by a TAB; blank lines and lines
 * starting with # are ignored.
 *   channels.txt: id, title, subscriberCount, hiddenSubscriberCount (true|false), commentCount
 *   videos.txt:   videoId, channelId, publishedAt, title, description, viewCount, likeCount,
 *                 dislikeCount, commentCount, live (live|none)
 *
 * Run: java stubs/youtube-data-api/youtubestub/YouTubeDataApiServer.java [port] [catalogue folder]
 * JDK 17 only, no external libraries.
 */
package youtubestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class YouTubeDataApiServer {

    record Channel(String id, String title, long subscriberCount, boolean hiddenSubscriberCount,
                   long commentCount) {}

    record Video(int index, String id, String channelId, String publishedAt, long publishedMillis,
                 String title, String description, long viewCount, long likeCount,
                 long dislikeCount, long commentCount, boolean live) {}

    /** An answer that is an API error ({"error":{...}}). */
    static final class ApiError extends Exception {
        final int code;
        final String reason, domain, status;

        ApiError(int code, String reason, String domain, String status, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
            this.domain = domain;
            this.status = status;
        }
    }

    private static final String API_PREFIX = "/youtube/v3/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Channel> channels;   // in catalogue order
    private final List<Video> videos;              // in catalogue order
    private final String host;                     // "http://127.0.0.1:<port>"

    private YouTubeDataApiServer(HttpServer server, ExecutorService executor,
                                 Map<String, Channel> channels, List<Video> videos) {
        this.server = server;
        this.executor = executor;
        this.channels = channels;
        this.videos = videos;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Reads the catalogue once, binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public static YouTubeDataApiServer start(int port, Path catalogueFolder) throws IOException {
        Map<String, Channel> channels = new LinkedHashMap<>();
        readRecords(catalogueFolder.resolve("channels.txt"), 5, f ->
                channels.put(f[0], new Channel(f[0], f[1], count(f[2]), bool(f[3]), count(f[4]))));
        List<Video> videos = new ArrayList<>();
        readRecords(catalogueFolder.resolve("videos.txt"), 10, f -> {
            if (!f[9].equals("live") && !f[9].equals("none")) {
                throw new IllegalArgumentException("live or none expected: " + f[9]);
            }
            videos.add(new Video(videos.size(), f[0], f[1], f[2],
                    OffsetDateTime.parse(f[2]).toInstant().toEpochMilli(), f[3], f[4],
                    count(f[5]), count(f[6]), count(f[7]), count(f[8]), f[9].equals("live")));
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        YouTubeDataApiServer stub = new YouTubeDataApiServer(http, executor, channels, videos);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public String baseUrl() {
        return host + API_PREFIX;
    }

    /** Stops at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/youtube-data-api/catalogue");
        System.out.println(start(port, folder).baseUrl());
    }

    // ---- catalogue reading ----

    /** Calls parser with the fields of each record; a bad record fails with its line number. */
    private static void readRecords(Path file, int fields, Consumer<String[]> parser) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (i == 0 && line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            try {
                if (f.length != fields) {
                    throw new IllegalArgumentException(fields + " fields expected, found " + f.length);
                }
                parser.accept(f);
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    private static long count(String s) {
        if (!s.matches("[0-9]{1,18}")) throw new IllegalArgumentException("not a count: " + s);
        return Long.parseLong(s);
    }

    private static boolean bool(String s) {
        if (!s.equals("true") && !s.equals("false")) {
            throw new IllegalArgumentException("true or false expected: " + s);
        }
        return s.equals("true");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()));
        } catch (ApiError e) {
            status = e.code;
            body = errorBody(e);
        } catch (RuntimeException e) {
            status = 500;
            body = errorBody(new ApiError(500, "backendError", "global", "INTERNAL", String.valueOf(e)));
        }
        byte[] bytes = toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String method, String path, Map<String, String> query) throws ApiError {
        if (!path.startsWith(API_PREFIX)) throw notFound();
        if (!method.equals("GET")) {
            throw new ApiError(405, "methodNotAllowed", "global", "METHOD_NOT_ALLOWED", "Use GET.");
        }
        if (query.getOrDefault("key", "").isEmpty()) {
            throw new ApiError(400, "keyInvalid", "usageLimits", "INVALID_ARGUMENT",
                    "API key not valid. Please pass a valid API key.");
        }
        // Only search, videos and channels exist here, and the part parameter is never read,
        // unlike the service, which rejects a request without part.
        switch (path.substring(API_PREFIX.length())) {
            case "search": return search(query);
            case "videos": return videoList(query);
            case "channels": return channelList(query);
            default: throw notFound();
        }
    }

    private static ApiError notFound() {
        return new ApiError(404, "notFound", "global", "NOT_FOUND", "Not Found");
    }

    private static ApiError invalid(String parameter, String value) {
        return new ApiError(400, parameter.equals("pageToken") ? "invalidPageToken" : "invalidValue",
                "youtube.parameter", "INVALID_ARGUMENT",
                "Invalid value '" + value + "' for parameter '" + parameter + "'.");
    }

    /** Splits a raw query string; decodes %XX and + (UTF-8), leaving stray % signs as they are. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            query.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') bytes.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s, i + 1) >= 0 && hex(s, i + 2) >= 0) {
                bytes.write(hex(s, i + 1) * 16 + hex(s, i + 2));
                i += 2;
            } else if (c < 0x100) bytes.write(c); // raw (unencoded) request bytes arrive as chars 0..255
            else bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int hex(String s, int i) {
        return Character.digit(s.charAt(i), 16);
    }

    // ---- endpoints ----

    private Object search(Map<String, String> query) throws ApiError {
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (words.length == 1 && words[0].isEmpty()) words = new String[0];
        String channelId = query.getOrDefault("channelId", "");
        // Only videos are ever returned, while the service also returns channels and playlists
        // unless type limits it; eventType is applied here even without type=video, which the
        // service requires alongside it.
        boolean liveOnly = query.getOrDefault("eventType", "").equals("live");

        String maxParam = query.getOrDefault("maxResults", "");
        int maxResults = 5;
        if (!maxParam.isEmpty()) {
            if (!maxParam.matches("-?[0-9]{1,9}")) throw invalid("maxResults", maxParam);
            // Out-of-range values are clamped to 0..50 here, for example 80 gives 50 and -3 gives
            // 0, while the service rejects them with an invalid-value error.
            maxResults = Math.max(0, Math.min(50, Integer.parseInt(maxParam)));
        }
        String token = query.getOrDefault("pageToken", "");
        int offset = token.isEmpty() ? 0 : readPageToken(token);

        List<Video> rows = new ArrayList<>();
        int[] relevance = new int[videos.size()];
        for (Video v : videos) {
            if (!channelId.isEmpty() && !v.channelId().equals(channelId)) continue;
            if (liveOnly && !v.live()) continue;
            String[] fields = {v.title().toLowerCase(Locale.ROOT),
                    v.description().toLowerCase(Locale.ROOT), channelTitle(v).toLowerCase(Locale.ROOT)};
            int score = 0;
            boolean all = true;
            // A video matches only if every query word occurs in its title, description or channel
            // title, and its relevance is the total number of occurrences; the service's matching
            // and ranking are its own.
            for (String w : words) {
                int n = 0;
                for (String f : fields) n += occurrences(f, w);
                all &= n > 0;
                score += n;
            }
            if (!all) continue;
            rows.add(v);
            relevance[v.index()] = score;
        }
        String order = query.getOrDefault("order", "");
        Comparator<Video> byViews = Comparator.comparingLong(Video::viewCount).reversed();
        Comparator<Video> comparator = switch (order.isEmpty() ? "relevance" : order) {
            case "date" -> Comparator.comparingLong(Video::publishedMillis).reversed();
            case "rating" -> Comparator.comparingDouble(YouTubeDataApiServer::rating).reversed();
            case "relevance" -> Comparator.<Video>comparingInt(v -> relevance[v.index()]).reversed().thenComparing(byViews);
            case "title" -> Comparator.comparing(Video::title, String.CASE_INSENSITIVE_ORDER);
            case "viewCount" -> byViews;
            default -> throw invalid("order", order);
        };
        rows.sort(comparator.thenComparingInt(Video::index)); // ties: catalogue order

        List<Object> items = new ArrayList<>();
        int end = (int) Math.min(rows.size(), (long) offset + maxResults);
        for (int i = offset; i < end; i++) items.add(searchResult(rows.get(i)));
        Map<String, Object> answer = obj("kind", "youtube#searchListResponse");
        if (Math.max(offset, end) < rows.size()) answer.put("nextPageToken", pageToken(end));
        // An exact count of the matches here; the service gives only an approximation.
        answer.put("pageInfo", obj("totalResults", rows.size(), "resultsPerPage", maxResults));
        answer.put("items", items);
        return answer;
    }

    private static int occurrences(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) n++;
        return n;
    }

    private static double rating(Video v) {
        long votes = v.likeCount() + v.dislikeCount();
        return votes == 0 ? 0 : (double) v.likeCount() / votes;
    }

    private static String pageToken(int offset) {
        // Tokens here are just Base64 of the offset, so any well-formed token is accepted for any
        // query; the service's tokens are opaque.
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("offset:" + offset).getBytes(StandardCharsets.US_ASCII));
    }

    private static int readPageToken(String token) throws ApiError {
        try {
            String s = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.US_ASCII);
            if (s.matches("offset:[0-9]{1,9}")) return Integer.parseInt(s.substring(7));
        } catch (IllegalArgumentException e) { /* not Base64: the error below */ }
        throw invalid("pageToken", token);
    }

    private Object searchResult(Video v) {
        // Thumbnail URLs point at this stub's own host, which serves no images: every path outside
        // the API prefix gets a 404 error body.
        String thumbs = host + "/vi/" + v.id() + "/";
        return obj("kind", "youtube#searchResult",
                "id", obj("kind", "youtube#video", "videoId", v.id()),
                "snippet", obj("publishedAt", v.publishedAt(), "channelId", v.channelId(),
                        "title", v.title(), "description", v.description(),
                        "thumbnails", obj(
                                "default", thumb(thumbs + "default.jpg", 120, 90),
                                "medium", thumb(thumbs + "mqdefault.jpg", 320, 180),
                                "high", thumb(thumbs + "hqdefault.jpg", 480, 360)),
                        "channelTitle", channelTitle(v),
                        "liveBroadcastContent", v.live() ? "live" : "none"));
    }

    private String channelTitle(Video v) {
        Channel c = channels.get(v.channelId());
        return c == null ? "" : c.title();
    }

    private Object videoList(Map<String, String> query) {
        List<Object> items = new ArrayList<>();
        for (String id : ids(query)) {
            videos.stream().filter(v -> v.id().equals(id)).findFirst().ifPresent(v ->
                    items.add(obj("kind", "youtube#video", "id", v.id(), "statistics", obj(
                            "viewCount", String.valueOf(v.viewCount()),
                            "likeCount", String.valueOf(v.likeCount()),
                            "dislikeCount", String.valueOf(v.dislikeCount()),
                            "favoriteCount", "0",
                            "commentCount", String.valueOf(v.commentCount())))));
        }
        return listResponse("youtube#videoListResponse", items);
    }

    private Object channelList(Map<String, String> query) {
        List<Object> items = new ArrayList<>();
        for (String id : ids(query)) {
            Channel c = channels.get(id);
            if (c == null) continue;
            List<Video> own = videos.stream().filter(v -> v.channelId().equals(id)).toList();
            String thumbs = host + "/ch/" + c.id() + "/";
            items.add(obj("kind", "youtube#channel", "id", c.id(),
                    "snippet", obj("title", c.title(), "description", "",
                            "thumbnails", obj(
                                    "default", thumb(thumbs + "default.jpg", 88, 88),
                                    "medium", thumb(thumbs + "medium.jpg", 240, 240),
                                    "high", thumb(thumbs + "high.jpg", 800, 800))),
                    "statistics", obj("viewCount", String.valueOf(own.stream().mapToLong(Video::viewCount).sum()),
                            "commentCount", String.valueOf(c.commentCount()),
                            "subscriberCount", String.valueOf(c.subscriberCount()),
                            "hiddenSubscriberCount", c.hiddenSubscriberCount(),
                            "videoCount", String.valueOf(own.size()))));
        }
        return listResponse("youtube#channelListResponse", items);
    }

    private static LinkedHashSet<String> ids(Map<String, String> query) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : query.getOrDefault("id", "").split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        return ids;
    }

    private static Object listResponse(String kind, List<Object> items) {
        return obj("kind", kind, "pageInfo", obj("totalResults", items.size(),
                "resultsPerPage", items.size()), "items", items);
    }

    private static Object thumb(String url, int width, int height) {
        return obj("url", url, "width", width, "height", height);
    }

    private static Object errorBody(ApiError e) {
        return obj("error", obj("code", e.code, "message", e.getMessage(),
                "errors", List.of(obj("message", e.getMessage(), "domain", e.domain, "reason", e.reason)),
                "status", e.status));
    }

    // ---- JSON output ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.append(sep);
                writeString(out, (String) e.getKey());
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                write(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof String s) {
            writeString(out, s);
        } else {
            out.append(value); // Integer, Long, Boolean
        }
    }

    private static void writeString(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        out.append('"');
    }
}
