/*
 * Stand-in for the weighbridge scale's reader, for development and tests on this machine only.
 * GET /fcs/readport on 127.0.0.1:5518 answers, as plain text, the weight in kilograms that the
 * operator writes into the file named at start; the file is read again at every request.
 * Run: java stubs/ScaleStub.java .db/scale-weight.txt
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScaleStub {

    public static void main(String[] args) throws IOException {
        Path reading = Path.of(args.length > 0 ? args[0] : ".db/scale-weight.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 5518), 0);
        server.createContext("/fcs/readport", exchange -> {
            try (exchange) {
                String weight = Files.exists(reading) ? Files.readString(reading).trim() : "";
                byte[] body = (weight.isEmpty() ? "No reading" : weight).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(weight.isEmpty() ? 503 : 200, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
        System.out.println("Scale stand-in on " + server.getAddress() + " reading " + reading.toAbsolutePath());
    }
}
