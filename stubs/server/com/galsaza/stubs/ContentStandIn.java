// Stand-in for the content services the app's own service classes call (a small working
// replacement): one HTTP server on 127.0.0.1 that the JVM uses as its HTTP proxy (useAsProxy()), so
// requests to the services' hosts reach it while the speaker on 127.0.0.1 is reached directly.
// Requests are routed by host and path prefix as stubs/data/content.json lists them; the data
// (stations, songs, ...) comes from that file, and what users change (favourites, ratings) is kept
// in memory. Services: vtuner (session login, FavXML favourites by MAC, add, remove), rating
// (like/unlike a song), covers (a small solid-colour PNG for any cover path), rhapsody
// (RhapsodyService, its own data file), tidal (TidalService), radionet (RadioNetService).
package com.galsaza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentStandIn {

    /** A reply: content type and body. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String body) {
            return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: the path below the route's prefix and the decoded query parameters. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        Request(String host, String path, String rawQuery) {
            this.host = host;
            this.path = path;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }
    }

    public final JSONObject data;
    private final List<String[]> routes = new ArrayList<>();
    private final Map<String, Function<Request, Reply>> services = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    // vtuner: sessions (id to MAC) and favourite station ids by MAC
    private final Map<String, String> vtunerSessions = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> vtunerFavorites = new ConcurrentHashMap<>();
    // rating: liked song ids
    private final Set<String> liked = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<Long, String> vtunerStations = new LinkedHashMap<>();
    private final Set<String> ratedSongs = new LinkedHashSet<>();

    public ContentStandIn() {
        try (InputStream in = ContentStandIn.class.getResourceAsStream("/content.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = data.getJSONArray("routes");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                routes.add(new String[]{r.getString("host"), r.getString("prefix"), r.getString("service")});
            }
            JSONArray stations = data.getJSONObject("vtuner").getJSONArray("stations");
            for (int i = 0; i < stations.length(); i++) {
                vtunerStations.put(stations.getJSONObject(i).getLong("id"), stations.getJSONObject(i).getString("name"));
            }
            JSONArray songs = data.getJSONObject("rating").getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                ratedSongs.add(songs.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read content.json", e);
        }
        services.put("vtuner", this::vtuner);
        services.put("rating", this::rating);
        services.put("covers", r -> new Reply(200, "image/png", png(r.path)));
        services.put("deezer", new DeezerService());
        services.put("tidal", new TidalService());
        services.put("radionet", new RadioNetService());
        services.put("iheartradio", new IHeartRadioService());
        register("rhapsody", new RhapsodyService());
    }

    /** Adds or overrides the handler of a service that content.json routes to. */
    public void register(String service, Function<Request, Reply> handler) {
        services.put(service, handler);
    }

    public ContentStandIn start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind content stand-in", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Makes the JVM send plain HTTP through this server (127.0.0.1 stays direct). */
    public ContentStandIn useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Requests as "host/path?query", in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public Set<Long> vtunerFavorites(String mac) {
        return vtunerFavorites.computeIfAbsent(mac, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public boolean isLiked(String songId) {
        return liked.contains(songId);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = uri.getRawPath();
        received.add(host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Reply reply = new Reply(404, "text/plain", ("no service for " + host + path).getBytes(StandardCharsets.UTF_8));
        for (String[] r : routes) {
            if (r[0].equals(host) && path.startsWith(r[1]) && services.containsKey(r[2])) {
                try {
                    reply = services.get(r[2]).apply(new Request(host, path.substring(r[1].length()), uri.getRawQuery()));
                } catch (RuntimeException e) {
                    reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
                break;
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    // ---- vtuner: loginXML.asp, FavXML.asp, AddFav.asp, DelFav.asp ----

    private Reply vtuner(Request r) {
        String mac = r.param("mac");
        switch (r.path) {
            case "loginXML.asp":
                if (mac.isEmpty()) return xml("<Error>mac missing</Error>");
                String session = "S" + (vtunerSessions.size() + 1) + "-" + Integer.toHexString(mac.hashCode());
                vtunerSessions.put(session, mac);
                return xml("<Session>" + session + "</Session>");
            case "FavXML.asp":
                StringBuilder sb = new StringBuilder("<ListOfItems><ItemCount>" + vtunerFavorites(mac).size() + "</ItemCount>");
                for (long id : new ArrayList<>(vtunerFavorites(mac))) {
                    sb.append("<Item><ItemType>Station</ItemType><StationId>").append(id).append("</StationId><StationName>")
                            .append(stationName(id)).append("</StationName></Item>");
                }
                return xml(sb.append("</ListOfItems>").toString());
            case "AddFav.asp":
            case "DelFav.asp":
                if (!mac.equals(vtunerSessions.get(r.param("sid")))) return xml("<Result>no session</Result>");
                long id = Long.parseLong(r.param("id"));
                if (stationName(id) == null) return xml("<Result>no such station</Result>");
                if (r.path.equals("AddFav.asp")) vtunerFavorites(mac).add(id);
                else if (!vtunerFavorites(mac).remove(id)) return xml("<Result>not a favourite</Result>");
                return xml("<Result>OK</Result>");
            default:
                return new Reply(404, "text/plain", new byte[0]);
        }
    }

    private String stationName(long id) {
        return vtunerStations.get(id);
    }

    private static Reply xml(String body) {
        return Reply.text("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    // ---- rating: /rate?song=<id>&action=like_song|unlike_song ----

    private Reply rating(Request r) {
        String song = r.param("song");
        if (!ratedSongs.contains(song)) return Reply.text("application/json", "{\"r\":1,\"err\":\"unknown song\"}");
        if (r.param("action").equals("like_song")) liked.add(song);
        else if (r.param("action").equals("unlike_song")) liked.remove(song);
        else return Reply.text("application/json", "{\"r\":1,\"err\":\"unknown action\"}");
        return Reply.text("application/json", "{\"r\":0,\"like\":" + (liked.contains(song) ? 1 : 0) + "}");
    }

    // ---- covers: a 32x32 PNG whose colour follows the path ----

    static byte[] png(String path) {
        int n = 32, rgb = path.hashCode() & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < n; y++) {
            raw.write(0);
            for (int x = 0; x < n; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[8192];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
