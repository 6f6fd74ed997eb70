package liveserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in: a small local replacement of the liveness analysis server that the SDK's ApiService
 * talks to (job 5), on 127.0.0.1, built on the JDK's com.sun.net.httpserver. It keeps users,
 * access and refresh tokens, folders with their uploaded media (bytes, MD5, tags), analyses that
 * stay PROCESSING for a while and then finish with a resolution worked out from the media, the
 * A/B configuration and the event journal records it is sent. Every call but auth, refresh and the
 * A/B configuration needs a valid access token in X-Forensic-Access-Token, else it answers 401.
 *
 * Analyses: QUALITY passes when every source media is a non-empty file of a known container (MP4
 * "ftyp" box, JPEG or PNG signature); BIOMETRY when at least two such media are given; DOCUMENTS
 * when one of them is a photo tagged photo_id_*. Otherwise DECLINED, with the reason in
 * error_message. A media id that is not in the folder fails the request with 400.
 */
public final class AnalysisServer implements Closeable {

    private static final Pattern FOLDER = Pattern.compile("/api/folders/([^/]+)/?");
    private static final Pattern FOLDER_MEDIA = Pattern.compile("/api/folders/([^/]+)/media/?");
    private static final Pattern FOLDER_ANALYSES = Pattern.compile("/api/folders/([^/]+)/analyses/?");
    private static final Pattern ANALYSIS = Pattern.compile("/api/analyses/([^/]+)/?");

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Folder> folders = new ConcurrentHashMap<>();
    private final Map<String, Analysis> analyses = new ConcurrentHashMap<>();
    private final List<JsonElement> events = new CopyOnWriteArrayList<>();
    private volatile JsonObject abConfig = new JsonObject();

    /** Lifetime of an access token, in seconds. */
    public volatile long tokenLifetimeSeconds = 24 * 3600;
    /** How long an analysis stays PROCESSING, in milliseconds. */
    public volatile long processingMillis = 3000;

    private AnalysisServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "analysis-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at PORT (0: a free port). */
    public static AnalysisServer start(int port) throws IOException {
        return new AnalysisServer(port);
    }

    /** The base URL to give IxdaVexLivenessSDK.config.baseURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addUser(String email, String password) {
        users.put(email, password);
    }

    /** Sets the A/B configuration the server hands out (a JSON object). */
    public void setAbConfig(String json) {
        abConfig = JsonParser.parseString(json).getAsJsonObject();
    }

    /** The journal records received so far. */
    public List<JsonElement> events() {
        return new ArrayList<>(events);
    }

