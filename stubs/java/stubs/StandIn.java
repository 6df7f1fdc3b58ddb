package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for every server the app and the payment module talk to, one small HTTP server run
 * in-process by the tests and the start example. It answers by path, whatever the host: the
 * routing below sends each http/https request of this JVM to it with its original host as the
 * first path segment. Each service (the classes beside this one) registers the paths it answers.
 */
public class StandIn {

    /** One answer: the request's path (host left out), its form or body, and the reply. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String host;
        /** The path after the host, with its query, e.g. "/webservices/api.php". */
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Form fields of the body and the query; a repeated field keeps all its values. */
        public final Map<String, List<String>> form = new LinkedHashMap<>();
        int status = 200;
        String contentType = "application/json";
        String reply = "";

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            parseForm(query);
            parseForm(body);
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty() || text.trim().startsWith("{") || text.trim().startsWith("["))
                return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        public String field(String key) {
            List<String> values = form.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> fields(String key) {
            List<String> values = form.get(key);
            return values == null ? new ArrayList<>() : values;
        }

        public String header(String name) {
            for (Map.Entry<String, String> header : headers.entrySet())
                if (header.getKey().equalsIgnoreCase(name))
                    return header.getValue();
            return null;
        }

        public void reply(int status, String body) {
            this.status = status;
            this.reply = body;
        }

        public void reply(String body) {
            reply(200, body);
        }

        public void replyHtml(String body) {
            contentType = "text/html";
            reply(200, body);
        }
    }

    private static StandIn instance;

    public final int port;
    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Every request answered, in order, for tests to look at. */
    public final List<Request> requests = new ArrayList<>();

    public final TopupServer topup;
    public final SmsServer sms;
    public final NoksmsServer noksms;
    public final PaymentService payment;
    public final TopupOrders orders;
    public final WalletPayments wallet;
    public final CardsOnFile cards;
    public final AutoTopupService autoTopup;

    private StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.start();
        topup = new TopupServer(this);
        sms = new SmsServer(this);
        noksms = new NoksmsServer(this);
        payment = new PaymentService(this);
        orders = new TopupOrders(this);
        wallet = new WalletPayments(this);
        cards = new CardsOnFile(this);
        autoTopup = new AutoTopupService(this);
        new OperatorSites(this);
        new ChatServer(this);
    }

    /** The one stand-in of this JVM, started and routed to on first use. */
    public static synchronized StandIn start() {
        if (instance == null) {
            try {
                instance = new StandIn();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            route(instance.port);
        }
        return instance;
    }

    /** Registers the answer for every path that starts with prefix (longest prefix wins). */
    public synchronized void on(String prefix, Route route) {
        routes.put(prefix, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        int slash = raw.indexOf('/', 1);
        String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        String path = slash < 0 ? "/" : raw.substring(slash);
        Request request = new Request(exchange.getRequestMethod(), host, decode(path), query, read(exchange.getRequestBody()));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            request.headers.put(header.getKey(), String.join(",", header.getValue()));
        Route route = null;
        int best = -1;
        synchronized (this) {
            requests.add(request);
            for (Map.Entry<String, Route> entry : routes.entrySet())
                if (request.path.startsWith(entry.getKey()) && entry.getKey().length() > best) {
                    route = entry.getValue();
                    best = entry.getKey().length();
                }
        }
        try {
            if (route == null)
                request.reply(404, "{\"error\":\"no such path\"}");
            else
                route.handle(request);
        } catch (RuntimeException e) {
            request.reply(500, "{\"error\":\"" + e + "\"}");
        }
        byte[] bytes = request.reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", request.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(request.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The requests so far whose path starts with prefix. */
    public synchronized List<Request> requests(String prefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests)
            if (request.path.startsWith(prefix))
                found.add(request);
        return found;
    }

    /**
     * The device's network, not app code: every http and https URL of this JVM opens
     * http://127.0.0.1:port/host/path instead.
     */
    private static void route(int port) {
        final URL base;
        try {
            base = new URL("http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new URL(base, "/" + u.getHost() + u.getFile()).openConnection();
                    }

                    @Override
                    protected int getDefaultPort() {
                        return protocol.equals("https") ? 443 : 80;
                    }
                });
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
