/*
 * Opens the tapped content item from the item list page by its template and module ids.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.content.ContentItem;

class ContentItemClickListener implements AdapterView.OnItemClickListener {

    final ItemListPage owner;

    ContentItemClickListener(ItemListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int row = position - owner.listView.getHeaderViewsCount();
        // Header taps give a negative row and are skipped. Other positions index listItems after
        // the header count is subtracted.
        if (row >= 0) {
            ContentItem item = owner.listItems.get(row);
            owner.openItem(item.getTemplateId(), item.getModuleId(), null);
        }
    }
}
