// Stand-in for the Evie API server, which cannot be had here: a small HTTP server (JDK com.sun.net.httpserver)
// answering the app's JSON POST endpoints from the sample project in stubs/data.
package evie.api;

import com.google.gson.JsonArray;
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
    private final HttpServer server;
    private final JsonObject projects;
    private final Path dataDir;
    /** Every request body received, by endpoint name, oldest first. */
    public final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

    public ApiStub(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("evie.stub.data", "stubs/data"));
        projects = JsonParser.parseString(Files.readString(dataDir.resolve("projects.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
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
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(request);
        JsonObject reply;
        switch (endpoint) {
            case "sync": reply = sync(request); break;
            case "updates": reply = updates(request); break;
            case "logout": reply = status(200); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject project(JsonObject request) {
        String id = request.has("projectId") ? request.get("projectId").getAsString() : "";
        return projects.has(id) ? projects.getAsJsonObject(id) : null;
    }

    private static JsonObject status(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", code);
        return reply;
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
            for (String line : Files.readAllLines(dataDir.resolve(project.get("rows").getAsString()))) {
                if (!line.isBlank() && !line.startsWith("--")) commands.add(line);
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
