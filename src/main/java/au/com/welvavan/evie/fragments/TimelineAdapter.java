/*
 * Turns a JSON array of posts into list rows showing the user's name and handle, the post text and
 * the profile image fetched by Picasso. The adapter reads straight from the array, so a position
 * doubles as the item id.
 */
package au.com.welvavan.evie.fragments;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

class TimelineAdapter extends BaseAdapter {

    private final Activity activity;
    private final JSONArray tweets;

    TimelineAdapter(Activity activity, JSONArray tweets) {
        this.activity = activity;
        this.tweets = tweets;
    }

    @Override
    public int getCount() {
        return tweets.length();
    }

    @Override
    public Object getItem(int position) {
        return tweets.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one, otherwise inflates a new row without attaching it
        // to the parent.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.list_t2l, parent, false);
        JSONObject tweet = tweets.optJSONObject(position);
        // Each post needs a user object, since its fields are read with no null check.
        JSONObject user = tweet.optJSONObject("user");
        ((TextView) row.findViewById(R.id.list_title)).setText(
                user.optString("name") + " @" + user.optString("screen_name"));
        ((TextView) row.findViewById(R.id.list_subtitle)).setText(tweet.optString("text"));
        ImageView image = (ImageView) row.findViewById(R.id.list_image);
        // Cancels any load still pending on a recycled image view and resets it to the blank
        // thumbnail, so an earlier row's picture cannot show up here.
        Picasso.get().cancelRequest(image);
        image.setImageResource(R.drawable.blank_thumbnail);
        if (!TextUtils.isEmpty(user.optString("profile_image_url_https"))) {
            Picasso.get().load(user.optString("profile_image_url_https")).into(image);
        }
        return row;
    }
}
