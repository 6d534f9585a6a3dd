/*
 * Searchable list page. bindLayout either fetches items through ItemsLoadTask or, when listItems
 * is already loaded, shows them again without a request. showItems installs a FilterAdapter and
 * reapplies the current searchQuery. The header is a filter bar whose text field has a
 * SearchTextWatcher attached.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ListItem;

import za.co.Pridwinprep.pridwinprep.R;

import java.util.ArrayList;

public class SearchableListFragment extends FilterableListFragment {

    /**
     * null means the items have not been loaded yet; once set, later bindLayout calls reuse them
     * instead of fetching again.
     */
    protected ArrayList<ListItem> listItems;
    /**
     * Rebuilt from scratch on every non-empty query; it is read only while the adapter's filtering
     * flag is true.
     */
    protected ArrayList<ListItem> filteredItems;

    @Override
    public void bindLayout(RelativeLayout rootView) {
        super.bindLayout(rootView);

        if(listItems == null) {
            loadItems();
        } else {
            showItems();
        }
    }

    protected void loadItems() {
        AppConfig appConfig = AppConfig.getInstance(getActivity());

        showLoading();

        ConnectivityHelper ch = new ConnectivityHelper();
        ch.load(getActivity(), appConfig.projectId);

        new ItemsLoadTask(this, ApiEndpoints.getListUrl(), AppConfig.buildRequest(getActivity(), 2)).execute();
    }

    protected void showItems() {

        // The fragment may already be detached
        if(getActivity() == null) {
            return;
        }

        // A null or empty list shows config text 6 and installs no adapter.
        if(listItems == null || listItems.size() == 0) {
            AppConfig appConfig = AppConfig.getInstance(getActivity());
            addMessageLayout(null, appConfig.getText(6), R.drawable.no_data);
            return;
        }

        listView.setAdapter(new FilterAdapter(this));
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // Reapplies the stored query, so text typed before the list was rebuilt still filters the
        // new adapter.
        applyFilter(searchQuery);
    }
    
    /**
     * The cast expects the list's adapter to be the header wrapper around the FilterAdapter from
     * showItems, so this must only run after showItems has installed it.
     */
    void applyFilter(CharSequence searchQuery) {
        
        if(listItems == null) {
            return;
        }
        
        this.searchQuery = searchQuery;
        // Matching is case-insensitive substring: the query "MA" lowercases to "ma" and matches a
        // title "Maths".
        String lowerCaseQuery = searchQuery.toString().toLowerCase();
        FilterAdapter adapter = (FilterAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();

        // An empty query just turns filtering off, showing the full list without building a copy.
        if(lowerCaseQuery.length() == 0) {
            
            adapter.filtering = false;
            adapter.notifyDataSetChanged();
            
            return;
        }

        filteredItems = new ArrayList<ListItem>();

        for(ListItem l : listItems) {

            boolean matchFound = false;

            // The else-if chain checks title, then subtitle, then detail, and stops at the first
            // match, so each item is added at most once.
            if(l.title.toLowerCase().contains(lowerCaseQuery)) {
                matchFound = true;
            } else if(l.subtitle.toLowerCase().contains(lowerCaseQuery)) {
                matchFound = true;
            } else if(l.detail.toLowerCase().contains(lowerCaseQuery)) {
                matchFound = true;
            }

            if(matchFound) {
                filteredItems.add(l);
            }
        }
        
        adapter.filtering = true;
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected View createHeaderView(LayoutInflater layoutInflater) {

        // The bar's background uses colour 8 and its text and hint use colour 9. The categories
        // view is hidden, and the icon switches to icon_search_dark only when colour 8 is not
        // light.
        View filterBar = layoutInflater.inflate(R.layout.filter_bar, null);

        AppConfig appConfig = AppConfig.getInstance(getActivity());
        int mainColour = appConfig.getColor(8);
        filterBar.setBackgroundColor(mainColour);

        int textColour = appConfig.getColor(9);
        boolean whiteMainColour = DeviceUtils.isLightColour(appConfig.getColor(8));

        categoriesView = filterBar.findViewById(R.id.filter_categories);
        categoriesView.setVisibility(View.GONE);

        EditText filterText = (EditText) filterBar.findViewById(R.id.filter_search_text);
        filterText.setHint(appConfig.getText(45));
        filterText.setTextColor(textColour);
        filterText.setHintTextColor(textColour);
        if(!whiteMainColour) {
            ImageView searchIcon = (ImageView)filterBar.findViewById(R.id.filter_search_icon);
            searchIcon.setImageResource(R.drawable.icon_search_dark);
        }
        filterText.addTextChangedListener(new SearchTextWatcher(this));

        return filterBar;
    }
}
