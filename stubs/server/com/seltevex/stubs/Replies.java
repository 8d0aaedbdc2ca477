// Part of the replacement server that stands in for the app's web servers (see ReplacementServer):
// the replies, each computed from the request, the route data (RouteData, from kmb.sql) and the
// server's own data file (stubs/server/data/server.properties).
package com.seltevex.stubs;

import static com.seltevex.stubs.ReplacementServer.json;
import static com.seltevex.stubs.ReplacementServer.xml;

import com.seltevex.stubs.ReplacementServer.Reply;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.atomic.*;
import java.util.zip.*;

final class Replies {
    static final String NOTICE_PREFIX = "http://webservice.example/notice/";
    static final String PROMO_PREFIX = "http://webservice.appvendor.example/promo/";
    static final String UPDATES = "http://updates.example/";
    static final String ADS = "http://adservice.example/ads_v2/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(RouteData.ZONE);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] TAGS = {"interchange_area", "first_route_no", "first_bound", "first_stop_seq", "second_route_no", "second_bound", "second_stop_seq"};
    private static final int[] PALETTE = {0x2f6db5, 0x2e8b57, 0xc0392b, 0x8e44ad, 0xd35400, 0x16a085};

    private final RouteData data;
    private final Properties props = new Properties();
    private final AtomicInteger counter;

    Replies(Path root, AtomicInteger counter) throws IOException {
        this.counter = counter;
        data = new RouteData(root.resolve("src/main/db/kmb.sql"));
        try (Reader r = Files.newBufferedReader(root.resolve("stubs/server/data/server.properties"), StandardCharsets.UTF_8)) {
            props.load(r);
        }
    }

