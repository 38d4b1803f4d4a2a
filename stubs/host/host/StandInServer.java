package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls: one HTTP server on port 80 and one HTTPS server on port
 * 443, on the address the hosts file (-Djdk.net.hosts.file) gives every host the code names. The
 * certificate is made at build time by make-cert.sh and is also the JVM's trust store, so the app
 * reaches it with no change to its code. Each endpoint answers from the request over the small data
 * files in stubs/host/data, and what is posted to it is kept for the tests to read back.
 */
public final class StandInServer {

    /** One request, as the endpoints see it. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method; this.host = host; this.path = path;
            this.query = query; this.headers = headers; this.body = body;
        }

        /** A value of the query, else of a urlencoded form or a multipart body. */
        public String param(String name) {
            String value = query.get(name) != null ? query.get(name) : form().get(name);
            byte[] part = value == null ? multipart().get(name) : null;
            return part != null ? new String(part, StandardCharsets.UTF_8) : value;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parts of a multipart/form-data body, by name. */
        public Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new HashMap<>();
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd > 0 && headersEnd < next) {
                    String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                    int nameAt = partHeaders.indexOf("name=\"");
                    if (nameAt >= 0) {
                        String name = partHeaders.substring(nameAt + 6, partHeaders.indexOf('"', nameAt + 6));
                        int contentStart = headersEnd + 4;
                        int contentEnd = next - 2;
                        byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                        System.arraycopy(body, contentStart, content, 0, content.length);
                        parts.put(name, content);
                    }
                }
                start = next;
            }
            return parts;
        }

        /** The first value of a header, whatever the case of its name. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The body read as an x-www-form-urlencoded form (empty when it is not one). */
        public Map<String, String> form() {
            return parseQuery(bodyText().contains("=") ? bodyText() : "");
        }
    }

    /** One answer. */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status; this.type = type; this.body = body;
        }

        public static Response json(String text) {
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String type, byte[] body) {
            return new Response(200, type, body);
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A group of endpoints, one per part of the app. */
    public interface Endpoints {
        /** Returns null when none of this group's endpoints serves the request. */
        Response serve(Request request) throws IOException;
    }

    /** Every part's endpoints, asked in this order. */
    private static final Endpoints[] ENDPOINTS = {
            new StartEndpoints(),
            new VoiceEndpoints(),
            new ShellEndpoints(),
            new DetailEndpoints(),
            new MapEndpoints(),
            new TrafficEndpoints(),
    };

    private static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<Request>());
    private static boolean started;

    private StandInServer() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            InetAddress address = InetAddress.getByName(hostAddress());
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The requests received so far whose host and path start as given (null: any). */
    public static List<Request> received(String host, String pathPrefix) {
        List<Request> out = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Request r : RECEIVED) {
                if ((host == null || host.equals(r.host)) && (pathPrefix == null || r.path.startsWith(pathPrefix))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** A data file of stubs/host/data. */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/host/data", name));
    }

    public static String dataText(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                out.put(key, value);
            } catch (Exception e) {
                out.put(pair, "");
            }
        }
        return out;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    readAll(exchange.getRequestBody()));
            RECEIVED.add(request);
            response = null;
            for (Endpoints endpoints : ENDPOINTS) {
                response = endpoints.serve(request);
                if (response != null) {
                    break;
                }
            }
            if (response == null) {
                response = Response.notFound();
            }
        } catch (Throwable e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The address the hosts file gives: the servers listen there. */
    private static String hostAddress() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file", "stubs/host/hosts");
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return line.split("\\s+")[0];
            }
        }
        return "127.0.0.1";
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/host.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(store))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
