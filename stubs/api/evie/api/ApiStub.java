// Stand-in for the Evie API server, which cannot be had here: a small HTTP server (JDK com.sun.net.httpserver)
// answering the app's JSON POST endpoints from the sample project in stubs/data.
package evie.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStub {
    /** One endpoint: the JSON request body in, the JSON reply out. */
    public interface Endpoint {
        JsonObject handle(JsonObject request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final JsonObject projects;
    private final Path dataDir;
    /** Every request body received, by endpoint name, oldest first. */
    public final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

    public ApiStub(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("evie.stub.data", "stubs/data"));
        projects = JsonParser.parseString(Files.readString(dataDir.resolve("projects.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        on("sync", this::sync);
        on("logout", request -> status(200));
        FormsEndpoints.register(this);
        AccountEndpoints.register(this);
        FrameEndpoints.register(this);
        ListsEndpoints.register(this);
        ContentEndpoints.register(this);
        SessionsEndpoints.register(this);
    }

    /** A reply that is not a JSON object (a JSON array, an RSS feed): its text. */
    public interface Page {
        String handle(JsonObject request) throws IOException;
    }

    /** Registers a page of text under its path below the root. */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    /** Registers an endpoint under its path below the root. */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Answers a request with another registered endpoint, as if it had been sent there. */
    public JsonObject call(String name, JsonObject request) throws IOException {
        return endpoints.get(name).handle(request);
    }

    /** Reads a JSON data file of the sample project from stubs/data. */
    public JsonObject data(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(file))).getAsJsonObject();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.addProperty(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(request);
        Endpoint handler = endpoints.get(endpoint);
        Page page = pages.get(endpoint);
        if (handler == null && page == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String text = handler != null ? handler.handle(request).toString() : page.handle(request);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "application/xml" : "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public JsonObject project(JsonObject request) {
        String id = request.has("projectId") ? request.get("projectId").getAsString() : "";
        return projects.has(id) ? projects.getAsJsonObject(id) : null;
    }

    /** New content on the server: the project's data version moves on and its rows gain the file. */
    public void publish(String projectId, String rows) {
        JsonObject project = projects.getAsJsonObject(projectId);
        project.addProperty("dataVersion", project.get("dataVersion").getAsInt() + 1);
        project.getAsJsonArray("rows").add(rows);
    }

    public static JsonObject status(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", code);
        return reply;
    }

    static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    JsonObject sync(JsonObject request) throws IOException {
        JsonObject project = project(request);
        if (project == null) return status(404);
        if (project.has("storeLink")) {
            JsonObject reply = status(418);
            reply.addProperty("storeLink", project.get("storeLink").getAsString());
            return reply;
        }
        if (project.has("newProjectId")) {
            JsonObject reply = status(405);
            reply.addProperty("newProjectId", project.get("newProjectId").getAsString());
            return reply;
        }
        JsonObject reply = status(200);
        int version = project.get("dataVersion").getAsInt();
        JsonArray commands = new JsonArray();
        if (request.has("dataVersion") && request.get("dataVersion").getAsInt() < version) {
            for (JsonElement rows : project.getAsJsonArray("rows")) {
                for (String line : Files.readAllLines(dataDir.resolve(rows.getAsString()))) {
                    if (!line.isBlank() && !line.startsWith("--")) commands.add(line);
                }
            }
            commands.add("UPDATE version SET data_version = " + version);
        }
        reply.add("sqlCommands", commands);
        reply.addProperty("buildType", project.get("buildType").getAsInt());
        reply.addProperty("elements", commands.size());
        return reply;
    }

    JsonObject updates(JsonObject request) {
        JsonObject project = project(request);
        if (project == null) return status(404);
        JsonObject reply = status(200);
        reply.addProperty("forceUpdate", false);
        reply.addProperty("updatesAvailable", request.has("dataVersion")
                && request.get("dataVersion").getAsInt() < project.get("dataVersion").getAsInt());
        reply.addProperty("newNotifications", false);
        reply.addProperty("newMessages", false);
        return reply;
    }

    public static void main(String[] args) throws Exception {
        ApiStub stub = new ApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.start();
        System.out.println("Evie API stand-in on " + stub.root());
    }
}
