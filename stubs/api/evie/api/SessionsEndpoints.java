// Part of the API stand-in: sessions and agenda (a session's status, attendance, my sessions, live and
// interactive sessions, their confirmation and results pages), answered from stubs/data/sessions.json.
package evie.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class SessionsEndpoints {
    private final ApiStub stub;
    private final JsonObject data;
    private final JsonArray profiles;
    /** person|template|module of every session marked attended. */
    private final Set<String> attended = ConcurrentHashMap.newKeySet();

    private SessionsEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        data = stub.data("sessions.json");
        profiles = stub.data("account.json").getAsJsonArray("profiles");
    }

    static void register(ApiStub stub) throws IOException {
        SessionsEndpoints sessions = new SessionsEndpoints(stub);
        stub.on("sessiondetails", sessions::details);
        stub.on("attendance", sessions::attendance);
        stub.on("mysessions", request -> sessions.list(request, true));
        stub.on("interactivesessions", request -> sessions.list(request, false));
        stub.on("sessions", sessions::live);
        stub.page("sessionconfirm", request -> sessions.page(request, "Your place is confirmed"));
        stub.page("sessionresults", request -> sessions.page(request, "Results"));
    }

    /** The signed-in person's public id, when the profile id and token match a profile. */
    private String person(JsonObject request) {
        for (JsonElement element : profiles) {
            JsonObject profile = element.getAsJsonObject();
            if (profile.get("publicId").getAsString().equals(ApiStub.text(request, "profileId"))
                    && profile.get("token").getAsString().equals(ApiStub.text(request, "token"))) {
                return ApiStub.text(request, "profileId");
            }
        }
        return null;
    }

    private JsonObject session(JsonObject request) {
        return data.getAsJsonObject("sessions").getAsJsonObject(ApiStub.text(request, "templateId") + "/" + ApiStub.text(request, "moduleId"));
    }

    JsonObject details(JsonObject request) throws IOException {
        JsonObject session = session(request);
        if (stub.project(request) == null || session == null) return ApiStub.status(404);
        JsonObject reply = ApiStub.status(200);
        String person = person(request);
        reply.addProperty("visited", person != null && attended.contains(person + "|" + ApiStub.text(request, "templateId") + "|" + ApiStub.text(request, "moduleId")));
        JsonObject comments = stub.call("status", request);
        reply.add("numComments", comments.get("numComments"));
        reply.add("latestCommentTime", comments.get("latestCommentTime"));
        if (session.has("interactive") && request.has("checkInteractiveSession") && request.get("checkInteractiveSession").getAsBoolean()) {
            for (JsonElement element : data.getAsJsonArray("interactive")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("sessionId").equals(session.get("interactive"))) reply.add("interactiveSessionStatus", item.get("status"));
            }
        }
        return reply;
    }

    JsonObject attendance(JsonObject request) {
        if (stub.project(request) == null || session(request) == null) return ApiStub.status(404);
        String person = person(request);
        if (person == null) return ApiStub.status(401);
        String key = person + "|" + ApiStub.text(request, "templateId") + "|" + ApiStub.text(request, "moduleId");
        if (request.get("attended").getAsBoolean()) attended.add(key); else attended.remove(key);
        return ApiStub.status(200);
    }

    /** The signed-in person's sessions (mine) or every interactive session, each with its status. */
    JsonObject list(JsonObject request, boolean mine) {
        if (stub.project(request) == null) return ApiStub.status(404);
        String person = person(request);
        if (person == null) return ApiStub.status(401);
        JsonArray registered = data.getAsJsonObject("registered").getAsJsonArray(person);
        JsonArray sessions = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("interactive")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.remove("name");
            if (!mine || registered != null && registered.contains(item.get("sessionId"))) sessions.add(item);
        }
        JsonObject reply = ApiStub.status(200);
        reply.add("sessions", sessions);
        return reply;
    }

    /** The open sessions, by name; no response code, as the app reads none. */
    JsonObject live(JsonObject request) {
        JsonArray sessions = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("interactive")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("status").getAsInt() != 2 || stub.project(request) == null) continue;
            JsonObject row = new JsonObject();
            row.add("name", item.get("name"));
            row.addProperty("sessionId", item.get("sessionId").getAsString());
            sessions.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("sessions", sessions);
        return reply;
    }

    String page(JsonObject request, String heading) {
        for (JsonElement element : data.getAsJsonArray("interactive")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("sessionId").getAsString().equals(ApiStub.text(request, "sessionId"))) {
                return "<html><body><h1>" + heading + "</h1><p>" + item.get("name").getAsString() + "</p></body></html>";
            }
        }
        return "<html><body><h1>Session not found</h1></body></html>";
    }
}
