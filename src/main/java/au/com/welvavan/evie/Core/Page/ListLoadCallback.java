/*
 * Receives list items loaded for a RemoteListPage and hands them back to it. The progress
 * indicator is always hidden, a null list shows a connection error message, and any other list
 * replaces the page's items before it refreshes.
 */
package au.com.welvavan.evie.Core.Page;

import java.util.ArrayList;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ListItem;
import au.com.welvavan.evie.Models.init.ListLoader;
import za.co.Pridwinprep.pridwinprep.R;

class ListLoadCallback extends ListLoader {

    final RemoteListPage owner;

    ListLoadCallback(final RemoteListPage owner, String key, JSONObject response) {

        super(key, response);

        this.owner = owner;
    }

    @Override
    public void onItemsLoaded(ArrayList<ListItem> listItems) {

        owner.hideProgress();

        // Only null marks a failed load; an empty list is stored and refreshed normally.
        if (listItems == null) {

            owner.addMessageLayout(null, AppConfig.getInstance(owner.getActivity()).getString(AppLog.CONNECTION_ERROR), R.drawable.no_data);

            return; // no data
        }

        owner.listItems = listItems;
        owner.refreshList();
    }
}
