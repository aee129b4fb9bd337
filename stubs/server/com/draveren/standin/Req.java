package com.draveren.standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One API request: its parameters (query string, then a url-encoded or multipart/form-data body) and typed getters. */
final class Req {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    final Map<String, String> params = new HashMap<>();
    final String host;

    Req(HttpExchange ex) throws IOException {
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null || h.isBlank() ? "localhost:" + ex.getLocalAddress().getPort() : h.trim();
        urlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = BOUNDARY.matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) multipart(body, b.group(1));
        else if (body.length > 0) urlEncoded(new String(body, UTF_8));
    }

    private void urlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Bytes are read as ISO-8859-1 (one char per byte) to find the boundaries, then each value is decoded as UTF-8. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, ISO_8859_1), delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (headEnd >= 0 && headEnd < next) {
                Matcher n = NAME.matcher(all.substring(start, headEnd));
                if (n.find()) params.put(n.group(1), new String(all.substring(headEnd + 4, next).getBytes(ISO_8859_1), UTF_8));
            }
            pos = next + 2;
        }
    }

    String p(String k) {
        return params.getOrDefault(k, "");
    }

    String id(String k) {
        return p(k).trim();
    }

    /** The parameter as an int, -1 when absent or not a number. */
    int num(String k) {
        try {
            return Integer.parseInt(id(k));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A message cursor: anything unparsable (e.g. "00:00:00" or "") counts as 0. */
    long cursor(String k) {
        try {
            return Math.max(0, Long.parseLong(id(k)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String time(long t) {
        return format("h:mm a", t);
    }

    String date(long t) {
        return format("MMM dd yyyy", t);
    }

    private String format(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        String tz = id("timezone").replace(' ', '+'); // a "+" may arrive url-decoded as a space
        f.setTimeZone(tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
        return f.format(new Date(t));
    }

    String photoUrl(int photoId) {
        return "http://" + host + "/api/photo.php?id=" + photoId;
    }
}
