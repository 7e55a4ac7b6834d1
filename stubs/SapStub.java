/*
 * Stand-in for SAP's dispatch posting service, for development and tests on this machine only.
 * It serves the two calls SAPPublishService makes on sap.resourceUrl: a GET with
 * "x-csrf-token: fetch" hands out a CSRF token and an SAP_SESSIONID cookie, and a POST with both
 * and a trip's JSON answers a one-element array: a new challan number, the net weight from the
 * gross and tare it is sent, and the buyer, consignee and HSN code of the order from the master
 * data in its settings file. Every call needs the basic auth of the settings.
 * Run: java stubs/SapStub.java stubs/sap.properties
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapStub {

    private static final String COOKIE = "SAP_SESSIONID_PRD_100";
    private static final Pattern FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))");
    private static final String[] MASTER_FIELDS = {"BUYER_ADDRESS", "BUYER_PINCODE", "BUYER_STATE", "BUYER_STATE_CODE",
            "CONSIGNEE_NAME", "CONSIGNEE_ADDR", "SHIPPING_GSTIN", "SHIPPING_PINCODE", "SHIPPING_STATE", "SHIP_STATE_CODE"};

    private static final Properties settings = new Properties();
    /**
     * Sessions and their CSRF tokens stay in this in-memory map until the stub stops and never
     * time out, unlike an SAP system, which ends idle sessions and then refuses their tokens.
     */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static AtomicLong postings;

    public static void main(String[] args) throws IOException {
        try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/sap.properties")) {
            settings.load(reader);
        }
        // The challan, delivery and invoice counter restarts at number.first each time the stub
        // starts, so numbers repeat across runs, unlike SAP number ranges, which are kept in its
        // database.
        postings = new AtomicLong(Long.parseLong(settings.getProperty("number.first", "1")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext(settings.getProperty("path"), SapStub::handle);
        server.start();
        System.out.println("SAP stand-in on " + server.getAddress() + settings.getProperty("path"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (settings.getProperty("username") + ":" + settings.getProperty("password")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", "Logon failed");
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && "fetch".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("x-csrf-token"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                String token = UUID.randomUUID().toString();
                sessions.put(session, token);
                exchange.getResponseHeaders().add("x-csrf-token", token);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; path=/; HttpOnly");
                send(exchange, 200, "text/plain", "");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String token = exchange.getRequestHeaders().getFirst("x-csrf-token");
                if (token == null || !token.equals(sessions.get(sessionOf(exchange.getRequestHeaders().getFirst("Cookie"))))) {
                    exchange.getResponseHeaders().add("x-csrf-token", "Required");
                    send(exchange, 403, "text/plain", "CSRF token validation failed");
                    return;
                }
                Map<String, String> trip = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", "[" + post(trip) + "]");
            } else {
                send(exchange, 405, "text/plain", "");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** One posting: numbered, weighed and filled from the master data of its order. */
    private static String post(Map<String, String> trip) {
        Map<String, String> answer = new LinkedHashMap<>();
        String order = settings.getProperty("order." + trip.get("ORDERNUMBER"));
        if (order == null || trip.get("GROSSWEIGHT") == null || trip.get("TAREWEIGHT") == null) {
            answer.put("STATUS", "E");
            answer.put("DEL_STATUS", "Order " + trip.get("ORDERNUMBER") + " or its weights not found");
            return json(answer);
        }
        String[] customerAndHsn = order.split(",");
        BigDecimal gross = new BigDecimal(trip.get("GROSSWEIGHT"));
        BigDecimal tare = new BigDecimal(trip.get("TAREWEIGHT"));
        long number = postings.getAndIncrement();
        answer.put("TAREWEIGHT", tare.toPlainString());
        answer.put("GROSSWEIGHT", gross.toPlainString());
        answer.put("NETWEIGHT", gross.subtract(tare).toPlainString());
        answer.put("DELIVERYNO", "80" + number);
        answer.put("INVOICENO", "90" + number);
        answer.put("CHALLANNO", "70" + number);
        answer.put("CHALLANDATE", trip.get("BILLINGDATE"));
        answer.put("TRANSANCTION_NO", trip.get("DOCID"));
        answer.put("HSN_CODE", customerAndHsn[1].trim());
        for (String field : MASTER_FIELDS) {
            answer.put(field, settings.getProperty("customer." + customerAndHsn[0].trim() + "." + field, ""));
        }
        answer.put("STATUS", "S");
        answer.put("DEL_STATUS", "C");
        answer.put("BILL_STATUS", "C");
        return json(answer);
    }

    private static String sessionOf(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().startsWith(COOKIE + "=")) {
                    return cookie.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        return "";
    }

    /** The keys and values of a flat JSON object; SAP reads key names without regard to case. */
    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(body);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
            fields.put(matcher.group(1).toUpperCase(), "null".equals(value) ? null : value);
        }
        return fields;
    }

    private static String json(Map<String, String> values) {
        StringBuilder json = new StringBuilder("{");
        values.forEach((key, value) -> json.append(json.length() > 1 ? "," : "").append('"').append(key).append("\":\"")
                .append(value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
        return json.append('}').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}
