// Part of the stub server (see StubServer.java), which stands in for the app's web API: the in-memory data of that API,
// its start state, the rules each call applies, the JSON the app's parsers read, and the media files it serves.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory data and logic of the stub web API (see StubServer for the calls and the start data).
 * Every public entry runs under {@link #LOCK}; {@link #reset()} rebuilds the start state.
 */
final class ApiData {

    static final Object LOCK = new Object();
    static final int PAGE_SIZE = 20, GROUP_PAGE_SIZE = 10, HOT_SCORE = 5, TWEET_LIMIT = 500;
    static final String PORTAL = "http://www.portal.example";
    static final String[] CATEGORIES = {"", "news", "sport", "science", "culture", "fun"};

    /** A reply: HTTP status, body, content type. */
    static final class Res {
        final int status; final String body; final byte[] bytes; final String type;
        Res(int status, String body) { this(status, body, null, "application/json; charset=utf-8"); }
        Res(int status, String body, byte[] bytes, String type) { this.status = status; this.body = body; this.bytes = bytes; this.type = type; }
    }

    static final class User {
        int id, energy, avatarServer, faults; String name, password, token, fullName, email, city, gender, website, text;
        final Set<String> follows = new LinkedHashSet<>();
    }

    /** A media file: generated images (bytes == null, drawn at the asked width) or stored bytes. */
    static final class MediaFile {
        int id, width, height, serverId, seed; String name, kind, mime, owner; byte[] bytes; MediaFile thumb;
    }

    static final class Post {
        int id, score, category, topic, group, destination = 1; boolean link; long created;
        String title, text, url, location; User user;
        final List<MediaFile> medias = new ArrayList<>();
        final Map<String, Integer> votes = new HashMap<>();
    }

    static final class Comment {
        int id, postId, score; boolean link; long created; String text, thread; User user;
        final Map<String, Integer> votes = new HashMap<>();
    }

    static final class Group {
        int id, membershipType, type, publishType, imageServer; String title, description;
        final Map<String, Integer> members = new LinkedHashMap<>(); // username -> 1 member, 2 pending
    }

    static final class Topic { int id, imageServer; String title, description; }

    static final class Event {
        int id, cntUser, status, linkId; long created; User to, from;
        String nother, description, linkTitle, linkType, linkUrl, childId;
    }

    private static ApiData data = new ApiData();

    final long start = now();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, MediaFile> files = new HashMap<>();
    final Map<Integer, MediaFile> uploads = new HashMap<>();
    final Map<String, byte[]> pngCache = new HashMap<>();
    boolean live = true;
    int nextLink = 1, nextTweet = 1, nextComment = 1, nextEvent = 1, nextMedia = 101;

    static void reset() { synchronized (LOCK) { data = new ApiData(); } }

    static ApiData get() { return data; }

    /** Wall-clock seconds (Instant, not System.currentTimeMillis, which Robolectric redirects to its fake clock). */
    static long now() { return java.time.Instant.now().getEpochSecond(); }

    // ------------------------------------------------------------------ start data

    private ApiData() {
        String[][] u = { // name, password, full name, avatar server, city, gender, website, text, energy
                {"sara", "secret", "Sara Ahmadi", "3", "Tehran", "female", "http://sara.example", "Reading the news", "80"},
                {"omid", "omid123", "Omid Karimi", "1", "Shiraz", "male", "http://omid.example", "null", "55"},
                {"reza", "reza123", "Reza Moradi", "3", "Tabriz", "male", "null", "Football!", "40"},
                {"neda", "neda123", "Neda Rahimi", "1", "Isfahan", "female", "null", "Books and tea", "65"},
                {"maryam", "maryam123", "Maryam Hosseini", "3", "Mashhad", "female", "http://maryam.example", "Hello", "30"}};
        for (String[] r : u) {
            User x = new User();
            x.id = users.size() + 1; x.name = r[0]; x.password = r[1]; x.token = "key-" + r[0]; x.fullName = r[2];
            x.avatarServer = Integer.parseInt(r[3]); x.city = r[4]; x.gender = r[5]; x.website = r[6]; x.text = r[7];
            x.energy = Integer.parseInt(r[8]); x.email = r[0] + "@mail.example"; x.faults = x.id % 2;
            users.put(x.name, x);
            image("u-" + x.name, 200, 200, x.avatarServer);
        }
        follow("sara", "omid"); follow("sara", "neda"); follow("neda", "sara"); follow("reza", "sara");
        follow("omid", "reza"); follow("maryam", "sara"); follow("maryam", "omid");

        String[][] t = {{"Elections", "Everything about the elections"}, {"World Cup", "Matches, goals and fans"},
                {"New phones", "The phones of this season"}, {"Weather", "Snow, rain and sun"}};
        for (String[] r : t) {
            Topic x = new Topic(); x.id = topics.size() + 1; x.title = r[0]; x.description = r[1];
            x.imageServer = x.id % 2 == 1 ? 3 : 1; topics.put(x.id, x);
            image("t" + x.id, 480, 270, x.imageServer);
        }

        // id, title, membership type, type, publish type, members (m: member, p: pending)
        addGroup("Open group", "Anyone can join this group", 1, 1, 1, "sara:m omid:m reza:m neda:m");
        addGroup("Request group", "Joining needs a request", 3, 2, 2, "omid:m maryam:m");
        addGroup("Invitation group", "Members by invitation only", 2, 2, 1, "reza:m");
        addGroup("Football fans", "Goals and matches", 1, 1, 1, "sara:m maryam:m reza:m");
        addGroup("Book club", "What are you reading?", 1, 1, 1, "neda:m");
        for (int i = 6; i <= 12; i++)
            addGroup("Group " + i, "Group number " + i, 1, 1, 1, i % 2 == 0 ? "maryam:m" : "neda:m maryam:m");

        String[] names = users.keySet().toArray(new String[0]);
        long now = start;
        for (int i = 1; i <= 36; i++) {
            Post p = new Post(); p.link = true; p.id = nextLink++;
            p.user = users.get(names[(i + 1) % 5]);
            p.created = i <= 3 ? now - (10 - i) * 86400L : now - (36 - i) * 2400L - 300;
            p.score = i == 2 ? 1 : i % 6 == 5 ? 1 + i % 3 : 5 + (i * 7) % 20;
            p.category = 1 + i % 5;
            p.topic = i % 3 == 0 ? 1 + (i / 3) % 4 : 0;
            p.group = i % 4 == 0 ? 1 : i % 7 == 0 ? 2 : i % 11 == 0 ? 4 : i % 13 == 0 ? 5 : 0;
            p.destination = (i == 8 || i == 21) ? 2 : 1;
            p.url = i % 3 == 0 ? "http://example.com/article/" + i : null;
            p.title = "Link " + i + ": " + CATEGORIES[p.category] + " story number " + i;
            p.text = "This is the text of link " + i + ". #" + CATEGORIES[p.category] + " @" + names[i % 5];
            if (i == 36) p.medias.add(image("l36-img", 480, 320, 3));
            else if (i == 35) p.medias.add(image("l35-img", 400, 300, 1));
            else if (i == 34) p.medias.add(audio("a34.wav"));
            else if (i == 33) p.medias.add(video("v33.mp4", image("l33-thumb", 480, 270, 3)));
            else if (i == 32) {
                p.medias.add(image("l32-img", 480, 360, 3)); p.medias.add(audio("a32.wav"));
                p.medias.add(video("v32.mp4", image("l32-thumb", 320, 240, 1)));
            } else if (i % 2 == 0) p.medias.add(image("l" + i + "-img", 480, 300 + i, i % 4 == 0 ? 3 : 1));
            posts.add(p);
        }
        int[] spare = {3, 6, 7, 8, 9, 10, 11, 12}; // the other links without a group, newest first, in turn
        int k = 0;
        for (int i = posts.size() - 1; i >= 0; i--)
            if (posts.get(i).group == 0 && posts.get(i).topic == 0) posts.get(i).group = spare[k++ % spare.length];
        for (int i = 1; i <= 30; i++) {
            Post p = new Post(); p.link = false; p.id = nextTweet++;
            p.user = users.get(names[(i + 2) % 5]);
            p.created = i <= 2 ? now - (8 - i) * 86400L : now - (30 - i) * 2700L - 120;
            p.score = i % 6 == 1 ? 1 + i % 3 : 5 + (i * 3) % 17;
            p.text = "Tweet " + i + ": a short post #" + (i % 2 == 0 ? "hello" : "today") + " @" + names[(i + 3) % 5];
            posts.add(p);
        }
        // comments with a reply thread
        Comment c1 = addComment(true, 36, null, "omid", "First comment on the newest link", 3, 3000);
        Comment c2 = addComment(true, 36, c1, "sara", "A reply to the first comment", 1, 2400);
        addComment(true, 36, c2, "omid", "A reply to the reply", 0, 1800);
        addComment(true, 36, null, "neda", "Another top comment", 2, 1200);
        addComment(true, 29, null, "omid", "Nice link, Sara", 1, 600);
        Comment c6 = addComment(false, 30, null, "reza", "First comment on the newest tweet", 2, 1500);
        addComment(false, 30, c6, "sara", "Replying to Reza", 0, 900);
        addComment(false, 28, null, "neda", "Good one", 1, 700);
        // votes already given
        vote(post(true, 35), "sara", 1); vote(post(true, 36), "omid", 1);
        vote(post(false, 29), "sara", 1); c1.votes.put("sara", 1);

        // notifications of sara: link, tweet, group link, profile (follow), live TV; one read
        addEvent("sara", "omid", "commented on your link", "link", 29, post(true, 29).title, PORTAL + "/link/29", null, "null", 1, 0, 3600);
        addEvent("sara", "neda", "liked your tweet", "twitt", 28, post(false, 28).text, PORTAL + "/payamak/28", null, "and 2 others", 3, 0, 3000);
        addEvent("sara", "reza", "posted a link in the group", "group", 1, "Open group", PORTAL + "/link/28", "28", "null", 1, 0, 2400);
        addEvent("sara", "reza", "followed you", "fff", 0, "null", "null", null, "null", 1, 0, 1800);
        addEvent("sara", "maryam", "live TV has started", "stream", 0, "Jalnolin live", "null", null, "null", 1, 0, 600);
        addEvent("sara", "neda", "liked your link", "link", 30, post(true, 30).title, PORTAL + "/link/30", null, "null", 1, 1, 7200);
    }

    private void follow(String a, String b) { users.get(a).follows.add(b); }

    private void addGroup(String title, String desc, int membership, int type, int publish, String members) {
        Group g = new Group(); g.id = groups.size() + 1; g.title = title; g.description = desc;
        g.membershipType = membership; g.type = type; g.publishType = publish; g.imageServer = g.id % 2 == 1 ? 3 : 1;
        for (String m : members.split(" ")) g.members.put(m.split(":")[0], m.endsWith(":p") ? 2 : 1);
        groups.put(g.id, g);
        image("g" + g.id, 200, 200, g.imageServer);
    }

    private Comment addComment(boolean link, int postId, Comment parent, String user, String text, int score, long ago) {
        Comment c = new Comment(); c.id = nextComment++; c.link = link; c.postId = postId; c.user = users.get(user);
        c.text = text; c.score = score; c.created = start - ago;
        c.thread = parent == null ? "" + c.id : parent.thread + "-" + c.id;
        comments.add(c);
        return c;
    }

    private void vote(Post p, String user, int v) { p.votes.put(user, v); }

    private Event addEvent(String to, String from, String desc, String type, int linkId, String linkTitle, String url,
                           String childId, String nother, int cntUser, int status, long ago) {
        Event e = new Event(); e.id = nextEvent++; e.to = users.get(to); e.from = users.get(from); e.description = desc;
        e.linkType = type; e.linkId = linkId; e.linkTitle = linkTitle; e.linkUrl = url; e.childId = childId;
        e.nother = nother; e.cntUser = cntUser; e.status = status; e.created = start - ago;
        events.add(e);
        return e;
    }

    private MediaFile image(String name, int w, int h, int server) {
        MediaFile f = new MediaFile(); f.name = name; f.kind = "image"; f.mime = "image/png"; f.width = w; f.height = h;
        f.serverId = server; f.seed = name.hashCode(); files.put(name, f);
        return f;
    }

    private MediaFile audio(String name) {
        MediaFile f = new MediaFile(); f.name = name; f.kind = "audio"; f.mime = "audio/wav"; f.bytes = wav(1);
        f.serverId = 3; files.put(name, f);
        return f;
    }

    private MediaFile video(String name, MediaFile thumb) {
        MediaFile f = new MediaFile(); f.name = name; f.kind = "video"; f.mime = "video/mp4"; f.bytes = mp4();
        f.thumb = thumb; f.width = thumb.width; f.height = thumb.height; f.serverId = thumb.serverId; files.put(name, f);
        return f;
    }

    // ------------------------------------------------------------------ lookups

    User byKey(Map<String, String> p) {
        String k = p.get("key");
        if (k == null) return null;
        for (User u : users.values()) if (u.token.equals(k)) return u;
        return null;
    }

    Post post(boolean link, int id) {
        for (Post p : posts) if (p.link == link && p.id == id) return p;
        return null;
    }

    Comment comment(boolean link, int id) {
        for (Comment c : comments) if (c.link == link && c.id == id) return c;
        return null;
    }

    int commentCount(Post p) {
        int n = 0;
        for (Comment c : comments) if (c.link == p.link && c.postId == p.id) n++;
        return n;
    }

    int unread(User u) {
        int n = 0;
        for (Event e : events) if (e.to == u && e.status == 0) n++;
        return n;
    }

    static int num(String s, int def) {
        if (s == null) return def;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    // ------------------------------------------------------------------ lists

    List<Post> query(boolean link, Map<String, String> p, User me) {
        long now = now();
        String user = p.get("user"), tag = p.get("tag");
        if (!blank(tag) && tag.startsWith("#")) tag = tag.substring(1);
        boolean follow = p.containsKey("follow"), hot = "1".equals(p.get("hot"));
        int hours = num(p.get("interval"), 0), group = num(p.get("group"), 0);
        int subject = num(p.get("subject"), 0), category = num(p.get("category"), 0);
        List<Post> out = new ArrayList<>();
        for (Post x : posts) {
            if (x.link != link) continue;
            if (!blank(user) && !x.user.name.equalsIgnoreCase(user)) continue;
            if (!blank(tag) && !(x.title + " " + x.text).toLowerCase(Locale.ROOT).contains("#" + tag.toLowerCase(Locale.ROOT)))
                continue;
            if (follow && (me == null || !me.follows.contains(x.user.name))) continue;
            if (hot && x.score < HOT_SCORE) continue;
            if (hours > 0 && x.created < now - hours * 3600L) continue;
            if (link) {
                if (group > 0 ? x.group != group : x.destination != 1) continue;
                if (subject > 0 && x.topic != subject) continue;
                if (category > 0 && x.category != category) continue;
            }
            out.add(x);
        }
        String sort = p.get(link ? "Link_sort" : "Twitt_sort");
        if (sort == null) sort = "time.desc";
        boolean desc = sort.endsWith(".desc");
        String field = desc ? sort.substring(0, sort.length() - 5) : sort;
        Comparator<Post> c;
        switch (field) {
            case "score": case "vote": case "votes": case "top":
                c = Comparator.comparingInt((Post x) -> x.score); break;
            case "comments": case "comment": case "cnt_comments":
                c = Comparator.comparingInt(this::commentCount); break;
            case "id":
                c = Comparator.comparingInt((Post x) -> x.id); break;
            default: // time, htime, create_time, null, ...
                c = Comparator.comparingLong((Post x) -> x.created);
        }
        c = c.thenComparingInt(x -> x.id);
        out.sort(desc ? c.reversed() : c);
        int page = Math.max(1, num(p.get(link ? "Link_page" : "Twitt_page"), 1));
        int from = Math.min(out.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(out.subList(from, Math.min(out.size(), from + PAGE_SIZE)));
    }

    List<Comment> commentsOf(boolean link, int postId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.link == link && c.postId == postId) out.add(c);
        out.sort((a, b) -> { // depth first: by the id path of the thread
            String[] x = a.thread.split("-"), y = b.thread.split("-");
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int d = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
                if (d != 0) return d;
            }
            return Integer.compare(x.length, y.length);
        });
        return out;
    }

    // ------------------------------------------------------------------ JSON

    static JSONObject json(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject put(JSONObject j, String k, Object v) {
        try { j.put(k, v); } catch (JSONException e) { throw new IllegalStateException(e); }
        return j;
    }

    static String msg(String status, String message) { return json("status", status, "message", message).toString(); }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000L));
    }

    /** Image address with the size suffix the client rewrites: "-w<size>" (server id >= 3) or "_<size>". */
    static String imageUrl(String base, String name, int server, int size) {
        return base + "/media/" + name + (server >= 3 ? "-w" : "_") + size;
    }

    String avatar(String base, User u) { return imageUrl(base, "u-" + u.name, u.avatarServer, 100); }

    JSONObject userFields(JSONObject j, String base, User u) {
        return put(put(put(put(j, "user", u.name), "user_avatar", avatar(base, u)), "user_id", u.id),
                "user_avatar_serverid", u.avatarServer);
    }

    JSONObject mediaJson(String base, MediaFile f) {
        String src, source = base + "/media/" + f.name;
        int server = f.serverId;
        if (f.kind.equals("image")) src = imageUrl(base, f.name, f.serverId, 480);
        else if (f.kind.equals("video")) { src = imageUrl(base, f.thumb.name, f.thumb.serverId, 480); server = f.thumb.serverId; }
        else src = source;
        double kb = Math.round((f.bytes != null ? f.bytes.length : f.width * f.height * 3) / 102.4) / 10.0;
        return json("id", f.id, "type", f.kind, "src", src, "source", source, "serverid", server,
                "details", json("size", kb, "width", f.width, "height", f.height));
    }

    JSONObject postJson(String base, Post x, User me, boolean single) {
        JSONObject j = json("id", x.id);
        if (x.link) put(put(j, "title", x.title), "url", x.url == null ? "null" : x.url);
        else put(j, "text", x.text);
        userFields(j, base, x.user);
        put(j, "create_timestamp", x.created); put(j, "create_time", date(x.created)); put(j, "score", x.score);
        put(j, "cnt_comments", commentCount(x)); put(j, "is_user_voted", me != null && x.votes.containsKey(me.name));
        put(j, "permalink", PORTAL + (x.link ? "/link/" : "/payamak/") + x.id);
        if (x.location != null) put(j, "location", x.location); // the place sent with a new post
        if (x.link) {
            JSONArray m = new JSONArray();
            for (MediaFile f : x.medias) m.put(mediaJson(base, f));
            put(j, "medias", m); put(j, "cat_id", x.category); put(j, "topic_id", x.topic); put(j, "grp_id", x.group);
            if (single) put(j, "description", x.text); // only the single link carries "description"
        }
        return j;
    }

    JSONObject commentJson(String base, Comment c, User me) {
        JSONObject j = json("id", c.id, "is_user_voted", me != null && c.votes.containsKey(me.name), "text", c.text,
                "thread", c.thread, "score", c.score, "create_time", date(c.created), "create_timestamp", c.created);
        return userFields(j, base, c.user);
    }

    JSONObject groupJson(String base, Group g, User me) {
        int cntLink = 0;
        for (Post p : posts) if (p.link && p.group == g.id) cntLink++;
        int members = 0;
        for (int v : g.members.values()) if (v == 1) members++;
        Integer state = me == null ? null : g.members.get(me.name);
        return json("id", g.id, "title", g.title, "description", g.description,
                "image", imageUrl(base, "g" + g.id, g.imageServer, 200), "image_serverid", g.imageServer,
                "membership_type", g.membershipType, "cnt_link", cntLink, "cnt_members", members,
                "isMember", state == null ? 0 : state, "type", g.type, "publish_type", g.publishType);
    }

    JSONObject topicJson(String base, Topic t) {
        int n = 0;
        for (Post p : posts) if (p.link && p.topic == t.id) n++;
        return json("id", t.id, "title", t.title, "description", t.description,
                "image", imageUrl(base, "t" + t.id, t.imageServer, 480), "image_serverid", t.imageServer, "cnt_link", n);
    }

    JSONObject eventJson(String base, Event e) {
        JSONObject link = json("id", e.linkId, "title", e.linkTitle, "type", e.linkType, "url", e.linkUrl);
        if (e.childId != null) put(link, "child_id", e.childId);
        return json("id", e.id, "andNother", e.nother, "username", e.from.name, "cnt_user", e.cntUser, "status", e.status,
                "description", e.description, "link", link, "date", date(e.created),
                "avatar", json("img", avatar(base, e.from), "img_serverid", e.from.avatarServer));
    }

    /** profileData: the signed-in user's own profile (UserProfile.parseJsonObject). */
    JSONObject profileData(String base, User me) {
        JSONObject groupsJ = new JSONObject(), friends = new JSONObject(), subjects = new JSONObject(), cats = new JSONObject();
        for (Group g : groups.values()) if (Integer.valueOf(1).equals(g.members.get(me.name))) put(groupsJ, "" + g.id, g.title);
        JSONArray relations = new JSONArray();
        for (User u : users.values()) {
            if (u == me) continue;
            boolean out = me.follows.contains(u.name), in = u.follows.contains(me.name);
            if (!out && !in) continue;
            int status = out && in ? 3 : out ? 1 : 2;
            relations.put(json("id", u.id, "username", u.name, "name", u.fullName, "relation_status", status,
                    "avatar", avatar(base, u), "avatar_serverid", u.avatarServer));
            if (status == 3) put(friends, u.name, json("name", u.fullName, "id", u.id));
        }
        for (Topic t : topics.values()) put(subjects, "" + t.id, t.title);
        for (int i = 1; i < CATEGORIES.length; i++) put(cats, "" + i, CATEGORIES[i]);
        int score = 0;
        for (Post p : posts) if (p.user == me) score += p.score;
        JSONObject user = json("username", me.name, "userid", me.id, "fullname", me.fullName, "energy", me.energy,
                "score", "" + score, "avatar", avatar(base, me), "avatar_serverid", me.avatarServer,
                "media_api", base + "/api/v3/upload/", "user_media_api", base + "/media/", "user_email", me.email,
                "api_version", "3", "text", me.text, "cnt_events", unread(me), "groups", groupsJ, "friends", friends,
                "relations", relations);
        return json("user", user, "afs_data", json("subjects", subjects, "categories", cats));
    }

    /** profile: another user's public profile (Profile.parseJson); counters as the server's strings. */
    JSONObject publicProfile(String base, User u) {
        int links = 0, hotLinks = 0, tweets = 0, cmnts = 0, score = 0, pl = 0, nl = 0, pc = 0, nc = 0;
        for (Post p : posts) {
            if (p.user != u) continue;
            score += p.score;
            if (p.link) { links++; if (p.score >= HOT_SCORE) hotLinks++; } else tweets++;
            for (int v : p.votes.values()) if (p.link) { if (v > 0) pl++; else nl++; }
        }
        for (Comment c : comments) {
            if (c.user != u) continue;
            cmnts++;
            for (int v : c.votes.values()) if (v > 0) pc++; else nc++;
        }
        JSONObject user = json("username", u.name, "user_full_name", u.fullName,
                "user_acc", (links == 0 ? 0 : hotLinks * 100 / links) + "%", "user_score", "" + score,
                "user_credit", "" + u.energy, "user_fault_cntr", "" + u.faults, "user_hlink_cntr", "" + hotLinks,
                "user_link_cntr", "" + links, "user_twitt", "" + tweets, "user_cmnt_cntr", "" + cmnts,
                "user_pl", "" + pl, "user_nl", "" + nl, "user_pc", "" + pc, "user_nc", "" + nc, "city", u.city,
                "gender", u.gender, "website", u.website, "avatar", avatar(base, u), "avatar_serverid", u.avatarServer,
                "text", u.text);
        return json("user", user);
    }

    // ------------------------------------------------------------------ actions

    Res vote(boolean link, boolean onComment, Map<String, String> p, User me) {
        int oid = num(p.get("oid"), -1), vv = num(p.get("vv"), 0);
        Map<String, Integer> votes; User owner;
        Post post = null; Comment c = null;
        if (onComment) { c = comment(link, oid); votes = c == null ? null : c.votes; owner = c == null ? null : c.user; }
        else { post = post(link, oid); votes = post == null ? null : post.votes; owner = post == null ? null : post.user; }
        if (votes == null) return new Res(200, msg("error", "this item was not found"));
        if (vv != 1 && vv != -1) return new Res(200, msg("error", "the vote is not valid"));
        if (owner == me) return new Res(200, msg("error", "you can not vote on your own " + (onComment ? "comment" : "post")));
        if (votes.containsKey(me.name)) return new Res(200, msg("error", "you have voted before"));
        votes.put(me.name, vv);
        int score = onComment ? (c.score += vv) : (post.score += vv);
        return new Res(200, json("status", "success", "message", "your vote was saved", "score", score).toString());
    }

    Res insertComment(boolean link, Map<String, String> p, User me) {
        String pre = link ? "LinkComment" : "TwittComment";
        Post post = post(link, num(p.get(pre + (link ? "[link_id]" : "[twitt_id]")), -1));
        String text = p.get(pre + "[text]");
        int parentId = num(p.get(pre + "[parent_id]"), num(p.get("id"), 0));
        Comment parent = parentId > 0 ? comment(link, parentId) : null;
        String error = post == null ? "the post was not found" : blank(text) ? "the comment is empty"
                : parentId > 0 && (parent == null || parent.postId != post.id) ? "the replied comment was not found" : null;
        if (error != null) return new Res(200, json("status", "error", "message", error, "new_id", "0").toString());
        Comment c = new Comment(); c.id = nextComment++; c.link = link; c.postId = post.id; c.user = me; c.text = text;
        c.created = now(); c.thread = parent == null ? "" + c.id : parent.thread + "-" + c.id;
        comments.add(c);
        String url = PORTAL + (link ? "/link/" : "/payamak/") + post.id;
        String type = link ? "link" : "twitt", title = link ? post.title : post.text;
        if (post.user != me) newEvent(post.user, me, "commented on your post", type, post.id, title, url, null);
        if (parent != null && parent.user != me && parent.user != post.user)
            newEvent(parent.user, me, "replied to your comment", type, post.id, title, url, null);
        return new Res(200, json("status", "success", "message", "your comment was saved", "new_id", "" + c.id,
                "thread", c.thread).toString());
    }

    void newEvent(User to, User from, String desc, String type, int linkId, String title, String url, String child) {
        Event e = addEvent(to.name, from.name, desc, type, linkId, title, url, child, "null", 1, 0, 0);
        e.created = now();
    }

    Res insertLink(Map<String, String> p, User me) {
        String title = p.get("ContentForm[title]"), text = p.get("ContentForm[text]"), url = p.get("ContentForm[url]");
        int dest = num(p.get("ContentForm[destination]"), 1), grp = num(p.get("ContentForm[grp_id]"), 0);
        int cat = num(p.get("ContentForm[cat_id]"), 0), topic = num(p.get("ContentForm[topic_id]"), 0);
        List<MediaFile> medias = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (int i = 0; p.containsKey("ContentForm[media][" + i + "]"); i++) {
            String id = p.get("ContentForm[media][" + i + "]");
            MediaFile f = uploads.get(num(id, -1));
            if (f == null) errors.add("media " + id + " is not valid"); else medias.add(f);
        }
        Group g = groups.get(grp);
        if (blank(title)) errors.add("the title is empty");
        if (grp > 0 && g == null) errors.add("the group is not valid");
        if (topic > 0 && !topics.containsKey(topic)) errors.add("the subject is not valid");
        if (dest == 2) {
            if (grp <= 0) errors.add("no group is selected");
            else if (g != null && !Integer.valueOf(1).equals(g.members.get(me.name))) errors.add("you are not a member of this group");
        } else {
            if (blank(text)) errors.add("the text is empty");
            if (cat < 1 || cat >= CATEGORIES.length) errors.add("the category is not valid");
            if (medias.isEmpty() && blank(url)) errors.add("a media or a url is needed");
        }
        if (!errors.isEmpty())
            return new Res(200, json("status", "error", "message", "the link was not saved", "errors", new JSONArray(errors)).toString());
        Post x = new Post(); x.link = true; x.id = nextLink++; x.user = me; x.created = now(); x.title = title;
        x.text = text == null ? "" : text; x.url = blank(url) ? null : url; x.destination = dest == 2 ? 2 : 1;
        x.group = Math.max(grp, 0); x.category = Math.max(cat, 0); x.topic = Math.max(topic, 0);
        x.location = p.get("ContentForm[location]"); x.medias.addAll(medias);
        posts.add(x);
        return new Res(200, json("status", "success", "message", "your link was saved", "id", x.id,
                "permalink", PORTAL + "/link/" + x.id).toString());
    }

    Res insertTweet(Map<String, String> p, User me) {
        String text = p.get("Twitt[text]");
        if (blank(text)) return new Res(200, msg("error", "the text is empty"));
        if (text.length() > TWEET_LIMIT) return new Res(200, msg("error", "the text is too long"));
        Post x = new Post(); x.link = false; x.id = nextTweet++; x.user = me; x.created = now(); x.text = text;
        x.location = p.get("Twitt[location]");
        posts.add(x);
        return new Res(200, json("status", "success", "message", "your tweet was saved", "id", x.id,
                "permalink", PORTAL + "/payamak/" + x.id).toString());
    }

    Res upload(String base, Map<String, String> p, User me, String fileName, byte[] bytes) {
        if (bytes == null || bytes.length == 0) return new Res(200, msg("error", "the file is empty"));
        String name = fileName == null ? "" : fileName;
        try { name = URLDecoder.decode(name, "UTF-8"); } catch (Exception ignored) { }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        int[] dim = dimensions(bytes);
        MediaFile f = new MediaFile(); f.id = nextMedia++; f.owner = me.name; f.bytes = bytes; f.serverId = 3;
        if (dim != null || ext.matches("png|jpe?g|gif|bmp|webp")) {
            f.kind = "image"; f.name = "up" + f.id;
            f.mime = dim != null && bytes[0] == (byte) 0x89 ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg";
            f.width = dim == null ? 480 : dim[0]; f.height = dim == null ? 360 : dim[1];
        } else if (ext.matches("mp3|wav|ogg|m4a|amr|aac")) {
            f.kind = "audio"; f.name = "up" + f.id + "." + ext;
            f.mime = ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/wav" : "audio/" + ext;
        } else {
            f.kind = "video"; f.name = "up" + f.id + "." + (ext.isEmpty() ? "mp4" : ext);
            f.mime = ext.equals("3gp") ? "video/3gpp" : "video/" + (ext.isEmpty() ? "mp4" : ext);
            f.thumb = image("up" + f.id + "-thumb", 480, 270, 3); f.width = 480; f.height = 270;
        }
        files.put(f.name, f); uploads.put(f.id, f);
        JSONObject j = json("status", "success", "message", "the file was uploaded", "id", "" + f.id);
        JSONObject m = mediaJson(base, f);
        put(j, "type", f.kind); put(j, "src", m.opt("src")); put(j, "source", m.opt("source"));
        return new Res(200, j.toString());
    }

    Res joinOrLeave(boolean join, int id, User me) {
        Group g = groups.get(id);
        if (g == null) return new Res(200, msg("error", "the group was not found"));
        Integer state = g.members.get(me.name);
        if (!join) {
            g.members.remove(me.name);
            return new Res(200, msg("success", state != null && state == 2 ? "your request was canceled" : "you left the group"));
        }
        if (state != null) return new Res(200, msg("success", state == 1 ? "you are a member" : "request sent"));
        if (g.membershipType == 2) return new Res(200, msg("error", "this group needs an invitation"));
        g.members.put(me.name, g.membershipType == 3 ? 2 : 1);
        return new Res(200, msg("success", g.membershipType == 3 ? "request sent" : "you are a member"));
    }

    Res followOrNot(boolean follow, String fid, User me) {
        User u = fid == null ? null : users.get(fid);
        if (u == null) return new Res(200, msg("error", "the user was not found"));
        if (u == me) return new Res(200, msg("error", "you can not follow yourself"));
        if (follow) {
            if (me.follows.add(u.name)) newEvent(u, me, "followed you", "fff", 0, "null", "null", null);
            return new Res(200, msg("success", "you follow " + u.name));
        }
        me.follows.remove(u.name);
        return new Res(200, msg("success", "you do not follow " + u.name + " any more"));
    }

    Res signIn(Map<String, String> p) {
        User u = p.get("username") == null ? null : users.get(p.get("username").trim());
        String hash = p.get("hash");
        if (u != null && hash != null && (u.password.equals(unbase64(hash)) || u.password.equals(unbase64(hash.replace(' ', '+')))))
            return new Res(200, json("key", u.token, "message", "welcome " + u.name, "username", u.name).toString());
        return new Res(401, msg("error", "this user is unavailable"));
    }

    static String unbase64(String s) {
        try { return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return null; }
    }

    JSONObject stream(String host) {
        if (!live) return json("is_stream_active", false);
        return json("is_stream_active", true, "stream_data", json("server", host, "port", "8554", "application", "live",
                "stream_name", "jalnolin", "title", "Jalnolin live", "description", "The live program of Jalnolin"));
    }

    // ------------------------------------------------------------------ media files

    /** Serves "name", "name-w<size>", "name-", "name_<size>" and the same with ".png" appended. */
    Res media(String name) {
        MediaFile f = files.get(name);
        int size = 0;
        if (f == null) {
            String n = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
            java.util.regex.Matcher m;
            if ((m = java.util.regex.Pattern.compile("^(.*)-w(\\d*)$").matcher(n)).matches()
                    || (m = java.util.regex.Pattern.compile("^(.*)_(\\d+)$").matcher(n)).matches()) {
                f = files.get(m.group(1)); size = num(m.group(2), 0);
            } else if (n.endsWith("-")) f = files.get(n.substring(0, n.length() - 1));
            else f = files.get(n);
        }
        if (f == null) return new Res(404, "no such file: " + name, null, "text/plain; charset=utf-8");
        if (f.bytes != null) return new Res(200, null, f.bytes, f.mime);
        int w = size > 0 ? Math.max(8, Math.min(size, 480)) : f.width;
        int h = Math.max(1, w * f.height / f.width);
        MediaFile img = f;
        byte[] png = pngCache.computeIfAbsent(f.name + "/" + w, k -> png(w, h, img.seed));
        return new Res(200, null, png, "image/png");
    }

    /** A real PNG (RGB, 8 bit) of a checker pattern in two colours made from the seed. */
    static byte[] png(int w, int h, int seed) {
        try {
            int c1 = 0x404040 | (seed & 0xBFBFBF), c2 = 0xFFFFFF - c1;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = ((x / 16 + y / 16) % 2 == 0) ? c1 : c2;
                        row[1 + x * 3] = (byte) (c >> 16); row[2 + x * 3] = (byte) (c >> 8); row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            int32(ihdr, 0, w); int32(ihdr, 4, h);
            chunk(out, "IHDR", ihdr); chunk(out, "IDAT", raw.toByteArray()); chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void int32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4], crc = new byte[4];
        int32(len, 0, data.length);
        CRC32 c = new CRC32(); c.update(type.getBytes(StandardCharsets.US_ASCII)); c.update(data);
        int32(crc, 0, (int) c.getValue());
        out.write(len); out.write(type.getBytes(StandardCharsets.US_ASCII)); out.write(data); out.write(crc);
    }

    /** A WAV file: 8 kHz, 16 bit mono, the given seconds of silence. */
    static byte[] wav(int seconds) {
        int rate = 8000, dataLen = rate * 2 * seconds;
        byte[] b = new byte[44 + dataLen];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4); le(b, 4, 36 + dataLen, 4);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, b, 8, 8);
        le(b, 16, 16, 4); le(b, 20, 1, 2); le(b, 22, 1, 2); le(b, 24, rate, 4); le(b, 28, rate * 2, 4); le(b, 32, 2, 2); le(b, 34, 16, 2);
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4); le(b, 40, dataLen, 4);
        return b;
    }

    private static void le(byte[] b, int at, int v, int n) { for (int i = 0; i < n; i++) b[at + i] = (byte) (v >>> (8 * i)); }

    /** Bytes that start like an MP4 file (ftyp box, an empty mdat); served as video/mp4. */
    static byte[] mp4() {
        byte[] b = new byte[32];
        int32(b, 0, 24);
        System.arraycopy("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, b, 4, 8); int32(b, 12, 0x200);
        System.arraycopy("isommp41".getBytes(StandardCharsets.US_ASCII), 0, b, 16, 8);
        int32(b, 24, 8); System.arraycopy("mdat".getBytes(StandardCharsets.US_ASCII), 0, b, 28, 4);
        return b;
    }

    /** Width and height of a PNG, GIF or JPEG, or null. */
    static int[] dimensions(byte[] b) {
        if (b.length > 24 && (b[0] & 0xFF) == 0x89 && b[1] == 'P')
            return new int[]{be(b, 16), be(b, 20)};
        if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
            return new int[]{(b[6] & 0xFF) | (b[7] & 0xFF) << 8, (b[8] & 0xFF) | (b[9] & 0xFF) << 8};
        if (b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xFF) == 0xFF) {
                int marker = b[i + 1] & 0xFF, len = (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                    return new int[]{(b[i + 7] & 0xFF) << 8 | (b[i + 8] & 0xFF), (b[i + 5] & 0xFF) << 8 | (b[i + 6] & 0xFF)};
                i += 2 + len;
            }
        }
        return null;
    }

    private static int be(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }
}
