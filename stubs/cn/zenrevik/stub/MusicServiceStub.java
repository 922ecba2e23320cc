/*
 * Stand-in for the music service that the app reaches over HTTP (its placeholder hosts api.example, log.example,
 * ipdomainserver.example, res-proxy.example): one small JDK HTTP server that answers the paths the app's URL builders
 * make (UrlManagerUtils, WxFrameUrlManagerUtils, PlayerApp.checkCopyright, LogMgr), each answer computed from a data
 * folder and the request. Runs and tests point the JVM HTTP proxy (http.proxyHost/http.proxyPort) at it; it routes by
 * path, whatever the host.
 * It also answers InitRequest's start requests and Umeng's host ulogs.umeng.com (the Umeng stand-in's events).
 *
 * Data folder (read on every request):
 *   songs.tsv            one song a line: id TAB name TAB artist TAB payStatus TAB file ('#' starts a comment line)
 *                        (a video is a line too: its id is the vid, its file any file, played as the video)
 *   <id>.lrcx, <id>.lrc  the song's lyric (LRCX first)
 *   copyright            "deny" makes the region check deny; absent or anything else allows
 *   likes                the users' liked songs, one a line: uid TAB id (written by POST /api/like)
 *   signin               "<seconds of listening a day's sign-in needs> <award count>" (absent: "60 1")
 *   users.tsv            one account a line: uid TAB token TAB name TAB sex TAB headImg TAB phoneNumber TAB singer
 *                        TAB singerId
 *   regions.tsv          one line an address prefix: prefix TAB province TAB city
 *   checkins.tsv         one user a line: uid TAB card-flip chances left; a sign-in's award adds to it, a draw lowers it
 *   awards.tsv           one award a line: count TAB unit (e.g. 7 TAB 天); a draw leaving n chances takes line n mod lines
 *   other files          served under /file/ (pictures, the app's update apk)
 * Written there: requests.log (one line a request served since start), uploaded.log (one line a log upload),
 * appuids.tsv (devId TAB appuid, the app uids given out), umeng.log (one line an analytics event).
 *
 * Paths:
 *   GET  /api/music/url?mid=&type=&br=&sig=  song address, GBK JSON {"code":"200","data":{"url","br","fmt","sig"}}
 *   GET  /api/video/url?vid=&type=          video address, the same answer for the line of id vid
 *   GET  /file/<file>                        a file of the folder (song, picture, apk), honouring Range
 *   GET  /api/lyric?mid=&name=&artist=       {"code":"200","data":{"lyric","type":1=LRCX|2=LRC}}
 *   POST /music.yl                           log upload (base64 or plain text)
 *   POST /unify_logs                         an analytics event (the Umeng stand-in's JSON line), kept in umeng.log
 *   GET  /ip_check_2496                      {"status":"deny"|"allow"}
 *   GET  /api/like/state?uid=&rid=&type=     {"code":"200","data":{"rid","isLike"}}
 *   POST /api/like?uid=&rid=&type=&like=1|0  likes (1) or unlikes (0) the song, answers as /api/like/state
 *   POST /api/user/autoLogin {authType,token,uid}  {"code":200,"data":{uid,token,userInfo{name,sex,headImg,
 *                                            phoneNumber,singer,singerId}}} when uid and token match users.tsv,
 *                                            else {"code":401}
 *   POST /api/tools/appuid                   {"data":{"appuid"}}: the devId header's uid, a new one for a new device
 *   GET  /api/tools/userIp                   {"data":{"ip","provience","city"}}: the caller's address and its region
 *   PUT  /api/sign/playTime?sec=             adds sec to the listening of the device (header devId) today:
 *                                            {"code":200,"data":<seconds still needed>}
 *   PUT  /api/sign?uid=&token=               sign-in, once a user a day: {"code":200,"data":{"awardCount"}} (0 when
 *                                            already signed today), added to the user's chances in checkins.tsv;
 *                                            HTTP 403 without a token
 *   GET  /api/check/count?uid=&token=        {"code":200,"data":{"checkCount"}} for a uid and token of users.tsv
 *   GET  /api/check/award?uid=&token=        {"code":200,"data":{"checkAward":{"cardShowCount","cardShowUnit"},
 *                                            "checkCount"}}: one chance used; {"code":403} when none is left,
 *                                            {"code":401} for an unknown uid or token
 * An unknown song or lyric gets {"code":"404","msg":...}; an unknown path or file gets HTTP 404.
 */
