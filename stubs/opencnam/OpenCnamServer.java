/*
 * Stand-in for the OpenCNAM caller-name service, which can't be reached here: a small HTTP server
 * on 127.0.0.1 that answers GET and POST on /v3/phone/<number> (the query is accepted and not
 * needed) with {"name": ..., "number": ...} for a number listed in numbers.csv beside this file,
 * and 404 for any other number. No credentials are asked for.
 *
 * Start it alone with: java stubs/opencnam/OpenCnamServer.java [port] [data file]
 * The app reaches it when the system property "opencnam.url" is
 * http://127.0.0.1:<port>/v3/phone/+
 */
package opencnam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class OpenCnamServer implements HttpHandler {

    public static final String PATH = "/v3/phone/";

    /** Caller names keyed by the number's digits. */
    private final Map<String, String> names = new HashMap<>();

    private OpenCnamServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            int comma = line.indexOf(',');
            if (!line.startsWith("#") && comma > 0) {
                names.put(digits(line.substring(0, comma)), line.substring(comma + 1).trim());
            }
        }
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new OpenCnamServer(dataFile));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/opencnam/numbers.csv");
        HttpServer server = start(port, dataFile);
        System.out.println("OpenCNAM stand-in: http://127.0.0.1:" + server.getAddress().getPort() + PATH + "+<number>");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        while (body.read() != -1) {
            // the POST form (account_sid, auth_token) is not needed
        }
        // The number may come with one or more leading "+" signs: only its digits identify it.
        String number = digits(exchange.getRequestURI().getPath().substring(PATH.length()));
        String name = names.get(number);
        String reply = name == null
                ? "{\"err\": \"No caller name for +" + number + "\"}"
                : "{\"name\": \"" + json(name) + "\", \"number\": \"+" + number + "\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(name == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
