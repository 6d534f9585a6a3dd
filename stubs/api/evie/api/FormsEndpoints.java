// Part of the API stand-in: feedback forms (answers and their photos) and live polls (questions and votes),
// answered from stubs/data/forms.json and what the app sends.
package evie.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class FormsEndpoints {
    private final ApiStub stub;
    private final JsonObject forms;
    private final JsonObject polls;
    /** Kept answers by person|form|reference template|reference module. */
    private final Map<String, JsonObject> answers = new ConcurrentHashMap<>();
    /** Uploaded form photos by file name. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** person|poll|question of every vote counted. */
    private final Set<String> voters = ConcurrentHashMap.newKeySet();
    /** Votes counted by poll|question|answer. */
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();

    private FormsEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        JsonObject data = stub.data("forms.json");
        forms = data.getAsJsonObject("forms");
        polls = data.getAsJsonObject("polls");
    }

    static void register(ApiStub stub) throws IOException {
        FormsEndpoints endpoints = new FormsEndpoints(stub);
        stub.on("formsubmission", endpoints::submit);
        stub.on("formimage", endpoints::image);
        stub.on("votequestion", endpoints::question);
        stub.on("votesubmit", endpoints::vote);
    }

    private static String person(JsonObject request) {
        String profile = ApiStub.text(request, "profileId");
        return profile.isEmpty() ? ApiStub.text(request, "deviceId") : profile;
    }

    JsonObject submit(JsonObject request) {
        JsonObject form = forms.getAsJsonObject(ApiStub.text(request, "formModuleId"));
        if (stub.project(request) == null || form == null) return ApiStub.status(404);
        for (JsonElement id : form.getAsJsonArray("required")) {
            if (ApiStub.text(request, "q-" + id.getAsString()).isEmpty()) return ApiStub.status(400);
        }
        for (JsonElement id : form.getAsJsonArray("images")) {
            String photo = ApiStub.text(request, "q-" + id.getAsString());
            if (!photo.isEmpty() && !images.containsKey(photo.substring(photo.lastIndexOf('/') + 1))) {
                return ApiStub.status(400);
            }
        }
        String key = person(request) + "|" + ApiStub.text(request, "formModuleId") + "|"
                + ApiStub.text(request, "referenceTemplateId") + "|" + ApiStub.text(request, "referenceModuleId");
        if (answers.containsKey(key) && !form.get("repeat").getAsBoolean()) return ApiStub.status(202);
        answers.put(key, request);
        return ApiStub.status(200);
    }

    JsonObject image(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        byte[] photo;
        try {
            photo = Base64.getDecoder().decode(ApiStub.text(request, "image"));
        } catch (IllegalArgumentException notBase64) {
            return ApiStub.status(400);
        }
        if (photo.length == 0) return ApiStub.status(400);
        String name = "form-" + (images.size() + 1) + ".jpg";
        images.put(name, photo);
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("image", name);
        return reply;
    }

    JsonObject question(JsonObject request) {
        String poll = ApiStub.text(request, "sessionId");
        JsonObject session = polls.getAsJsonObject(poll);
        if (stub.project(request) == null || session == null || session.getAsJsonArray("questions").isEmpty()) {
            return ApiStub.status(404);
        }
        for (JsonElement question : session.getAsJsonArray("questions")) {
            String id = question.getAsJsonObject().get("questionId").getAsString();
            if (!voters.contains(person(request) + "|" + poll + "|" + id)) {
                JsonObject reply = ApiStub.status(200);
                reply.add("question", question);
                return reply;
            }
        }
        return ApiStub.status(201);
    }

    JsonObject vote(JsonObject request) {
        String poll = ApiStub.text(request, "sessionId");
        String id = ApiStub.text(request, "questionId");
        JsonObject session = polls.getAsJsonObject(poll);
        boolean known = false;
        if (session != null) {
            for (JsonElement question : session.getAsJsonArray("questions")) {
                known |= question.getAsJsonObject().get("questionId").getAsString().equals(id);
            }
        }
        if (stub.project(request) == null || !known) return ApiStub.status(400);
        if (session.has("locked")) return ApiStub.status(402);
        String answer = ApiStub.text(request, "answer");
        if (!answer.matches("[1-5]")) return ApiStub.status(400);
        if (!voters.add(person(request) + "|" + poll + "|" + id)) return ApiStub.status(201);
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("votes", votes.merge(poll + "|" + id + "|" + answer, 1, Integer::sum));
        return reply;
    }
}
