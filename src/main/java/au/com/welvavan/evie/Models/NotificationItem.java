/*
 * Fills a notification record from a JSON object and reports whether the record is usable. All
 * string fields go through text, and the date is read as UTC in the form "yyyy-MM-dd HH:mm:ss".
 * The boolean result tells the caller whether to keep the item.
 */
package au.com.welvavan.evie.Models;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationItem {

    public String id;
    public String title;
    public String message;
    public Date date;
    public int imageType;
    public String imageName;
    public int moduleId;
    public int itemId;

    public boolean parse(JSONObject json) {
        id = text(json, "id");
        title = text(json, "title");
        message = text(json, "message");
        imageType = json.optInt("imageType", 0);
        imageName = text(json, "imageName");
        moduleId = json.optInt("moduleId", 0);
        itemId = json.optInt("itemId", 0);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A missing, null or malformed date gives an empty or unreadable string, so parse
            // throws and date stays null.
            date = format.parse(text(json, "date"));
        } catch (ParseException ex) {
            date = null;
        }
        // The record is usable only with a non-empty id and title and a parsed date; an id of "
        // " trims to "" and gives false.
        return id.length() > 0 && title.length() > 0 && date != null;
    }

    private static String text(JSONObject json, String key) {
        // isNull is true for both a missing key and an explicit JSON null, so either yields an
        // empty string; other values are trimmed.
        return json.isNull(key) ? "" : json.optString(key, "").trim();
    }
}
