/*
 * Stand-in for the GST e-way bill API, for development and tests on this machine only.
 * It serves the two calls EWayBillService makes: the auth GET checks the email, username and
 * password of its query and the client_id, client_secret and gstin headers against its settings
 * and opens a session for that gstin, client and email; the generate POST refuses a caller with
 * no open session with error code 238, checks the fields a bill needs, then numbers the bill and
 * dates it, valid to the end of the day its distance allows (one day per 200 km, at least one).
 * Run: java stubs/EWayBillStub.java stubs/ewaybill.properties
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EWayBillStub {

    private static final Pattern FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))");
    private static final String[] REQUIRED = {"supplyType", "subSupplyType", "docType", "docNo", "docDate", "fromGstin",
            "fromPincode", "fromStateCode", "toGstin", "toPincode", "toStateCode", "transactionType", "totInvValue",
            "transMode", "vehicleNo", "hsnCode", "quantity", "qtyUnit"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:00 a");

    private static final Properties settings = new Properties();
    private static final Map<String, LocalDateTime> sessions = new ConcurrentHashMap<>();
    private static AtomicLong bills;

    public static void main(String[] args) throws IOException {
        try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "stubs/ewaybill.properties")) {
            settings.load(reader);
        }
        bills = new AtomicLong(Long.parseLong(settings.getProperty("number.first")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext(settings.getProperty("auth.path"), EWayBillStub::authenticate);
        server.createContext(settings.getProperty("generate.path"), EWayBillStub::generate);
        server.start();
        System.out.println("E-way bill stand-in on " + server.getAddress());
    }

    private static void authenticate(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = query(exchange);
            boolean valid = clientValid(exchange.getRequestHeaders())
                    && settings.getProperty("email").equals(query.get("email"))
                    && settings.getProperty("username").equals(query.get("username"))
                    && settings.getProperty("password").equals(query.get("password"));
            if (!valid) {
                send(exchange, error("102", "Invalid credentials", exchange.getRequestHeaders()));
                return;
            }
            sessions.put(sessionKey(exchange, query), LocalDateTime.now().plusMinutes(Long.parseLong(settings.getProperty("session.minutes"))));
            send(exchange, "{\"status_cd\":\"1\",\"status_desc\":\"GSP authentication successful\",\"header\":" + header(exchange.getRequestHeaders()) + "}");
        }
    }

    private static void generate(HttpExchange exchange) throws IOException {
        try (exchange) {
            Headers headers = exchange.getRequestHeaders();
            LocalDateTime until = sessions.get(sessionKey(exchange, query(exchange)));
            if (!clientValid(headers) || until == null || until.isBefore(LocalDateTime.now())) {
                send(exchange, error("238", "Invalid auth token", headers));
                return;
            }
            Map<String, String> bill = new HashMap<>();
            Matcher matcher = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                bill.putIfAbsent(matcher.group(1), "null".equals(value) ? "" : value);
            }
            List<String> missing = new ArrayList<>();
            for (String field : REQUIRED) {
                if (bill.getOrDefault(field, "").isBlank()) {
                    missing.add(field);
                }
            }
            if (!missing.isEmpty()) {
                send(exchange, error("200", "Missing " + String.join(", ", missing), headers));
                return;
            }
            LocalDate docDate = LocalDate.parse(bill.get("docDate"), DAY);
            double distance = Double.parseDouble(bill.getOrDefault("transDistance", "0"));
            long days = Math.max(1, (long) Math.ceil(distance / 200));
            LocalDateTime now = LocalDateTime.now();
            String validUpto = now.toLocalDate().plusDays(days).atTime(23, 59).format(STAMP);
            send(exchange, "{\"status_cd\":\"1\",\"status_desc\":\"EWAYBILL request succeeds for " + docDate.format(DAY)
                    + "\",\"data\":{\"ewayBillNo\":" + bills.getAndIncrement() + ",\"ewayBillDate\":\"" + now.format(STAMP)
                    + "\",\"validUpto\":\"" + validUpto + "\",\"alert\":\"\"},\"header\":" + header(headers) + "}");
        } catch (RuntimeException e) {
            send(exchange, error("201", String.valueOf(e.getMessage()).replace("\"", "'"), exchange.getRequestHeaders()));
        }
    }

    private static boolean clientValid(Headers headers) {
        return settings.getProperty("client_id").equals(headers.getFirst("client_id"))
                && settings.getProperty("client_secret").equals(headers.getFirst("client_secret"))
                && settings.getProperty("gstin").equals(headers.getFirst("gstin"));
    }

    private static String sessionKey(HttpExchange exchange, Map<String, String> query) {
        return exchange.getRequestHeaders().getFirst("gstin") + "|" + exchange.getRequestHeaders().getFirst("client_id") + "|" + query.get("email");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String header(Headers headers) {
        return "{\"client_id\":\"" + headers.getFirst("client_id") + "\",\"gstin\":\"" + headers.getFirst("gstin")
                + "\",\"ip_address\":\"" + headers.getFirst("ip_address") + "\"}";
    }

    private static String error(String code, String info, Headers headers) {
        return "{\"status_cd\":\"0\",\"status_desc\":\"" + info + "\",\"error\":{\"error_cd\":\"" + code
                + "\",\"message\":{\"errorCodes\":\"" + code + "\"},\"info\":\"" + info + "\"},\"header\":" + header(headers) + "}";
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
