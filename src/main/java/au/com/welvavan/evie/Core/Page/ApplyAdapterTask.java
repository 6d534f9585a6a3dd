/*
 * Finishes a feed list on its owner fragment, provided the fragment is still attached. It shows a
 * "no feed items" message when the article list is empty, then always installs an ItemAdapter over
 * the articles.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.ViewGroup;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import za.co.Pridwinprep.pridwinprep.R;

class ApplyAdapterTask implements Runnable {

    final FeedListFragment owner;

    ApplyAdapterTask(FeedListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // The fragment may already be detached
        if(owner.getActivity() == null) {
            // A null activity means the fragment is detached, so there is no context for the
            // config lookup or the views.
            return;
        }

        if(owner.articles.size() == 0) {
            owner.addMessageLayout(
                    (ViewGroup)owner.rootView,
                    AppConfig.getInstance(owner.getContext()).getText(AppLog.NO_FEED_ITEMS),
                    R.drawable.no_data);
        }

        // The adapter is set even when the list is empty, so the message and the empty list
        // coexist.
        owner.listView.setAdapter(new ItemAdapter(owner));
    }
}
