/*
 * Opens the list item stored in the clicked view's tag on the owning remote list page.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Models.ListItem;

class RemoteItemClickListener implements View.OnClickListener {

    final RemoteListPage owner;

    RemoteItemClickListener(RemoteListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ListItem item = (ListItem) view.getTag();
        // If an item's template id is zero or less, the click does nothing.
        if (item.templateId > 0) {
            owner.openItem(item.templateId, item.moduleId, null);
        }
    }
}
