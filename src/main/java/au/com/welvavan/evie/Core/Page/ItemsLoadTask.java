/*
 * Receives the fetched list for SearchableListFragment. If the fragment is still attached, it
 * hides loading; a null result shows a connection-error message, and otherwise the items are
 * stored and showItems decides between an empty-list message and the adapter.
 */
package au.com.welvavan.evie.Core.Page;

import java.util.ArrayList;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ListItem;
import au.com.welvavan.evie.Models.api.ListItemsTask;

import za.co.Pridwinprep.pridwinprep.R;

class ItemsLoadTask extends ListItemsTask {

    final SearchableListFragment owner;

    ItemsLoadTask(SearchableListFragment fragment, String requestUrl, JSONObject jsonData) {
        super(requestUrl, jsonData);
        owner = fragment;
    }

    @Override
    public void onItemsLoaded(ArrayList<ListItem> items) {
        // The fragment may already be detached
        if(owner.getActivity() == null) {
            return;
        }

        owner.hideLoading();

        // null signals a failed load, as distinct from an empty list, which showItems reports with
        // a different message.
        if(items == null) {
            AppConfig appConfig = AppConfig.getInstance(owner.getActivity());
            owner.addMessageLayout(
                    null,
                    appConfig.getText(AppLog.CONNECTION_ERROR),
                    R.drawable.no_data);
            return;
        }

        owner.listItems = items;

        owner.showItems();
    }
}