    public int folderCount() {
        return folders.size();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ── requests ─────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m;
            if (method.equals("POST") && path.equals("/api/authorize/auth")) {
                auth(ex, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (method.equals("POST") && path.equals("/api/authorize/refresh")) {
                refresh(ex, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (method.equals("GET") && path.equals("/api/ab-testings-configs")) {
                send(ex, 200, abConfig);
            } else if (!authorized(ex)) {
                send(ex, 401, error(401, "Invalid or missing access token"));
            } else if (method.equals("POST") && path.matches("/api/folders/?")) {
                createFolder(ex, body);
            } else if (method.equals("DELETE") && (m = FOLDER.matcher(path)).matches()) {
                send(ex, folders.remove(m.group(1)) != null ? 200 : 404, new JsonObject());
            } else if ((m = FOLDER_MEDIA.matcher(path)).matches()) {
                Folder folder = folders.get(m.group(1));
                if (folder == null) {
                    send(ex, 404, error(404, "No such folder"));
                } else if (method.equals("POST")) {
                    send(ex, 200, toJson(addMedia(folder, multipart(ex, body))));
                } else {
                    send(ex, 200, toJson(folder.media));
                }
            } else if ((m = FOLDER_ANALYSES.matcher(path)).matches()) {
                Folder folder = folders.get(m.group(1));
                if (folder == null) {
                    send(ex, 404, error(404, "No such folder"));
                } else if (method.equals("POST")) {
                    startAnalyses(ex, folder, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                } else {
                    JsonArray list = new JsonArray();
                    for (Analysis a : folder.analyses) list.add(a.toJson());
                    send(ex, 200, list);
                }
            } else if (method.equals("GET") && (m = ANALYSIS.matcher(path)).matches()) {
                Analysis a = analyses.get(m.group(1));
                send(ex, a != null ? 200 : 404, a != null ? a.toJson() : error(404, "No such analysis"));
            } else if (method.equals("POST") && path.equals("/api/event_sessions")) {
                JsonArray records = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("records");
                records.forEach(events::add);
                send(ex, 200, new JsonObject());
            } else {
                send(ex, 404, error(404, "Not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private void auth(HttpExchange ex, JsonObject request) throws IOException {
        JsonObject credentials = request.getAsJsonObject("credentials");
        String email = credentials.get("email").getAsString();
        String password = credentials.get("password").getAsString();
        if (!password.equals(users.get(email))) {
            send(ex, 401, error(401, "Wrong email or password"));
            return;
        }
        send(ex, 200, issueTokens(email));
    }

    private void refresh(HttpExchange ex, JsonObject request) throws IOException {
        String user = refreshTokens.remove(request.get("expire_token").getAsString());
        if (user == null) {
            send(ex, 401, error(401, "Unknown expire token"));
            return;
        }
        String old = ex.getRequestHeaders().getFirst("X-Forensic-Access-Token");
        if (old != null) accessTokens.remove(old);
        send(ex, 200, issueTokens(user));
    }

    private JsonObject issueTokens(String email) {
        String access = UUID.randomUUID().toString();
        String expire = UUID.randomUUID().toString();
        long expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L;
        accessTokens.put(access, expiresAt);
        refreshTokens.put(expire, email);
        JsonObject o = new JsonObject();
        o.addProperty("session_id", accessTokens.size());
        o.addProperty("user_id", email);
        o.addProperty("access_token", access);
        o.addProperty("expire_token", expire);
        o.addProperty("expire_date", expiresAt / 1000.0);
        return o;
    }

    private boolean authorized(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("X-Forensic-Access-Token");
        Long expiresAt = token == null ? null : accessTokens.get(token);
        return expiresAt != null && expiresAt > System.currentTimeMillis();
    }

    private void createFolder(HttpExchange ex, byte[] body) throws IOException {
        List<Part> parts = multipart(ex, body);
        Folder folder = new Folder();
        Part payload = find(parts, "payload");
        if (payload != null) {
            JsonElement meta = JsonParser.parseString(payload.text()).getAsJsonObject().get("folder:meta_data");
            if (meta != null) folder.meta = meta;
        }
        folders.put(folder.id, folder);
        List<Media> added = addMedia(folder, parts);
        JsonObject o = new JsonObject();
        o.addProperty("time_created", folder.created / 1000.0);
        o.addProperty("folder_id", folder.id);
        o.add("meta_data", folder.meta);
        o.add("media", toJson(added));
        send(ex, 200, o);
    }

    /** Stores every file part of the request in FOLDER, tagged from the payload's media:tags. */
    private List<Media> addMedia(Folder folder, List<Part> parts) {
        Part payload = find(parts, "payload");
        JsonObject tags = null;
        if (payload != null) {
            JsonElement t = JsonParser.parseString(payload.text()).getAsJsonObject().get("media:tags");
            if (t != null && t.isJsonObject()) tags = t.getAsJsonObject();
        }
        List<Media> added = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename == null) continue;
            Media media = new Media(part.filename, part.data);
            if (tags != null && tags.has(part.name)) {
                tags.getAsJsonArray(part.name).forEach(e -> media.tags.add(e.getAsString()));
            }
            folder.media.add(media);
            added.add(media);
        }
        return added;
    }

    private void startAnalyses(HttpExchange ex, Folder folder, JsonObject request) throws IOException {
        List<Analysis> started = new ArrayList<>();
        for (JsonElement e : request.getAsJsonArray("analyses")) {
            JsonObject r = e.getAsJsonObject();
            List<Media> source = new ArrayList<>();
            JsonArray ids = r.has("sourceMedia") && r.get("sourceMedia").isJsonArray()
                    ? r.getAsJsonArray("sourceMedia") : new JsonArray();
            for (JsonElement id : ids) {
                Media media = folder.find(id.getAsString());
                if (media == null) throw new IllegalArgumentException("No media " + id.getAsString() + " in folder");
                source.add(media);
            }
            started.add(new Analysis(folder.id, r.get("type").getAsString().toUpperCase(Locale.ROOT), source));
        }
        JsonArray list = new JsonArray();
        for (Analysis a : started) {
            folder.analyses.add(a);
            analyses.put(a.id, a);
            list.add(a.toJson());
        }
        send(ex, 200, list);
    }

    // ── model ────────────────────────────────────────────────────────────────

    private static final class Folder {
        final String id = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();
        JsonElement meta = new JsonObject();
        final List<Media> media = new CopyOnWriteArrayList<>();
        final List<Analysis> analyses = new CopyOnWriteArrayList<>();

        Media find(String mediaId) {
            for (Media m : media) if (m.id.equals(mediaId)) return m;
            return null;
        }
    }

    private static final class Media {
        final String id = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();
        final String originalName;
        final byte[] data;
        final List<String> tags = new ArrayList<>();

        Media(String originalName, byte[] data) {
            this.originalName = originalName;
            this.data = data;
        }

        /** "video", "image" or null, from the file's signature. */
        String kind() {
            if (data.length >= 8 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') return "video";
            if (data.length >= 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) return "image";
            if (data.length >= 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return "image";
            return null;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("time_created", created / 1000.0);
            o.addProperty("media_id", id);
            o.addProperty("media_type", "video".equals(kind()) ? "VIDEO_FOLDER" : "IMAGE_FOLDER");
            o.addProperty("original_name", originalName);
            JsonArray t = new JsonArray();
            tags.forEach(t::add);
            o.add("tags", t);
            JsonObject original = new JsonObject();
            original.addProperty("md5", md5(data));
            original.addProperty("size", data.length);
            JsonObject info = new JsonObject();
            info.add("original", original);
            o.add("info", info);
            return o;
        }
    }

    private final class Analysis {
        final String id = UUID.randomUUID().toString();
        final String folderId;
        final String type;
        final List<Media> source;
        final long created = System.currentTimeMillis();
        final long finishesAt = created + processingMillis;
        private String resolution;
        private String reason;

        Analysis(String folderId, String type, List<Media> source) {
            this.folderId = folderId;
            this.type = type;
            this.source = source;
        }

        synchronized JsonObject toJson() {
            boolean done = System.currentTimeMillis() >= finishesAt;
            if (done && resolution == null) run();
            JsonObject o = new JsonObject();
            o.addProperty("time_created", created / 1000.0);
            o.addProperty("analyse_id", id);
            o.addProperty("folder_id", folderId);
            o.addProperty("type", type);
            o.addProperty("state", done ? "FINISHED" : "PROCESSING");
            o.addProperty("resolution", done ? resolution : null);
            o.addProperty("resolution_status", done ? resolution : null);
            JsonArray media = new JsonArray();
            for (Media m : source) {
                JsonObject s = new JsonObject();
                s.addProperty("media_id", m.id);
                s.addProperty("original_name", m.originalName);
                media.add(s);
            }
            o.add("source_media", media);
            o.add("error_message", reason == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(reason));
            return o;
        }

        private void run() {
            List<String> bad = new ArrayList<>();
            int valid = 0;
            boolean idPhoto = false;
            for (Media m : source) {
                if (m.kind() == null) {
                    bad.add(m.originalName);
                } else {
                    valid++;
                    if ("image".equals(m.kind()) && m.tags.stream().anyMatch(t -> t.startsWith("photo_id"))) idPhoto = true;
                }
            }
            switch (type) {
                case "QUALITY":
                    reason = source.isEmpty() ? "No source media" : bad.isEmpty() ? null : "Not a video or image: " + String.join(", ", bad);
                    break;
                case "BIOMETRY":
                    reason = valid >= 2 ? null : "Biometry needs two media, got " + valid;
                    break;
                case "DOCUMENTS":
                    reason = idPhoto ? null : "No photo of an identity document";
                    break;
                default:
                    resolution = "FAILED";
                    reason = "Unknown analysis type " + type;
                    return;
            }
            resolution = reason == null ? "SUCCESS" : "DECLINED";
        }
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static Part find(List<Part> parts, String name) {
        for (Part p : parts) if (name.equals(p.name) && p.filename == null) return p;
        return null;
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!b.find()) throw new IllegalArgumentException("Not a multipart request");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.name = name.find() ? name.group(1) : null;
            part.filename = file.find() ? file.group(1) : null;
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonArray toJson(List<Media> media) {
        JsonArray list = new JsonArray();
        for (Media m : media) list.add(m.toJson());
        return list;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return o;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
