/*
 * When a timeline row is tapped, stores that row's JSON object in the fragment's tweetJson and
 * only then calls openTweet; the adapter's items must be JSONObjects.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class TimelineItemClickListener implements AdapterView.OnItemClickListener {

    final SocialMediaFragment fragment;

    TimelineItemClickListener(SocialMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.tweetJson = (JSONObject) parent.getItemAtPosition(position);
        fragment.openTweet();
    }
}
