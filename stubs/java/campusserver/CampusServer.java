// Stand-in for the campus server (the real one commands meters, air conditioners and chargers): one
// plain-JVM program on 127.0.0.1. Every order is a POST whose form field "order" holds the
// DES-encrypted JSON; the reply is <string>DES({"state":..,"note":..,"data":{..}})</string>. Each
// service (the last path segment, e.g. /UserService) is a Service; its state lives in memory,
// seeded from data/NAME.json beside this file. Uploads are kept in memory and served back, as are
// the pictures beside the seed data.
// Run: java campusserver.CampusServer [port] (default 8642).
package campusserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsalin.campuslife.common.DES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CampusServer {
    public static final int DEFAULT_PORT = 8642;
    public static final String BASE = "/campuslife/webservice.asmx";

    /** One service: answers an order with the reply's "data", or throws {@link Fault}. */
    public interface Service {
        JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws Fault;
    }

    /** A plain form endpoint (uploads): returns the text of the {@code <string>} reply. */
    public interface FormHandler {
        String handle(Map<String, String> form, CampusServer server) throws Fault;
    }

    /** A reply with a state other than 1 and its note. */
    public static class Fault extends Exception {
        final int state;

        public Fault(int state, String note) {
            super(note);
            this.state = state;
        }
    }

    private final HttpServer http;
    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, FormHandler> forms = new HashMap<>();
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    private CampusServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        Services.register(this);
    }

    /** Starts a server on the port (0: a free one). */
    public static CampusServer start(int port) throws IOException {
        CampusServer server = new CampusServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("campus server stand-in on " + server.address());
    }

    public void stop() {
        http.stop(0);
    }

    /** "127.0.0.1:port", the address the app's IpActivity takes. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The ManageServerUrl that login hands out: this server's web service root. */
    public String serviceUrl() {
        return "http://" + address() + BASE;
    }

    public void service(String name, Service service) {
        services.put(name, service);
    }

    public void form(String name, FormHandler handler) {
        forms.put(name, handler);
    }

    /** The in-memory state of one service, loaded once from data/NAME.json. */
    public synchronized JsonObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                File file = seed(n + ".json");
                return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("no seed data for " + n, e);
            }
        });
    }

    /** Keeps an uploaded Base64 file and returns the URL that serves it. */
    public synchronized String store(String base64, String extension) {
        String name = "f" + (files.size() + 1) + "." + extension;
        files.put(name, Base64.getMimeDecoder().decode(base64));
        return fileUrl(name);
    }

    /** The URL at which this server serves the file name: an upload, else the file of that name beside the seed data. */
    public String fileUrl(String name) {
        return "http://" + address() + "/campuslife/files/" + name;
    }

    private static File seed(String name) {
        return new File(System.getProperty("campusserver.data", "stubs/java/campusserver/data"), name);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply;
        String type = "text/xml; charset=utf-8";
        int code = 200;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    reply = files.get(name);
                }
                File seed = seed(name);
                if (reply == null && seed.isFile())
                    reply = Files.readAllBytes(seed.toPath());
                type = "application/octet-stream";
                if (reply == null) {
                    code = 404;
                    reply = new byte[0];
                }
            } else {
                Map<String, String> form = form(read(ex.getRequestBody()));
                String text;
                if (forms.containsKey(name)) {
                    text = forms.get(name).handle(form, this);
                } else {
                    text = DES.encryptDES(answer(name, form.get("order")).toString());
                }
                reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>" + text + "</string>").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain";
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject answer(String name, String order) throws Exception {
        JsonObject reply = new JsonObject();
        Service service = services.get(name);
        try {
            if (service == null) throw new Fault(-1, "未知服务 " + name);
            JsonObject json = JsonParser.parseString(DES.decryptDES(order)).getAsJsonObject();
            JsonElement type = json.get("ordertype");
            JsonObject result;
            synchronized (this) {
                result = service.handle(type == null ? "" : type.getAsString(), json, this);
            }
            reply.addProperty("state", 1);
            reply.addProperty("note", "成功");
            reply.add("data", result == null ? new JsonObject() : result);
        } catch (Fault f) {
            reply.addProperty("state", f.state);
            reply.addProperty("note", f.getMessage());
        }
        return reply;
    }

    /** The field as text, "" when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
