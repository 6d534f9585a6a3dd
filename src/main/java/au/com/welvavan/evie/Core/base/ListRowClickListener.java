/*
 * When the adapter item at the tapped position is a Session, opens it with its own template and
 * module ids.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Models.content.Session;

class ListRowClickListener implements AdapterView.OnItemClickListener {

    final FilterableListFragment owner;

    ListRowClickListener(FilterableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows of any other type, or with no item, are ignored.
        if (item instanceof Session) {
            owner.openItem(((Session) item).getTemplateId(), ((Session) item).getModuleId(), null);
        }
    }
}
