/*
 * Opens the item behind a tapped row of a searchable list. It reads from the filtered list while
 * the adapter is filtering and from the full list otherwise.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import au.com.welvavan.evie.Models.ListItem;

class ListItemClickListener implements AdapterView.OnItemClickListener {

    final SearchableListFragment owner;

    ListItemClickListener(SearchableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first in the ListView, so their count is subtracted: with one header,
        // position 3 maps to data row 2.
        int row = position - owner.listView.getHeaderViewsCount();
        FilterAdapter adapter = (FilterAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        if (row < 0) {
            return;
        }
        ListItem item = (adapter.filtering ? owner.filteredItems : owner.listItems).get(row);
        // Items whose template id is not positive have nothing to open, so the tap is ignored.
        if (item.templateId > 0) {
            owner.openItem(item.templateId, item.moduleId, null);
        }
    }
}