    Reply reply(String path, String rawQuery) throws Exception {
        Map<String, String> q = query(rawQuery);
        String action = q.getOrDefault("action", "");
        String lang = lang(q.get("lang"));
        if (path.endsWith("/api.php") || path.equals("/")) {
            switch (action) {
                case "geteta": return ok(geteta(q));
                case "getkmb_routebound_passenger_info": return ok(notices(q, lang, false));
                case "getkmb_routebound_passenger_info_all": return ok(notices(q, lang, true));
                case "getappupdatestatus": return ok(updateStatus(q, lang));
                case "getroutead": return ok(routeAds(q));
                case "getbusstopad": return ok(stopPromos(q, lang));
                case "getalightbusstopad": return ok(alightAlert(q, lang));
                case "registergcm": return ok(register(q));
                case "getdepatural_v3": return ok(departures(q));
                case "getbanner": return ok(banner(q));
                case "updatelogging": return ok(adLog(q));
                default: return notFound();
            }
        }
        switch (path) {
            case "/GetData.ashx": return ok(feed(q.get("type")));
            case "/checkupdateapp_android_v2.php": return ok(checkUpdate(q));
            case "/timetable.zip": return new Reply(200, "application/zip", timetableZip());
            case "/delta.plist": return new Reply(200, "application/xml", plist());
            case "/query.html": return new Reply(200, "text/xml", interchanges(rawQuery));
            case "/chi/img.php": return image(data.position(q.getOrDefault("file", "")) != null, 160, 120, color(q.get("file")));
            case "/ads_v2/page.php": return adPage(q.getOrDefault("biid", ""), lang);
            default: break;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/notice/") && name.endsWith(".html")) return noticePage(name.substring(0, name.length() - 5));
        if (path.startsWith("/promo/") && name.endsWith(".mp4")) {
            boolean known = name.equals(props.getProperty("promo." + name.substring(0, name.length() - 4) + ".video"));
            return known ? new Reply(200, "video/mp4", ReplacementServer.clip()) : notFound();
        }
        if (path.startsWith("/promo/") && name.endsWith(".png")) {
            boolean thumb = name.endsWith("_thumb.png");
            String code = name.substring(0, name.length() - (thumb ? 10 : 4));
            return image(props.containsKey("promo." + code + ".title.en"), thumb ? 48 : 320, thumb ? 48 : 180, color(code));
        }
        if (path.startsWith("/ads_v2/img/") && name.endsWith(".png") && name.contains("_")) {
            String id = name.substring(0, name.indexOf('_'));
            String[] size = (name.endsWith("_popup.png") ? "320x480" : name.substring(id.length() + 1, name.length() - 4)).split("x");
            int color = Integer.parseInt(props.getProperty("ad." + id + ".color", "808080"), 16);
            int w = Math.min(1280, (int) number(size[0], 0)), h = Math.min(1280, (int) number(size[size.length - 1], 0));
            return image(ids("ads").contains(id) && size.length == 2 && w > 0 && h > 0, w, h, color);
        }
        return notFound();
    }

    // ---- arrival times ----

    /** How far ahead the arrival-time feed looks: an hour. */
    static final long DUE_MS = 3600000L;

    /**
     * As a live feed: the next buses at the stop due within DUE_MS (at most three, whose minute at
     * the stop has not passed; none after the last bus) and "updated", the time the list last
     * changed. A request that already holds that "updated" is held until the list changes or
     * HOLD_MS ends; then it gets code 1 (nothing newer).
     */
    private Object geteta(Map<String, String> q) throws InterruptedException {
        String route = q.getOrDefault("route", ""), bound = q.getOrDefault("bound", "");
        Map<String, String> stop = data.stopRow(route, bound, q.getOrDefault("stop_seq", ""), q.getOrDefault("stop", ""));
        if (stop == null || !etaRoutes().contains(route))
            return map("responsecode", 0, "responsemsg", "", "response", List.of());
        int seq = Integer.parseInt(stop.get("stop_seq"));
        long given = number(q.get("updated"), -1);
        long deadline = System.currentTimeMillis() + ReplacementServer.HOLD_MS;
        while (true) {
            long now = System.currentTimeMillis();
            long updated = RouteData.dayStart(RouteData.date(now).minusDays(1));
            List<Object> next = new ArrayList<>();
            long nextChange = deadline;
            for (long[] p : data.passings(route, bound, seq, now)) {
                long expiry = p[0] + 60000, due = p[0] - DUE_MS;
                if (expiry <= now) updated = Math.max(updated, expiry);
                else if (next.size() == 3) break;
                else if (due > now) {
                    nextChange = Math.min(nextChange, due);
                    break;
                } else {
                    updated = Math.max(updated, due);
                    nextChange = Math.min(nextChange, expiry);
                    next.add(map("t", STAMP.format(Instant.ofEpochMilli(p[0])).substring(11, 16), "ex", STAMP.format(Instant.ofEpochMilli(expiry)),
                            "w", lowFloor(route, p[1]) ? "Y" : "N", "ei", seq > 0 ? "Y" : "N", "eot", seq > 0 ? "T" : "E"));
                }
            }
            if (given < updated)
                return map("responsecode", 0, "responsemsg", "", "generated", now, "updated", updated, "response", next);
            if (now >= deadline || !ReplacementServer.isRunning())
                return map("responsecode", 1, "responsemsg", "", "generated", now, "updated", updated);
            ReplacementServer.pause(nextChange - now);
        }
    }

    /** Every route of the data except those marked without arrival times (eta.none). */
    private Set<String> etaRoutes() {
        Set<String> routes = data.routes();
        routes.removeAll(Arrays.asList(props.getProperty("eta.none", "").split(",")));
        return routes;
    }

    /** The n-th bus of a day is low-floor when n is a multiple of lowfloor.<route>. */
    private boolean lowFloor(String route, long n) {
        long every = number(props.getProperty("lowfloor." + route), 0);
        return every > 0 && n % every == 0;
    }

    private Object feed(String type) {
        if ("ETA_R".equals(type)) return List.of(map("r_no", String.join(",", etaRoutes())));
        if ("Server_T".equals(type)) return List.of(map("stime", STAMP.format(Instant.now())));
        return List.of();
    }

    /** Next departure from the origin of each "ROUTE::ORIGIN" of the stops list (";;" between). */
    private Object departures(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String entry : q.getOrDefault("stops", "").split(";;")) {
            int sep = entry.indexOf("::");
            if (sep <= 0) continue;
            String route = entry.substring(0, sep), origin = entry.substring(sep + 2);
            Map<String, String> bound = data.first("kmb_routeboundmaster", "route_no", route, "origin", origin);
            if (bound == null) continue;
            for (long[] p : data.passings(route, bound.get("bound_no"), 0, now))
                if (p[0] >= now) {
                    list.add(map("route_no", route, "origin", origin, "departdatetime", STAMP.format(Instant.ofEpochMilli(p[0])),
                            "wheelchair", lowFloor(route, p[1]) ? 1 : 0));
                    break;
                }
        }
        return map("responsecode", 0, "responsemsg", "", "targeturl", "", "response", list);
    }

