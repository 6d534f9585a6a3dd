// Part of the API stand-in: sign-in, codes, kiosks, badges, gated modules, notification read marks, profiles, photo upload
// and the account side of the update check, answered from stubs/data/account.json and what the app sends.
package evie.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AccountEndpoints {

    private final ApiStub stub;
    private final JsonObject data;
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final Set<String> checkIns = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> readMarks = new ConcurrentHashMap<>();
    private int uploads;

    private AccountEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        this.data = stub.data("account.json");
    }

    static void register(ApiStub stub) throws IOException {
        AccountEndpoints account = new AccountEndpoints(stub);
        stub.on("login", account::login);
        stub.on("updates", account::updates);
        stub.on("accesscode", account::accessCode);
        stub.on("kioskcheckin", account::kioskCheckIn);
        stub.on("badgelookup", account::badgeLookup);
        stub.on("templatemodule", account::templateModule);
        stub.on("notificationread", account::notificationRead);
        stub.on("profile", account::profile);
        stub.on("imageupload", account::imageUpload);
    }

    private static JsonObject message(int code, String message) {
        JsonObject reply = ApiStub.status(code);
        reply.addProperty("message", message);
        return reply;
    }

    private JsonObject findProfile(String key, String value) {
        for (JsonElement element : data.getAsJsonArray("profiles")) {
            JsonObject profile = element.getAsJsonObject();
            if (!value.isEmpty() && value.equalsIgnoreCase(ApiStub.text(profile, key))) return profile;
        }
        return null;
    }

    private JsonObject signedIn(JsonObject request) {
        return findProfile("publicId", ApiStub.text(request, "profileId"));
    }

    JsonObject updates(JsonObject request) {
        JsonObject project = stub.project(request);
        if (project != null && project.has("storeLink")) {
            JsonObject reply = ApiStub.status(200);
            reply.addProperty("forceUpdate", true);
            return reply;
        }
        JsonObject reply = stub.updates(request);
        if (project == null) return reply;
        reply.addProperty("badgeRegexRules", ApiStub.text(data, "badgeRegexRules"));
        String reader = ApiStub.text(request, "profileId").isEmpty() ? ApiStub.text(request, "deviceId") : ApiStub.text(request, "profileId");
        Set<String> read = readMarks.getOrDefault(reader, new HashSet<>());
        boolean unread = false;
        for (JsonElement notification : data.getAsJsonArray("notifications")) {
            unread |= !read.contains(ApiStub.text(notification.getAsJsonObject(), "id"));
        }
        reply.addProperty("newNotifications", unread);
        JsonObject me = signedIn(request);
        if (me != null) {
            reply.addProperty("newMessages", me.get("unreadMessages").getAsBoolean());
            reply.addProperty("requireEulaAcceptance", me.get("requireEulaAcceptance").getAsBoolean());
            reply.add("profileObject", publicProfile(me, me));
            reply.addProperty("profilePoints", me.get("LeaderboardPoints").getAsInt());
        }
        return reply;
    }

    JsonObject login(JsonObject request) {
        JsonObject me = findProfile("email", ApiStub.text(request, "email"));
        if (me == null || !ApiStub.text(me, "password").equals(ApiStub.text(request, "password"))) {
            return message(401, "The email or password is not correct.");
        }
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("token", ApiStub.text(me, "token"));
        reply.addProperty("userId", ApiStub.text(me, "userId"));
        reply.add("profileObject", publicProfile(me, me));
        return reply;
    }

    JsonObject accessCode(JsonObject request) {
        JsonObject me = signedIn(request);
        if (me == null) return message(401, "Please sign in to use access codes.");
        JsonObject codes = data.getAsJsonObject("accessCodes");
        String code = ApiStub.text(request, "accessCode").toUpperCase();
        if (!codes.has(code)) return message(404, "This access code is not valid.");
        if (!redeemed.add(ApiStub.text(me, "publicId") + "/" + code)) return message(409, "You have already used this access code.");
        return message(200, codes.get(code).getAsString());
    }

    JsonObject kioskCheckIn(JsonObject request) {
        JsonObject me = signedIn(request);
        if (me == null) return message(401, "Please sign in to check in.");
        JsonObject kiosks = data.getAsJsonObject("kiosks");
        String kiosk = ApiStub.text(request, "publicKioskId");
        if (!kiosks.has(kiosk)) return message(404, "This kiosk is not known.");
        String place = kiosks.get(kiosk).getAsString();
        boolean first = checkIns.add(ApiStub.text(me, "publicId") + "/" + kiosk);
        return message(200, (first ? "Checked in at " : "Already checked in at ") + place);
    }

    JsonObject badgeLookup(JsonObject request) {
        JsonObject found = findProfile("badge", ApiStub.text(request, "badgeRefCode"));
        if (found == null) return message(404, "No one wears this badge.");
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("publicProfileId", ApiStub.text(found, "publicId"));
        return reply;
    }

    JsonObject templateModule(JsonObject request) {
        if (signedIn(request) == null) return message(401, "Please sign in to open this module.");
        int templateId = request.has("templateId") ? request.get("templateId").getAsInt() : 0;
        int moduleId = request.has("moduleId") ? request.get("moduleId").getAsInt() : 0;
        for (JsonElement pair : data.getAsJsonArray("templateModules")) {
            JsonArray ids = pair.getAsJsonArray();
            if (ids.get(0).getAsInt() == templateId && ids.get(1).getAsInt() == moduleId) {
                JsonObject reply = message(200, "Module unlocked");
                reply.addProperty("templateId", templateId);
                reply.addProperty("moduleId", moduleId);
                return reply;
            }
        }
        return message(404, "This module is not available to you.");
    }

    JsonObject notificationRead(JsonObject request) {
        String id = ApiStub.text(request, "notificationId");
        for (JsonElement notification : data.getAsJsonArray("notifications")) {
            if (id.equals(ApiStub.text(notification.getAsJsonObject(), "id"))) {
                String reader = ApiStub.text(request, "profileId").isEmpty() ? ApiStub.text(request, "deviceId") : ApiStub.text(request, "profileId");
                readMarks.computeIfAbsent(reader, k -> ConcurrentHashMap.newKeySet()).add(id);
                return ApiStub.status(200);
            }
        }
        return ApiStub.status(404);
    }

    JsonObject profile(JsonObject request) {
        String badge = ApiStub.text(request, "badgeReference");
        JsonObject found = badge.isEmpty() ? findProfile("publicId", ApiStub.text(request, "publicId")) : findProfile("badge", badge);
        if (found == null) return ApiStub.status(404);
        return publicProfile(found, signedIn(request));
    }

    private JsonObject publicProfile(JsonObject profile, JsonObject viewer) {
        boolean me = viewer == profile;
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"publicId", "title", "firstName", "lastName", "position", "organisation"}) {
            reply.add(key, profile.get(key));
        }
        reply.addProperty("me", me);
        if (profile.has("private") && !me) {
            reply.addProperty("PrivateProfile", true);
            return reply;
        }
        for (String key : new String[]{"email", "contactNumber", "allowMessages", "fields", "LeaderboardPosition",
                "LeaderboardPoints", "AchievementList", "image"}) {
            if (profile.has(key)) reply.add(key, profile.get(key));
        }
        return reply;
    }

    JsonObject imageUpload(JsonObject request) {
        JsonObject me = findProfile("token", ApiStub.text(request, "token"));
        if (me == null) return message(401, "Please sign in to change your photo.");
        byte[] image;
        try {
            image = Base64.getDecoder().decode(ApiStub.text(request, "image"));
        } catch (IllegalArgumentException ex) {
            image = new byte[0];
        }
        if (image.length == 0) return message(400, "No photo was sent.");
        String name;
        synchronized (this) {
            name = "p" + ApiStub.text(me, "publicId").substring(0, 8) + "-" + (++uploads) + ".jpg";
        }
        me.addProperty("image", name);
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("image", name);
        return reply;
    }
}
