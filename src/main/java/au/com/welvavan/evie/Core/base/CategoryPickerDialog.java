/*
 * Category picker that reports the chosen categories back to the filterable list fragment that
 * opened it.
 */
package au.com.welvavan.evie.Core.base;

import android.app.Activity;

import au.com.welvavan.evie.Models.content.Category;
import au.com.welvavan.evie.Models.data.FilterItem;
import au.com.welvavan.evie.Views.CategoryPicker;

import java.util.ArrayList;

class CategoryPickerDialog extends CategoryPicker {

    final FilterableListFragment owner;

    CategoryPickerDialog(FilterableListFragment owner, Activity activity, ArrayList<FilterItem> categories, String title) {
        super(activity, categories, title);
        this.owner = owner;
    }

    @Override
    protected void onCategoriesSelected(ArrayList<Category> selected) {
        // The selection is forwarded unchanged to the fragment's showSelectedCategories.
        owner.showSelectedCategories(selected);
    }
}
