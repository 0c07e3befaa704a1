/*
 * Stub server for running the Jalnolin app (ir.jalnolin.app) off-line, on 127.0.0.1:8765. It stands in for
 *  - the app's web API (Urls.API_URL = <jalnolin.base.url>api/v3/<call>): this file and ApiData.java;
 *  - the push register server of GCMUtil (/push/, PushService);
 *  - the device registration server that Shenasa talks to (/shenasa/, ShenasaService);
 *  - the message service of the message library (/message/, MessageService);
 * plus the media files (/media/<name>), POST/GET /stub/reset (start state again, answers "ok") and
 * /stub/live?on=0|1 (live TV switch, answers "ok"; without "on" it answers "on" or "off").
 * State is in memory; answers are computed from the requests. Run alone: java stubserver.StubServer
 * (with org.json on the class path, e.g. the android-all jar).
 *
 * Start data (rebuilt by /stub/reset; times are relative to that moment):
 *  users (id, username, password, key): 1 sara/secret/key-sara, 2 omid/omid123/key-omid, 3 reza/reza123/key-reza,
 *    4 neda/neda123/key-neda, 5 maryam/maryam123/key-maryam. The key is what authNativeApp returns and what the
 *    client then sends as "key". sara follows omid and neda; neda, reza and maryam follow sara (neda is a friend).
 *  links 1..36 (36 newest; 1..3 are days old, 4..36 within the last 24 h). Hot (score >= 5): all but ids 2 and
 *    i%6==5 (5,11,...,35). Owner of link i: [sara,omid,reza,neda,maryam][(i+1)%5], so sara owns 4,9,...,34.
 *    Media: 36 image (new server, "-w<size>"), 35 image (old server, "_<size>"), 34 audio (wav), 33 video,
 *    32 image+audio+video, other even ids one image. Links 8 and 21 are group-only (not on the main list).
 *    Category of link i: 1+i%5 (1 news,2 sport,3 science,4 culture,5 fun); topic: 1+(i/3)%4 for multiples of 3;
 *    group: 1 if i%4==0, else 2 if i%7==0, else 4 if i%11==0, else 5 if i%13==0, else (not multiples of 3)
 *    3,6,7,8,9,10,11,12 in turn from the newest (34->3, 31->6, 29->7, ...). url set for multiples of 3.
 *    Text of link i holds "#<category name>".
 *  tweets 1..30 (30 newest; 1..2 days old). Hot: all but i%6==1 (1,7,...,25). Owner of tweet i: [...][(i+2)%5]
 *    (sara: 3,8,...,28). Text holds "#hello" (even ids) or "#today".
 *  comments: link 36: 1 (omid) <- 2 (sara, reply) <- 3 (omid, reply), 4 (neda); link 29: 5 (omid);
 *    tweet 30: 6 (reza) <- 7 (sara, reply); tweet 28: 8 (neda).
 *  votes given: sara on link 35, tweet 29 and comment 1; omid on link 36.
 *  groups 1..12: 1 "Open group" (free; sara member), 2 "Request group" (needs a request), 3 "Invitation group"
 *    (needs an invitation; join is refused), 4 "Football fans" (sara member), 5 "Book club", 6..12 "Group <n>".
 *  topics 1..4 (Elections, World Cup, New phones, Weather); categories 1..5 (news, sport, science, culture, fun).
 *  events of sara: 1 link 29, 2 tweet 28, 3 group 1 / link 28, 4 follow by reza, 5 live TV, all unread; 6 link 30 read.
 *    events lists only the user's unread ones: a tap (markEvent) takes one off the next answer.
 *  live TV on: rtsp://<host>:8554/live/jalnolin.
 * Lists: 20 posts a page (Link_page / Twitt_page from 1), groups 10 a page (group_page from 1); past the end an
 * empty array. Filters: key, user, tag, follow, hot=1 (score >= 5), interval (hours, 0 = all), group (0 = the main
 * list), subject (topic id), category (0 = all), Link_sort / Twitt_sort "<field>[.desc]" with field time|htime
 * (newest; also the default and "null"), score, comments, id.
 * Calls needing a user (key) answer 403 {status,message} without a valid one: votes, inserts, upload, events,
 * markEvent, groupJoin/Leave, profileData, userFollow/UnFollow. Action replies are {status:"success"|"error",
 * message, ...}; a refused vote says "you have voted before" or "you can not vote on your own post|comment".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import stubserver.ApiData.Res;
import stubserver.ApiData.User;

public class StubServer {

    public static final int PORT = Integer.getInteger("stub.port", 8765);
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            s.createContext("/api/v3/", StubServer::api);
            s.createContext("/push/", new PushService());
            s.createContext("/shenasa/", new ShenasaService());
            s.createContext("/message/", new MessageService());
            s.createContext("/media/", StubServer::media);
            s.createContext("/stub/reset", ex -> { ApiData.reset(); reply(ex, 200, "ok", "text/plain; charset=utf-8"); });
            s.createContext("/stub/live", StubServer::live);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // the port is taken: another class loader (Robolectric sandbox) already runs the server
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP helpers

    /** Request bodies already read, per exchange (exchange attributes are shared by the whole context). */
    private static final Map<HttpExchange, byte[]> BODIES = Collections.synchronizedMap(new WeakHashMap<>());

    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] b = BODIES.get(ex);
        if (b == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(out); }
            b = out.toByteArray();
            BODIES.put(ex, b);
        }
        return b;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, fileName, type; byte[] data;
    }

    static List<Part> multipart(HttpExchange ex) throws IOException {
        List<Part> parts = new ArrayList<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.toLowerCase().startsWith("multipart/")) return parts;
        String boundary = null;
        for (String s : ct.split(";")) {
            s = s.trim();
            if (s.toLowerCase().startsWith("boundary=")) boundary = s.substring(9).replace("\"", "");
        }
        if (boundary == null) return parts;
        byte[] b = body(ex), delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int from = at + delim.length;
            if (from + 1 < b.length && b[from] == '-' && b[from + 1] == '-') break;
            int next = indexOf(b, delim, from);
            if (next < 0) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headEnd < 0 || headEnd > next) break;
            Part p = new Part();
            for (String line : new String(b, from, headEnd - from, StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (l.startsWith("content-disposition:"))
                    for (String a : line.split(";")) {
                        a = a.trim();
                        if (a.startsWith("name=")) p.name = a.substring(5).replace("\"", "");
                        if (a.startsWith("filename=")) p.fileName = a.substring(9).replace("\"", "");
                    }
            }
            int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
            p.data = java.util.Arrays.copyOfRange(b, headEnd + 4, end);
            parts.add(p);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Query string + urlencoded form body + multipart text fields, UTF-8 decoded (later ones win). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().contains("x-www-form-urlencoded"))
            parseForm(new String(body(ex), StandardCharsets.UTF_8), p);
        for (Part part : multipart(ex))
            if (part.fileName == null && part.name != null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
        return p;
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, body, "application/json; charset=utf-8");
    }

    public static void reply(HttpExchange ex, int status, String body, String contentType) throws IOException {
        reply(ex, status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), contentType);
    }

    static void reply(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", contentType);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
            if (body.length > 0 && !head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } finally {
            ex.close();
        }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? "127.0.0.1:" + PORT : h;
    }

    // ------------------------------------------------------------------ handlers

    private static void live(HttpExchange ex) throws IOException {
        String on = params(ex).get("on");
        synchronized (ApiData.LOCK) {
            if (on != null) ApiData.get().live = !(on.equals("0") || on.equalsIgnoreCase("false") || on.equals("off"));
            reply(ex, 200, on != null ? "ok" : ApiData.get().live ? "on" : "off", "text/plain; charset=utf-8");
        }
    }

    private static void media(HttpExchange ex) throws IOException {
        Res r;
        synchronized (ApiData.LOCK) {
            r = ApiData.get().media(decode(ex.getRequestURI().getRawPath().substring("/media/".length())));
        }
        reply(ex, r.status, r.bytes != null ? r.bytes : r.body.getBytes(StandardCharsets.UTF_8), r.type);
    }

    private static void api(HttpExchange ex) throws IOException {
        Res r;
        try {
            String call = ex.getRequestURI().getPath().substring("/api/v3/".length()).replaceAll("/+$", "");
            Map<String, String> p = params(ex);
            byte[] file = null;
            String fileName = p.get("qqfile");
            if (call.equals("upload")) {
                List<Part> parts = multipart(ex);
                file = body(ex);
                for (Part part : parts)
                    if (part.fileName != null) { file = part.data; if (fileName == null) fileName = part.fileName; break; }
            }
            synchronized (ApiData.LOCK) {
                r = call(call, p, host(ex), file, fileName);
            }
        } catch (RuntimeException e) {
            r = new Res(500, ApiData.msg("error", "stub server failure: " + e));
        }
        reply(ex, r.status, r.body, r.type);
    }

    private static Res ok(Object json) { return new Res(200, json.toString()); }

    private static Res call(String call, Map<String, String> p, String host, byte[] file, String fileName) {
        ApiData d = ApiData.get();
        String base = "http://" + host;
        User me = d.byKey(p);
        int id = ApiData.num(p.get("id"), -1);
        JSONArray arr = new JSONArray();
        switch (call) {
            case "linkList":
                for (ApiData.Post x : d.query(true, p, me)) arr.put(d.postJson(base, x, me, false));
                return ok(arr);
            case "twittList":
                if (p.containsKey("id")) {
                    ApiData.Post t = d.post(false, id);
                    if (t != null) arr.put(d.postJson(base, t, me, true));
                } else for (ApiData.Post x : d.query(false, p, me)) arr.put(d.postJson(base, x, me, false));
                return ok(arr);
            case "linkView": {
                ApiData.Post x = d.post(true, id);
                return x == null ? new Res(404, ApiData.msg("error", "the link was not found")) : ok(d.postJson(base, x, me, true));
            }
            case "linkListComment":
            case "twittListComment": {
                boolean link = call.startsWith("link");
                if (d.post(link, id) == null) return new Res(404, ApiData.msg("error", "the post was not found"));
                for (ApiData.Comment c : d.commentsOf(link, id)) arr.put(d.commentJson(base, c, me));
                return ok(arr);
            }
            case "subjectList":
                for (ApiData.Topic t : d.topics.values()) arr.put(d.topicJson(base, t));
                return ok(arr);
            case "groupList": {
                boolean top = !"my_group".equals(p.get("type"));
                List<ApiData.Group> list = new ArrayList<>();
                for (ApiData.Group g : d.groups.values()) if (top || (me != null && g.members.containsKey(me.name))) list.add(g);
                if (top) list.sort((a, b) -> {
                    int c = Long.compare(b.members.values().stream().filter(v -> v == 1).count(),
                            a.members.values().stream().filter(v -> v == 1).count());
                    return c != 0 ? c : Integer.compare(a.id, b.id);
                });
                int page = Math.max(1, ApiData.num(p.get("group_page"), 1)), from = (page - 1) * ApiData.GROUP_PAGE_SIZE;
                for (int i = from; i < Math.min(list.size(), from + ApiData.GROUP_PAGE_SIZE); i++) arr.put(d.groupJson(base, list.get(i), me));
                return ok(arr);
            }
            case "profile": {
                User u = p.get("user") == null ? null : d.users.get(p.get("user"));
                return u == null ? new Res(404, ApiData.msg("error", "the user was not found")) : ok(d.publicProfile(base, u));
            }
            case "curentStream":
                return ok(d.stream(host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host));
            case "authNativeApp":
                return d.signIn(p);
            default:
        }
        boolean known = true;
        switch (call) {
            case "linkVote": case "twittVote": case "linkCommentVote": case "twittCommentVote":
            case "insert": case "insertTwitt": case "insertLinkComment": case "insertTwittComment":
            case "events": case "markEvent": case "groupJoin": case "groupLeave": case "profileData":
            case "userFollow": case "userUnFollow": case "upload":
                break;
            default:
                known = false;
        }
        if (!known) return new Res(404, ApiData.msg("error", "unknown call " + call));
        if (me == null) return new Res(403, ApiData.msg("error", "the key is not valid"));
        switch (call) {
            case "linkVote": return d.vote(true, false, p, me);
            case "twittVote": return d.vote(false, false, p, me);
            case "linkCommentVote": return d.vote(true, true, p, me);
            case "twittCommentVote": return d.vote(false, true, p, me);
            case "insert": return d.insertLink(p, me);
            case "insertTwitt": return d.insertTweet(p, me);
            case "insertLinkComment": return d.insertComment(true, p, me);
            case "insertTwittComment": return d.insertComment(false, p, me);
            case "events": {
                List<ApiData.Event> list = new ArrayList<>();
                for (ApiData.Event e : d.events) if (e.to == me && e.status == 0) list.add(e);
                list.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Integer.compare(b.id, a.id));
                for (ApiData.Event e : list) arr.put(d.eventJson(base, e));
                return ok(arr);
            }
            case "markEvent": {
                int eventId = ApiData.num(p.get("event_id"), -1);
                for (ApiData.Event e : d.events) if (e.to == me && (eventId < 0 || e.id == eventId)) e.status = 1;
                return ok(ApiData.json("status", "success", "message", "marked as read", "cnt_events", d.unread(me)));
            }
            case "groupJoin": return d.joinOrLeave(true, id, me);
            case "groupLeave": return d.joinOrLeave(false, id, me);
            case "profileData": return ok(d.profileData(base, me));
            case "userFollow": return d.followOrNot(true, p.get("fid"), me);
            case "userUnFollow": return d.followOrNot(false, p.get("fid"), me);
            default: return d.upload(base, p, me, fileName, file);
        }
    }
}
