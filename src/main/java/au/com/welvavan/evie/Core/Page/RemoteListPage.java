/*
 * Lists items fetched from the server for this page's template and module. bindLayout shows
 * progress and starts a RemoteListRequest. Its reply comes back through onListLoaded to a
 * ListLoadCallback that reads the "items" key, and refreshList draws one row per item.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RemoteListPage extends BaseLayoutFragment {

    ArrayList<ListItem> listItems;

    @Override
    public void bindLayout(RelativeLayout layout) {
        // Progress stays up while the request runs.
        showProgress(null);
        try {
            JSONObject request = AppConfig.buildRequest(getActivity(), 2);
            request.put("templateId", getTemplateId());
            request.put("moduleId", getModuleId());
            new RemoteListRequest(this, ApiEndpoints.getListUrl()).execute(request);
        } catch (JSONException ex) {
            // On a JSON error the request is never sent, so progress is hidden right away.
            hideProgress();
        }
    }

    void onListLoaded(JSONObject response) {
        new ListLoadCallback(this, "items", response).load();
    }

    void refreshList() {
        // listItems must be set before this runs; an empty list shows the no-data message instead
        // of rows.
        if (listItems.isEmpty()) {
            showNoDataMessage(null);
            return;
        }
        ListBuilder list = new ListBuilder(getActivity(), contentLayout);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        list.begin();
        for (ListItem item : listItems) {
            // Each row gets its own click listener and carries its item.
            list.addItem(inflater, item.title, item.subtitle, new RemoteItemClickListener(this), item);
        }
        list.end();
    }
}
