/*
 * Displays news: initView shows loading and starts a NewsFetchTask for this page. populateList
 * turns a JSON array of news objects into a single ListBuilder group. Each item gets a headline
 * title, a time subtitle and a body text, with separators between items, or a message when the
 * array is null or empty.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseContentPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class NewsPage extends BaseContentPage {

    @Override
    public void initView(RelativeLayout view) {
        super.initView(view);
        showLoading();
        (new NewsFetchTask(this, getActivity())).execute();
    }

    void populateList(JSONArray jsonArray) {
        ListBuilder lb = new ListBuilder(getActivity(), contentLayout);
        lb.beginGroup();

        // Null shows the load-failure text and an empty array shows the no-news text. Both return
        // after the builder has begun its group.
        if (jsonArray == null) {
            addMessageLayout(null, AppConfig.getInstance(this.getContext()).getText(AppLog.NEWS_LOAD_FAILED), R.drawable.no_data);
            return;
        }
        if (jsonArray.length() == 0) {
            addMessageLayout(null, AppConfig.getInstance(this.getContext()).getText(AppLog.NO_NEWS), R.drawable.no_data);
            return;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i > 0) {
                    lb.addSeparator();
                }
                JSONObject newsItem = jsonArray.getJSONObject(i);

                // optString yields an empty string for a missing key, so a missing field gives a
                // blank row instead of an exception. Only getJSONObject can throw, and then the
                // rows built so far are kept.
                lb.addTitle(newsItem.optString("headline"), false, true);
                lb.addSubtitle(newsItem.optString("time"), true);
                lb.addText(newsItem.optString("body"));

            }
        } catch (JSONException ex) {
        }

        // The group is closed whether or not the loop finished.
        lb.endGroup();

        // Animates only the first population, then clears the inherited flag.
        if (animateOnLoad) {
            contentLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.getActivity(), R.anim.table_layout));
            animateOnLoad = false;
        }
    }
}
