// Part of the API stand-in: the inline plug-ins that content pages embed, from stubs/data/content.json.
package evie.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class ContentEndpoints {

    private final ApiStub stub;
    private final JsonObject plugins;

    private ContentEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        this.plugins = stub.data("content.json").getAsJsonObject("plugins");
    }

    static void register(ApiStub stub) throws IOException {
        stub.on("plugin", new ContentEndpoints(stub)::plugin);
    }

    /** The plug-in's HTML for groupId,itemId, filled with the page it is shown on (the payload's parameters). */
    private JsonObject plugin(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        String key = request.has("groupId") && request.has("itemId")
                ? request.get("groupId").getAsString() + "," + request.get("itemId").getAsString() : "";
        if (!plugins.has(key)) return ApiStub.status(404);

        JsonObject parameters = new JsonObject();
        if (request.has("payload")) {
            JsonObject payload = JsonParser.parseString(
                    URLDecoder.decode(request.get("payload").getAsString(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.has("parameters")) parameters = payload.getAsJsonObject("parameters");
        }
        String html = plugins.get(key).getAsString();
        for (String name : parameters.keySet()) {
            html = html.replace("{" + name + "}", parameters.get(name).getAsString());
        }
        JsonObject reply = ApiStub.status(200);
        reply.addProperty("html", html);
        return reply;
    }
}
