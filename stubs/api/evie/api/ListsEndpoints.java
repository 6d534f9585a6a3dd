// Part of the API stand-in: lists, notifications, news, events, RSS feeds and the hashtag timeline, answered from
// stubs/data/lists.json (the notifications are the ones in account.json) and what the app sends.
package evie.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class ListsEndpoints {

    private final ApiStub stub;
    private final JsonObject data;
    private final JsonArray notifications;

    private ListsEndpoints(ApiStub stub) throws IOException {
        this.stub = stub;
        this.data = stub.data("lists.json");
        this.notifications = stub.data("account.json").getAsJsonArray("notifications");
    }

    static void register(ApiStub stub) throws IOException {
        ListsEndpoints lists = new ListsEndpoints(stub);
        stub.on("list", lists::list);
        stub.on("notifications", lists::notifications);
        stub.on("timeline", lists::timeline);
        stub.page("news", lists::news);
        stub.page("events", request -> lists.data.getAsJsonArray("events").toString());
        for (String feed : lists.data.getAsJsonObject("feeds").keySet()) {
            stub.page("feeds/" + feed + ".rss", request -> lists.feed(feed));
        }
    }

    private static String query(JsonObject request, String key) {
        return request.has(key) ? URLDecoder.decode(request.get(key).getAsString(), StandardCharsets.UTF_8) : "";
    }

    JsonObject list(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        JsonArray items = data.getAsJsonArray("directory");
        if (request.has("templateId")) {
            String key = request.get("templateId").getAsString() + "/" + request.get("moduleId").getAsString();
            if (!data.getAsJsonObject("modules").has(key)) return ApiStub.status(404);
            items = data.getAsJsonObject("modules").getAsJsonArray(key);
        }
        JsonObject reply = ApiStub.status(200);
        reply.add("items", items);
        return reply;
    }

    JsonObject notifications(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        int pageSize = request.has("pageSize") ? request.get("pageSize").getAsInt() : 0;
        JsonArray page = new JsonArray();
        for (JsonElement notification : notifications) {
            if (pageSize == 0 || page.size() < pageSize) page.add(notification);
        }
        JsonObject reply = ApiStub.status(200);
        reply.add("notificationList", page);
        return reply;
    }

    String news(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404).toString();
        JsonArray news = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("news")) {
            for (JsonElement tag : item.getAsJsonObject().getAsJsonArray("tags")) {
                if (tag.getAsString().equals(query(request, "tag"))) news.add(item);
            }
        }
        return news.toString();
    }

    JsonObject timeline(JsonObject request) {
        if (stub.project(request) == null) return ApiStub.status(404);
        JsonArray statuses = new JsonArray();
        for (JsonElement tweet : data.getAsJsonArray("tweets")) {
            String text = tweet.getAsJsonObject().get("text").getAsString().toLowerCase();
            if (text.contains(query(request, "q").toLowerCase())) statuses.add(tweet);
        }
        JsonObject reply = new JsonObject();
        reply.add("statuses", statuses);
        return reply;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    String feed(String name) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>" + escape(name) + "</title>\n");
        for (JsonElement element : data.getAsJsonObject("feeds").getAsJsonArray(name)) {
            JsonObject item = element.getAsJsonObject();
            xml.append("<item><title>").append(escape(item.get("title").getAsString())).append("</title>")
                    .append("<dc:creator>").append(escape(item.get("author").getAsString())).append("</dc:creator>")
                    .append("<pubDate>").append(item.get("pubDate").getAsString()).append("</pubDate>")
                    .append("<description>").append(escape(item.get("description").getAsString())).append("</description>")
                    .append("<content:encoded><![CDATA[").append(item.get("content").getAsString()).append("]]></content:encoded>");
            if (!item.get("image").getAsString().isEmpty()) {
                xml.append("<enclosure url=\"").append(escape(item.get("image").getAsString())).append("\" type=\"image/jpeg\"/>");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }
}
