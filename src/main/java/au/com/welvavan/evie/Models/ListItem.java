/*
 * Plain list row model filled from a JSON response.
 */
package au.com.welvavan.evie.Models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ListItem {

    public String title;
    public String subtitle;
    public String detail;
    public String image;
    public boolean highlighted;
    public int templateId;
    public int moduleId;

    public static ArrayList<ListItem> parseList(JSONObject response, String key) {
        // Returns null unless the response code is 200 and the key holds an array.
        if (response == null || response.optInt("response") != 200 || response.optJSONArray(key) == null) {
            return null;
        }
        JSONArray rows = response.optJSONArray(key);
        ArrayList<ListItem> items = new ArrayList<>();
        // Entries that are not objects are skipped, and missing fields become an empty string, 0
        // or false. For example, a rows array of {"title":"A"} and 5 gives one item titled "A".
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            ListItem item = new ListItem();
            item.title = row.optString("title");
            item.subtitle = row.optString("subtitle");
            item.detail = row.optString("detail");
            item.image = row.optString("image");
            item.highlighted = row.optBoolean("highlighted");
            item.templateId = row.optInt("templateId");
            item.moduleId = row.optInt("moduleId");
            items.add(item);
        }
        return items;
    }
}