package cn.zenrevik.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class MusicServiceStub {
    private final File data;
    private final HttpServer server;
    private final Map<String, Long> played = new HashMap<>();
    private final Set<String> signed = new HashSet<>();

    private MusicServiceStub(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-service-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts on the given port (0 = a free one), answering from the data folder. */
    public static MusicServiceStub start(File data, int port) throws IOException {
        data.mkdirs();
        new File(data, "requests.log").delete();
        return new MusicServiceStub(data, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getRequestLog() {
        return new File(data, "requests.log");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            code = route(ex, ex.getRequestURI().getPath());
        } catch (Exception e) {
            code = send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        append("requests.log", ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " "
                + ex.getRequestURI() + " -> " + code);
        ex.close();
    }

    private int route(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/api/music/url")) {
            return songAddress(ex, q);
        } else if (path.equals("/api/video/url")) {
            q.put("mid", q.getOrDefault("vid", "0"));
            return songAddress(ex, q);
        } else if (path.startsWith("/file/")) {
            return songFile(ex, new File(data, path.substring("/file/".length())));
        } else if (path.equals("/api/lyric")) {
            return lyric(ex, q);
        } else if (path.equals("/music.yl") && "POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                body = new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException plain) {
                // 非base64，原样保存
            }
            append("uploaded.log", body);
            return json(ex, new JsonObject(), StandardCharsets.UTF_8);
        } else if (path.equals("/api/like/state") || path.equals("/api/like") && "POST".equals(ex.getRequestMethod())) {
            return like(ex, q, path.equals("/api/like"));
        } else if (path.equals("/unify_logs") && "POST".equals(ex.getRequestMethod())) {
            append("umeng.log", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return json(ex, new JsonObject(), StandardCharsets.UTF_8);
        } else if (path.equals("/ip_check_2496")) {
            File f = new File(data, "copyright");
            boolean deny = f.isFile() && "deny".equals(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim());
            JsonObject o = new JsonObject();
            o.addProperty("status", deny ? "deny" : "allow");
            return json(ex, o, StandardCharsets.UTF_8);
        } else if (path.equals("/api/user/autoLogin") && "POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return autoLogin(ex, JsonParser.parseString(body).getAsJsonObject());
        } else if (path.equals("/api/tools/appuid") && "POST".equals(ex.getRequestMethod())) {
            JsonObject d = new JsonObject();
            d.addProperty("appuid", appUid(ex.getRequestHeaders().getFirst("devId")));
            return data(ex, d);
        } else if (path.equals("/api/tools/userIp")) {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            JsonObject d = new JsonObject();
            d.addProperty("ip", ip);
            for (String[] r : rows("regions.tsv", 3)) {
                if (ip.startsWith(r[0])) {
                    d.addProperty("provience", r[1]);
                    d.addProperty("city", r[2]);
                    break;
                }
            }
            return data(ex, d);
        } else if (path.equals("/api/sign/playTime") && "PUT".equals(ex.getRequestMethod())) {
            return playTime(ex, q);
        } else if (path.equals("/api/sign") && "PUT".equals(ex.getRequestMethod())) {
            return sign(ex, q);
        } else if (path.equals("/api/check/count") || path.equals("/api/check/award")) {
            return checkIn(ex, q.getOrDefault("uid", ""), q.getOrDefault("token", ""), path.endsWith("award"));
        }
        return send(ex, 404, "no such path".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private int songAddress(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] song = findSong(q);
        File file = song == null ? null : new File(data, song[4]);
        if (file == null || !file.isFile()) {
            return notFound(ex, "song", Charset.forName("GBK"));
        }
        String name = file.getName();
        String br = q.getOrDefault("br", "").replaceAll("^(\\d*).*", "$1");
        JsonObject d = new JsonObject();
        d.addProperty("url", "http://api.example/file/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        d.addProperty("br", br.isEmpty() ? 128 : Integer.parseInt(br));
        d.addProperty("fmt", name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        d.addProperty("sig", Integer.toHexString((song[0] + ":" + file.length()).hashCode()));
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.add("data", d);
        return json(ex, o, Charset.forName("GBK"));
    }

    private int songFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !data.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            return send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        long len = file.length();
        long start = 0;
        long end = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
        if (partial) {
            String[] se = range.substring(6).split("-", -1);
            start = Long.parseLong(se[0]);
            if (!se[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(se[1]));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                return send(ex, 416, new byte[0], "text/plain");
            }
        }
        int code = partial ? 206 : 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (code == 206) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.sendResponseHeaders(code, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[16384];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException clientGone) {
            // 客户端中途取消
        }
        return code;
    }

    private int lyric(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] song = findSong(q);
        String id = song != null ? song[0] : q.getOrDefault("mid", "0");
        for (int type = 1; type <= 2; type++) {
            File f = new File(data, id + (type == 1 ? ".lrcx" : ".lrc"));
            if (f.isFile()) {
                JsonObject d = new JsonObject();
                d.addProperty("lyric", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                d.addProperty("type", type);
                JsonObject o = new JsonObject();
                o.addProperty("code", "200");
                o.add("data", d);
                return json(ex, o, StandardCharsets.UTF_8);
            }
        }
        return notFound(ex, "lyric", StandardCharsets.UTF_8);
    }

    private synchronized int like(HttpExchange ex, Map<String, String> q, boolean set) throws IOException {
        String rid = q.getOrDefault("rid", "");
        Map<String, String> byId = new HashMap<>();
        byId.put("mid", rid);
        if (rid.isEmpty() || "0".equals(rid) || findSong(byId) == null) {
            return notFound(ex, "song", StandardCharsets.UTF_8);
        }
        File f = new File(data, "likes");
        String entry = q.getOrDefault("uid", "0") + "\t" + rid;
        List<String> likes = f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        if (set) {
            likes.remove(entry);
            if ("1".equals(q.get("like"))) {
                likes.add(entry);
            }
            Files.write(f.toPath(), likes, StandardCharsets.UTF_8);
        }
        JsonObject d = new JsonObject();
        d.addProperty("rid", Long.parseLong(rid));
        d.addProperty("isLike", likes.contains(entry));
        JsonObject o = new JsonObject();
        o.addProperty("code", "200");
        o.add("data", d);
        return json(ex, o, StandardCharsets.UTF_8);
    }

    private synchronized int playTime(HttpExchange ex, Map<String, String> q) throws IOException {
        long sec = played.merge(ex.getRequestHeaders().getFirst("devId") + " " + LocalDate.now(),
                Long.parseLong(q.getOrDefault("sec", "0")), Long::sum);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("data", Math.max(0, signin()[0] - sec));
        return json(ex, o, StandardCharsets.UTF_8);
    }

    private synchronized int sign(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token", "").isEmpty()) {
            return send(ex, 403, "no token".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        JsonObject d = new JsonObject();
        long award = signed.add(q.get("uid") + " " + LocalDate.now()) ? signin()[1] : 0;
        chances(q.get("uid"), award);
        d.addProperty("awardCount", award);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", d);
        return json(ex, o, StandardCharsets.UTF_8);
    }

    // 签到要听的秒数和奖励的次数
    private long[] signin() throws IOException {
        File f = new File(data, "signin");
        String[] w = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim().split("\\s+")
                : new String[]{"60", "1"};
        return new long[]{Long.parseLong(w[0]), Long.parseLong(w[1])};
    }

    // 按id找，id为0时按歌名和歌手找；返回 id,name,artist,payStatus,file
    private String[] findSong(Map<String, String> q) throws IOException {
        File list = new File(data, "songs.tsv");
        if (!list.isFile()) {
            return null;
        }
        String mid = q.getOrDefault("mid", "0");
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 5) {
                continue;
            }
            if (!"0".equals(mid) ? f[0].equals(mid)
                    : f[1].equals(q.get("name")) && (q.getOrDefault("artist", "").isEmpty() || f[2].equals(q.get("artist")))) {
                return f;
            }
        }
        return null;
    }

    private int autoLogin(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject o = new JsonObject();
        for (String[] u : rows("users.tsv", 8)) {
            if (u[0].equals(req.get("uid").getAsString()) && u[1].equals(req.get("token").getAsString())) {
                JsonObject info = new JsonObject();
                info.addProperty("name", u[2]);
                info.addProperty("sex", Integer.parseInt(u[3]));
                info.addProperty("headImg", u[4]);
                info.addProperty("phoneNumber", u[5]);
                info.addProperty("singer", Integer.parseInt(u[6]));
                info.addProperty("singerId", Integer.parseInt(u[7]));
                JsonObject d = new JsonObject();
                d.addProperty("uid", Long.parseLong(u[0]));
                d.addProperty("token", u[1]);
                d.add("userInfo", info);
                o.addProperty("code", 200);
                o.add("data", d);
                return json(ex, o, StandardCharsets.UTF_8);
            }
        }
        o.addProperty("code", 401);
        o.addProperty("msg", "login expired");
        return json(ex, o, StandardCharsets.UTF_8);
    }

    // 用户的翻卡次数；抽奖时用掉一次
    private synchronized int checkIn(HttpExchange ex, String uid, String token, boolean draw) throws IOException {
        JsonObject o = new JsonObject();
        boolean known = false;
        for (String[] u : rows("users.tsv", 2)) {
            known |= u[0].equals(uid) && u[1].equals(token);
        }
        if (!known) {
            o.addProperty("code", 401);
            o.addProperty("msg", "login expired");
            return json(ex, o, StandardCharsets.UTF_8);
        }
        int count = chances(uid, 0);
        JsonObject d = new JsonObject();
        List<String[]> awards = rows("awards.tsv", 2);
        if (draw) {
            if (count <= 0 || awards.isEmpty()) {
                o.addProperty("code", 403);
                o.addProperty("msg", "no chance left");
                return json(ex, o, StandardCharsets.UTF_8);
            }
            String[] a = awards.get((count - 1) % awards.size());
            JsonObject award = new JsonObject();
            award.addProperty("cardShowCount", Integer.parseInt(a[0].trim()));
            award.addProperty("cardShowUnit", a[1].trim());
            d.add("checkAward", award);
            count = chances(uid, -1);
        }
        d.addProperty("checkCount", count);
        return data(ex, d);
    }

    // 用户的翻卡次数加上delta，记回checkins.tsv（uid TAB 次数）
    private synchronized int chances(String uid, long delta) throws IOException {
        StringBuilder others = new StringBuilder();
        long count = 0;
        for (String[] c : rows("checkins.tsv", 2)) {
            if (c[0].equals(uid)) {
                count = Long.parseLong(c[1].trim());
            } else {
                others.append(c[0]).append('\t').append(c[1]).append('\n');
            }
        }
        if (delta != 0) {
            count += delta;
            Files.write(new File(data, "checkins.tsv").toPath(),
                    (others + uid + "\t" + count + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return (int) count;
    }

    // 设备第一次来时给它下一个uid，记在appuids.tsv
    private synchronized String appUid(String devId) throws IOException {
        List<String[]> given = rows("appuids.tsv", 2);
        for (String[] g : given) {
            if (g[0].equals(devId)) {
                return g[1];
            }
        }
        String uid = String.valueOf(100001 + given.size());
        append("appuids.tsv", devId + "\t" + uid);
        return uid;
    }

    // 数据文件里至少有n列的行（'#'开头的是注释）
    private List<String[]> rows(String file, int n) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(data, file);
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] r = line.split("\t");
                if (!line.startsWith("#") && r.length >= n) {
                    rows.add(r);
                }
            }
        }
        return rows;
    }

    private static int data(HttpExchange ex, JsonObject d) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", d);
        return json(ex, o, StandardCharsets.UTF_8);
    }

    private static int notFound(HttpExchange ex, String what, Charset cs) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", "404");
        o.addProperty("msg", what + " not found");
        return json(ex, o, cs);
    }

    private static int json(HttpExchange ex, JsonObject o, Charset cs) throws IOException {
        return send(ex, 200, o.toString().getBytes(cs), "application/json;charset=" + cs.name());
    }

    private static int send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return code;
    }

    private synchronized void append(String file, String line) throws IOException {
        try (FileWriter w = new FileWriter(new File(data, file), StandardCharsets.UTF_8, true)) {
            w.write(line + "\n");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
