/*
 * Click handler that opens the category picker of its filterable list.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class CategoryClickListener implements View.OnClickListener {

    final FilterableListFragment owner;

    CategoryClickListener(FilterableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showCategoryPicker();
    }
}
