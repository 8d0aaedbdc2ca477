// Part of the replacement server that stands in for the app's web servers (see ReplacementServer):
// the route data it answers from, read from the app's own database source (src/main/db/kmb.sql),
// and the timetable arithmetic (departures from the time bands and headways, passing times at a stop).
package com.seltevex.stubs;

import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;

final class RouteData {
    /** The service runs on Hong Kong time, GMT+8. */
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    /** Running time between consecutive stops. */
    static final long STEP_MS = 2 * 60000L;

    private final Map<String, List<String>> columns = new HashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    /** Reads the CREATE TABLE and INSERT lines (one statement a line) of the SQL file. */
    RouteData(Path sql) throws IOException {
        for (String line : Files.readAllLines(sql, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("CREATE TABLE ")) {
                List<String> cols = new ArrayList<>();
                for (String c : line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')).split(","))
                    cols.add(c.trim().split("\\s+")[0]);
                String name = line.substring(13, line.indexOf('(')).trim();
                columns.put(name, cols);
                tables.put(name, new ArrayList<>());
            } else if (line.startsWith("INSERT INTO ")) {
                String name = line.substring(12, line.indexOf(' ', 12));
                List<String> cols = columns.get(name);
                if (cols == null) continue;
                List<String> values = literals(line.substring(line.indexOf('(') + 1));
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size() && i < values.size(); i++) row.put(cols.get(i), values.get(i));
                tables.get(name).add(row);
            }
        }
    }

    /** The literals of a VALUES list up to its closing bracket: 'text' (with '' for a quote), numbers, NULL. */
    static List<String> literals(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length() && s.charAt(i) != ')') {
            char c = s.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) { i++; continue; }
            StringBuilder b = new StringBuilder();
            if (c == '\'') {
                for (i++; i < s.length(); i++) {
                    if (s.charAt(i) != '\'') b.append(s.charAt(i));
                    else if (i + 1 < s.length() && s.charAt(i + 1) == '\'') b.append(s.charAt(++i));
                    else { i++; break; }
                }
                out.add(b.toString());
            } else {
                while (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != ')') b.append(s.charAt(i++));
                String t = b.toString().trim();
                out.add(t.equalsIgnoreCase("NULL") ? null : t);
            }
        }
        return out;
    }

    /** Rows of a table whose columns equal the given values (column, value, column, value...). */
    List<Map<String, String>> where(String table, String... match) {
        List<Map<String, String>> out = new ArrayList<>();
        rows:
        for (Map<String, String> row : tables.getOrDefault(table, List.of())) {
            for (int i = 0; i + 1 < match.length; i += 2)
                if (!String.valueOf(row.get(match[i])).equals(match[i + 1])) continue rows;
            out.add(row);
        }
        return out;
    }

    Map<String, String> first(String table, String... match) {
        List<Map<String, String>> rows = where(table, match);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Route numbers in the order of kmb_routeboundmaster. */
    Set<String> routes() {
        Set<String> out = new LinkedHashSet<>();
        for (Map<String, String> r : where("kmb_routeboundmaster")) out.add(r.get("route_no"));
        return out;
    }

    /** The stops of a route and bound in stop_seq order, without the terminus row (999). */
    List<Map<String, String>> stops(String route, String bound) {
        List<Map<String, String>> list = where("kmb_routestopfile", "route_no", route, "bound", bound);
        list.removeIf(r -> "999".equals(r.get("stop_seq")));
        list.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("stop_seq"))));
        return list;
    }

    /** The row of the stop (code with or without '-') at stop_seq; else the stop at any place on the route. */
    Map<String, String> stopRow(String route, String bound, String seq, String stop) {
        Map<String, String> any = null;
        for (Map<String, String> r : stops(route, bound)) {
            if (!r.get("subarea").replace("-", "").equals(stop.replace("-", ""))) continue;
            if (r.get("stop_seq").equals(seq)) return r;
            if (any == null) any = r;
        }
        return any;
    }

    static boolean runsOn(String dayCode, LocalDate d) {
        int dow = d.getDayOfWeek().getValue();
        switch (dayCode) {
            case "D": return true;
            case "MF": return dow <= 5;
            case "MS": return dow <= 6;
            case "S": return dow == 6;
            case "H": return dow == 7;
            default: return false;
        }
    }

    static long dayStart(LocalDate d) {
        return d.atStartOfDay().toEpochSecond(ZONE) * 1000;
    }

    static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atOffset(ZONE).toLocalDate();
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * Departures from the first stop on day d (epoch ms): each kmb_routefreqfile band of the day's
     * codes ("06:00 - 09:30" in time_<bound>) is run at the middle of its headway range ("6 - 10" in
     * freq_<bound>, so every 8 minutes), carrying on from the last departure of the band before.
     */
    List<Long> departures(String route, String bound, LocalDate d) {
        List<int[]> bands = new ArrayList<>();
        for (Map<String, String> r : where("kmb_routefreqfile", "route_no", route)) {
            String time = r.get("time_" + bound), freq = r.get("freq_" + bound);
            if (!runsOn(r.get("day_code"), d) || time == null || freq == null) continue;
            try {
                String[] t = time.split("-"), f = freq.split("-");
                int headway = (Integer.parseInt(f[0].trim()) + Integer.parseInt(f[f.length - 1].trim())) / 2;
                bands.add(new int[] {minutes(t[0]), minutes(t[1]), Math.max(1, headway)});
            } catch (RuntimeException e) {
                // a band the timetable cannot be read from runs no bus
            }
        }
        bands.sort(Comparator.comparingInt(b -> b[0]));
        List<Long> out = new ArrayList<>();
        int last = -100000;
        for (int[] b : bands)
            for (int m = Math.max(b[0], last + b[2]); m <= b[1]; m += b[2]) {
                out.add(dayStart(d) + m * 60000L);
                last = m;
            }
        return out;
    }

    /**
     * Buses passing stop_seq seq from the day before to the day after the day of now: {time at the
     * stop in ms, number of the bus within its day (0 = first departure)}, in time order.
     */
    List<long[]> passings(String route, String bound, int seq, long now) {
        List<long[]> out = new ArrayList<>();
        LocalDate today = date(now);
        for (int k = -1; k <= 1; k++) {
            List<Long> deps = departures(route, bound, today.plusDays(k));
            for (int i = 0; i < deps.size(); i++) out.add(new long[] {deps.get(i) + seq * STEP_MS, i});
        }
        out.sort(Comparator.comparingLong(p -> p[0]));
        return out;
    }

    /** Decoded stop position {lat, lng} (stored as lat*17+29, lng*13+23), or null for an unknown stop. */
    double[] position(String stopCode) {
        Map<String, String> s = first("kmb_rs_stopinfo", "stop_code", stopCode);
        if (s == null) return null;
        return new double[] {(Double.parseDouble(s.get("lat")) - 29) / 17, (Double.parseDouble(s.get("lng")) - 23) / 13};
    }
}
