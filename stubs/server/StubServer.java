// Stand-in for the app's server and the maker's web hosts, which can't be had here: one HTTPS server
// (JDK only) on 127.0.0.1. Calls to localhost /mapp/<name>.htm are answered by Naming and Members
// from the seed data in data/ and from what the app sent before; the other host names get the files
// under www/<host>/. stubs/server/start.sh makes its key and starts it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** What the app sent: query and form fields, and the files of a multipart body. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    static final long LATENCY_MS = 200;
    static final Map<String, Function<Request, Object>> CALLS = new HashMap<>();
    static final Map<String, byte[]> IMAGES = new HashMap<>();
    static Path www;

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]);
        www = root.resolve("www").toAbsolutePath().normalize();
        Naming naming = new Naming(root.resolve("data"));
        new Members(naming);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[2])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on " + args[2]);
        // It ends with the command that started it (process id args[3]), so no copy's server keeps the port.
        ProcessHandle command = ProcessHandle.of(Long.parseLong(args[3])).orElse(null);
        while (command != null && command.isAlive()) {
            Thread.sleep(100);
        }
        System.exit(0);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!host.equals("localhost") && !host.equals("127.0.0.1")) {
                Path file = www.resolve(host + path).normalize();
                if (file.startsWith(www) && Files.isRegularFile(file)) {
                    send(exchange, 200, type(path), Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            if (path.startsWith("/mapp/") && CALLS.containsKey(path.substring(6).replace(".htm", ""))) {
                // A server across the network answers after a while, as the app's screens expect.
                Thread.sleep(LATENCY_MS);
                Request request = new Request();
                parseQuery(exchange.getRequestURI().getRawQuery(), request);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType.replaceFirst(".*boundary=", ""), request);
                } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), request);
                }
                Object answer = CALLS.get(path.substring(6).replace(".htm", "")).apply(request);
                System.out.println(exchange.getRequestURI() + " " + request.params.keySet() + " -> " + (answer instanceof String ? answer : "json"));
                String text = answer instanceof String ? (String) answer : json(answer);
                String type = text.startsWith("<") ? "text/html; charset=UTF-8" : text.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
                send(exchange, 200, type, text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] image;
            synchronized (IMAGES) {
                image = IMAGES.get(path);
            }
            send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    static String type(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".txt")) {
            return "text/plain; charset=UTF-8";
        }
        return "text/html; charset=UTF-8";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parseQuery(String query, Request request) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            request.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into text fields and files. */
    static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headers.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < ' ') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
