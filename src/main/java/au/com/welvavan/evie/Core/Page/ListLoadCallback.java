package au.com.welvavan.evie.Core.Page;

import java.util.ArrayList;

import org.json.JSONObject;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.ListItem;
import au.com.welvavan.evie.Models.init.ListLoader;
import za.co.Pridwinprep.pridwinprep.R;

class ListLoadCallback extends ListLoader {

    final RemoteListPage outer;

    ListLoadCallback(final RemoteListPage outer, String key, JSONObject response) {

        super(key, response);

        this.outer = outer;
    }

    @Override
    public void onItemsLoaded(ArrayList<ListItem> listItems) {

        outer.hideProgress();

        if (listItems == null) {

            outer.addMessageLayout(null, AppConfig.getInstance(outer.getActivity()).getString(AppLog.CONNECTION_ERROR), R.drawable.no_data);

            return; // no data
        }

        outer.listItems = listItems;
        outer.refreshList();
    }
}
