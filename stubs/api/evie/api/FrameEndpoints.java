// Part of the API stand-in: page status (visited, comments, interactive session), comments and questions,
// answered from stubs/data/frame.json and what the app sends.
package evie.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class FrameEndpoints {

    private final ApiStub stub;
    private final JsonObject data;
    private final JsonObject comments;
    /** Questions received, oldest first. */
    final List<JsonObject> questions = new ArrayList<>();

    private FrameEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        this.data = stub.data("frame.json");
        this.comments = data.getAsJsonObject("comments");
    }

    static void register(ApiStub stub) throws IOException {
        FrameEndpoints frame = new FrameEndpoints(stub);
        stub.on("status", frame::status);
        stub.on("comments", frame::comments);
        stub.on("commentpost", frame::commentPost);
        stub.on("askquestion", frame::askQuestion);
    }

    private static boolean flag(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsBoolean();
    }

    /** The page a request is about, as "templateId-moduleId", or null when the request names none. */
    private static String page(JsonObject request) {
        int templateId = request.has("templateId") ? request.get("templateId").getAsInt() : 0;
        int moduleId = request.has("moduleId") ? request.get("moduleId").getAsInt() : 0;
        return templateId > 0 && moduleId > 0 ? templateId + "-" + moduleId : null;
    }

    private synchronized JsonArray thread(String page) {
        if (!comments.has(page)) comments.add(page, new JsonArray());
        return comments.getAsJsonArray(page);
    }

    private synchronized JsonObject commentList(String page) {
        JsonObject reply = ApiStub.status(200);
        JsonArray list = thread(page);
        String latest = "";
        for (JsonElement comment : list) {
            String time = ApiStub.text(comment.getAsJsonObject(), "time");
            if (time.compareTo(latest) > 0) latest = time;
        }
        reply.add("comments", list.deepCopy());
        reply.addProperty("numComments", list.size());
        reply.addProperty("latestCommentTime", latest);
        return reply;
    }

    JsonObject status(JsonObject request) {
        String page = page(request);
        if (stub.project(request) == null || page == null) return ApiStub.status(404);
        JsonObject reply = flag(request, "checkComments") ? commentList(page) : ApiStub.status(200);
        reply.remove("comments");
        if (flag(request, "checkScans")) {
            boolean visited = false;
            for (JsonElement seen : data.getAsJsonArray("visited")) visited |= seen.getAsString().equals(page);
            reply.addProperty("visited", visited);
        }
        JsonObject interactive = data.getAsJsonObject("interactive");
        if (flag(request, "checkInteractiveSession") && interactive.has(page)) {
            reply.addProperty("interactiveSessionStatus", interactive.get(page).getAsInt());
        }
        return reply;
    }

    JsonObject comments(JsonObject request) {
        String page = page(request);
        if (stub.project(request) == null || page == null) return ApiStub.status(404);
        return commentList(page);
    }

    JsonObject commentPost(JsonObject request) {
        String page = page(request);
        if (stub.project(request) == null || page == null) return ApiStub.status(404);
        String text = ApiStub.text(request, "comment").trim();
        if (text.isEmpty()) return ApiStub.status(400);
        JsonObject comment = new JsonObject();
        comment.addProperty("name", "Guest");
        comment.addProperty("comment", text);
        comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        synchronized (this) {
            thread(page).add(comment);
        }
        return commentList(page);
    }

    JsonObject askQuestion(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        int moduleId = request.has("moduleid") && !request.get("moduleid").isJsonNull() ? request.get("moduleid").getAsInt() : 0;
        if (moduleId <= 0 || ApiStub.text(request, "question").trim().isEmpty()) return ApiStub.status(400);
        synchronized (questions) {
            questions.add(request);
        }
        return ApiStub.status(200);
    }
}
