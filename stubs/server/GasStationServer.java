// Stand-in for the app's server (the API of GasStationInterface), serving stubs/server/data.json.
// Start from the project root: java -cp <gson-2.8.5.jar> stubs/server/GasStationServer.java [port, default 8080]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GasStationServer {

    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final DateTimeFormatter PROMOTION_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static JsonObject data;

    public static HttpServer start(int port) throws IOException {
        data = new JsonParser().parse(Files.newBufferedReader(Paths.get("stubs/server/data.json"), UTF_8)).getAsJsonObject();
        tokens.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GasStationServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject reply;
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "GET /gas_stations/get_list": reply = gasStations(query); break;
            case "GET /applications/get_database_data": reply = databaseData(); break;
            case "GET /promotions/get_all": reply = promotions(); break;
            case "GET /applications/get_locations_list": reply = locations(query); break;
            case "POST /mobile_devices/register_token":
                reply = registerToken(new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), UTF_8)).getAsJsonObject());
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = new Gson().toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
        }
        return query;
    }

    /** Great-circle distance in km from the query's lat/lng to the item's latitude/longitude. */
    private static double distance(JsonObject item, Map<String, String> query) {
        double lat1 = Math.toRadians(Double.parseDouble(query.get("lat")));
        double lat2 = Math.toRadians(item.get("latitude").getAsDouble());
        double dLng = Math.toRadians(item.get("longitude").getAsDouble() - Double.parseDouble(query.get("lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject gasStations(Map<String, String> query) {
        JsonArray stations = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject().deepCopy();
            if (distance(station, query) <= Double.parseDouble(query.get("rad"))) {
                for (JsonElement fuel : station.getAsJsonArray("fuels"))
                    fuel.getAsJsonObject().add("price", fuel.getAsJsonObject().get("price_original"));
                stations.add(station);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("gas_stations", stations);
        reply.add("last_update", data.get("last_update"));
        return reply;
    }

    private static JsonObject databaseData() {
        JsonObject reply = new JsonObject();
        for (String key : List.of("companies", "fuel_types", "loyalty_cards", "loyalty_card_discounts", "additional_services", "last_update"))
            reply.add(key, data.get(key));
        reply.addProperty("status", true);
        return reply;
    }

    private static JsonObject promotions() {
        JsonArray promotions = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement element : data.getAsJsonArray("promotions")) {
            JsonObject promotion = element.getAsJsonObject().deepCopy();
            promotion.addProperty("date_start", today.minusDays(promotion.remove("started_days_ago").getAsLong()).atStartOfDay().format(PROMOTION_DATE));
            promotion.addProperty("date_end", today.plusDays(promotion.remove("ends_in_days").getAsLong()).atTime(23, 59, 59).format(PROMOTION_DATE));
            promotions.add(promotion);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("promotion_types", data.get("promotion_types"));
        reply.add("promotions", promotions);
        return reply;
    }

    private static JsonObject locations(Map<String, String> query) {
        List<JsonObject> locations = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("locations"))
            if (element.getAsJsonObject().get("company_id").getAsLong() == Long.parseLong(query.get("company_id")))
                locations.add(element.getAsJsonObject());
        locations.sort(Comparator.comparingDouble(location -> distance(location, query)));
        JsonArray array = new JsonArray();
        locations.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("locations", array);
        return reply;
    }

    private static JsonObject registerToken(JsonObject body) {
        JsonObject reply = new JsonObject();
        JsonElement token = body.get("newToken");
        if (token == null || token.isJsonNull()) {
            reply.addProperty("success", false);
            return reply;
        }
        reply.addProperty("success", true);
        reply.addProperty("mobile_device_id", tokens.computeIfAbsent(token.getAsString(), newToken -> tokens.size() + 1L));
        return reply;
    }
}
