package com.draveren.standin;

import static java.util.stream.Collectors.toList;

import com.draveren.standin.Model.Huddle;
import com.draveren.standin.Model.Link;
import com.draveren.standin.Model.Msg;
import com.draveren.standin.Model.Pair;
import com.draveren.standin.Model.Photo;
import com.draveren.standin.Model.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The endpoints: each computes a JSON-ready reply (maps, lists, strings) from the request and the model. */
final class Api {
    /** Thrown to refuse a request: becomes {"success":"0","msg":...}. */
    static final class Refused extends RuntimeException {
        Refused(String msg) { super(msg, null, false, false); }
    }

    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Model m;

    Api(Model m) {
        this.m = m;
        routes.put("login.php", this::login);
        routes.put("latest.php", this::latest);
        routes.put("set_regid.php", this::setRegId);
        routes.put("list_sentence.php", this::sentences);
        routes.put("location_listing.php", this::venues);
        routes.put("create_hobnob.php", this::create);
        routes.put("view_hobnob.php", this::view);
        routes.put("list_hobnob_message_after.php", this::groupAfter);
        routes.put("send_message_hobnob.php", this::groupSend);
        routes.put("list_hobnob_message_before.php", this::groupBefore);
        routes.put("join_hobnob.php", this::join);
        routes.put("unjoin_hobnob.php", this::unjoin);
        routes.put("invite.php", this::invite);
        routes.put("all_users_linked.php", this::joinedUsers);
        routes.put("links.php", this::links);
        routes.put("ref_past_hobnob_images.php", this::pastImages);
        routes.put("hobnob_add_photo.php", this::addPhoto);
        routes.put("viewPhoto.php", this::viewPhoto);
        routes.put("hobnob_add_comment_photo.php", this::addComment);
        routes.put("trending.php", this::trending);
        routes.put("search_user_hobnob.php", this::search);
        routes.put("reload_messages.php", this::conversations);
        routes.put("user_message_listing.php", this::chat);
        routes.put("list_user_message_after.php", this::chatAfter);
        routes.put("send_message_user.php", this::chatSend);
        routes.put("list_user_message_before.php", this::chatBefore);
        routes.put("myprofile.php", this::myProfile);
        routes.put("user_detail.php", this::userDetail);
        routes.put("send_request.php", this::sendRequest);
        routes.put("approve_request.php", this::approveRequest);
        routes.put("reject_request.php", this::rejectRequest);
        routes.put("unfriend.php", this::unfriend);
        routes.put("rate_user.php", this::rate);
        routes.put("change_password.php", this::changePassword);
        routes.put("view_user_links.php", this::userLinks);
    }

