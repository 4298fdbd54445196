/*
 * Stand-in for the gas company's server, which cannot be had here. It answers the
 * app's form posts to /XGRQ/service/serviceAction!NAME.htm on 127.0.0.1, keeping
 * accounts, bound houses and meter readings in memory. Each form value is Base64 of
 * UTF-8 text, and so is each answer.
 *
 * Run alone: java stubs/server/gas/GasServer.java [PORT]   (7003 by default)
 */
package gas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Serves on loopback only: handle strips the prefix and .htm to get the call name, decodes each
 * form value from URL encoding then Base64, and answers 404 with an empty body when answer gives
 * null. State lives in two maps, accounts by user code and houses by house number, so an account
 * must be registered before bindingInfo, and only the owning account may upload or list readings.
 * A reading is billed on the rise from the last one at UNIT_PRICE, rounded half up to cents: 120
 * after 100 gives 20 × 2.50 = 50.00; a first reading is billed whole.
 */
public class GasServer {
    /** yuan per cubic metre of gas */
    static final BigDecimal UNIT_PRICE = new BigDecimal("2.50");
    private static final String PREFIX = "/XGRQ/service/serviceAction!";

    private final HttpServer http;
    private final Map<String, String> passwords = new HashMap<>();
    /** house number to house, in the order bound */
    private final Map<String, House> houses = new LinkedHashMap<>();

    static class House {
        String owner, name, idCard;
        /** oldest first */
        final List<Reading> readings = new ArrayList<>();
    }

    static class Reading {
        String number, date, money;
        byte[] image;
    }

    public GasServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/XGRQ/service/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.startsWith(PREFIX) && path.endsWith(".htm")) {
            Map<String, byte[]> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(path.substring(PREFIX.length(), path.length() - 4), form);
        }
        byte[] body = answer == null ? new byte[0]
                : Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, byte[]> parseForm(String body) {
        Map<String, byte[]> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), Base64.getMimeDecoder().decode(value));
        }
        return form;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** the decoded answer to one call, or null for no such call */
    public synchronized String answer(String name, Map<String, byte[]> form) {
        String user = text(form, "userCode");
        House house = houses.get(text(form, "houseNum"));
        boolean owned = house != null && house.owner.equals(user);
        switch (name) {
            case "register":
                if (passwords.containsKey(user)) return "exist";
                passwords.put(user, text(form, "pwd"));
                return "success";
            case "login":
                if (!passwords.containsKey(user)) return "unexist";
                return passwords.get(user).equals(text(form, "password")) ? "success" : "fail";
            case "bindingInfo":
                if (house != null) return "exist";
                if (!passwords.containsKey(user)) return "fail";
                house = new House();
                house.owner = user;
                house.name = text(form, "name");
                house.idCard = text(form, "idCard");
                houses.put(text(form, "houseNum"), house);
                return "success";
            case "getHouseInfoByUserCode":
                StringJoiner list = new StringJoiner(";");
                for (Map.Entry<String, House> e : houses.entrySet()) {
                    if (e.getValue().owner.equals(user)) list.add(e.getValue().name + "," + e.getKey());
                }
                return list.toString();
            case "uploadImg":
                if (!owned) return "fail";
                BigDecimal used;
                try {
                    used = new BigDecimal(text(form, "number"));
                } catch (NumberFormatException e) {
                    return "fail";
                }
                if (!house.readings.isEmpty()) {
                    used = used.subtract(new BigDecimal(house.readings.get(house.readings.size() - 1).number));
                }
                Reading reading = new Reading();
                reading.number = text(form, "number");
                reading.date = LocalDate.now().toString();
                reading.money = used.multiply(UNIT_PRICE).setScale(2, RoundingMode.HALF_UP).toPlainString();
                reading.image = form.get("image");
                house.readings.add(reading);
                return "success";
            case "getHistoryRqsjList":
                StringJoiner history = new StringJoiner(";");
                if (owned) {
                    for (int i = house.readings.size() - 1; i >= 0; i--) {
                        Reading r = house.readings.get(i);
                        history.add(r.number + "," + r.date + "," + r.money);
                    }
                }
                return history.toString();
            default:
                return null;
        }
    }

    public static void main(String[] args) throws IOException {
        GasServer server = new GasServer(args.length > 0 ? Integer.parseInt(args[0]) : 7003);
        System.out.println("gas server stand-in on 127.0.0.1:" + server.getPort());
    }
}
