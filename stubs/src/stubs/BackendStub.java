/*
 * Stand-in for the operator's server, which cannot be had here: login and tokens, providers, channels,
 * EPG, live and VOD HLS playlists, VOD catalogue, metadata and purchase info, DRM info and images.
 * Used by the tests and by the README's start command. It serves the team's HTTP contract over HTTPS on
 * 127.0.0.1 with the keytool-made target/localhost.p12 (password changeit) and computes every answer
 * from the request and from stubs/data/*.json (or -Dstubs.data=DIR). Purchases are billing: every item
 * is unpaid until a test's own Java call markPurchased(...); no HTTP route buys anything.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public final class BackendStub {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final long LIFETIME = 3_600_000L; // access-token lifetime, ms
    static final int SEG = 6;                // HLS segment length, s
    static final Pattern SIZED = Pattern.compile("(.+)_(\\d{1,4})_(\\d{1,4})"), THUMB = Pattern.compile("images/(.+)_thumbnail\\.png"),
        ART = Pattern.compile("(logos|posters)/(cat)?(\\d+)\\.png"), EPISODE = Pattern.compile("(.+)-s(\\d+)e(\\d+)");

    record Token(String email, long expire) {}
    record Reply(int code, String type, byte[] body) {}

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final JsonArray accounts, providers;
    private final JsonObject channels, vod;
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // rtoken -> e-mail
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> purchases = new ConcurrentHashMap<>(); // e-mail -> title names
    private volatile String providerUrl; // where the providers list points: this stand-in unless a test names another

    private BackendStub(Path keystore, int port, Path data) throws Exception {
        accounts = read(data, "accounts.json").getAsJsonArray();
        providers = read(data, "providers.json").getAsJsonArray();
        channels = read(data, "channels.json").getAsJsonObject();
        vod = read(data, "vod.json").getAsJsonObject();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS"); // Conscrypt under Robolectric, as the app's side
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static BackendStub start(Path keystore, int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        return new BackendStub(keystore, port, Paths.get(System.getProperty("stubs.data", System.getProperty("user.dir") + "/stubs/data")));
    }

    public String url() { return "https://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Makes the providers list point at url (another stand-in's) instead of this stand-in. */
    public void pointProvidersAt(String url) { providerUrl = url; }

    /** "METHOD /path?query" of every request served, in order. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Marks a title (or the series of an episode) as bought for the account given by e-mail, rtoken or access token. */
    public void markPurchased(String emailOrToken, String vodName) {
        String email = account(emailOrToken) != null ? account(emailOrToken).get("email").getAsString()
            : refreshTokens.getOrDefault(emailOrToken, accessTokens.containsKey(emailOrToken) ? accessTokens.get(emailOrToken).email() : null);
        JsonObject t = titleOf(vodName);
        if (email == null || t == null) throw new IllegalArgumentException("unknown account or title: " + emailOrToken + ", " + vodName);
        purchases.computeIfAbsent(email, k -> ConcurrentHashMap.newKeySet()).add(t.get("name").getAsString());
    }

    public static void main(String[] args) throws Exception {
        BackendStub s = start(Paths.get(args.length > 0 ? args[0] : "target/localhost.p12"), args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Backend stand-in at " + s.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceFirst("^/+", "");
        requests.add(ex.getRequestMethod() + " /" + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Reply r;
        try { r = route(ex.getRequestMethod(), path, query(uri.getRawQuery()), ex.getRequestBody().readAllBytes()); }
        catch (NumberFormatException | JsonParseException | IllegalStateException e) { r = error(400, "Pedido inválido: " + e.getMessage()); }
        catch (Exception e) { r = error(500, e.toString()); }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body()); }
    }

    private Reply route(String method, String p, Map<String, String> q, byte[] raw) throws IOException {
        String[] s = p.split("/");
        if (method.equals("POST")) {
            String text = new String(raw, UTF_8);
            JsonObject b = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            switch (p) {
                case "auth/login": return login(str(b, "email"), str(b, "password"));
                case "auth/renew": String e = refreshTokens.get(str(b, "rtoken")); return e == null ? error(401, "Sessão encerrada") : json(200, issue(e));
                case "auth/refresh": Token t = accessTokens.get(str(b, "token")); return t == null ? error(401, "Token inválido") : json(200, issue(t.email()));
                case "auth/logout": refreshTokens.remove(str(b, "rtoken")); accessTokens.remove(str(b, "token")); return json(200, new JsonObject());
                case "device/register": return refreshTokens.containsKey(str(b, "rtoken")) ? json(200, new JsonObject()) : error(401, "Sessão inválida");
                default: return error(404, "Rota desconhecida");
            }
        }
        if (!method.equals("GET")) return error(405, "Método não permitido");
        JsonObject a = user(arg(q, "token"));
        switch (p) {
            case "time": return refreshTokens.containsKey(arg(q, "rtoken")) ? json(200, obj("timestamp", System.currentTimeMillis())) : error(401, "Sessão inválida");
            case "providers": JsonArray r = new JsonArray();
                for (JsonElement n : providers) r.add(obj("name", n, "url", providerUrl != null ? providerUrl : url()));
                return json(200, r);
            case "channels": return a == null ? error(401, "Token inválido") : json(200, categories(a));
            case "vod": return a == null ? error(401, "Token inválido") : json(200, catalogue(a));
            case "vod/metadata": return q.containsKey("token") && a == null ? error(401, "Token inválido") : metadata(arg(q, "name"), a);
            case "vod/purchase": JsonObject t = titleOf(arg(q, "name"));
                return a == null ? error(401, "Token inválido") : t == null ? error(404, "Título desconhecido") : json(200, obj("purchased", bought(a, t), "price", t.get("price")));
            case "drm": return a == null ? error(401, "Token inválido") : json(200, obj("licenseUrl", url() + "/drm/license?token=" + enc(arg(q, "token"))));
        }
        if (s.length == 2 && s[0].equals("guide")) return guide(channel(s[1]), Long.parseLong(arg(q, "start")), Long.parseLong(arg(q, "end")), arg(q, "timezone"));
        if (s.length == 2 && s[0].equals("stream")) { Reply no = denied(a, s[1]);
            return no != null ? no : json(200, obj("url", url() + "/live/" + s[1] + "/playlist.m3u8?t=" + enc(arg(q, "token")))); }
        if (s.length == 3 && s[0].equals("live") && s[2].endsWith(".m3u8")) { Reply no = denied(user(arg(q, "t")), s[1]); if (no != null) return no;
            if (s[2].equals("playlist.m3u8")) // multivariant: the player learns the format from CODECS without a segment
                return text("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=1280x720\nmedia.m3u8?t=" + enc(arg(q, "t")) + "\n");
            long seq = System.currentTimeMillis() / 1000 / SEG - 3; // a sliding live window that follows the clock
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (long i = seq; i < seq + 3; i++) m.append("#EXTINF:").append(SEG).append(".000,\nseg").append(i).append(".ts\n");
            return text(m.toString()); }
        if (s.length == 5 && p.startsWith("media/v/") && s[3].equals("a")) return vodPlaylist(s[2], s[4], arg(q, "vod"), arg(q, "t"));
        return image(p);
    }

    private Reply login(String email, String password) {
        JsonObject a = account(email);
        if (a == null || !str(a, "password").equals(password)) return error(401, "E-mail ou senha incorretos");
        if (flag(a, "blocked")) return error(403, "Conta bloqueada");
        if (flag(a, "serverFault")) return error(500, "Erro interno do servidor");
        String rt = "rt-" + UUID.randomUUID();
        refreshTokens.put(rt, str(a, "email"));
        return json(200, obj("rtoken", rt, "name", a.get("name"), "email", a.get("email"), "validatedEmail", flag(a, "validatedEmail")));
    }

    /** A new access token for the account: AuthRenewResponseDTO. */
    private JsonObject issue(String email) {
        JsonObject a = account(email);
        String t = "at-" + UUID.randomUUID();
        long expire = System.currentTimeMillis() + LIFETIME;
        accessTokens.put(t, new Token(email, expire));
        return obj("token", t, "expire", expire, "lifetime", LIFETIME, "economic", flag(a, "economic"), "parental", a.get("parental"),
            "rating", a.has("rating") ? a.get("rating").getAsInt() : 0);
    }

    /** Categories that hold at least one of the account's channels, each with those channels. */
    private JsonArray categories(JsonObject a) {
        Set<String> mine = ids(a.get("channels"));
        JsonArray out = new JsonArray();
        for (JsonElement ce : channels.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement he : channels.getAsJsonArray("channels")) {
                JsonObject h = he.getAsJsonObject();
                if (mine.contains(str(h, "id")) && ids(h.get("categories")).contains(str(c, "id"))) list.add(channelDto(h));
            }
            if (!list.isEmpty()) out.add(obj("id", c.get("id"), "name", c.get("name"), "rating", c.get("rating"), "favicon", "/logos/cat" + str(c, "id") + ".png", "channels", list));
        }
        return out;
    }

    private JsonObject channelDto(JsonObject h) {
        String id = str(h, "id");
        return obj("aonly", flag(h, "aonly"), "categories", h.get("categories"), "guide", "epg/guide/" + id,
            "hls", url() + "/live/" + id + "/playlist.m3u8", "dash", null, "id", h.get("id"), "logo", "/logos/" + id + ".png",
            "name", h.get("name"), "number", h.get("number"), "poster", "/posters/" + id + ".png", "rating", h.get("rating"));
    }

    /** The channel's programmes repeat from each local midnight in slots of "slot" minutes; those overlapping [start, end). */
    private Reply guide(JsonObject h, long start, long end, String timezone) {
        if (h == null) return error(404, "Canal desconhecido");
        ZoneId zone;
        try { zone = ZoneId.of(timezone); } catch (Exception e) { zone = ZoneOffset.UTC; }
        JsonArray titles = h.getAsJsonArray("programs"), out = new JsonArray();
        long slot = h.get("slot").getAsLong() * 60;
        for (long t = start; t < end && out.size() < 500; ) {
            LocalDate day = Instant.ofEpochSecond(t).atZone(zone).toLocalDate();
            long midnight = day.atStartOfDay(zone).toEpochSecond(), k = (t - midnight) / slot, s0 = midnight + k * slot;
            out.add(obj("start", s0, "end", t = Math.min(s0 + slot, day.plusDays(1).atStartOfDay(zone).toEpochSecond()), "title", titles.get((int) (k % titles.size()))));
        }
        return json(200, out);
    }

    /** null when the account may watch the channel, else the refusal. */
    private Reply denied(JsonObject a, String channelId) {
        if (a == null) return error(401, "Token inválido");
        if (channel(channelId) == null) return error(404, "Canal desconhecido");
        return ids(a.get("channels")).contains(channelId) ? null : error(403, "Canal fora do pacote");
    }

    private Reply vodPlaylist(String folder, String file, String name, String token) {
        JsonObject a = user(token), t = titleOf(name);
        if (a == null) return error(401, "Token inválido");
        if (t == null || !folder.equals(name)) return error(404, "Título desconhecido");
        if (flag(t, "selling") && !bought(a, t)) return error(403, "Conteúdo não adquirido");
        String qs = "?vod=" + enc(name) + "&t=" + enc(token), media = "video.m3u8";
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-INDEPENDENT-SEGMENTS\n");
        for (String kind : new String[] {"audio", "subtitles"}) {
            boolean audio = kind.equals("audio"), first = audio;
            for (JsonElement e : vod.getAsJsonArray(kind)) {
                String l = str(e.getAsJsonObject(), "lang"), n = str(e.getAsJsonObject(), "name"), f = (audio ? "audio_" : "subs_") + l + ".m3u8";
                // The app repairs audio names with name.toByteArray(ISO_8859_1).toString(UTF_8) (PlaybackEventListener.kt:127):
                // it expects UTF-8 bytes read as Latin-1, so the operator's audio names arrive UTF-8-encoded twice.
                if (audio) n = new String(n.getBytes(UTF_8), ISO_8859_1);
                m.append("#EXT-X-MEDIA:TYPE=").append(audio ? "AUDIO,GROUP-ID=\"aud\"" : "SUBTITLES,GROUP-ID=\"subs\"").append(",LANGUAGE=\"").append(l)
                    .append("\",NAME=\"").append(n).append("\",DEFAULT=").append(first ? "YES" : "NO").append(audio ? ",AUTOSELECT=YES" : ",AUTOSELECT=YES,FORCED=NO")
                    .append(",URI=\"").append(f).append(qs).append("\"\n");
                first = false;
                if (f.equals(file)) media = f;
            }
        }
        if (file.equals("playlist.m3u8")) return text(m.append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=1280x720,AUDIO=\"aud\",SUBTITLES=\"subs\"\nvideo.m3u8")
            .append(qs).append('\n').toString());
        if (!file.equals(media)) return error(404, "Faixa desconhecida");
        int duration = t.get("duration").getAsInt();
        m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i * SEG < duration; i++)
            m.append("#EXTINF:").append(Math.min(SEG, duration - i * SEG)).append(".000,\n").append(media.replace(".m3u8", "_")).append(i).append(media.startsWith("subs") ? ".vtt\n" : ".ts\n");
        return text(m.append("#EXT-X-ENDLIST\n").toString());
    }

    /** Rows of vod.json, after a "watching" row built from the account's watching times. */
    private JsonArray catalogue(JsonObject a) {
        JsonArray out = new JsonArray(), watching = new JsonArray();
        if (a.has("watching")) for (Map.Entry<String, JsonElement> w : a.getAsJsonObject("watching").entrySet()) watching.add(vodDto(w.getKey(), w.getValue().getAsString()));
        if (!watching.isEmpty()) out.add(obj("title", "Continuar assistindo", "theme", "watching", "items", watching));
        for (JsonElement re : vod.getAsJsonArray("rows")) {
            JsonArray items = new JsonArray();
            for (JsonElement n : re.getAsJsonObject().getAsJsonArray("items")) items.add(vodDto(n.getAsString(), null));
            out.add(obj("title", re.getAsJsonObject().get("title"), "theme", re.getAsJsonObject().get("theme"), "items", items));
        }
        return out;
    }

    private JsonObject vodDto(String name, String time) {
        JsonObject t = title(name);
        Matcher e = EPISODE.matcher(name);
        boolean episode = t == null && e.matches();
        return obj("name", name, "portugueseTitle", episode ? episodeTitle(e) : t == null ? null : str(t, "title"),
            "episodeNumber", episode ? String.valueOf(Integer.parseInt(e.group(3))) : null, "time", time);
    }

    /** VODFullInfo of a film, a series, or the series of an episode (named as asked). */
    private Reply metadata(String name, JsonObject a) {
        JsonObject t = titleOf(name);
        if (t == null) return error(404, "Título desconhecido");
        JsonObject seasons = null;
        if (t.has("seasons")) {
            seasons = new JsonObject();
            for (Map.Entry<String, JsonElement> s : t.getAsJsonObject("seasons").entrySet()) {
                JsonObject eps = new JsonObject();
                JsonArray titles = s.getValue().getAsJsonArray();
                for (int i = 0; i < titles.size(); i++) eps.add(String.valueOf(i + 1), obj("name", String.format("%s-s%02de%02d", str(t, "name"), Integer.parseInt(s.getKey()), i + 1),
                    "metadata", meta(t, titles.get(i).getAsString(), String.valueOf(i + 1))));
                seasons.add(s.getKey(), eps);
            }
        }
        JsonElement w = a != null && a.has("watching") ? a.getAsJsonObject("watching").get(name) : null;
        return json(200, obj("name", name, "seasons", seasons, "metadata", seasons == null ? meta(t, null, null) : null,
            "video_duration", seasons == null ? str(t, "duration") : null, "seasonsCount", seasons == null ? null : seasons.size(),
            "synopsisSummary", t.get("summary"), "synopsis", t.get("synopsis"), "year", t.get("year"), "ageRating", t.get("ageRating"),
            "selling", t.get("selling"), "watching_time", w == null ? null : w.getAsString(), "price", t.get("price")));
    }

    private JsonObject meta(JsonObject t, String episodeTitle, String episodeNumber) {
        JsonArray genres = new JsonArray();
        for (JsonElement g : t.getAsJsonArray("genres")) genres.add(obj("name", g));
        return obj("synopsisSummary", t.get("summary"), "synopsis", t.get("synopsis"), "year", t.get("year"), "ageRating", t.get("ageRating"),
            "genres", genres, "portugueseTitleEpisode", episodeTitle, "episodeNumber", episodeNumber);
    }

    /** A plain one-colour PNG for a known image path, sized by its "_W_H" suffix (200x200 without one). */
    private Reply image(String p) throws IOException {
        Matcher s = SIZED.matcher(p), th, art;
        String base = s.matches() ? s.group(1) : p;
        int w = s.matches() ? Math.min(1920, Integer.parseInt(s.group(2))) : 200, h = s.matches() ? Math.min(1080, Integer.parseInt(s.group(3))) : 200;
        boolean known = base.equals("logo/main-logo.png")
            || (th = THUMB.matcher(base)).matches() && titleOf(th.group(1)) != null
            || (art = ART.matcher(base)).matches() && (art.group(2) == null ? channel(art.group(3)) != null
                : find(channels.getAsJsonArray("categories"), "id", art.group(3)) != null && art.group(1).equals("logos"));
        if (!known || w == 0 || h == 0) return error(404, "Imagem desconhecida");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((base.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- data look-ups ----

    private JsonObject account(String email) {
        for (JsonElement e : accounts) if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) return e.getAsJsonObject();
        return null;
    }

    /** The account of a live (known, unexpired, not revoked) access token. */
    private JsonObject user(String token) {
        Token t = accessTokens.get(token);
        return t == null || t.expire() < System.currentTimeMillis() ? null : account(t.email());
    }

    private boolean bought(JsonObject a, JsonObject t) {
        return purchases.getOrDefault(str(a, "email"), Set.of()).contains(str(t, "name"));
    }

    private JsonObject channel(String id) { return find(channels.getAsJsonArray("channels"), "id", id); }

    private JsonObject title(String name) { return find(vod.getAsJsonArray("titles"), "name", name); }

    /** The title itself, or the series an episode name ("series-s01e02") belongs to. */
    private JsonObject titleOf(String name) {
        if (title(name) != null) return title(name);
        Matcher e = EPISODE.matcher(name);
        return e.matches() && episodeTitle(e) != null ? title(e.group(1)) : null;
    }

    private String episodeTitle(Matcher e) {
        JsonObject t = title(e.group(1));
        JsonElement s = t == null || !t.has("seasons") ? null : t.getAsJsonObject("seasons").get(String.valueOf(Integer.parseInt(e.group(2))));
        int i = Integer.parseInt(e.group(3)) - 1;
        return s == null || i < 0 || i >= s.getAsJsonArray().size() ? null : s.getAsJsonArray().get(i).getAsString();
    }

    // ---- small helpers ----

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static Set<String> ids(JsonElement list) {
        Set<String> r = new LinkedHashSet<>();
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) r.add(e.getAsString());
        return r;
    }

    private static String str(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; }

    private static boolean flag(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean(); }

    private static String arg(Map<String, String> q, String key) { return q.getOrDefault(key, ""); }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) { String[] p = kv.split("=", 2); q.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : ""); }
        return q;
    }

    private static JsonElement read(Path dir, String file) throws IOException { return JsonParser.parseString(Files.readString(dir.resolve(file))); }

    private static Reply json(int code, JsonElement body) { return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8)); }

    private static Reply text(String playlist) { return new Reply(200, "application/vnd.apple.mpegurl", playlist.getBytes(UTF_8)); }

    private static Reply error(int code, String message) { return json(code, obj("message", message)); }

    /** A JSON object from key/value pairs (JsonElements as they are, null as JSON null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
