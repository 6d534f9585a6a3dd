/*
 * Filters the search screen's list as the user types. Each text change rebuilds filteredItems from
 * allItems using a case-insensitive substring match on item fields 1 and 2. It then toggles the
 * empty-results layout, swaps the search icon and pushes the new list to the adapter.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

class SearchTextWatcher implements TextWatcher {

    final FloorplanSearch search;

    SearchTextWatcher(FloorplanSearch search){
        this.search = search;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {}

    public void onTextChanged(CharSequence s, int start, int before, int count){
        search.filteredItems = new ArrayList<>();
        AppConfig settings = AppConfig.getInstance(search.getContext());

        // filter by title or subtitle
        String filterPattern = search.searchEditText.getText().toString().toLowerCase();
        for (Session session : search.allItems) {
            if (settings.getItemField(session, 1).toLowerCase().contains(filterPattern) ||
                settings.getItemField(session, 2).toLowerCase().contains(filterPattern)) {
                    search.filteredItems.add(session);
            }
        }

        if (search.filteredItems.size() == 0) {
            search.noDataLayout.setVisibility(View.VISIBLE);
        }
        else {
            search.noDataLayout.setVisibility(View.GONE);
        }

        // An empty box shows the search icon, while any text switches it to a close icon.
        if (TextUtils.isEmpty(search.searchEditText.getText().toString())) {
            search.searchIcon.setImageDrawable(search.getResources().getDrawable(R.drawable.icon_search_light));
        }
        else {
            search.searchIcon.setImageDrawable(search.getResources().getDrawable(R.drawable.close));
        }

        // setItems does not notify, so the refresh is triggered explicitly right after it.
        search.adapter.setItems(search.filteredItems);
        search.adapter.notifyDataSetChanged();
    }
}
