package com.draveren.standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in's whole state, seeded from seed.json. Not locked itself: callers hold the Model's monitor. */
final class Model {
    static final long MIN = 60_000L;

    static final class User { int id; String email = "", password = "", name = "", city = "", image = "", regId = ""; }
    static final class Venue { String id = "", name = "", city = "", lat = "", lng = ""; }
    static final class Sentence { int id; String text = ""; }
    /** A group message (to = 0), a one-to-one message, or a photo comment; seq is the global message cursor. */
    static final class Msg { long seq, time; int from, to; String text = ""; boolean read = true; }
    static final class Photo { int id, huddle, user; byte[] data; long time; final List<Msg> comments = new ArrayList<>(); }
    static final class Link { int a, b; long time; }
    record Pair(int a, int b) {}

    static final class Huddle {
        int id, creator, sentence, duration, limit;
        String venue = "", fsq = "0", lat = "", lng = "";
        long created;
        final Set<Integer> joined = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>();
        final List<Photo> photos = new ArrayList<>();

        long end() { return created + duration * MIN; }
        int minutesLeft(long now) { long d = end() - now; return d <= 0 ? 0 : (int) ((d + MIN - 1) / MIN); }
        boolean live(long now) { return minutesLeft(now) > 0; }
        boolean tookPart(int user) { return creator == user || joined.contains(user); }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Sentence> sentences = new LinkedHashMap<>();
    final Map<String, Venue> venues = new LinkedHashMap<>();
    final Map<Integer, Huddle> huddles = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Msg> personal = new ArrayList<>();
    final List<Link> links = new ArrayList<>();
    final Set<Pair> requests = new LinkedHashSet<>();     // from -> to
    final Map<Pair, Integer> ratings = new HashMap<>();   // rater -> rated : -1, 0, 1
    List<Integer> timing = List.of();
    long seq;
    int nextHuddle = 1, nextPhoto = 1;

    // ---- seed file shape
    private static final class Seed {
        List<Integer> timing = List.of();
        List<User> users = List.of();
        List<Sentence> sentences = List.of();
        List<Venue> venues = List.of();
        List<int[]> friendships = List.of(), requests = List.of(), ratings = List.of(); // [a,b,minutesAgo] [from,to] [rater,rated,points]
        List<SeedHuddle> huddles = List.of();
        List<SeedMsg> messages = List.of();
        List<SeedPhoto> photos = List.of();
    }
    private static final class SeedHuddle {
        int creator, sentence, duration, startedAgo, limit;
        String venue = "", name = "";
        List<Integer> joined = List.of(), invited = List.of();
    }
    /** huddle > 0: a group message in that huddle; otherwise one-to-one from -> to. */
    private static final class SeedMsg { int huddle, from, to, minutesAgo; String text = ""; boolean read = true; }
    private static final class SeedPhoto { int huddle, user, minutesAgo; String base64 = ""; List<SeedMsg> comments = List.of(); }

    static Model load(Path file) throws IOException {
        Seed s;
        try (Reader in = Files.newBufferedReader(file)) {
            s = new Gson().fromJson(in, Seed.class);
        }
        Model m = new Model();
        long now = System.currentTimeMillis();
        m.timing = s.timing;
        s.users.forEach(u -> m.users.put(u.id, u));
        s.sentences.forEach(x -> m.sentences.put(x.id, x));
        s.venues.forEach(v -> m.venues.put(v.id, v));
        for (int[] f : s.friendships) m.link(f[0], f[1], now - (f.length > 2 ? f[2] : 0) * MIN);
        for (int[] q : s.requests) m.requests.add(new Pair(q[0], q[1]));
        for (int[] q : s.ratings) m.ratings.put(new Pair(q[0], q[1]), q[2]);
        for (SeedHuddle h : s.huddles) {
            Venue v = m.venues.get(h.venue);
            Huddle x = v != null
                    ? m.addHuddle(h.creator, h.sentence, v.name, v.id, v.lat, v.lng, now - h.startedAgo * MIN, h.duration, h.limit)
                    : m.addHuddle(h.creator, h.sentence, h.name, "0", "", "", now - h.startedAgo * MIN, h.duration, h.limit);
            x.joined.addAll(h.joined);
            x.invited.addAll(h.invited);
        }
        List<SeedMsg> msgs = new ArrayList<>(s.messages);
        msgs.sort(Comparator.comparingInt((SeedMsg x) -> -x.minutesAgo)); // cursor order follows time order
        for (SeedMsg x : msgs) {
            Msg n = m.msg(x.from, x.huddle > 0 ? 0 : x.to, x.text, now - x.minutesAgo * MIN);
            n.read = x.read;
            (x.huddle > 0 ? m.huddles.get(x.huddle).msgs : m.personal).add(n);
        }
        for (SeedPhoto p : s.photos) {
            Photo ph = m.addPhoto(p.huddle, p.user, Base64.getMimeDecoder().decode(p.base64), now - p.minutesAgo * MIN);
            for (SeedMsg c : p.comments) ph.comments.add(m.msg(c.from, 0, c.text, now - c.minutesAgo * MIN));
        }
        return m;
    }

    Msg msg(int from, int to, String text, long time) {
        Msg x = new Msg();
        x.seq = ++seq;
        x.from = from;
        x.to = to;
        x.text = text;
        x.time = time;
        return x;
    }

    Huddle addHuddle(int creator, int sentence, String venue, String fsq, String lat, String lng, long created, int duration, int limit) {
        Huddle h = new Huddle();
        h.id = nextHuddle++;
        h.creator = creator;
        h.sentence = sentence;
        h.venue = venue;
        h.fsq = fsq;
        h.lat = lat;
        h.lng = lng;
        h.created = created;
        h.duration = duration;
        h.limit = limit;
        huddles.put(h.id, h);
        return h;
    }

    Photo addPhoto(int huddle, int user, byte[] data, long time) {
        Photo p = new Photo();
        p.id = nextPhoto++;
        p.huddle = huddle;
        p.user = user;
        p.data = data;
        p.time = time;
        huddles.get(huddle).photos.add(p);
        photos.put(p.id, p);
        return p;
    }

    void link(int a, int b, long time) {
        Link l = new Link();
        l.a = a;
        l.b = b;
        l.time = time;
        links.add(l);
    }

    boolean friends(int a, int b) {
        return links.stream().anyMatch(l -> l.a == a && l.b == b || l.a == b && l.b == a);
    }

    /** The user's friends, most recent link first. */
    List<Integer> friendsOf(int u) {
        List<Integer> out = new ArrayList<>();
        for (int i = links.size() - 1; i >= 0; i--) {
            Link l = links.get(i);
            if (l.a == u) out.add(l.b);
            else if (l.b == u) out.add(l.a);
        }
        return out;
    }

    String name(int u) { User x = users.get(u); return x == null ? "" : x.name; }
    String image(int u) { User x = users.get(u); return x == null ? "" : x.image; }
    String sentence(Huddle h) { Sentence s = sentences.get(h.sentence); return s == null ? "" : s.text; }

    int points(int u) {
        return ratings.entrySet().stream().filter(e -> e.getKey().b() == u).mapToInt(Map.Entry::getValue).sum();
    }

    String regId(String userId) {
        try {
            User u = users.get(Integer.parseInt(userId.trim()));
            return u == null ? null : u.regId;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
