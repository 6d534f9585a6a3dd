/*
 * Builds a display comment from one JSON object; optString gives an empty string for absent keys,
 * "comment" becomes the subtitle and "time" the right-hand text.
 */
package au.com.welvavan.evie.Models.comments;

import org.json.JSONObject;

public class Comment {

    public final String name;
    public final String subtitle;
    public final String rightText;
    public final String profileImage;
    public final String postImage;

    public Comment(JSONObject json) {
        name = json.optString("name");
        subtitle = json.optString("comment");
        rightText = json.optString("time");
        profileImage = json.optString("profileImage");
        postImage = json.optString("postImage");
    }
}