    // ---- notices ----

    private Object notices(Map<String, String> q, String lang, boolean all) {
        List<String> ids = ids("notices");
        ids.sort((a, b) -> props.getProperty("notice." + b + ".date", "").compareTo(props.getProperty("notice." + a + ".date", "")));
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String route = props.getProperty("notice." + id + ".route"), bound = props.getProperty("notice." + id + ".bound");
            if (!all && !(route.equals(q.get("routeno")) && (bound.equals(q.get("boundno")) || bound.equals("*")))) continue;
            list.add(map("krbpiid_routeno", route, "kpi_title", text("notice." + id + ".title", lang), "kpi_noticeimageurl", id + "_" + lang + ".html"));
        }
        return map("responsecode", 0, "responsemsg", "", "apicachetime", "300", "urlprefix", NOTICE_PREFIX, "response", list);
    }

    private Reply noticePage(String name) {
        int cut = name.lastIndexOf('_');
        String id = cut < 0 ? name : name.substring(0, cut), lang = lang(cut < 0 ? "en" : name.substring(cut + 1));
        if (!ids("notices").contains(id)) return notFound();
        String route = props.getProperty("notice." + id + ".route"), bound = props.getProperty("notice." + id + ".bound");
        StringBuilder b = new StringBuilder("<h3>" + xml(text("notice." + id + ".title", lang)) + "</h3><p>" + props.getProperty("notice." + id + ".date") + "</p>");
        for (Map<String, String> r : data.where("kmb_routeboundmaster", "route_no", route))
            if (bound.equals("*") || bound.equals(r.get("bound_no")))
                b.append("<p><b>").append(xml(route)).append("</b> ").append(xml(r.get(col("origin", lang)))).append(" &rarr; ").append(xml(r.get(col("destination", lang)))).append("</p>");
        b.append("<p>").append(xml(text("notice." + id + ".body", lang))).append("</p>");
        return html(text("notice." + id + ".title", lang), b.toString());
    }

    // ---- update status, version check, timetable pages and delta ----

    private Object updateStatus(Map<String, String> q, String lang) {
        // an app older than the lowest version the server serves is told to update first
        if (older(version(q.get("version")), version(props.getProperty("app.lowest"))))
            return map("responsecode", 10002, "responsemsg", text("msg.appupdate", lang).replace("{latest}", props.getProperty("app.latest"))
                    .replace("{version}", q.get("version")), "actionurl", props.getProperty("app.updateurl"), "targeturl", props.getProperty("app.updateurl"));
        LocalDate current = LocalDate.parse(props.getProperty("routedb.date"), DAY), have = null;
        try {
            have = LocalDate.parse(q.getOrDefault("datecode", "").replaceAll("[^0-9]", ""), DAY);
        } catch (RuntimeException e) {
            // an unreadable date counts as the oldest data
        }
        boolean updatable = have == null || have.isBefore(current);
        boolean expired = have == null || have.plusDays(number(props.getProperty("routedb.expire_days"), 30)).isBefore(current);
        String message = text("msg.expired", lang).replace("{have}", have == null ? "?" : have.toString()).replace("{date}", current.toString());
        return map("responsecode", 0, "responsemsg", "", "apicachetime", "60", "response",
                map("routedb_is_updatable", updatable ? 1 : 0, "routedb_is_expired", expired ? 1 : 0, "routedb_is_expired_msg", message));
    }

    /** "0": the route data may be downloaded; "10002": a newer app must be installed; "10004": no readable version. */
    private Object checkUpdate(Map<String, String> q) {
        String latest = props.getProperty("app.latest");
        int[] have = version(q.get("version"));
        String code = have == null ? "10004" : older(have, version(latest)) ? "10002" : "0";
        String key = code.equals("0") ? "msg.update" : code.equals("10002") ? "msg.appupdate" : "msg.noversion";
        Map<String, Object> reply = map("responsecode", code);
        for (String lang : new String[] {"tc", "sc", "en"})
            reply.put("responsemsg" + lang, text(key, lang).replace("{date}", LocalDate.parse(props.getProperty("routedb.date"), DAY).toString())
                    .replace("{latest}", latest).replace("{version}", String.valueOf(q.get("version"))));
        reply.put("updateurl", props.getProperty("app.updateurl"));
        reply.put("deltadataurl", UPDATES + "delta.plist");
        reply.put("timetabledataurl", UPDATES + "timetable.zip");
        return reply;
    }

    /** Whether version have (null: unreadable) comes before version than. */
    private static boolean older(int[] have, int[] than) {
        if (have == null) return false;
        int n = Math.max(have.length, than.length);
        return Arrays.compare(Arrays.copyOf(have, n), Arrays.copyOf(than, n)) < 0;
    }

    private static int[] version(String v) {
        try {
            return Arrays.stream(v.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A ZIP holding one ZIP of pages <route>_<bound>_<en|tc|sc>.html, one per route, bound and language. */
    private byte[] timetableZip() throws IOException {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(inner)) {
            for (Map<String, String> r : data.where("kmb_routeboundmaster"))
                for (String lang : new String[] {"en", "tc", "sc"}) {
                    zip.putNextEntry(new ZipEntry(r.get("route_no") + "_" + r.get("bound_no") + "_" + lang + ".html"));
                    zip.write(timetablePage(r, lang).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
        }
        ByteArrayOutputStream outer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(outer)) {
            zip.putNextEntry(new ZipEntry("timetable.zip"));
            zip.write(inner.toByteArray());
            zip.closeEntry();
        }
        return outer.toByteArray();
    }

    private String timetablePage(Map<String, String> r, String lang) {
        String route = r.get("route_no"), bound = r.get("bound_no");
        String title = route + " " + r.get(col("origin", lang)) + " - " + r.get(col("destination", lang));
        String[] head = text("tt.head", lang).split("\\|");
        StringBuilder b = new StringBuilder("<link rel=\"stylesheet\" href=\"bootstrap.min.css\"/><h3>" + xml(title) + "</h3><table class=\"table\"><tr><th>" + xml(head[0]) + "</th><th>" + xml(head[1]) + "</th><th>" + xml(head[2]) + "</th></tr>");
        for (Map<String, String> f : data.where("kmb_routefreqfile", "route_no", route))
            b.append("<tr><td>").append(xml(text("day." + f.get("day_code"), lang))).append("</td><td>").append(xml(f.get("time_" + bound)))
                    .append("</td><td>").append(xml(f.get("freq_" + bound))).append("</td></tr>");
        b.append("</table>");
        String note = note(route, lang);
        if (note != null) b.append("<p>").append(xml(note)).append("</p>");
        b.append("<h4>").append(xml(head[3])).append("</h4><ol>");
        for (Map<String, String> s : data.stops(route, bound)) b.append("<li>").append(xml(s.get(col("stop_name", lang)))).append("</li>");
        return page(title, b.append("</ol>").toString());
    }

    /** The special note of a route as the server has it now: its update.note data, else kmb.sql's. */
    private String note(String route, String lang) {
        String column = lang.equals("tc") ? "chi" : lang.equals("sc") ? "cn" : "eng";
        String newer = props.getProperty("update.note." + route + "." + column);
        if (newer != null) return newer;
        Map<String, String> row = data.first("kmb_specialnote", "route", route);
        return row == null ? null : row.get("desc_" + column);
    }

    /** The SQL that brings the shipped database to the server's data: notes and fares that differ. */
    private List<String> delta() {
        List<String> sql = new ArrayList<>();
        for (String key : new java.util.TreeSet<>(props.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (key.startsWith("update.note.") && k.length == 4 && k[3].equals("eng")) {
                String route = k[2], chi = note(route, "tc"), cn = note(route, "sc"), eng = note(route, "en");
                Map<String, String> old = data.first("kmb_specialnote", "route", route);
                if (old == null)
                    sql.add("INSERT INTO kmb_specialnote VALUES (" + sq(route) + ", " + sq(chi) + ", " + sq(cn) + ", " + sq(eng) + ");");
                else if (!(chi.equals(old.get("desc_chi")) && cn.equals(old.get("desc_cn")) && eng.equals(old.get("desc_eng"))))
                    sql.add("UPDATE kmb_specialnote SET desc_chi = " + sq(chi) + ", desc_cn = " + sq(cn) + ", desc_eng = " + sq(eng) + " WHERE route = " + sq(route) + ";");
            } else if (key.startsWith("update.fare.") && k.length >= 5) {
                String route = String.join(".", Arrays.copyOfRange(k, 2, k.length - 2)), bound = k[k.length - 2], seq = k[k.length - 1];
                double fare = Double.parseDouble(props.getProperty(key));
                Map<String, String> old = data.first("kmb_routestopfile", "route_no", route, "bound", bound, "stop_seq", seq);
                if (old != null && Double.parseDouble(old.get("normal_fare")) != fare)
                    sql.add("UPDATE kmb_routestopfile SET normal_fare = " + fare + ", air_cond_fare = " + fare + " WHERE route_no = " + sq(route)
                            + " AND bound = " + sq(bound) + " AND stop_seq = " + seq + ";");
            }
        }
        return sql;
    }

    private String plist() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
        for (String s : delta()) b.append("<string>").append(xml(s)).append("</string>\n");
        return b.append("</array>\n</plist>\n").toString();
    }

    private static String sq(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    // ---- interchange ----

    /**
     * Routes with one change between the two areas of "FROM|TO": route X boards in FROM (and does not
     * itself reach TO) and later calls at area A; route Y calls at A and later at TO.
     */
    private String interchanges(String rawQuery) {
        String[] ends = decode(rawQuery).split("\\|");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<routes>\n");
        Set<String> seen = new HashSet<>();
        List<Map<String, String>> bounds = data.where("kmb_routeboundmaster");
        for (Map<String, String> x : ends.length == 2 ? bounds : List.<Map<String, String>>of()) {
            List<Map<String, String>> xs = data.stops(x.get("route_no"), x.get("bound_no"));
            int board = indexOfArea(xs, ends[0], 0);
            if (board < 0 || indexOfArea(xs, ends[1], board + 1) >= 0) continue;
            for (Map<String, String> change : xs.subList(board + 1, xs.size())) {
                String area = change.get("area");
                if (area.isEmpty() || area.equals(ends[0]) || area.equals(ends[1])) continue;
                for (Map<String, String> y : bounds) {
                    if (y.get("route_no").equals(x.get("route_no"))) continue;
                    List<Map<String, String>> ys = data.stops(y.get("route_no"), y.get("bound_no"));
                    int at = indexOfArea(ys, area, 0);
                    if (at < 0 || indexOfArea(ys, ends[1], at + 1) < 0 || seen.size() >= 12
                            || !seen.add(area + "|" + x.get("route_no") + "|" + y.get("route_no"))) continue;
                    String[] v = {area, x.get("route_no"), x.get("bound_no"), change.get("stop_seq"), y.get("route_no"), y.get("bound_no"), ys.get(at).get("stop_seq")};
                    b.append("  <route>");
                    for (int t = 0; t < v.length; t++) b.append('<').append(TAGS[t]).append('>').append(xml(v[t])).append("</").append(TAGS[t]).append('>');
                    b.append("</route>\n");
                }
            }
        }
        return b.append("</routes>\n").toString();
    }

    private static int indexOfArea(List<Map<String, String>> stops, String area, int from) {
        for (int i = from; i < stops.size(); i++)
            if (stops.get(i).get("area").equals(area)) return i;
        return -1;
    }

    // ---- featured routes, stop promotions, alighting alerts, push registration ----

    private Object routeAds(Map<String, String> q) {
        Set<String> asked = new HashSet<>(Arrays.asList(q.getOrDefault("route_bound", "").split(";")));
        String[] featured = props.getProperty("featured", "").split(";");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < featured.length; i++) {
            String[] rb = featured[i].trim().split(",");
            if (rb.length == 2 && asked.remove(featured[i].trim()))
                list.add(map("acid", "AC" + (i + 1), "hotmob_code", "", "route_no", rb[0], "bound_no", rb[1]));
        }
        return map("responsecode", 0, "responsemsg", "", "targeturl", "", "response", list);
    }

    private Object stopPromos(Map<String, String> q, String lang) {
        String[] rb = q.getOrDefault("route_bound", "").split(",");
        List<Object> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> s : rb.length == 2 ? data.stops(rb[0], rb[1]) : List.<Map<String, String>>of()) {
            String code = s.get("subarea");
            if (props.containsKey("promo." + code + ".title.en") && seen.add(code)) list.add(promo(code, s.get("area"), lang));
        }
        return map("responsecode", 0, "responsemsg", "", "targeturl", "", "urlprefix", PROMO_PREFIX, "response", list);
    }

    /** A stop promotion: its text with links to the stop on the map, the routes there, a trip to it and a phone. */
    private Map<String, Object> promo(String code, String area, String lang) {
        double[] pos = data.position(code);
        Set<String> routes = new LinkedHashSet<>();
        for (Map<String, String> r : data.where("kmb_routestopfile", "subarea", code)) routes.add(r.get("route_no") + ":" + r.get("bound"));
        Map<String, String> areaRow = data.first("kmb_areafile", "area", area);
        Map<String, String> districtRow = data.first("kmb_districtfile", "district_code", areaRow.get("belonging_district"));
        StringBuilder content = new StringBuilder("<p>" + xml(text("promo." + code + ".text", lang)) + "</p><p>");
        if (pos != null) {
            content.append(link(String.format(Locale.ROOT, "map://%.5f,%.5f", pos[0], pos[1]), text("promo.link.map", lang)));
            content.append(link(String.format(Locale.ROOT, "p2p://%s,%s,%s,%.5f,%.5f", enc(districtRow.get(col("district_name", lang))), enc(areaRow.get(col("area_name", lang))), area, pos[1], pos[0]),
                    text("promo.link.p2p", lang)));
        }
        content.append(link("routes://" + String.join(",", routes), text("promo.link.routes", lang)));
        String phone = props.getProperty("promo." + code + ".phone");
        if (phone != null) content.append(link("tel://" + phone, text("promo.link.tel", lang)));
        return map("stop_code", code, "thumb", PROMO_PREFIX.substring(7) + code + "_thumb.png", "hotmob_code", "", "rsa_droidextappurl", null,
                "rsa_droidexthttpurl", null, "title", text("promo." + code + ".title", lang), "content", content.append("</p>").toString(),
                "image", PROMO_PREFIX + code + ".png", "video", props.containsKey("promo." + code + ".video") ? PROMO_PREFIX + props.getProperty("promo." + code + ".video") : "null");
    }

    private static String link(String href, String label) {
        return "<a href=\"" + xml(href) + "\">" + xml(label) + "</a><br/>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The alert for alighting at a stop of the route, from alight.<stop>; none for other stops. */
    private Object alightAlert(Map<String, String> q, String lang) {
        String stop = q.getOrDefault("stop_code", ""), route = q.getOrDefault("route_no", ""), bound = q.getOrDefault("bound_no", "");
        List<Object> list = new ArrayList<>();
        if (props.containsKey("alight." + stop + ".en") && data.stopRow(route, bound, "", stop) != null)
            list.add(map("alert", text("alight." + stop, lang), "prefix", "[" + route + "] ", "rsamid", stop + "-" + route + "-" + bound));
        return map("responsecode", 0, "responsemsg", "", "targeturl", "", "response", list);
    }

    private Object register(Map<String, String> q) {
        String token = q.getOrDefault("token", "");
        if (token.isEmpty()) return map("responsecode", 1, "responsemsg", "");
        synchronized (ReplacementServer.tokens) {
            if (!ReplacementServer.tokens.contains(token)) ReplacementServer.tokens.add(token);
        }
        return map("responsecode", 0, "responsemsg", "", "response", "ok");
    }

    // ---- ad service ----

    /** The banners of the ad space in turn; each names its image, page or popup image on this server. */
    private Object banner(Map<String, String> q) {
        List<String> banners = ids("ads");
        banners.removeIf(id -> !props.getProperty("ad." + id + ".adcode", "").equals(q.get("adcode")));
        if (banners.isEmpty()) return map("responsecode", "10001", "responsemsg", "", "response", List.of());
        String id = banners.get(counter.getAndIncrement() % banners.size());
        int w = (int) number(q.get("width"), 320), h = (int) number(q.get("height"), 50);
        String action = props.getProperty("ad." + id + ".action", "");
        String page = action.equals("page") ? ADS + "page.php?biid=" + id + "&lang=" + lang(q.get("lang")) : action.equals("image") ? "" : action;
        return map("responsecode", "0", "responsemsg", "", "response", List.of(map("biid", id,
                "bannerSize_popup_width", String.valueOf(w), "bannerSize_popup_height", String.valueOf(w * 3 / 2),
                "bannerInfo_desc", props.getProperty("ad." + id + ".title.en", ""), "bannerInfo_action_class", "",
                "bannerInfo_action_para", page, "bannerInfo_popup_url", action.equals("image") ? ADS + "img/" + id + "_popup.png" : "",
                "bannerInfo_extappurl", "", "bannerInfo_url", ADS + "img/" + id + "_" + w + "x" + h + ".png")));
    }

    private Object adLog(Map<String, String> q) {
        ReplacementServer.adLogs.add("biid=" + q.get("biid") + "&log_type=" + q.get("log_type") + "&stay_time=" + q.get("stay_time")
                + "&action_para=" + q.get("action_para"));
        return map("responsecode", "0", "responsemsg", "");
    }

    private Reply adPage(String id, String lang) {
        if (!ids("ads").contains(id)) return notFound();
        return html(text("ad." + id + ".title", lang), "<h3>" + xml(text("ad." + id + ".title", lang)) + "</h3><img src=\"img/" + id
                + "_popup.png\"/><p>" + xml(text("ad." + id + ".text", lang)) + "</p>");
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply ok(Object reply) {
        return new Reply(200, "application/json; charset=utf-8", json(reply));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found");
    }

    private static Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", page(title, body));
    }

    private static String page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<title>" + xml(title) + "</title></head><body><div class=\"container\">" + body + "</div></body></html>");
    }

    private static Reply image(boolean known, int w, int h, int rgb) {
        return known ? new Reply(200, "image/png", ReplacementServer.png(Math.max(1, w), Math.max(1, h), rgb)) : notFound();
    }

    private static int color(String key) {
        return PALETTE[Math.floorMod(String.valueOf(key).hashCode(), PALETTE.length)];
    }

    /** The ids of a comma list in the data. */
    private List<String> ids(String key) {
        List<String> out = new ArrayList<>();
        for (String s : props.getProperty(key, "").split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Data text in the language (key.en, key.tc, key.sc), falling back to English. */
    private String text(String key, String lang) {
        return props.getProperty(key + "." + lang, props.getProperty(key + ".en", ""));
    }

    /** The database column of a name in the language: name, name_chi or name_cn. */
    private static String col(String name, String lang) {
        return name + (lang.equals("tc") ? "_chi" : lang.equals("sc") ? "_cn" : "");
    }

    /** tc for traditional Chinese (tc, zh, zh-tw, zh-hk), sc for simplified (sc, zh-cn), else en. */
    static String lang(String l) {
        l = l == null ? "" : l.toLowerCase(Locale.ROOT);
        if (l.equals("sc") || l.equals("zh-cn")) return "sc";
        return l.equals("tc") || l.startsWith("zh") ? "tc" : "en";
    }

    private static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The query's parameters, decoded; a repeated name keeps its last value. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }
}