    Object call(Function<Req, Object> endpoint, Req r) {
        try {
            return endpoint.apply(r);
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    // ---- JSON and lookup helpers

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = o("success", "1");
        map.putAll(o(kv));
        return map;
    }

    static Map<String, Object> fail(String msg) {
        return o("success", "0", "msg", msg);
    }

    private static String s(Object x) { return String.valueOf(x); }
    private static long now() { return System.currentTimeMillis(); }
    private static boolean has(String text, String keyword) { return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)); }
    private static <T> List<T> last(List<T> xs, int n) { return xs.subList(Math.max(0, xs.size() - n), xs.size()); }

    private static void check(boolean ok, String msg) {
        if (!ok) throw new Refused(msg);
    }

    private User user(Req r, String key) {
        User u = m.users.get(r.num(key));
        check(u != null, "Unknown user");
        return u;
    }

    private Huddle huddle(Req r) {
        Huddle h = m.huddles.get(r.num("hobnob_id"));
        check(h != null, "Unknown huddle");
        return h;
    }

    /** Huddles matching the test, newest first. */
    private List<Huddle> huddles(Predicate<Huddle> test) {
        return m.huddles.values().stream().filter(test)
                .sorted(Comparator.comparingLong((Huddle h) -> -h.created).thenComparingInt(h -> -h.id)).collect(toList());
    }

    private List<Huddle> live(Predicate<Huddle> test) {
        long now = now();
        return huddles(h -> h.live(now) && test.test(h));
    }

    // ---- beans

    private Map<String, Object> row(String type, String hnid, int uid1, String uid2, String uname2, String action,
                                    String location, String minutes, String lat, String lng) {
        return o("type", type, "hnid", hnid, "uid1", s(uid1), "uid2", uid2, "uname1", m.name(uid1), "uname2", uname2,
                "action", action, "locationName", location, "minutes", minutes, "lat", lat, "lng", lng, "image", m.image(uid1));
    }

    private Map<String, Object> huddleRow(Huddle h) {
        return row("1", s(h.id), h.creator, "", "", m.sentence(h), h.venue, s(h.minutesLeft(now())), h.lat, h.lng);
    }

    private List<Object> huddleRows(List<Huddle> hs) {
        return hs.stream().map(this::huddleRow).collect(toList());
    }

    private Map<String, Object> userBean(int u) {
        return o("user_id", s(u), "name", m.name(u), "image", m.image(u));
    }

    private Map<String, Object> msgBean(Msg x, Req r) {
        return o("user_id", s(x.from), "userId1", s(x.from), "name", m.name(x.from), "image", m.image(x.from), "message", x.text,
                "time", r.time(x.time), "created_on", r.date(x.time), "createdOn", s(x.seq));
    }

    private List<Object> msgBeans(Stream<Msg> xs, Req r) {
        return xs.map(x -> msgBean(x, r)).collect(toList());
    }

    private Map<String, Object> commentBean(Msg c, Req r) {
        return o("name", m.name(c.from), "image", m.image(c.from), "comment_text", c.text, "time", r.time(c.time), "createdOn", s(c.seq));
    }

    // ---- session, feed, sentences, venues

    private Object login(Req r) {
        String email = r.id("email");
        User u = m.users.values().stream().filter(x -> x.email.equalsIgnoreCase(email) && x.password.equals(r.p("password")))
                .findFirst().orElseThrow(() -> new Refused("Invalid email or password"));
        return ok("msg", "Welcome back, " + u.name, "user_id", s(u.id),
                "profile", o("user_id", s(u.id), "name", u.name, "email", u.email, "location", u.city, "image_url", u.image),
                "timing", m.timing);
    }

    private Object latest(Req r) {
        User u = user(r, "user_id");
        List<Integer> friends = m.friendsOf(u.id);
        List<Object> rows = new ArrayList<>();
        for (Huddle h : live(h -> true)) {
            if (h.creator == u.id || friends.contains(h.creator) || h.invited.contains(u.id)) {
                rows.add(huddleRow(h));
                continue;
            }
            Integer friend = null; // the friend who joined last
            for (int j : h.joined) if (friends.contains(j)) friend = j;
            if (friend != null)
                rows.add(row("3", s(h.id), friend, "", "", "joined " + m.name(h.creator) + " who " + m.sentence(h),
                        h.venue, s(h.minutesLeft(now())), h.lat, h.lng));
        }
        for (int i = m.links.size() - 1; i >= 0; i--) {
            Link l = m.links.get(i);
            if (l.a == u.id || l.b == u.id || friends.contains(l.a) || friends.contains(l.b))
                rows.add(row("2", "", l.a, s(l.b), m.name(l.b), "is now linked with", "", "", "", ""));
        }
        long unread = m.personal.stream().filter(x -> x.to == u.id && !x.read).count();
        return ok("unread", s(unread), "data", rows);
    }

    private Object setRegId(Req r) {
        User u = user(r, "user_id");
        u.regId = r.id("reg_id");
        return ok("msg", "Registration id saved");
    }

    private Object sentences(Req r) {
        return ok("sentence", m.sentences.values().stream().map(x -> o("id", s(x.id), "sentence1", x.text)).collect(toList()));
    }

    private Object venues(Req r) {
        String city = r.id("city"), keyword = r.id("venue");
        return m.venues.values().stream().filter(v -> v.city.equalsIgnoreCase(city) && has(v.name, keyword))
                .map(v -> o("foursquareId", v.id, "name", v.name, "lat", v.lat, "lng", v.lng)).collect(toList());
    }

    // ---- huddles

    private Object create(Req r) {
        User u = user(r, "user_id");
        check(m.sentences.containsKey(r.num("sentence_id")), "Unknown sentence");
        int minutes = r.num("time");
        check(minutes > 0, "Please choose how long the huddle lasts");
        boolean limited = r.id("limit").equalsIgnoreCase("y");
        int room = limited ? r.num("roomfor") : 0;
        check(!limited || room >= 1, "Please say how many people the huddle has room for");
        String fsq = r.id("foursquare_id").isEmpty() ? "0" : r.id("foursquare_id");
        Model.Venue v = m.venues.get(fsq);
        String name = !r.id("name").isEmpty() ? r.id("name") : v != null ? v.name : "";
        check(!name.isEmpty(), "Please choose a place");
        String lat = "", lng = "";
        if (!fsq.equals("0")) {
            lat = !r.id("lat").isEmpty() || v == null ? r.id("lat") : v.lat;
            lng = !r.id("lng").isEmpty() || v == null ? r.id("lng") : v.lng;
        }
        Huddle h = m.addHuddle(u.id, r.num("sentence_id"), name, fsq, lat, lng, now(), minutes, room);
        return ok("msg", "Huddle created", "hnid", s(h.id));
    }

    private Object view(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        Map<String, Object> data = huddleRow(h);
        boolean friend = u.id != h.creator && (m.friends(u.id, h.creator) || h.invited.contains(u.id));
        data.put("Isfriend", friend ? "1" : "0");
        data.put("mystatus", h.joined.contains(u.id) ? "1" : "0");
        return ok("msg", "", "time_stamp", s(m.seq), "hobnob_data", data, "messages", msgBeans(last(h.msgs, 30).stream(), r));
    }

    private List<Object> othersAfter(Huddle h, int me, long cursor, Req r) {
        return msgBeans(h.msgs.stream().filter(x -> x.from != me && x.seq > cursor), r);
    }

    private Object groupAfter(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        return ok("time", o("minutes", s(h.minutesLeft(now()))), "time_stamp", s(m.seq),
                "messages", othersAfter(h, u.id, r.cursor("time_stamp"), r));
    }

    private Object groupSend(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        check(h.live(now()), "This huddle is over");
        check(!r.p("message").trim().isEmpty(), "Message is empty");
        h.msgs.add(m.msg(u.id, 0, r.p("message"), now()));
        return ok("msg", "Message sent", "time_stamp", s(m.seq), "messages", othersAfter(h, u.id, r.cursor("time_stamp"), r));
    }

    private Object groupBefore(Req r) {
        Huddle h = huddle(r);
        long before = r.cursor("time_stamp");
        List<Msg> older = h.msgs.stream().filter(x -> x.seq < before).collect(toList());
        return ok("messages", msgBeans(last(older, 30).stream(), r));
    }

    private Object join(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        check(h.live(now()), "This huddle is over");
        check(h.creator != u.id, "You created this huddle");
        check(!h.joined.contains(u.id), "You already joined this huddle");
        check(h.limit == 0 || h.joined.size() < h.limit, "This huddle is full");
        h.joined.add(u.id);
        return ok("msg", "You joined the huddle");
    }

    private Object unjoin(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        check(h.joined.remove(u.id), "You have not joined this huddle");
        return ok("msg", "You left the huddle");
    }

    private Object invite(Req r) {
        user(r, "userId");
        Huddle h = huddle(r);
        check(h.live(now()), "This huddle is over");
        List<Integer> ids = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("friends")).getAsJsonArray()) {
                int id = Integer.parseInt(e.getAsJsonObject().get("id").getAsString().trim());
                if (m.users.containsKey(id) && id != h.creator) ids.add(id);
            }
        } catch (RuntimeException e) {
            throw new Refused("Invalid friends list");
        }
        check(!ids.isEmpty(), "Please choose friends to invite");
        h.invited.addAll(ids);
        return ok("msg", ids.size() == 1 ? "1 friend invited" : ids.size() + " friends invited");
    }

    private Object joinedUsers(Req r) {
        Huddle h = huddle(r);
        return ok("msg", "", "users", h.joined.stream().map(this::userBean).collect(toList()));
    }

    private Object trending(Req r) {
        user(r, "user_id");
        List<Huddle> hs = live(h -> true);
        hs.sort(Comparator.comparingInt((Huddle h) -> -h.joined.size())); // stable: ties stay newest first
        return ok("trending", huddleRows(hs));
    }

    private Object search(Req r) {
        User me = user(r, "user_id");
        String k = r.id("keyword");
        List<Object> rows = new ArrayList<>();
        if (!k.isEmpty()) {
            for (User u : m.users.values())
                if (u.id != me.id && has(u.name, k)) rows.add(row("2", "", u.id, "", u.city, "from", "", "", "", ""));
            rows.addAll(huddleRows(live(h -> has(m.sentence(h), k) || has(h.venue, k))));
        }
        return ok("data", rows);
    }

    // ---- photos of past huddles

    private Object pastImages(Req r) {
        user(r, "user_id");
        long before;
        try {
            before = r.id("time").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.id("time"));
        } catch (NumberFormatException e) {
            before = Long.MAX_VALUE;
        }
        long limit = before, now = now();
        List<Object> page = m.huddles.values().stream().filter(h -> !h.live(now) && !h.photos.isEmpty() && h.end() < limit)
                .sorted(Comparator.comparingLong((Huddle h) -> -h.end())).limit(5)
                .map(h -> o("name", m.name(h.creator), "action", m.sentence(h), "locationName", h.venue, "time", s(h.end()),
                        "images", h.photos.stream().map(p -> o("id", s(p.id), "image", r.photoUrl(p.id))).collect(toList())))
                .collect(toList());
        return ok("past_hobnob_images", page);
    }

    private Object addPhoto(Req r) {
        User u = user(r, "user_id");
        Huddle h = huddle(r);
        check(!h.live(now()), "Photos can be added once the huddle is over");
        check(h.tookPart(u.id), "Only people who took part in this huddle can add photos");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.p("image").trim());
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        check(data.length > 0, "The image could not be read");
        Photo p = m.addPhoto(h.id, u.id, data, now());
        return ok("msg", "Photo added", "photo_id", s(p.id));
    }

    private Photo photo(Req r) {
        Photo p = m.photos.get(r.num("photo_id"));
        check(p != null, "Unknown photo");
        return p;
    }

    private Object viewPhoto(Req r) {
        Photo p = photo(r);
        return ok("photo", o("id", s(p.id), "locationName", m.huddles.get(p.huddle).venue, "image", r.photoUrl(p.id)),
                "comments", p.comments.stream().map(c -> commentBean(c, r)).collect(toList()));
    }

    private Object addComment(Req r) {
        User u = user(r, "user_id");
        Photo p = photo(r);
        check(!r.p("comment").trim().isEmpty(), "Comment is empty");
        long after = r.cursor("time");
        p.comments.add(m.msg(u.id, 0, r.p("comment"), now()));
        return ok("all_comments", p.comments.stream().filter(c -> c.seq > after).map(c -> commentBean(c, r)).collect(toList()));
    }

    // ---- one-to-one messages

    private Stream<Msg> between(int a, int b) {
        return m.personal.stream().filter(x -> x.from == a && x.to == b || x.from == b && x.to == a);
    }

    private Object conversations(Req r) {
        User me = user(r, "user_id");
        Map<Integer, Msg> lastByOther = new LinkedHashMap<>();
        for (Msg x : m.personal) {
            if (x.from == me.id) lastByOther.put(x.to, x);
            else if (x.to == me.id) lastByOther.put(x.from, x);
        }
        List<Object> out = lastByOther.entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue().seq)).map(e -> {
            Msg x = e.getValue();
            return o("id", s(e.getKey()), "name", m.name(e.getKey()), "image", m.image(e.getKey()), "message", x.text,
                    "time", r.time(x.time), "created_on", r.date(x.time), "read", x.to == me.id && !x.read ? "n" : "y");
        }).collect(toList());
        return ok("msg", "", "messages", out);
    }

    /** Messages from userId2 to userId1 after the cursor, marked read. */
    private List<Object> incomingAfter(User me, User other, Req r) {
        long after = r.cursor("time_stamp");
        List<Msg> xs = m.personal.stream().filter(x -> x.from == other.id && x.to == me.id && x.seq > after).collect(toList());
        xs.forEach(x -> x.read = true);
        return msgBeans(xs.stream(), r);
    }

    private Object chat(Req r) {
        User me = user(r, "userId1"), other = user(r, "userId2");
        List<Msg> xs = last(between(me.id, other.id).collect(toList()), 30);
        m.personal.stream().filter(x -> x.from == other.id && x.to == me.id).forEach(x -> x.read = true);
        return ok("time_stamp", s(m.seq), "messages", msgBeans(xs.stream(), r));
    }

    private Object chatAfter(Req r) {
        User me = user(r, "userId1"), other = user(r, "userId2");
        return ok("time_stamp", s(m.seq), "messages", incomingAfter(me, other, r));
    }

    private Object chatSend(Req r) {
        User me = user(r, "userId1"), other = user(r, "userId2");
        check(!r.p("message").trim().isEmpty(), "Message is empty");
        Msg x = m.msg(me.id, other.id, r.p("message"), now());
        x.read = false;
        m.personal.add(x);
        return ok("msg", "Message sent", "time_stamp", s(m.seq), "messages", incomingAfter(me, other, r));
    }

    private Object chatBefore(Req r) {
        User me = user(r, "userId1"), other = user(r, "userId2");
        long before = r.cursor("time_stamp");
        return ok("messages", msgBeans(last(between(me.id, other.id).filter(x -> x.seq < before).collect(toList()), 30).stream(), r));
    }

    // ---- profiles, links, ratings

    private Object myProfile(Req r) {
        User u = user(r, "user_id");
        long now = now();
        List<Huddle> past = huddles(h -> !h.live(now) && h.tookPart(u.id));
        past.sort(Comparator.comparingLong((Huddle h) -> -h.end()));
        return ok("profile", o("image_url", u.image, "name", u.name, "location", u.city, "rating", s(m.points(u.id))),
                "hobnobs", huddleRows(live(h -> h.tookPart(u.id))), "past_hobnobs", huddleRows(past));
    }

    private Object userDetail(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        int friend = m.friends(me.id, u.id) ? 1 : m.requests.contains(new Pair(me.id, u.id)) ? 2
                : m.requests.contains(new Pair(u.id, me.id)) ? 3 : 0;
        List<Object> mine = live(h -> h.creator == me.id).stream().map(h -> o("hnid", s(h.id), "action", m.sentence(h),
                "locationName", h.venue, "minutes", s(h.minutesLeft(now())))).collect(toList());
        return ok("msg", "", "profile", o("name", u.name, "location", u.city, "image_url", u.image),
                "rating", o("total_points", s(m.points(u.id)), "myrating", s(m.ratings.getOrDefault(new Pair(me.id, u.id), 0))),
                "friend", friend, "hobnobs", huddleRows(live(h -> h.tookPart(u.id))), "myhobnob", mine);
    }

    private Object links(Req r) {
        User u = user(r, "userId");
        return ok("friends", m.friendsOf(u.id).stream().map(f -> o("id", s(f), "name", m.name(f), "image", m.image(f))).collect(toList()),
                "pending", m.requests.stream().filter(q -> q.b() == u.id)
                        .map(q -> o("id", s(q.a()), "name", m.name(q.a()), "image", m.image(q.a()))).collect(toList()));
    }

    private Object userLinks(Req r) {
        User u = user(r, "user_id");
        return ok("users", m.friendsOf(u.id).stream().map(this::userBean).collect(toList()));
    }

    /** If userId2 had already asked userId1, sending a request back approves theirs. */
    private Object sendRequest(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        check(me.id != u.id, "You can't link with yourself");
        check(!m.friends(me.id, u.id), "You are already linked");
        check(!m.requests.contains(new Pair(me.id, u.id)), "Request already sent");
        if (m.requests.remove(new Pair(u.id, me.id))) {
            m.link(u.id, me.id, now());
            return ok("msg", "You are now linked with " + u.name);
        }
        m.requests.add(new Pair(me.id, u.id));
        return ok("msg", "Request sent");
    }

    private Object approveRequest(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        check(m.requests.remove(new Pair(u.id, me.id)), "No such request");
        m.link(u.id, me.id, now());
        return ok("msg", "You are now linked with " + u.name);
    }

    private Object rejectRequest(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        check(m.requests.remove(new Pair(u.id, me.id)), "No such request");
        return ok("msg", "Request rejected");
    }

    private Object unfriend(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        check(m.links.removeIf(l -> l.a == me.id && l.b == u.id || l.a == u.id && l.b == me.id), "You are not linked");
        return ok("msg", "Link removed");
    }

    private Object rate(Req r) {
        User me = user(r, "userId1"), u = user(r, "userId2");
        check(me.id != u.id, "You can't rate yourself");
        int p = r.num("points");
        check(p == 1 || p == -1, "Points must be 1 or -1");
        Pair key = new Pair(me.id, u.id);
        int mine = Math.max(-1, Math.min(1, m.ratings.getOrDefault(key, 0) + p));
        m.ratings.put(key, mine);
        return ok("msg", "Thanks for rating", "total_points", s(m.points(u.id)), "myrating", s(mine));
    }

    private Object changePassword(Req r) {
        User u = user(r, "user_id");
        check(u.password.equals(r.p("old_pass")), "Old password is incorrect");
        check(!r.p("new_pass").isEmpty(), "New password can't be empty");
        u.password = r.p("new_pass");
        return ok("msg", "Password changed");
    }
}
