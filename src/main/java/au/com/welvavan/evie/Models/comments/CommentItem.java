/*
 * One comment row built from JSON: name as title, comment text as subtitle, time on the right;
 * missing keys give empty strings.
 */
package au.com.welvavan.evie.Models.comments;

import org.json.JSONObject;

public class CommentItem {

    public final String title;
    public final String subtitle;
    public final String right;

    public CommentItem(JSONObject json) {
        title = json.optString("name");
        subtitle = json.optString("comment");
        right = json.optString("time");
    }
}
