/*
 * Stand-in for the app's web service, which can't be reached from here. It answers from the data
 * files beside it (cities.tsv, pharmacies.tsv, drugs.tsv) with the JSON the app parses:
 *   /cities, /drugs                         the lists, as {"response":"success","cities":{"cities":[...]}}
 *   /pharmacies?type=onduty|all&city=NAME   a city's pharmacies, as {"response":"success","pharmacies":{"pharmacies":[...]}}
 *   /ws/marpharma-ws/get-pharmacies.php     the same query, as CityChoice parses it: {"response":"success","pharmacies":[...]}
 *   /around?lat=LAT&lng=LNG                 the pharmacies within 1 km, wrapped as /pharmacies
 * A city with no pharmacy, or no pharmacy near, gets no list; an unknown city a non-success reply;
 * an unknown request an error status. City names are matched with é, è, ï and â folded, as the app
 * sends them. CityChoice's fixed host reaches this server as an HTTP proxy (http.proxyHost/Port).
 *
 * Run from the repository's root: java stubs/ws/WebService.java [port]   (port 8089 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class WebService {
    static final Path DATA = Path.of("stubs", "ws");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", WebService::handle);
        server.start();
        System.out.println("Web service stand-in on http://localhost:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            status = 404;
            body = "{\"response\":\"error\",\"message\":\"unknown request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply to a request, or null for one this service doesn't know. */
    static String answer(String path, Map<String, String> query) throws IOException {
        switch (path) {
            case "/cities":
                return success("cities", "{\"cities\":" + json(read("cities.tsv")) + "}");
            case "/drugs":
                return success("drugs", "{\"drugs\":" + json(read("drugs.tsv")) + "}");
            case "/pharmacies":
            case "/ws/marpharma-ws/get-pharmacies.php":
                String city = fold(query.get("city"));
                if (read("cities.tsv").stream().noneMatch(c -> fold(c.get("name")).equalsIgnoreCase(city)))
                    return "{\"response\":\"error\",\"message\":\"unknown city\"}";
                Predicate<Map<String, String>> type;
                if ("all".equals(query.get("type"))) type = p -> true;
                else if ("onduty".equals(query.get("type"))) type = p -> p.get("onDuty").equals("1") || p.get("onDutyDay").equals("1");
                else return null;
                List<Map<String, String>> found = pharmacies(p -> fold(p.get("city")).equalsIgnoreCase(city) && type.test(p));
                if (path.equals("/pharmacies")) return success("pharmacies", list(found));
                return found.isEmpty() ? "{\"response\":\"success\"}" : "{\"response\":\"success\",\"pharmacies\":" + json(found) + "}";
            case "/around":
                double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
                return success("pharmacies", list(pharmacies(p -> !p.get("coordinates").isEmpty() && distanceKm(lat, lng, p.get("coordinates")) <= 1)));
            default:
                return null;
        }
    }

    static String success(String key, String value) {
        return "{\"response\":\"success\",\"" + key + "\":" + value + "}";
    }

    /** {"pharmacies":[...]}, or {} when there are none. */
    static String list(List<Map<String, String>> pharmacies) {
        return pharmacies.isEmpty() ? "{}" : "{\"pharmacies\":" + json(pharmacies) + "}";
    }

    static List<Map<String, String>> pharmacies(Predicate<Map<String, String>> filter) throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> pharmacy : read("pharmacies.tsv")) if (filter.test(pharmacy)) found.add(pharmacy);
        return found;
    }

    /** Great-circle distance from a point to "lat,lng". */
    static double distanceKm(double lat, double lng, String coordinates) {
        String[] point = coordinates.split(",");
        double lat2 = Math.toRadians(Double.parseDouble(point[0].trim())), lng2 = Math.toRadians(Double.parseDouble(point[1].trim()));
        double lat1 = Math.toRadians(lat), lng1 = Math.toRadians(lng);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String fold(String name) {
        return name == null ? "" : name.replace('é', 'e').replace('è', 'e').replace('ï', 'i').replace('â', 'a');
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The rows of a tab-separated file whose first line names the columns. */
    static List<Map<String, String>> read(String file) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columns.length; i++) row.put(columns[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            out.append(out.length() > 1 ? ",{" : "{");
            String separator = "";
            for (Map.Entry<String, String> field : row.entrySet()) {
                out.append(separator).append('"').append(field.getKey()).append("\":\"")
                        .append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                separator = ",";
            }
            out.append('}');
        }
        return out.append(']').toString();
    }
}
